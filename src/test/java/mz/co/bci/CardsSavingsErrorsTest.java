/*
 * Logs in as the corporate or individual user, drives a card, savings or commodity operation into
 * a failing case, and checks that an error dialog appears while the bank server's figures keep
 * their values after server.reset(). Each test walks the screens with AppDriver and the static
 * helpers of CardsSavingsJobsTest, then matches the dialog text with waitForDialogSaying. The
 * instance in jobs is only a helper: JUnit never runs its own setup, so setUp hands it this test's
 * server before its lookups (customer, account, cardAccount) read the bank model.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Error paths of the card and savings operations: an amount above the card's available credit,
 * a wrong confirmation code (also on the commodity subscription), a credit account in another
 * currency than the savings, a term the product's rate table does not cover. Nothing moves in the
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsSavingsErrorsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    BankServer server;
    CardsSavingsJobsTest jobs = new CardsSavingsJobsTest();

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
        // Without this the helpers of jobs would read a null server and fail with a
        // NullPointerException on their first lookup.
        jobs.server = server;
    }

    @Test
    public void cashAdvanceAboveTheAvailableCreditIsRefused() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_card_operations);
        Activity form = CardsSavingsJobsTest.open(home, R.id.menuOption3);
        TextView available = form.findViewById(R.id.cashAdvanceAvailableCreditValue);
        // The amount is typed only after the available credit has been filled in, so the confirm
        // tap acts on a form that has its card data.
        AppDriver.idleUntil(() -> available.getText().length() > 0, 10000);

        ((EditText) form.findViewById(R.id.cashAdvanceTransferValue)).setText("40000000");   // 400 000 > 380 000
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        // The field takes the amount in hundredths: 40000000 is 400 000.00, above the 380 000 of
        // available credit, so the tap should raise the error dialog instead of opening a
        // confirmation screen.
        form.findViewById(R.id.buttonConfirm).performClick();

        waitForDialogSaying("excede o credito disponivel");
        // Nothing is queued as started, so the refusal came from the form itself and no
        // confirmation screen was reached.
        assertNull(shadowOf(form).peekNextStartedActivity());
        // The used balance keeps its 120 000.00; money gives the expected value scale 2 because
        // assertEquals goes through BigDecimal.equals, which also compares scale.
        assertEquals(money("120000"), jobs.cardAccount(CardsSavingsJobsTest.CORP).usedBalance);
    }

    @Test
    public void wrongConfirmationCodeMovesNothing() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = CardsSavingsJobsTest.open(home, R.id.menuOption2Rei);
        AppDriver.idleUntil(() -> ((AdapterView<?>) form.findViewById(R.id.spinnerSavingsAccountChooser)).getAdapter() != null
                && ((AdapterView<?>) form.findViewById(R.id.spinnerAccountChooser1)).getAdapter() != null, 10000);
        ((EditText) form.findViewById(R.id.constitutionTransferValue)).setText("5000000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        // 5000000 typed is 50 000.00; the form accepts it, so the confirmation screen with the
        // code grid opens and the failure comes only from the code.
        Activity confirm = CardsSavingsJobsTest.click(form, R.id.buttonConfirm);

        java.util.List<EditText> boxes = new java.util.ArrayList<>();
        CardsSavingsJobsTest.collect(confirm.findViewById(R.id.pin_confirmation_layout), EditText.class, boxes);
        // Every box gets a 9, whatever positions are asked, so the answer differs from the
        // expected digits in each box.
        for (EditText box : boxes) box.setText("9");   // the seeded code holds no 9
        confirm.findViewById(R.id.buttonConfirm).performClick();

        waitForDialogSaying("Codigo de confirmacao invalido");
        // The first savings keeps 1 000 000.00 and account 30040050001 keeps 2 450 000.00, the two
        // figures a successful reinforcement of 50 000.00 would have moved.
        assertEquals(money("1000000"), jobs.customer(CardsSavingsJobsTest.CORP).savings.get(0).amount);
        assertEquals(money("2450000"), jobs.account(CardsSavingsJobsTest.CORP, "30040050001").balance);
    }

    @Test
    public void wrongCodeOnTheCommoditySubscriptionIsRefusedAndSubscribesNothing() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_payments);
        Activity host = CardsSavingsJobsTest.open(home, R.id.menuOption4);
        AppDriver.idleUntil(() -> host.findViewById(R.id.subscribe_container).getVisibility() == View.VISIBLE, 10000);
        ((CheckBox) host.findViewById(R.id.checkbox_agreement)).setChecked(true);
        Activity confirm = CardsSavingsJobsTest.click(host, R.id.subscribe_confirm);

        View sms = confirm.findViewById(R.id.sms_confirmation_layout);
        ((EditText) sms.findViewById(R.id.sms_token_et)).setText(server.lastCode() + "1");
        sms.findViewById(R.id.confirmButton).performClick();

        waitForDialogSaying("Codigo de confirmacao invalido");
        // The subscription flag stays false when the code is refused.
        assertFalse(jobs.customer(CardsSavingsJobsTest.INDIV).commoditySubscribed);
    }

    @Test
    public void mobilizationToAnAccountInAnotherCurrencyIsRefused() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = CardsSavingsJobsTest.open(home, R.id.menuOption3Mob);
        Spinner accounts = form.findViewById(R.id.spinnerAccountChooser);
        AppDriver.idleUntil(() -> ((AdapterView<?>) form.findViewById(R.id.spinnerSavingsAccountChooser)).getAdapter() != null
                && accounts.getAdapter() != null, 10000);
        // Selecting index 1 and then idling runs the selection's queued main-looper work before
        // the amount and agreement are entered.
        accounts.setSelection(1);   // the USD account; the savings are in MZN
        CardsSavingsJobsTest.idle();
        ((EditText) form.findViewById(R.id.constitutionTransferValue)).setText("100000");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        form.findViewById(R.id.buttonConfirm).performClick();

        // Only part of the message is matched, since waitForDialogSaying checks containment in the
        // dialog's joined texts.
        waitForDialogSaying("moeda da poupanca");
        assertEquals(money("1000000"), jobs.customer(CardsSavingsJobsTest.CORP).savings.get(0).amount);
    }

    @Test
    public void subscriptionTermOutsideTheRateTableIsRefusedBeforeAnyRequest() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity form = CardsSavingsJobsTest.open(home, R.id.menuOption1Con);
        // The term is typed only after the product's rate table is loaded, so the 400-day term is
        // checked against a real table and not an empty one.
        jobs.waitForRates(form);   // the rate table of the selected product is loaded

        ((EditText) form.findViewById(R.id.constitutionTransferValue)).setText("10000000");
        ((EditText) form.findViewById(R.id.constitution_term_et)).setText("400");
        ((CheckBox) form.findViewById(R.id.checkboxAgreement)).setChecked(true);
        form.findViewById(R.id.buttonConfirm).performClick();
        // Runs the work queued by the click, so a dialog raised by the check is already shown when
        // the wait starts.
        CardsSavingsJobsTest.idle();

        waitForDialogSaying(form.getString(R.string.error_saving_account_opr_subs_invalid_date_amount));
        // No activity started: the term is refused on the form, before any confirmation screen or
        // request.
        assertNull(shadowOf(form).peekNextStartedActivity());
        // The corporate customer still has its single savings account; a subscription that went
        // through would make it two.
        assertEquals(1, jobs.customer(CardsSavingsJobsTest.CORP).savings.size());
    }

    /** Waits until the dialog on screen says the text (the app's error dialog). */
    static void waitForDialogSaying(String text) {
        // Only the latest dialog is read, so an earlier dialog still open cannot satisfy the wait;
        // its window texts are joined with single spaces, so a phrase split over two views can
        // still match across the join.
        AppDriver.idleUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing()
                    && String.join(" ", AppDriver.texts(d.getWindow().getDecorView())).contains(text);
        }, 10000);
    }

    /**
     * setScale(2) with no rounding mode throws ArithmeticException for more than two decimals,
     * such as "1.005"; "120000" becomes 120000.00, so assertEquals, which compares scale, matches
     * two-decimal amounts.
     */
    static BigDecimal money(String v) {
        return new BigDecimal(v).setScale(2);
    }
}
