package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.PrepaidCard.PrepaidCardChargingActivity;
import mz.co.bci.banking.Private.ServicePayments.MultichoicePaymentsActivity;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsActivity;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Payments after login: each form runs simulation → confirmation with the
 * one-time code → execution → done screen against the bank-server stand-in, whose balances move.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentsJobsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * ANA is the login whose customer record the assertions read; ANA_ACCOUNT is the account
     * debited by default, which holds 125 000,00 after reset.
     */
    static final String ANA = "100200";
    static final String ANA_ACCOUNT = "10020030001";

    /**
     * Shared through AppDriver and reset before each test so no test sees another's bookings or
     * balances.
     */
    BankServer server;

    @Before
    public void resetBank() {
        server = AppDriver.server();
        server.reset();
    }

    // ------------------------------------------------------------------ service payment

    @Test
    public void servicePaymentByEntityAndReferenceDebitsAmountAndFee() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        select(form, R.id.spinnerServiceChooser, 1);
        type(form, R.id.editTextCreditAccount, "20001");
        type(form, R.id.editTextReference, "123456789");
        type(form, R.id.editTextTransferValue, "85000");   // typed with the cents: 850,00
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);

        // The simulation opens the confirmation screen, and confirming with the code opens the
        // done screen, whose texts must include the success string.
        Activity done = confirmWithCode(AppDriver.nextStarted(form));
        assertTrue(AppDriver.texts(root(done)).contains(done.getString(R.string.transfers_success)));
        // 850 plus the price-list fee of 15
        assertEquals(new BigDecimal("124135.00"), account(ANA_ACCOUNT).balance);
        Bank.Operation op = customer(ANA).operations.get(0);
        assertEquals("PAGS", op.trxCode);
        // The reference typed on the form must reach the booked operation's extra fields
        // unchanged.
        assertEquals("123456789", op.otherFields.get("referencia").getAsString());
    }

    // ------------------------------------------------------------------ real-time bill payment

    @Test
    public void vodacomRealTimeBillIsPaidByMsisdn() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        select(form, R.id.spinnerServiceChooser, 2);
        Spinner identifiers = form.findViewById(R.id.spinnerIdentifierChooser);
        // The identifier row is found by its label, not by a fixed position.
        select(form, R.id.spinnerIdentifierChooser, position(identifiers, form.getString(R.string.msisdn)));
        type(form, R.id.editTextIdentifierNumber, "841234567");
        type(form, R.id.editTextTransferValue, "120000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);

        Activity done = confirmWithCode(AppDriver.nextStarted(form));
        assertTrue(AppDriver.texts(root(done)).contains(done.getString(R.string.transfers_success)));
        // The 1 200,00 typed would leave 123 800 from 125 000; the expected 123 785 is 15 lower,
        // taken beyond the amount.
        assertEquals(new BigDecimal("123785.00"), account(ANA_ACCOUNT).balance);
        assertEquals("Pagamento Vodacom em tempo real", customer(ANA).operations.get(0).name);
    }

    // ------------------------------------------------------------------ TV subscriptions

    @Test
    public void tvCaboSubscriberIsLookedUpAndPaid() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption2, MultichoicePaymentsActivity.class);
        // The company spinner is filled asynchronously, so the test polls for its adapter before
        // selecting.
        AppDriver.idleUntil(() -> ((Spinner) form.findViewById(R.id.payment_company_code)).getAdapter() != null, 20000);
        select(form, R.id.payment_company_code, 2);   // DStv, GOtv, TVCabo
        type(form, R.id.editTextTvCaboReference, "123456");
        click(form, R.id.buttonTvCaboSearch);
        // The search for subscriber 123456 must show the details block with the subscriber's name;
        // no amount is typed, so the 1 890 due comes from the lookup.
        AppDriver.idleUntil(() -> form.findViewById(R.id.linearLayoutTVCaboDetails).isShown(), 20000);
        assertEquals("ANA MARIA COSSA", ((TextView) form.findViewById(R.id.textViewTvCaboSubscriber)).getText().toString());
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);

        Activity done = confirmWithCode(AppDriver.nextStarted(form));
        assertTrue(AppDriver.texts(root(done)).contains(done.getString(R.string.transfers_success)));
        // 1890 due plus the fee of 10
        assertEquals(new BigDecimal("123100.00"), account(ANA_ACCOUNT).balance);
        assertEquals("PPAG", customer(ANA).operations.get(0).trxCode);
    }

    @Test
    public void tvCaboConfirmationShowsTheAccountChosenForTheDebit() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption2, MultichoicePaymentsActivity.class);
        AppDriver.idleUntil(() -> ((Spinner) form.findViewById(R.id.payment_company_code)).getAdapter() != null, 20000);
        // The account is chosen before the company, so the test proves the choice survives the
        // lookup and reaches the confirmation screen.
        select(form, R.id.spinnerAccountChooser, 2);  // Conta Poupanca Ordem, MZN
        select(form, R.id.payment_company_code, 2);
        type(form, R.id.editTextTvCaboReference, "123456");
        click(form, R.id.buttonTvCaboSearch);
        AppDriver.idleUntil(() -> form.findViewById(R.id.linearLayoutTVCaboDetails).isShown(), 20000);
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);

        Activity confirmation = AppDriver.nextStarted(form);
        // Compared in the app's own grouped display form; the debit then falls on this account: 8
        // 200,50 − 1 890 − 10 = 6 300,50.
        assertEquals(mz.co.bci.utils.FormatterClass.formatNumberToGroupBy3("10020030003"),
                ((TextView) confirmation.findViewById(R.id.textViewAccountNumber)).getText().toString());
        confirmWithCode(confirmation);
        assertEquals(new BigDecimal("6300.50"), account("10020030003").balance);
    }

    @Test
    public void tvCaboEmptyAmountIsRefusedOnTheForm() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption2, MultichoicePaymentsActivity.class);
        AppDriver.idleUntil(() -> ((Spinner) form.findViewById(R.id.payment_company_code)).getAdapter() != null, 20000);
        select(form, R.id.payment_company_code, 2);
        type(form, R.id.editTextTvCaboReference, "123456");
        click(form, R.id.buttonTvCaboSearch);
        AppDriver.idleUntil(() -> form.findViewById(R.id.linearLayoutTVCaboDetails).isShown(), 20000);
        // The amount is cleared after the lookup, so the form must raise the invalid-amount dialog
        // and start no confirmation screen.
        type(form, R.id.editTextTvCaboAmount, "");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);

        assertShown(form.getString(R.string.error_invalid_amount));
        assertNull(shadowOf(form).peekNextStartedActivity());
    }

    // ------------------------------------------------------------------ vouchers

    @Test
    public void airtimeRechargeShowsTheVoucherCode() {
        Private2Activity home = voucherForm(2);   // placeholder, Credelec, Vodacom
        Spinner vouchers = home.findViewById(R.id.spinnerVoucher);
        // shownRow matches the rendered row text, so the label is the one a user sees, not the
        // adapter item.
        select(home, R.id.spinnerVoucher, shownRow(vouchers, "Recarga 200 MT"));
        type(home, R.id.editTextPhoneNumberValue, "841234567");
        ((CheckBox) home.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(home, R.id.buttonConfirm);

        Activity confirmation = AppDriver.nextStarted(home);
        // Compared with the app formatter's output for 200, so the test does not hang on the
        // grouping and decimal symbols.
        assertEquals(mz.co.bci.utils.FormatterClass.formatNumberToDisplay(new BigDecimal("200")),
                ((TextView) confirmation.findViewById(R.id.textViewPurchaseValueValue)).getText().toString());
        Activity done = confirmWithCode(confirmation);
        String code = ((TextView) done.findViewById(R.id.textViewResponseVoucherCodeValue)).getText().toString();
        Bank.Operation op = customer(ANA).operations.get(0);
        assertEquals(op.otherFields.get("codigoRecarga").getAsString(), code);
        assertEquals("Recarga 200 MT", op.otherFields.get("descricao").getAsString());
        assertEquals(new BigDecimal("124800.00"), account(ANA_ACCOUNT).balance);
    }

    @Test
    public void electricityVoucherForASavedMeter() {
        Private2Activity home = voucherForm(1);   // Credelec
        // The meter picker opens for a result; the test builds it, taps a row and hands the result
        // back itself.
        click(home, R.id.accountantsButton);
        Activity meters = nextActivityForResult(home);
        ListView list = meters.findViewById(R.id.listViewAccountants);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        // the rows take the tap themselves (MetersEndlessAdapter): tap the row of "Loja"
        list.getAdapter().getView(1, null, list).findViewById(R.id.accountantRow).performClick();
        // Returning the result must fill the additional-field value with the chosen meter number.
        returnResult(home, meters);
        assertEquals("07987654321", ((EditText) home.findViewById(R.id.editTextAdditionalFieldValue)).getText().toString());
        // 50000 typed is 500,00, so the balance below is 125 000 − 500 = 124 500.
        type(home, R.id.editTextTransferValue, "50000");
        type(home, R.id.editTextPhoneNumberValue, "841234567");
        ((CheckBox) home.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(home, R.id.buttonConfirm);

        Activity done = confirmWithCode(AppDriver.nextStarted(home));
        String token = ((TextView) done.findViewById(R.id.textViewResponseVoucherCodeValue)).getText().toString();
        // Only the token's 20-character length is checked, not its content.
        assertEquals(20, token.length());
        assertEquals("07987654321", customer(ANA).operations.get(0).otherFields.get("contador").getAsString());
        assertEquals(new BigDecimal("124500.00"), account(ANA_ACCOUNT).balance);
    }

    @Test
    public void voucherAmountStartedWithTheDecimalKeyShowsZero() {
        Private2Activity home = voucherForm(1);   // Credelec
        // A lone decimal separator typed first must turn into the formatted zero instead of
        // staying as ",".
        type(home, R.id.editTextTransferValue, ",");
        assertEquals(mz.co.bci.utils.FormatterClass.formatNumberToDisplay(BigDecimal.ZERO),
                ((EditText) home.findViewById(R.id.editTextTransferValue)).getText().toString());
    }

    // ------------------------------------------------------------------ prepaid card top-up

    @Test
    public void prepaidCardTopUpByCardNumberAndByNib() {
        Private2Activity home = AppDriver.loginIndividual();
        Bank.PrepaidCard card = customer(ANA).prepaidCards.get(0);

        Activity form = openPrepaidCharging(home);
        // Charging type 1 names the card by number with an entity chosen; type 2 names it by NIB,
        // built with prepaidNib.
        select(form, R.id.spinnerChargingType, 1);
        select(form, R.id.spinnerEntityList, 1);
        type(form, R.id.editTextReference, card.pan);
        type(form, R.id.editTextTransferValue, "100000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);
        Activity done = confirmWithCode(AppDriver.nextStarted(form));
        assertTrue(AppDriver.texts(root(done)).contains(done.getString(R.string.transfers_success)));
        // After 1 000,00 the card holds 4 750, so it started at 3 750; the 250,00 by NIB then
        // brings it to 5 000.
        assertEquals(new BigDecimal("4750.00"), card.balance);

        form = openPrepaidCharging(home);
        select(form, R.id.spinnerChargingType, 2);
        type(form, R.id.editTextNib, prepaidNib(card));
        type(form, R.id.editTextTransferValue, "25000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);
        confirmWithCode(AppDriver.nextStarted(form));
        assertEquals(new BigDecimal("5000.00"), card.balance);
        assertEquals("BCPP", customer(ANA).operations.get(0).trxCode);
        // 1000 + 20 fee, 250 + 20 fee
        assertEquals(new BigDecimal("123710.00"), account(ANA_ACCOUNT).balance);
    }

    // ------------------------------------------------------------------ favourites

    @Test
    public void favouritePrefillsTheFormAndAFinishedPaymentIsSavedAsFavourite() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        select(form, R.id.spinnerServiceChooser, 1);
        pickFirstFavourite(form);           // "Agua FIPAG" (PAGS)
        assertEquals("20001", ((EditText) form.findViewById(R.id.editTextCreditAccount)).getText().toString());
        // The reference field may show spaces, so they are removed before comparing.
        assertEquals("123456789", ((EditText) form.findViewById(R.id.editTextReference)).getText().toString().replace(" ", ""));

        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form, R.id.buttonConfirm);
        Activity done = confirmWithCode(AppDriver.nextStarted(form));
        // The add dialog first refuses the two-letter description with the size error and leaves
        // the count at 2, then accepts a longer one.
        click(done, R.id.addFavoriteButton);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextDescription)).setText("ab");
        ((Button) dialog.findViewById(R.id.buttonAdd)).performClick();
        assertShown(done.getString(R.string.error_invalid_size_description));
        assertEquals(2, customer(ANA).favourites.size());
        ((EditText) dialog.findViewById(R.id.editTextDescription)).setText("Agua casa");
        ((Button) dialog.findViewById(R.id.buttonAdd)).performClick();
        // Saving is asynchronous, so the test polls until a third favourite exists; the one at
        // index 2 must carry the paid form's type and reference.
        AppDriver.idleUntil(() -> customer(ANA).favourites.size() == 3, 20000);
        assertEquals("PAGS", customer(ANA).favourites.get(2).get("type").getAsString());
        assertEquals("123456789", customer(ANA).favourites.get(2).getAsJsonObject("data").get("reference").getAsString());
    }

    @Test
    public void favouritePickedBeforeChoosingTheServiceTypeFillsTheForm() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        pickFirstFavourite(form);           // "Agua FIPAG" (PAGS)
        // A favourite picked before any service type is chosen must also select its type, position
        // 1, and fill the fields.
        assertEquals(1, ((Spinner) form.findViewById(R.id.spinnerServiceChooser)).getSelectedItemPosition());
        assertEquals("20001", ((EditText) form.findViewById(R.id.editTextCreditAccount)).getText().toString());
        assertEquals("123456789", ((EditText) form.findViewById(R.id.editTextReference)).getText().toString().replace(" ", ""));
    }

    @Test
    public void favouritesListScrolledToItsEndLoadsTheNextPageOnce() {
        // The entry at index 1 is copied 11 times with ids 3 to 13; it and its copies make the 12
        // rows the list must end with.
        for (int id = 3; id <= 13; id++) {  // 12 "Agua FIPAG" (PAGS): a page of 10, then one of 2
            com.google.gson.JsonObject copy = customer(ANA).favourites.get(1).deepCopy();
            copy.addProperty("id", id);
            customer(ANA).favourites.add(copy);
        }
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        click(form, R.id.searchLayout);
        ListView list = nextActivityForResult(form).findViewById(R.id.listViewFavorites);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        // Scrolling to the last row asks for the next page; the loop then keeps the list at its
        // end, so a repeated page request would show as more than 12 rows.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.idleUntil(() -> list.getAdapter().getCount() >= 12, 20000);
        for (int i = 0; i < 10; i++) {  // 2 s at the end of the list: a page asked again is back by then
            list.setSelection(list.getAdapter().getCount() - 1);
            // Each round advances the main looper 200 ms and then lets 200 ms of wall time pass,
            // so both clocks move on.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            long next = System.currentTimeMillis() + 200;
            AppDriver.idleUntil(() -> System.currentTimeMillis() > next, 1000);
        }
        assertEquals(12, list.getAdapter().getCount());
    }

    /** Opens the form's favourites list and picks its first entry. */
    private static void pickFirstFavourite(Activity form) {
        click(form, R.id.searchLayout);
        Activity favourites = nextActivityForResult(form);
        ListView list = favourites.findViewById(R.id.listViewFavorites);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 20000);
        // performItemClick on position 0 stands for the user's tap; returnResult then delivers
        // what the picker set.
        shadowOf(list).performItemClick(0);
        returnResult(form, favourites);
    }

    // ------------------------------------------------------------------ price list

    @Test
    public void priceListLinkOpensThePdf() {
        Private2Activity home = AppDriver.loginIndividual();
        Activity form = openPaymentsOption(home, R.id.menuOption1, ServicePaymentsActivity.class);
        click(form, R.id.priceListLayout);
        // The PDF arrives asynchronously; the activity started for it must be a VIEW intent of
        // type application/pdf.
        AppDriver.idleUntil(() -> shadowOf(form).peekNextStartedActivity() != null, 20000);
        Intent view = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }

    // ------------------------------------------------------------------ helpers

    static Activity openPaymentsOption(Private2Activity home, int option, Class<?> expected) {
        AppDriver.openDrawer(home, R.id.nav_payments);
        home.findViewById(option).performClick();
        Activity a = AppDriver.next(home);
        assertEquals(expected, a.getClass());
        AppDriver.idleUntil(() -> ((Spinner) a.findViewById(R.id.spinnerAccountChooser)).getAdapter() != null, 20000);
        return a;
    }

    /**
     * Same steps for the prepaid-card entry, waiting on the entity list instead.
     */
    static Activity openPrepaidCharging(Private2Activity home) {
        AppDriver.openDrawer(home, R.id.nav_prepaid_card);
        home.findViewById(R.id.menuOption1).performClick();
        Activity a = AppDriver.next(home);
        assertEquals(PrepaidCardChargingActivity.class, a.getClass());
        AppDriver.idleUntil(() -> ((Spinner) a.findViewById(R.id.spinnerEntityList)).getAdapter() != null, 20000);
        return a;
    }

    /** Types the one-time code on a confirmation screen and waits for the done screen. */
    static Activity confirmWithCode(Activity confirmation) {
        typeCode(confirmation, AppDriver.server().lastCode());
        return AppDriver.nextStarted(confirmation);
    }

    /** The screens read the code from the SMS menu's field where they have one (see their onResume). */
    static void typeCode(Activity confirmation, String code) {
        // The confirm button is always taken from the SMS confirmation layout, while the code
        // field comes from the SMS menu layout when that exists.
        View sms = confirmation.findViewById(R.id.sms_confirmation_layout);
        View menu = confirmation.findViewById(R.id.smsMenuLayout);
        ((EditText) (menu != null ? menu : sms).findViewById(R.id.sms_token_et)).setText(code);
        sms.findViewById(R.id.confirmButton).performClick();
    }


    /** The activity started for a result (a picker). */
    static Activity nextActivityForResult(Activity from) {
        // Peeks instead of popping, so returnResult can still take the same request later; waits
        // up to 5000 ms.
        AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null, 5000);
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        try {
            // The activity is built from the class named in the intent and set up with that
            // intent, standing in for the system launch.
            return org.robolectric.Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }

    /** Hands the picker's result back to the activity that started it, as the system does when it finishes. */
    static void returnResult(Activity caller, Activity picker) {
        // The picker must have finished itself before its result is handed back.
        assertTrue(picker.isFinishing());
        // Pops both the for-result record and the plain started record, so later nextStarted or
        // peek calls see only newer starts.
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();    // the picker, started and now done with
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Idles so the work posted from onActivityResult lands before the test reads the form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void select(Activity a, int spinnerId, int position) {
        Spinner s = a.findViewById(spinnerId);
        // Idling runs the selection listener, which Spinner posts instead of calling at once.
        s.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares String.valueOf of each adapter item; a missing label fails with "no" and the label.
     */
    static int position(Spinner s, String label) {
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (label.equals(String.valueOf(s.getAdapter().getItem(i)))) return i;
        throw new AssertionError("no " + label);
    }

    /** The position of the spinner row that shows the label. */
    static int shownRow(Spinner s, String label) {
        // Renders each row with getView and searches its texts, for adapters whose items do not
        // print as their label.
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (AppDriver.texts(s.getAdapter().getView(i, null, s)).contains(label)) return i;
        throw new AssertionError("no row " + label);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Unlike type, click idles the main looper, so work posted from the tap has run on return.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    static Bank.Customer customer(String user) {
        return AppDriver.server().bank.customers.get(user);
    }

    /** The individual customer's voucher form with the dealer of this row of the dealer list chosen. */
    private Private2Activity voucherForm(int dealerRow) {
        // The voucher form is on the home screen itself; the dealer spinner is awaited before the
        // row is chosen.
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_vouchers);
        AppDriver.idleUntil(() -> ((Spinner) home.findViewById(R.id.spinnerVoucherDealer)).getAdapter() != null, 20000);
        select(home, R.id.spinnerVoucherDealer, dealerRow);
        return home;
    }

    static Bank.Account account(String accNum) {
        return AppDriver.server().bank.account(accNum);
    }

    /** NIB of a prepaid card as the stand-in computes it (bank code, branch 0002, last 11 digits, check). */
    static String prepaidNib(Bank.PrepaidCard p) {
        // The pan must have at least 11 characters. Appending 00 and taking mod 97 gives r, and
        // the check is 98 − r: r = 0 gives 98, r = 96 gives 2, padded to 02, so the check always
        // has two digits.
        String body = Bank.BANK_CODE + "0002" + p.pan.substring(p.pan.length() - 11);
        int check = 98 - new java.math.BigInteger(body + "00").mod(java.math.BigInteger.valueOf(97)).intValue();
        return body + String.format("%02d", check);
    }

    /** Waits until the latest dialog (not the progress one that shows first) holds the text. */
    static void awaitShown(String text) {
        // Polls the latest dialog for up to 20000 ms; on timeout it calls assertShown so the
        // failure message lists the texts the dialog does show.
        try {
            AppDriver.idleUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                // The texts are joined with " | ", so a phrase matches across two views only if it
                // contains that separator.
                return d != null && String.join(" | ", AppDriver.texts(d.getWindow().getDecorView())).contains(text);
            }, 20000);
        } catch (AssertionError e) {
            assertShown(text);
        }
    }

    static void assertShown(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails when no dialog has been shown at all.
        assertNotNull("no dialog shown", d);
        String all = String.join(" | ", AppDriver.texts(d.getWindow().getDecorView()));
        assertTrue("dialog shows " + all, all.contains(text));
    }
}
