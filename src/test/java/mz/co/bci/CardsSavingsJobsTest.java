/*
 * Runs card operations, savings-account operations and the commodity exchange end to end: each
 * test logs in, opens a drawer section, fills the form, passes the confirmation step, then reads
 * the BankServer's Bank model to check balances, savings and operation codes. Screens are reached
 * by tapping a view and taking the activity AppDriver reports as started next, through open and
 * click. Confirmation is either an SMS code typed from server.lastCode() or a grid of code
 * positions answered by server.matrixAnswer for the matrix last asked. The server is reset before
 * each test, so each expected figure follows from the reset data plus that test's own operation.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;


import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.CardOperations.CardAccountChangePaymentMethodDoneFragment;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentConfirmationFragment;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentDoneFragment;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentFragment;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceConfirmationFragment;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceDoneFragment;
import mz.co.bci.banking.Private.CardOperations.ReinforcementPaymentDoneFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeAuthorizeConfirmationFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeAuthorizeDoneFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeAuthorizeFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeSubscribeConfirmationFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeUnsubscribeConfirmationFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsInterestRateFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsMobilizationDoneFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsReinforcementDoneFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsSubscriptionDoneFragment;
import mz.co.bci.banking.Private.ServicePayments.CommodityExchangeActivity;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Card operations, savings operations and the commodity exchange,
 * each from the drawer of the private area through the app's screens to the bank-server stand-in,
 * whose state changes.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsSavingsJobsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * Keys of server.bank.customers; the tests pair CORP with AppDriver.loginCorporate and INDIV
     * with AppDriver.loginIndividual.
     */
    static final String CORP = "300400";
    static final String INDIV = "100200";

    BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Each test starts from reset data, so a balance changed by one test never reaches the
        // next.
        server.reset();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void cardAccountPaymentPaysTheLastExtractFromTheCurrentAccount() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        Activity form = open(home, R.id.menuOption1);
        assertEquals(CardAccountPaymentFragment.class, form.getClass());
        TextView balance = form.findViewById(R.id.textViewCardExtractBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().length() > 0, 10000);
        // The extract balance is compared through display, the app's own formatter, so grouping
        // and decimal separators match the screen.
        assertEquals(display("23450.80"), balance.getText().toString());

        ((EditText) form.findViewById(R.id.editTextCardPaymentValue)).setText("345080");
        // 345080 is typed in hundredths, so the confirmation screen must show 3 450.80.
        Activity confirm = click(form, R.id.buttonConfirm);
        assertEquals(CardAccountPaymentConfirmationFragment.class, confirm.getClass());
        assertTrue(AppDriver.texts(root(confirm)).contains(display("3450.80")));
        Activity done = confirmWithSmsCode(confirm);
        assertEquals(CardAccountPaymentDoneFragment.class, done.getClass());

        // The current account goes from 125 000.00 to 121 549.20, less the 3 450.80 paid.
        assertEquals(money("121549.20"), account(INDIV, "10020030001").balance);
        // The used balance falls from 23 450.80 to 20 000.00, the 3 450.80 paid.
        assertEquals(money("20000"), cardAccount(INDIV).usedBalance);
        // operations.get(0) is taken as the newest entry; PCCA is the code the server records for
        // this payment.
        assertEquals("PCCA", customer(INDIV).operations.get(0).trxCode);
    }

    @Test
    public void cashAdvanceMovesCreditToTheCardAccountsCurrentAccount() {
        Activity confirm = cashAdvanceOf500000(AppDriver.loginCorporate());
        assertEquals(CashAdvanceConfirmationFragment.class, confirm.getClass());
        Activity done = confirmWithCode(confirm, CORP);
        assertEquals(CashAdvanceDoneFragment.class, done.getClass());

        // 500000 typed is 5 000.00: 2 450 000.00 plus 5 000.00 gives 2 455 000.00.
        assertEquals(money("2455000"), account(CORP, "30040050001").balance);
        // 120 000.00 used plus the 5 000.00 advance plus a 150.00 fee gives 125 150.00.
        assertEquals(money("125150"), cardAccount(CORP).usedBalance);   // amount + fee
        assertEquals("ADCC", customer(CORP).operations.get(0).trxCode);
    }

    @Test
    public void cashAdvanceConfirmedWithTheSmsCodeShowsNoError() {
        Activity confirm = cashAdvanceOf500000(AppDriver.loginIndividual());
        Activity done = confirmWithSmsCode(confirm);
        assertEquals(CashAdvanceDoneFragment.class, done.getClass());
        // The same 150.00 fee: 23 450.80 + 5 000.00 + 150.00 = 28 600.80.
        assertEquals(money("28600.80"), cardAccount(INDIV).usedBalance);   // amount + fee
    }

    @Test
    public void aNewSmsCodeCompletesTheCashAdvance() {
        Activity confirm = cashAdvanceOf500000(AppDriver.loginIndividual());
        // The code before the new request; the wait below holds until the server has issued a
        // different one, so confirmWithSmsCode types the new code.
        String code = server.lastCode();
        confirm.findViewById(R.id.new_sms_token_btn).performClick();
        AppDriver.idleUntil(() -> !code.equals(server.lastCode()), 10000);
        assertEquals(CashAdvanceDoneFragment.class, confirmWithSmsCode(confirm).getClass());
    }

    /** The cash advance form: asks for a cash advance of 500000 and returns the confirmation screen. */
    private static Activity cashAdvanceOf500000(Private2Activity home) {
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        Activity form = open(home, R.id.menuOption3);
        TextView available = form.findViewById(R.id.cashAdvanceAvailableCreditValue);
        AppDriver.idleUntil(() -> available.getText().length() > 0, 10000);

        ((EditText) form.findViewById(R.id.cashAdvanceTransferValue)).setText("500000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        // Returns whatever activity the confirm tap starts, the confirmation screen when the form
        // accepts the 5 000.00.
        return click(form, R.id.buttonConfirm);
    }

    @Test
    public void cardReinforcementPaysIntoTheChosenCardAccount() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        Activity form = open(home, R.id.menuOption4);
        TextView balance = form.findViewById(R.id.textViewCardExtractBalanceValue);
        // Both the extract balance and the card spinner's adapter must be loaded before the amount
        // is typed.
        AppDriver.idleUntil(() -> balance.getText().length() > 0
                && ((AdapterView<?>) form.findViewById(R.id.spinnerCardhooser)).getAdapter() != null, 10000);

        ((EditText) form.findViewById(R.id.editTextCardPaymentValue)).setText("200000");
        Activity confirm = click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(confirm);
        assertEquals(ReinforcementPaymentDoneFragment.class, done.getClass());

        // 200000 typed is 2 000.00: the current account goes from 125 000.00 to 123 000.00 and the
        // used balance from 23 450.80 to 21 450.80.
        assertEquals(money("123000"), account(INDIV, "10020030001").balance);
        assertEquals(money("21450.80"), cardAccount(INDIV).usedBalance);
    }

    @Test
    public void changeOfTheMinimumPaymentPercentageFromTheSeekBar() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        Activity form = open(home, R.id.menuOption2);
        TextView current = form.findViewById(R.id.currentPaymentOptionValue);
        AppDriver.idleUntil(() -> current.getText().length() > 0, 10000);
        // After reset the corporate card account pays 100 %, shown with a space before the sign.
        assertEquals("100 %", current.getText().toString());

        ((SeekBar) form.findViewById(R.id.seekBar)).setProgress(50);
        // This operation has no code step: the confirm tap leads straight to the done screen.
        Activity done = click(form, R.id.buttonConfirm);
        assertEquals(CardAccountChangePaymentMethodDoneFragment.class, done.getClass());

        assertEquals("50", cardAccount(CORP).paymentOption);
        // Half of the 120 000.00 used balance: 60 000.00.
        assertEquals(money("60000"), cardAccount(CORP).minPayment);
    }

    @Test
    public void subscriptionOfASavingsProductOpensANewSavingsAccount() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = open(home, R.id.menuOption1Con);
        AdapterView<?> products = form.findViewById(R.id.spinnerProductChooser);
        AppDriver.idleUntil(() -> products.getAdapter() != null
                && ((AdapterView<?>) form.findViewById(R.id.spinnerAccountChooser)).getAdapter() != null, 10000);

        // the interest-rate table of the selected product (DP090)
        Activity rates = waitForRates(form);
        assertEquals(SavingAccountsOperationsInterestRateFragment.class, rates.getClass());
        ListView table = rates.findViewById(R.id.listViewInterestRate);
        // The ListView adapter counts header rows too, so two rate rows give 2 plus the headers.
        assertEquals(2 + table.getHeaderViewsCount(), table.getAdapter().getCount());

        ((EditText) form.findViewById(R.id.constitutionTransferValue)).setText("10000000");
        ((EditText) form.findViewById(R.id.constitution_term_et)).setText("90");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        // 10000000 typed is 100 000.00 for 90 days; the confirmation must show the rate 7.500
        // formatted with three decimals followed by %.
        Activity confirm = click(form, R.id.buttonConfirm);
        assertTrue(AppDriver.texts(root(confirm)).contains(
                mz.co.bci.utils.FormatterClass.formatNumberToDisplay(new BigDecimal("7.500"), 3) + "%"));
        Activity done = confirmWithSmsCode(confirm);
        assertEquals(SavingAccountsOperationsSubscriptionDoneFragment.class, done.getClass());

        Bank.Customer ana = customer(INDIV);
        // The two savings the individual customer has after reset, plus the one just opened.
        assertEquals(3, ana.savings.size());
        Bank.Savings opened = ana.savings.get(2);
        assertEquals("10020040003", opened.accNum);
        assertEquals(money("100000"), opened.amount);
        assertEquals("90", opened.termDays);
        // The current account goes from 125 000.00 to 25 000.00 after placing 100 000.00 in the
        // new savings.
        assertEquals(money("25000"), account(INDIV, "10020030001").balance);
    }

    @Test
    public void reinforcementMovesMoneyFromTheCurrentAccountIntoTheSavings() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = open(home, R.id.menuOption2Rei);
        AppDriver.idleUntil(() -> ((AdapterView<?>) form.findViewById(R.id.spinnerSavingsAccountChooser)).getAdapter() != null
                && ((AdapterView<?>) form.findViewById(R.id.spinnerAccountChooser1)).getAdapter() != null, 10000);

        ((EditText) form.findViewById(R.id.constitutionTransferValue)).setText("5000000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        Activity confirm = click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(confirm);
        assertEquals(SavingAccountsOperationsReinforcementDoneFragment.class, done.getClass());

        // 5000000 typed is 50 000.00: the savings grows from 50 000.00 to 100 000.00 and the
        // current account falls from 125 000.00 to 75 000.00.
        assertEquals(money("100000"), customer(INDIV).savings.get(0).amount);
        assertEquals(money("75000"), account(INDIV, "10020030001").balance);
    }

    @Test
    public void mobilizationMovesMoneyFromTheSavingsToTheCurrentAccount() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = open(home, R.id.menuOption3Mob);
        AppDriver.idleUntil(() -> ((AdapterView<?>) form.findViewById(R.id.spinnerSavingsAccountChooser)).getAdapter() != null
                && ((AdapterView<?>) form.findViewById(R.id.spinnerAccountChooser)).getAdapter() != null, 10000);

        ((EditText) form.findViewById(R.id.constitutionTransferValue)).setText("2000000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        Activity confirm = click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(confirm);
        assertEquals(SavingAccountsOperationsMobilizationDoneFragment.class, done.getClass());

        // The savings falls from 50 000.00 to 30 000.00; the interest checked below is 20 000.00 ×
        // 9.5 % × 60 / 365 = 312.33, so the current account goes from 125 000.00 to 145 312.33.
        assertEquals(money("30000"), customer(INDIV).savings.get(0).amount);
        // 20 000 plus 60 days of interest at 9.5 %
        assertEquals(money("145312.33"), account(INDIV, "10020030001").balance);
    }

    @Test
    public void removingTheReinforcementStartDateOpensNoDatePicker() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = open(home, R.id.menuOption2Rei);
        AppDriver.idleUntil(() -> ((AdapterView<?>) form.findViewById(R.id.spinnerAccountChooser1)).getAdapter() != null, 10000);

        // The remove button is looked up inside the start-date layout, not as the first
        // imageButtonRemove anywhere on the screen.
        form.findViewById(R.id.filterStartDateLayout).findViewById(R.id.imageButtonRemove).performClick();
        // Runs the click's queued main-looper work, so a date picker it added would already be in
        // the fragment manager when looked up.
        idle();
        assertNull("a date picker opened", ((androidx.fragment.app.FragmentActivity) form).getSupportFragmentManager()
                .findFragmentByTag(mz.co.bci.controller.ActivitiesWorkFlow.FRAGMENT_TRANSFERS_TAG));
    }

    @Test
    public void commodityExchangeSubscribeThenUnsubscribe() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_payments);
        Activity host = open(home, R.id.menuOption4);
        assertEquals(CommodityExchangeActivity.class, host.getClass());
        View subscribe = host.findViewById(R.id.subscribe_container);
        AppDriver.idleUntil(() -> subscribe.getVisibility() == View.VISIBLE, 10000);

        ((CheckBox) host.findViewById(R.id.checkbox_agreement)).setChecked(true);
        Activity confirm = click(host, R.id.subscribe_confirm);
        assertEquals(CommodityExchangeSubscribeConfirmationFragment.class, confirm.getClass());
        // The confirmation must show the customer's NUIT as the server holds it.
        assertTrue(AppDriver.texts(root(confirm)).contains(customer(INDIV).nuit));
        typeSmsCodeAndConfirm(confirm);
        // The server flag is polled because this flow checks no done screen after the SMS
        // confirmation.
        AppDriver.idleUntil(() -> customer(INDIV).commoditySubscribed, 10000);

        // subscribed, no requests: the screen offers the cancellation
        Activity again = open(home, R.id.menuOption4);
        // A second open from the same home screen; with the user now subscribed and no requests,
        // the cancellation panel should appear.
        View cancel = again.findViewById(R.id.cancel_subscription);
        AppDriver.idleUntil(() -> cancel.getVisibility() == View.VISIBLE, 10000);
        again.findViewById(R.id.unsubscribe).performClick();
        idle();
        Dialog question = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) question).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the question starts the unsubscribe confirmation screen.
        Activity cancelConfirm = AppDriver.nextStarted(again);
        assertEquals(CommodityExchangeUnsubscribeConfirmationFragment.class, cancelConfirm.getClass());
        typeSmsCodeAndConfirm(cancelConfirm);
        AppDriver.idleUntil(() -> !customer(INDIV).commoditySubscribed, 10000);
    }

    @Test
    public void commodityRequestsAreListedSearchedAndOneIsAuthorized() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_payments);
        Activity host = open(home, R.id.menuOption4);
        ListView list = host.findViewById(R.id.listViewExchanges);
        // At least two requests must be listed before the search, so the filter has a row to
        // remove.
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000);

        ((EditText) host.findViewById(R.id.editTextSearchValue)).setText("feijao");
        idle();
        // Searching "feijao" leaves one data row, headers and footers being excluded by countRows.
        assertEquals(1, countRows(list));

        // the one row left is the second request: it opens
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = AppDriver.nextStarted(host);
        assertEquals(CommodityExchangeAuthorizeFragment.class, detail.getClass());
        // The row left after the search is request BM-2044.
        assertEquals("BM-2044", ((TextView) detail.findViewById(R.id.order_id)).getText().toString());
        ((CheckBox) detail.findViewById(R.id.checkboxAgreement)).setChecked(true);
        Activity confirm = click(detail, R.id.buttonConfirm);
        assertEquals(CommodityExchangeAuthorizeConfirmationFragment.class, confirm.getClass());
        Activity done = confirmWithCode(confirm, CORP);
        assertEquals(CommodityExchangeAuthorizeDoneFragment.class, done.getClass());
        assertTrue(AppDriver.texts(root(done)).contains(done.getString(R.string.transfers_success)));
        // a successful authorization offers its proof
        assertEquals(View.VISIBLE, done.findViewById(R.id.generateProofLayout).getVisibility());

        Bank.Account payer = account(CORP, "30040050001");
        // 2 450 000.00 less the 96 000.00 debit and a 250.00 fee gives 2 353 750.00.
        assertEquals(money("2353750"), payer.balance);   // the debit of 96 000 and the fee
        assertEquals(1, customer(CORP).commodityRequests.size());
        // The authorized request leaves the customer's list, and BM-2031 is the one that remains.
        assertEquals("BM-2031", customer(CORP).commodityRequests.get(0).get("purchaseId").getAsString());
    }

    // ------------------------------------------------------------------ helpers

    /** Taps a menu option of the private area's current screen and returns the activity it starts. */
    static Activity open(Private2Activity home, int optionId) {
        View option = home.findViewById(optionId);
        // Fails at once with the option's id if it is missing or hidden, instead of going on with
        // a tap on nothing.
        assertNotNull("no option " + optionId, option);
        assertEquals(View.VISIBLE, option.getVisibility());
        option.performClick();
        return AppDriver.nextStarted(home);
    }

    /**
     * Taps a view and returns the activity that tap started; the caller asserts which screen it
     * is.
     */
    static Activity click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        return AppDriver.nextStarted(activity);
    }


    /** Types the asked confirmation-code positions and taps the confirmation button. */
    Activity confirmWithCode(Activity confirm, String user) {
        ViewGroup pinLayout = confirm.findViewById(R.id.pin_confirmation_layout);
        assertEquals(View.VISIBLE, pinLayout.getVisibility());
        // The digits the server expects for the matrix it last asked this user; they go one per
        // box in collect's layout order, so fewer boxes than digits throws
        // IndexOutOfBoundsException.
        String digits = server.matrixAnswer(user, server.lastMatrix());
        List<EditText> boxes = new ArrayList<>();
        collect(pinLayout, EditText.class, boxes);
        for (int i = 0; i < digits.length(); i++) boxes.get(i).setText(String.valueOf(digits.charAt(i)));
        // The confirm button inside the pin layout is used when present, otherwise the screen's
        // own buttonConfirm.
        View button = pinLayout.findViewById(R.id.buttonConfirm);
        (button != null ? button : confirm.findViewById(R.id.buttonConfirm)).performClick();
        return AppDriver.nextStarted(confirm);
    }

    /**
     * Types server.lastCode(), so it must run after the server has issued the code for this
     * confirmation; the SMS layout must be visible.
     */
    void typeSmsCodeAndConfirm(Activity confirm) {
        View sms = confirm.findViewById(R.id.sms_confirmation_layout);
        assertEquals(View.VISIBLE, sms.getVisibility());
        ((EditText) sms.findViewById(R.id.sms_token_et)).setText(server.lastCode());
        View button = sms.findViewById(R.id.confirmButton);
        (button != null ? button : confirm.findViewById(R.id.buttonConfirm)).performClick();
    }

    /** Types the one-time code the stand-in sent, confirms and returns the screen that follows. */
    Activity confirmWithSmsCode(Activity confirm) {
        typeSmsCodeAndConfirm(confirm);
        Activity next = AppDriver.nextStarted(confirm);
        // getShownDialogs covers every dialog shown so far in the test, so an AlertDialog from any
        // earlier step also fails this check.
        assertTrue("no error shown", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof androidx.appcompat.app.AlertDialog));
        return next;
    }

    Activity waitForRates(Activity form) {
        Button details = form.findViewById(R.id.buttonProductDetails);
        // the table arrives after the product is selected
        AppDriver.idleUntil(() -> {
            // The details button is tapped on each poll until a started intent carries
            // INTEREST_PRODUCT, because the table may still be missing on earlier taps.
            details.performClick();
            android.content.Intent next = shadowOf(form).peekNextStartedActivity();
            if (next == null) return false;
            if (next.getExtras() != null && next.getExtras().get(SavingAccountsOperationsInterestRateFragment.INTEREST_PRODUCT) != null) return true;
            // An intent without the product is taken off the queue so the next poll reads the
            // intent of its own tap.
            shadowOf(form).getNextStartedActivity();
            return false;
        }, 10000);
        // The intent that carried the product is left queued, so AppDriver.next returns the
        // interest-rate screen.
        return AppDriver.next(form);
    }

    static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        // Pre-order walk: a matching view is added before its children, so out follows layout
        // order, which the code boxes rely on.
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    static int countRows(ListView list) {
        // Data rows only: an adapter count of 3 with one header and no footer gives 2.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static View root(Activity a) {
        // The decor view spans the whole window, so AppDriver.texts reads every text on the
        // screen.
        return a.getWindow().getDecorView();
    }

    static void idle() {
        // Runs all tasks queued so far on the main looper, such as the work of a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Bank.Customer customer(String user) {
        // Reads the server's model directly, not through the app; an unknown user gives null.
        return server.bank.customers.get(user);
    }

    Bank.Account account(String user, String accNum) {
        // Linear search by account number; a missing account fails the test with that number.
        for (Bank.Account a : customer(user).accounts) if (a.accNum.equals(accNum)) return a;
        throw new AssertionError("no account " + accNum);
    }

    Bank.CardAccount cardAccount(String user) {
        // Only each customer's first card account is checked.
        return customer(user).cardAccounts.get(0);
    }

    static BigDecimal money(String v) {
        // Same rule as in CardsSavingsErrorsTest: "60000" becomes 60000.00, and more than two
        // decimals throw ArithmeticException.
        return new BigDecimal(v).setScale(2);
    }

    static String display(String v) {
        // Formats as the screen does, so string comparisons with TextViews hold whatever
        // separators the formatter uses.
        return mz.co.bci.utils.FormatterClass.formatNumberToDisplay(new BigDecimal(v));
    }
}
