/*
 * Runs transfers, service payments, prepaid-card top-up and corporate pending-operation approval
 * in the tablet layout under Robolectric. Afterwards it checks the BankServer's accounts,
 * operations, scheduled orders and favourites. Each test logs in, opens the drawer, waits for each
 * pane fragment with shown and fills fields through type, select and click, the last two draining
 * the main looper. It confirms with the last SMS code through confirmWithCode or with matrix
 * positions through enterPositions. Failures read dialogTexts, the text of every dialog still
 * showing, so a timed-out wait reports what the app displayed. Typed amounts carry two implied
 * decimals: typing 150000 moves 1500.00.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.PendingOperations.ConfirmExtensionPendingOperationsFragmentTablet;
import mz.co.bci.banking.Private.PrepaidCard.PrepaidCardChargingConfirmationFragmentTablet;
import mz.co.bci.banking.Private.PrepaidCard.PrepaidCardChargingDoneFragmentTablet;
import mz.co.bci.banking.Private.PrepaidCard.PrepaidCardChargingFragment;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsConfirmationFragmentTablet;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsDoneFragmentTablet;
import mz.co.bci.banking.Private.ServicePayments.ServicePaymentsFragment;
import mz.co.bci.banking.Private.Transfers.BeneficiariesListFragmentTablet;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersExternalConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersExternalDoneFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersExternalFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersMobilePhoneConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersMobilePhoneFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankConfirmationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankDoneFragmentTablet;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankFragmentTablet;
import mz.co.bci.components.FavoriteDialogFragment;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet forms of transfers, payments, prepaid-card top-up and pending operations: on a
 * tablet the drawer's menus hold the form, its confirmation and its done screen as fragments,
 * and each runs against the bank-server stand-in as on the phone; a wrong one-time code is refused
 * and the right one can still be typed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class TabletPaymentsTransfersTest {
    /**
     * Rule applied around every test; its static settle is used in the favourite helper to wait
     * for requests to finish.
     */
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * Reset in setUp so balances, operations, codes and favourites start the same in each test.
     */
    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
    }

    @Test
    public void sameBankTransferRunsInTheTransfersMenuAndShowsTheOperationDetails() {
        Private2Activity home = AppDriver.loginIndividual();
        // Typing 150000 moves 1500.00: 125000.00 − 1500.00 = 123500.00 on the source account,
        // while the own destination account rises to 9700.50.
        View confirmation = sameBankTransfer(home, "150000");
        View done = confirmWithCode(home, confirmation, TransfersSameBankDoneFragmentTablet.class);

        assertEquals(new BigDecimal("123500.00"), server.bank.account("10020030001").balance);
        assertEquals(new BigDecimal("9700.50"), server.bank.account("10020030003").balance);
        // Customer 100200 is the individual login; index 0 must hold this transfer, as its trxCode
        // shows.
        Bank.Operation op = server.bank.customers.get("100200").operations.get(0);
        assertEquals("PTFI", op.trxCode);
        assertTrue(AppDriver.texts(done).contains(home.getString(R.string.transfers_success)));

        click(done.findViewById(R.id.seeHistoricLayout));
        // the operation's details open in a dialog once the transaction types are known
        AppDriver.idleUntil(() -> {
            OperationDetailsFragmentTablet details = AppDriver.find(home.getSupportFragmentManager(), OperationDetailsFragmentTablet.class);
            return details != null && details.getDialog() != null
                    && AppDriver.texts(details.getDialog().getWindow().getDecorView()).contains(op.operationId);
        }, 20000);
    }

    @Test
    public void wrongCodeIsRefusedAndTheRightOneThenCompletesTheTransfer() {
        Private2Activity home = AppDriver.loginIndividual();
        View confirmation = sameBankTransfer(home, "10000");
        View sms = confirmation.findViewById(R.id.sms_confirmation_layout);
        ((EditText) sms.findViewById(R.id.sms_token_et)).setText(server.lastCode().equals("000000") ? "111111" : "000000");
        click(sms.findViewById(R.id.confirmButton));
        AppDriver.idleUntil(() -> dialogTexts().contains("Codigo de confirmacao invalido."), 10000);
        // The unchanged balance shows that the refused code executed nothing.
        assertEquals(new BigDecimal("125000.00"), server.bank.account("10020030001").balance);

        // The same confirmation view is reused; the right code now executes 100.00: 125000.00 −
        // 100.00 = 124900.00.
        confirmWithCode(home, confirmation, TransfersSameBankDoneFragmentTablet.class);
        assertEquals(new BigDecimal("124900.00"), server.bank.account("10020030001").balance);
    }

    @Test
    public void transferToAnotherBankOffersItsProofOnTheDoneScreen() {
        Private2Activity home = AppDriver.loginIndividual();
        View form = otherBankTransferForm(home);
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));
        View done = confirmWithCode(home, shown(home, TransfersExternalConfirmationFragmentTablet.class), TransfersExternalDoneFragmentTablet.class);

        // 3000.00 was typed, yet 125000.00 − 121950.00 = 3050.00, so 50.00 more than the amount
        // leaves the account.
        assertEquals(new BigDecimal("121950.00"), server.bank.account("10020030001").balance);
        assertEquals(View.VISIBLE, done.findViewById(R.id.generateProofLayout).getVisibility());
    }

    @Test
    public void periodicTransferToAnotherBankReachesTheBankWithItsDueDate() {
        Private2Activity home = AppDriver.loginIndividual();
        View form = otherBankTransferForm(home);
        select(form, R.id.Transfer_type, 1);   // periodic
        select(form, R.id.Transfer_frequency, 3);   // monthly
        // The due date lies six months ahead, so it differs from the picker's starting date of
        // today.
        java.time.LocalDate due = java.time.LocalDate.now().plusMonths(6);
        click(form.findViewById(R.id.filterDueDateLayout).findViewById(R.id.buttonSelectedDate));
        // The picker is found by the tag the app registers it under, not by its class.
        net.simonvt.datepicker.DatePickerDialogFragment picker = (net.simonvt.datepicker.DatePickerDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag(mz.co.bci.controller.ActivitiesWorkFlow.FRAGMENT_TRANSFERS_DUE_DATE_TAG);
        // the picker opens on today
        android.widget.DatePicker shown = picker.getDatePicker();
        // DatePicker months are zero-based, hence the +1 here and the −1 when setting the date
        // below.
        assertEquals(java.time.LocalDate.now(), java.time.LocalDate.of(shown.getYear(), shown.getMonth() + 1, shown.getDayOfMonth()));
        picker.updateDate(due.getYear(), due.getMonthValue() - 1, due.getDayOfMonth());
        click(picker.requireView().findViewById(R.id.dialogFragmentConfirmButton));
        leaveAndComeBack(home);   // the type, frequency and due date stay
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));
        confirmWithCode(home, shown(home, TransfersExternalConfirmationFragmentTablet.class), TransfersExternalDoneFragmentTablet.class);

        List<Bank.Scheduled> scheduled = server.bank.customers.get("100200").scheduled;
        // The newest scheduled order is taken to be the last in the list.
        Bank.Scheduled order = scheduled.get(scheduled.size() - 1);
        assertEquals("000300001234567890118", order.credAccount);
        // endDate is compared with LocalDate's ISO form, year-month-day.
        assertEquals(due.toString(), order.endDate);
    }

    @Test
    public void transferToASavedBeneficiaryKeepsItsNameWhenTheAppComesBack() {
        Private2Activity home = AppDriver.loginIndividual();
        transferOption(home, R.id.transfersMenuInterbancary);
        View form = shown(home, TransfersExternalFragmentTablet.class);
        waitForAdapter(form, R.id.spinnerInterBankAccountChooser);
        click(form.findViewById(R.id.transfersBeneficiaryButton));
        // The beneficiary list fragment opens from the button; its ListView is read straight from
        // its view.
        ListView rows = AppDriver.find(home.getSupportFragmentManager(), BeneficiariesListFragmentTablet.class).getView().findViewById(R.id.listViewBeneficiaries);
        AppDriver.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000);
        // Builds the first row from the adapter and clicks its layout, which does not need the
        // list to have laid out children.
        click(rows.getAdapter().getView(0, null, rows).findViewById(R.id.beneficiariesLayout));   // Carlos Nhaca
        type(form, R.id.editTextTransferValueInterBank, "300000");
        leaveAndComeBack(home);
        // After the pause and resume, the beneficiary name chosen from the list is still in the
        // form.
        assertEquals("Carlos Nhaca", ((EditText) form.findViewById(R.id.editTextBeneficiaryName)).getText().toString());
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));
        confirmWithCode(home, shown(home, TransfersExternalConfirmationFragmentTablet.class), TransfersExternalDoneFragmentTablet.class);

        assertEquals(new BigDecimal("121950.00"), server.bank.account("10020030001").balance);
        // The server stores the beneficiary's name in the operation's otherFields under
        // "nomeBenef".
        assertEquals("Carlos Nhaca", server.bank.customers.get("100200").operations.get(0).otherFields.get("nomeBenef").getAsString());
    }

    @Test
    public void contaMovelNumberWithADotIsRefusedWithThePhoneMessage() {
        Private2Activity home = AppDriver.loginIndividual();
        transferOption(home, R.id.transfersMenuMobilePhone);
        View form = shown(home, TransfersMobilePhoneFragmentTablet.class);
        Spinner wallets = form.findViewById(R.id.spinnerTypeChooser);
        // Selecting position 2 needs at least three wallet types, so the wait asks for more than
        // two.
        AppDriver.idleUntil(() -> wallets.getAdapter() != null && wallets.getAdapter().getCount() > 2, 20000);
        select(form, R.id.spinnerTypeChooser, 2);   // Conta Movel
        // A phone number with a dot, which the form must refuse before any confirmation.
        type(form, R.id.editTextPhoneNumberValue, "8.1234567");
        type(form, R.id.editTextTransferValue, "50000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));

        // Read straight away: click has already drained the looper, so the error dialog is
        // showing.
        assertTrue(dialogTexts().contains(home.getString(R.string.error_phone_number)));
        // No confirmation fragment exists, so the refused number never reached the confirmation
        // step.
        assertNull(AppDriver.find(home.getSupportFragmentManager(), TransfersMobilePhoneConfirmationFragmentTablet.class));
    }

    @Test
    public void servicePaymentRunsInThePaymentsMenu() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_payments);
        View form = shown(home, ServicePaymentsFragment.class);
        waitForAdapter(form, R.id.spinnerAccountChooser);
        select(form, R.id.spinnerServiceChooser, 1);
        type(form, R.id.editTextCreditAccount, "20001");
        type(form, R.id.editTextReference, "123456789");
        type(form, R.id.editTextTransferValue, "85000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));

        View confirmation = shown(home, ServicePaymentsConfirmationFragmentTablet.class);
        View done = confirmWithCode(home, confirmation, ServicePaymentsDoneFragmentTablet.class);

        assertTrue(AppDriver.texts(done).contains(home.getString(R.string.transfers_success)));
        // 85000 typed is 850.00; 125000.00 − 124135.00 = 865.00, so 15.00 more than the amount
        // leaves the account.
        assertEquals(new BigDecimal("124135.00"), server.bank.account("10020030001").balance);
        Bank.Operation op = server.bank.customers.get("100200").operations.get(0);
        assertEquals("PAGS", op.trxCode);
        assertEquals("123456789", op.otherFields.get("referencia").getAsString());

        saveAsFavourite(home, done, "Agua casa");
        // Three favourites now, the new one last; its type, description, entity and reference are
        // checked next.
        JsonObject favourite = lastFavourite(3);
        assertEquals("PAGS", favourite.get("type").getAsString());
        assertEquals("Agua casa", favourite.get("description").getAsString());
        assertEquals("20001", favourite.getAsJsonObject("data").get("entity").getAsString());
        assertEquals("123456789", favourite.getAsJsonObject("data").get("reference").getAsString());

        // a description too short is refused with its message, and nothing more is saved
        saveAsFavourite(home, done, "Ag");
        assertTrue(dialogTexts().contains(home.getString(R.string.error_invalid_size_description)));
        // Still three: the refused description added no favourite.
        lastFavourite(3);
    }

    @Test
    public void prepaidCardTopUpRunsInThePrepaidCardMenu() {
        Private2Activity home = AppDriver.loginIndividual();
        // The same card object is read after the top-up, so its balance check relies on the server
        // changing that object in place.
        Bank.PrepaidCard card = server.bank.customers.get("100200").prepaidCards.get(0);
        AppDriver.openDrawer(home, R.id.nav_prepaid_card);
        View form = shown(home, PrepaidCardChargingFragment.class);
        waitForAdapter(form, R.id.spinnerEntityList);
        select(form, R.id.spinnerChargingType, 1);
        select(form, R.id.spinnerEntityList, 1);
        type(form, R.id.editTextReference, card.pan);
        type(form, R.id.editTextTransferValue, "100000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));

        View confirmation = shown(home, PrepaidCardChargingConfirmationFragmentTablet.class);
        View done = confirmWithCode(home, confirmation, PrepaidCardChargingDoneFragmentTablet.class);

        assertTrue(AppDriver.texts(done).contains(home.getString(R.string.transfers_success)));
        // 100000 typed is 1000.00: the card goes to 4750.00, and 125000.00 − 123980.00 = 1020.00,
        // so 20.00 more than the amount leaves the account.
        assertEquals(new BigDecimal("4750.00"), card.balance);
        assertEquals(new BigDecimal("123980.00"), server.bank.account("10020030001").balance);

        saveAsFavourite(home, done, "Cartao filho");
        JsonObject favourite = lastFavourite(3);
        assertEquals("PGS2", favourite.get("type").getAsString());
        assertEquals("Cartao filho", favourite.get("description").getAsString());
        assertEquals("90001", favourite.getAsJsonObject("data").get("entity").getAsString());
        assertEquals(card.pan, favourite.getAsJsonObject("data").get("reference").getAsString());
    }

    @Test
    public void corporatePendingOperationIsAuthorizedWithTheCodePositions() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_pending_operations);
        View list = shown(home, ConfirmExtensionPendingOperationsFragmentTablet.class);
        Bank.Operation op = null;
        // Keeps the last operation in the list with status "P", since each match overwrites the
        // previous one.
        for (Bank.Operation o : server.bank.customers.get("300400").operations)
            if ("P".equals(o.status)) op = o;
        assertNotNull(op);
        // the first operation's detail shows beside the list
        View detail = list.findViewById(R.id.main_operation_detail_layout);
        // Copied to a local so the lambda can capture it.
        String operationId = op.operationId;
        AppDriver.idleUntil(() -> AppDriver.texts(detail).contains(operationId), 20000);

        click(list.findViewById(R.id.buttonAuthorize));
        // Authorizing first asks for agreement in a dialog; confirmDialog taps its confirm button.
        confirmDialog(home);
        View confirm = list.findViewById(R.id.main_operation_confirm_layout);
        AppDriver.idleUntil(() -> confirm.getVisibility() == View.VISIBLE, 20000);
        // The corporate customer authorizes with matrix positions, not an SMS code.
        enterPositions(confirm, "300400");
        click(confirm.findViewById(R.id.buttonConfirm));
        AppDriver.idleUntil(() -> dialogTexts().contains(home.getString(R.string.pending_operations_approve_dialog_message)), 20000);

        // Status moves from "P" to "T", and both accounts reflect the executed operation.
        assertEquals("T", op.status);
        assertEquals(new BigDecimal("2270000.00"), server.bank.account("30040050001").balance);
        assertEquals(new BigDecimal("270000.00"), server.bank.account("50060070002").balance);

        // back in the list, the last pending operation is gone and the empty message shows
        confirmDialog(home);
        AppDriver.idleUntil(() -> list.findViewById(R.id.noTransactionsView).getVisibility() == View.VISIBLE, 20000);

        // in the history the proof of a treated operation goes to the PDF viewer through the app's content provider
        select(list, R.id.spinnerFilterGroup, 1);
        click(list.findViewById(R.id.buttonSearch));
        View proof = list.findViewById(R.id.buttonOperationHistoricPDF);
        AppDriver.idleUntil(() -> proof.getVisibility() == View.VISIBLE, 20000);
        click(proof);
        AppDriver.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 20000);
        // The started intent carries the viewer intent in EXTRA_INTENT, whose data must be a
        // content URI.
        Intent viewer = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", viewer.getData().getScheme());
    }

    // ------------------------------------------------------------------ helpers

    /** Done screen → add favourite (once the favourite types are known): types the description and saves. */
    private static void saveAsFavourite(Private2Activity home, View done, String description) {
        // Waits for the favourite types to load before the add button is tapped.
        SpiceServiceRule.settle();
        click(done.findViewById(R.id.addFavoriteButton));
        FavoriteDialogFragment dialog = AppDriver.find(home.getSupportFragmentManager(), FavoriteDialogFragment.class);
        assertNotNull(dialog);
        // Waits again for the dialog's own loading before typing.
        SpiceServiceRule.settle();
        type(dialog.getView(), R.id.editTextDescription, description);
        click(dialog.getView().findViewById(R.id.buttonAdd));
        // Waits for the save request, so the caller can read the server's favourites at once.
        SpiceServiceRule.settle();
    }

    /** The favourite the stand-in stored last, once the customer holds the given number. */
    private JsonObject lastFavourite(int count) {
        // Asserts the count first, putting the dialog texts in the failure message, then returns
        // the entry at count − 1.
        List<JsonObject> favourites = server.bank.customers.get("100200").favourites;
        assertEquals("dialogs: " + dialogTexts(), count, favourites.size());
        return favourites.get(count - 1);
    }

    /** Drawer → transfers: the same-bank form, filled for an own account and confirmed; returns the confirmation's view. */
    /** The transfers pane, opened from the drawer on its same-bank form, switched to the menu's option. */
    private static void transferOption(Private2Activity home, int optionId) {
        // The transfers entry opens on the same-bank form; the option click is made only once that
        // form is showing.
        AppDriver.openDrawer(home, R.id.nav_transfers);
        shown(home, TransfersSameBankFragmentTablet.class);
        click(home.findViewById(optionId));
    }

    /** The app goes to the background and comes back: the activity and its fragments pause and resume. */
    private static void leaveAndComeBack(Private2Activity home) {
        // Pauses through the instrumentation and resumes through the activity's own performResume,
        // so fragments see the same pause and resume as when the app returns.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        reflector(ActivityReflector.class, home).performResume(false, "back");
        // Drains the main looper so work posted during resume runs before the caller checks the
        // form.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The other-bank transfer form, filled for 3000.00 to Carlos Nhaca; not yet confirmed. */
    private static View otherBankTransferForm(Private2Activity home) {
        transferOption(home, R.id.transfersMenuInterbancary);
        View form = shown(home, TransfersExternalFragmentTablet.class);
        // Waits for the debit-account spinner, so the typed fields are not reset by the form's
        // loading.
        waitForAdapter(form, R.id.spinnerInterBankAccountChooser);
        type(form, R.id.editTextCreditAccount, "000300001234567890118");
        type(form, R.id.editTextBeneficiaryName, "Carlos Nhaca");
        type(form, R.id.editTextTransferValueInterBank, "300000");
        return form;
    }

    /**
     * Drawer to the transfers pane, then the same-bank form filled for the own account 10020030003
     * with the given amount and confirmed; returns the confirmation's view.
     */
    private static View sameBankTransfer(Private2Activity home, String amount) {
        AppDriver.openDrawer(home, R.id.nav_transfers);
        View form = shown(home, TransfersSameBankFragmentTablet.class);
        // The form must have its debit accounts before the amount is typed.
        waitForAdapter(form, R.id.spinnerAccountChooser);
        type(form, R.id.editTextCreditAccount, "10020030003");
        type(form, R.id.editTextTransferValue, amount);
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        click(form.findViewById(R.id.buttonConfirm));
        return shown(home, TransfersSameBankConfirmationFragmentTablet.class);
    }

    /** Waits for a fragment of the class to show its view, anywhere in the activity, and returns the view. */
    private static View shown(Private2Activity home, Class<? extends Fragment> type) {
        // The wait's AssertionError is rethrown with the fragment's name and the showing dialogs'
        // text, so a timeout shows what the app displayed.
        try {
            AppDriver.idleUntil(() -> {
                Fragment f = AppDriver.find(home.getSupportFragmentManager(), type);
                return f != null && f.getView() != null && f.isResumed();
            }, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("no " + type.getSimpleName() + "; dialogs: " + dialogTexts(), e);
        }
        // Found again after the wait because the lambda returns only a boolean.
        return AppDriver.find(home.getSupportFragmentManager(), type).getView();
    }


    /** Types the one-time code the stand-in sent and confirms; returns the done screen's view. */
    private View confirmWithCode(Private2Activity home, View confirmation, Class<? extends Fragment> done) {
        View sms = confirmation.findViewById(R.id.sms_confirmation_layout);
        // The individual confirms by SMS, so that layout must be visible before the code is typed.
        assertEquals(View.VISIBLE, sms.getVisibility());
        ((EditText) sms.findViewById(R.id.sms_token_et)).setText(server.lastCode());
        click(sms.findViewById(R.id.confirmButton));
        View view = shown(home, done);
        // the accepted code leads to the execution only, with no error message beside the done screen
        assertFalse(dialogTexts().contains(home.getString(R.string.no_server)));
        return view;
    }

    /** Types the asked confirmation-code positions into the PinMenu boxes. */
    private void enterPositions(View holder, String user) {
        ViewGroup pinLayout = holder.findViewById(R.id.pin_confirmation_layout);
        assertEquals(View.VISIBLE, pinLayout.getVisibility());
        // The server computes the digits for the positions it asked in its last matrix challenge
        // to this user.
        String digits = server.matrixAnswer(user, server.lastMatrix());
        List<EditText> boxes = new ArrayList<>();
        // Only the boxes under the view tagged "PinMenuRow" are collected, in depth-first order.
        collectEditTexts(pinLayout.findViewWithTag("PinMenuRow"), boxes);
        // Box count and answer length must match, or the positions typed would not line up.
        assertEquals(digits.length(), boxes.size());
        for (int i = 0; i < boxes.size(); i++) boxes.get(i).setText(digits.substring(i, i + 1));
    }

    private static void collectEditTexts(View v, List<EditText> out) {
        // Depth-first walk that adds every EditText under v, including v itself, in child order.
        if (v instanceof EditText) out.add((EditText) v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectEditTexts(((ViewGroup) v).getChildAt(i), out);
    }

    /** Taps the confirm button of the dialog fragment shown over the activity. */
    private static void confirmDialog(Private2Activity home) {
        // One-element array because the lambda cannot assign a local; it holds the button once
        // found.
        View[] button = new View[1];
        AppDriver.idleUntil(() -> (button[0] = dialogButton(home.getSupportFragmentManager())) != null, 5000);
        click(button[0]);
    }

    private static View dialogButton(FragmentManager fm) {
        // Checks each fragment's showing dialog for the confirm button, then searches its child
        // fragments, returning the first match depth-first.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                View v = ((DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(R.id.dialogFragmentConfirmButton);
                if (v != null) return v;
            }
            // Dialog fragments added through a child fragment manager are reached through this
            // recursion.
            View inner = dialogButton(f.getChildFragmentManager());
            if (inner != null) return inner;
        }
        return null;
    }

    private static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // Only dialogs still showing count; dismissed ones stay in Robolectric's list of shown
        // dialogs.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) out.addAll(AppDriver.texts(d.getWindow().getDecorView()));
        return out;
    }

    private static void waitForAdapter(View form, int spinnerId) {
        Spinner s = form.findViewById(spinnerId);
        // Waits for an adapter with at least one entry, meaning the spinner's data has loaded.
        AppDriver.idleUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 0, 20000);
    }

    private static void select(View form, int spinnerId, int position) {
        ((Spinner) form.findViewById(spinnerId)).setSelection(position);
        // Drains the main looper so the selection listener runs before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * Fails on a missing view instead of throwing a NullPointerException, then drains the main
     * looper so the click's posted work runs.
     */
    private static void click(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
