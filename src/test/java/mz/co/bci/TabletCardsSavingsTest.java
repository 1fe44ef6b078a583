/*
 * Drives the tablet layout (sw600dp landscape) of card operations, savings operations and
 * commodity exchange under Robolectric against the BankServer, then checks the server's customers,
 * accounts and card accounts. Each test logs in, opens a drawer entry, waits with shown for each
 * fragment in turn, fills the form and confirms it. The confirmation uses either matrix-code boxes
 * filled by typeCode or the SMS token taken from server.lastCode(). setUp resets the shared server
 * before every test and hands it to the CardsSavingsJobsTest helper, whose account, cardAccount
 * and customer lookups supply the values asserted. Typed amounts carry two implied decimals, so a
 * typed 1000000 is shown as 10000.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentConfirmationFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentDoneFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CardAccountPaymentFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CardOperationsMenuFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceConfirmationFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceDoneFragmentTablet;
import mz.co.bci.banking.Private.CardOperations.CashAdvanceFragmentTablet;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeAuthorizeConfirmationFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeAuthorizeDoneFragment;
import mz.co.bci.banking.Private.CommodityExchange.CommodityExchangeAuthorizeFragment;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsInterestRateFragmentTablet;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsMobilizationFragmentTablet;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsSubscriptionConfirmationFragmentTablet;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsSubscriptionDoneFragmentTablet;
import mz.co.bci.banking.Private.SavingAccountsOperations.SavingAccountsOperationsSubscriptionFragmentTablet;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The tablet forms of the card operations, the savings operations and the commodity exchange:
 * each family's screens swap into the panes of the private area (or, for the commodity exchange,
 * its phone screens take the tablet branches) through to the bank-server stand-in, whose state changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class TabletCardsSavingsTest {
    /**
     * Rule applied around every test; its static settle method is called below after actions that
     * start requests, to wait for their results.
     */
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * Customer id of the corporate login, used for the corporate tests' server lookups and for the
     * matrix answer in typeCode.
     */
    static final String CORP = "300400";

    /**
     * Taken from AppDriver.server() in setUp and reset there, so each test starts from the same
     * balances, operations and codes.
     */
    BankServer server;
    /**
     * Helper whose account, cardAccount, customer and confirmWithCode methods are reused here; it
     * reads the server field that setUp assigns.
     */
    CardsSavingsJobsTest jobs = new CardsSavingsJobsTest();

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
        // Must follow the reset so the helper's lookups read the same server state the app is
        // talking to.
        jobs.server = server;
    }

    @Test
    public void cardAccountPaymentRunsInTheCardOperationsPane() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        View form = shown(home, CardAccountPaymentFragmentTablet.class).getView();
        TextView balance = form.findViewById(R.id.textViewCardExtractBalanceValue);
        // The balance arrives from an asynchronous load, so the text is empty until it comes.
        // 120000 matches the card account's used balance, which the 10000 payment brings down to
        // 110000.
        AppDriver.idleUntil(() -> balance.getText().length() > 0, 10000);
        assertEquals(CardsSavingsJobsTest.display("120000"), balance.getText().toString());

        ((EditText) form.findViewById(R.id.editTextCardPaymentValue)).setText("1000000");
        // The typed 1000000 reaches the confirmation as 10000, because the field takes two implied
        // decimals.
        form.findViewById(R.id.buttonConfirm).performClick();
        View confirm = shown(home, CardAccountPaymentConfirmationFragmentTablet.class).getView();
        assertTrue(AppDriver.texts(confirm).contains(CardsSavingsJobsTest.display("10000")));
        typeCode(confirm);
        View done = shown(home, CardAccountPaymentDoneFragmentTablet.class).getView();

        // 2440000 here and 2455000 after the 5000 cash advance in the next test both follow from a
        // starting balance of 2450000: 2450000 − 10000 and 2450000 + 5000.
        assertEquals(money("2440000"), jobs.account(CORP, "30040050001").balance);
        assertEquals(money("110000"), jobs.cardAccount(CORP).usedBalance);
        // The record at index 0 must be this payment: its trxCode is checked here and its logId is
        // matched later against the details dialog.
        Bank.Operation payment = jobs.customer(CORP).operations.get(0);
        assertEquals("PCCA", payment.trxCode);
        // the operation's details open in a dialog over the pane
        done.findViewById(R.id.seeHistoricLayout).performClick();
        assertDetailsOf(home, payment);
    }

    @Test
    public void cashAdvanceIsConfirmedWithTheCodeBoxesOfThePane() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        View menu = shown(home, CardOperationsMenuFragmentTablet.class).getView();
        // Waits for the pane's default payment form to be in place before the menu button switches
        // the pane to cash advance.
        shown(home, CardAccountPaymentFragmentTablet.class);
        menu.findViewById(R.id.card_operations_menu_cash_advance_button).performClick();
        View form = shown(home, CashAdvanceFragmentTablet.class).getView();
        TextView available = form.findViewById(R.id.cashAdvanceAvailableCreditValue);
        // The available credit is filled by the form's load; typing before it arrives would act on
        // an unloaded form.
        AppDriver.idleUntil(() -> available.getText().length() > 0, 10000);

        ((EditText) form.findViewById(R.id.cashAdvanceTransferValue)).setText("500000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        // The typed 500000 is the 5000 amount with its two implied decimals.
        form.findViewById(R.id.buttonConfirm).performClick();
        // the confirmation builds its code boxes (PinMenu) while its view is still being created
        View confirm = shown(home, CashAdvanceConfirmationFragmentTablet.class).getView();
        // Drains pending main-thread work so the code boxes exist before typeCode collects them.
        CardsSavingsJobsTest.idle();
        typeCode(confirm);
        View done = shown(home, CashAdvanceDoneFragmentTablet.class).getView();

        assertTrue(AppDriver.texts(done).contains(home.getString(R.string.transfers_success)));
        // 2450000 + 5000 = 2455000: the advance is credited to the corporate account.
        assertEquals(money("2455000"), jobs.account(CORP, "30040050001").balance);
        assertEquals(money("125150"), jobs.cardAccount(CORP).usedBalance);   // amount + fee
        assertEquals("ADCC", jobs.customer(CORP).operations.get(0).trxCode);
    }

    @Test
    public void savingsSubscriptionWithItsRateTableRunsInTheSavingsPane() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        // the lists and then the rate table of the selected product (DP090) are loaded
        View form = loadedSubscriptionForm(home);

        // Opens the selected product's rate table as its own fragment over the form.
        form.findViewById(R.id.buttonProductDetails).performClick();
        SavingAccountsOperationsInterestRateFragmentTablet rates = shown(home, SavingAccountsOperationsInterestRateFragmentTablet.class);
        ListView table = rates.getView().findViewById(R.id.listViewInterestRate);
        // The adapter count includes the list's header views, so the table holds two rate rows.
        assertEquals(2 + table.getHeaderViewsCount(), table.getAdapter().getCount());
        // turned while the rate table shows, the dialog shows the same table again, over the form
        home = AppDriver.recreate(home);
        rates = shown(home, SavingAccountsOperationsInterestRateFragmentTablet.class);
        table = rates.getView().findViewById(R.id.listViewInterestRate);
        assertEquals(2 + table.getHeaderViewsCount(), table.getAdapter().getCount());
        // Dismissing the dialog and idling lets the form come back; it is fetched again because
        // the recreated activity built new views.
        rates.dismiss();
        CardsSavingsJobsTest.idle();
        View pane = loadedSubscriptionForm(home);

        ((EditText) pane.findViewById(R.id.constitutionTransferValue)).setText("10000000");
        ((EditText) pane.findViewById(R.id.constitution_term_et)).setText("90");
        ((CheckBox) pane.findViewById(R.id.checkboxAgreement)).setChecked(true);
        pane.findViewById(R.id.buttonConfirm).performClick();
        View confirm = shown(home, SavingAccountsOperationsSubscriptionConfirmationFragmentTablet.class).getView();
        // The product's 7.500 rate is shown formatted with three decimals followed by a percent
        // sign.
        assertTrue(AppDriver.texts(confirm).contains(
                mz.co.bci.utils.FormatterClass.formatNumberToDisplay(new BigDecimal("7.500"), 3) + "%"));
        // the individual confirms with the code the stand-in sent by SMS
        View sms = confirm.findViewById(R.id.sms_confirmation_layout);
        assertEquals(View.VISIBLE, sms.getVisibility());
        ((EditText) sms.findViewById(R.id.sms_token_et)).setText(server.lastCode());
        confirm.findViewById(R.id.buttonConfirm).performClick();
        shown(home, SavingAccountsOperationsSubscriptionDoneFragmentTablet.class);
        // Any AlertDialog among the shown dialogs fails the test with the message "no error
        // shown".
        assertTrue("no error shown", ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof androidx.appcompat.app.AlertDialog));

        Bank.Customer ana = jobs.customer(CardsSavingsJobsTest.INDIV);
        // Three savings after the subscription, with the new one last at index 2.
        assertEquals(3, ana.savings.size());
        assertEquals(money("100000"), ana.savings.get(2).amount);
        // The same account starts at 125000.00 in the transfers tests, so 125000 − 100000 leaves
        // 25000.
        assertEquals(money("25000"), jobs.account(CardsSavingsJobsTest.INDIV, "10020030001").balance);
    }

    @Test
    public void savingsPaneStartsWithMobilizationWhenItIsTheOnlyActiveOperation() {
        Private2Activity home = AppDriver.loginIndividual();
        // the login's service properties say subscription and reinforcement are inactive
        for (String path : new String[]{"/json/priv/savings/subscribe/exec", "/json/priv/savings/reinforcement/exec"})
            mz.co.bci.db.PersistentData.getSingleton().getServiceProperties().get(path)
                    .put(mz.co.bci.utils.ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE, "false");
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        shown(home, SavingAccountsOperationsMobilizationFragmentTablet.class);
        // With both other operations inactive, no subscription fragment may exist anywhere in the
        // activity.
        assertNull(AppDriver.find(home.getSupportFragmentManager(), SavingAccountsOperationsSubscriptionFragmentTablet.class));
    }

    @Test
    public void commodityRequestIsAuthorizedFromTheDrawerEntry() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_commodity_exchange);
        ListView list = home.findViewById(R.id.listViewExchanges);
        // Waits for the request list's adapter to hold at least two rows before clicking the
        // first.
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2, 10000);

        list.performItemClick(list.getChildAt(0), 0, 0);
        // The click starts a new activity; nextStarted returns it so its class and views can be
        // checked.
        Activity detail = AppDriver.nextStarted(home);
        assertEquals(CommodityExchangeAuthorizeFragment.class, detail.getClass());
        ((CheckBox) detail.findViewById(R.id.checkboxAgreement)).setChecked(true);
        Activity confirm = CardsSavingsJobsTest.click(detail, R.id.buttonConfirm);
        assertEquals(CommodityExchangeAuthorizeConfirmationFragment.class, confirm.getClass());
        // The helper types the code for the corporate customer and returns the activity that
        // follows.
        Activity done = jobs.confirmWithCode(confirm, CORP);
        assertEquals(CommodityExchangeAuthorizeDoneFragment.class, done.getClass());
        assertTrue(AppDriver.texts(CardsSavingsJobsTest.root(done)).contains(done.getString(R.string.transfers_success)));

        Bank.Account payer = jobs.account(CORP, "30040050001");
        // The authorization's effects on the server: 180000 captive on the payer account and a
        // single stored commodity request.
        assertEquals(money("180000"), payer.captive);
        assertEquals(1, jobs.customer(CORP).commodityRequests.size());
        // on a tablet the operation's details open in a dialog over the done screen
        done.findViewById(R.id.seeHistoricLayout).performClick();
        // Cast because the done screen comes back as an Activity while assertDetailsOf needs its
        // fragment manager.
        assertDetailsOf((FragmentActivity) done, jobs.customer(CORP).operations.get(0));
    }

    // ------------------------------------------------------------------ helpers

    /** Waits until a fragment of the type is added with its view, anywhere in the activity, and returns it. */
    static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        // A list holds the result because the lambda cannot assign a local variable; it gets an
        // entry only once the fragment is resumed and has a view, and the wait stops on that first
        // true.
        List<T> found = new ArrayList<>();
        AppDriver.idleUntil(() -> {
            T f = AppDriver.find(activity.getSupportFragmentManager(), type);
            if (f != null && f.isResumed() && f.getView() != null) found.add(f);
            return !found.isEmpty();
        }, 15000);
        return found.get(0);
    }

    /** Waits until the savings subscription form shows with its lists, and the selected product's rates have come. */
    static View loadedSubscriptionForm(FragmentActivity activity) {
        View form = shown(activity, SavingAccountsOperationsSubscriptionFragmentTablet.class).getView();
        // Both spinners must have adapters and the loading dialog must be gone before the form
        // counts as loaded.
        AppDriver.idleUntil(() -> ((AdapterView<?>) form.findViewById(R.id.spinnerProductChooser)).getAdapter() != null
                && ((AdapterView<?>) form.findViewById(R.id.spinnerAccountChooser)).getAdapter() != null
                && !LoadingFragmentHandler.isDialogVisible(), 10000);
        SpiceServiceRule.settle();   // the product spinner's selection has asked for the rates, and they have come
        return form;
    }

    /** Waits for the operation-details dialog and checks that it shows the operation's record number. */
    static void assertDetailsOf(FragmentActivity activity, Bank.Operation operation) {
        // The details fragment is found through the same fragment manager even though it shows as
        // a dialog.
        View details = shown(activity, OperationDetailsFragmentTablet.class).getView();
        AppDriver.idleUntil(() -> details.getVisibility() == View.VISIBLE, 10000);
        // The dialog's record number must equal the operation's logId as stored by the server.
        assertEquals(operation.logId, ((TextView) details.findViewById(R.id.textViewRecordNumberValue)).getText().toString());
    }


    /** Types the asked confirmation-code positions into the pane's code boxes and taps its confirmation button. */
    void typeCode(View confirm) {
        ViewGroup pinLayout = confirm.findViewById(R.id.pin_confirmation_layout);
        assertEquals(View.VISIBLE, pinLayout.getVisibility());
        // The server answers its own last matrix challenge for the corporate customer: one digit
        // for each asked position.
        String digits = server.matrixAnswer(CORP, server.lastMatrix());
        List<EditText> boxes = new ArrayList<>();
        CardsSavingsJobsTest.collect(pinLayout, EditText.class, boxes);
        // Digits go into the boxes in the order collect returns them, one character per box; an
        // answer longer than the box list throws.
        for (int i = 0; i < digits.length(); i++) boxes.get(i).setText(String.valueOf(digits.charAt(i)));
        View button = pinLayout.findViewById(R.id.buttonConfirm);
        (button != null ? button : confirm.findViewById(R.id.buttonConfirm)).performClick();
    }

    /**
     * Delegates so both test classes build expected amounts the same way.
     */
    static BigDecimal money(String v) {
        return CardsSavingsJobsTest.money(v);
    }
}
