package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.util.List;

import mz.co.bci.Private.PrePaidCard.Details.PrePaidCardsDetailsFragmentTablet;
import mz.co.bci.banking.Private.CardAccounts.CardAccountsFragmentTablet;
import mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountsFragmentTablet;
import mz.co.bci.banking.Private.DebitCards.DebitCardsFragmentTablet;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragmentTablet;
import mz.co.bci.banking.Private.OperationsHistoric.OperationsHistoricFragmentTablet;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragmentTablet;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsFragmentTablet;
import mz.co.bci.banking.Private.Transfers.OperationAuthorizationFragmentTablet;
import mz.co.bci.banking.Private.Transfers.OperationDetailsFragmentTablet;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;
import mz.co.bci.utils.FormatterClass;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The tablet twins of the private area's consultation screens:
 * on a tablet Private2Activity's nav graph shows them after the login and from the drawer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp-land")
public class TabletAccountsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
    }

    @Test
    public void integratedPositionIsTheFirstScreen() {
        Private2Activity home = AppDriver.loginCorporate();
        assertTrue(AppDriver.screen(home) instanceof IntegratedPositionFragmentTablet);
        Bank.CardAccount card = server.bank.customers.get("300400").cardAccounts.get(0);
        String used = "- " + FormatterClass.formatNumberToDisplay(card.usedBalance) + " MZN";
        View liabilities = home.findViewById(R.id.linear_layout_subtitle_liabilities);
        AppDriver.waitFor(() -> AppDriver.texts(liabilities).contains(used), home.findViewById(R.id.nav_host_fragment));
        assertEquals("Cartoes de Credito", AppDriver.texts(liabilities).get(0));
        List<String> assets = AppDriver.texts(home.findViewById(R.id.linear_layout_subtitle_assets));
        Bank.Savings term = server.bank.customers.get("300400").savings.get(0);
        assertTrue(assets.toString(), assets.contains("Contas a Prazo")
                && assets.contains(FormatterClass.formatNumberToDisplay(term.amount) + " MZN"));
    }

    @Test
    public void currentAccountsAndTheirBalances() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        assertTrue(AppDriver.screen(home) instanceof CurrentAccountsFragmentTablet);
        List<Bank.Account> accounts = server.bank.customers.get("300400").accounts;
        TextView balance = home.findViewById(R.id.textViewContabilisticBalanceValue);
        AppDriver.waitFor(() -> balance.getText().toString().equals("+ " + FormatterClass.formatNumberToDisplay(accounts.get(0).balance)), balance.getRootView());

        ((Spinner) home.findViewById(R.id.currentAccountSpinner)).setSelection(1);
        AppDriver.waitFor(() -> balance.getText().toString().equals("+ " + FormatterClass.formatNumberToDisplay(accounts.get(1).balance)), balance.getRootView());
        assertEquals(accounts.get(1).baseCur, ((TextView) home.findViewById(R.id.textViewContabilisticBalanceCurrency)).getText().toString());
    }

    @Test
    public void savingsAccounts() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts);
        assertTrue(AppDriver.screen(home) instanceof SavingAccountsFragmentTablet);
        Bank.Savings term = server.bank.customers.get("300400").savings.get(0);
        TextView balance = home.findViewById(R.id.textViewBalanceValue);
        AppDriver.waitFor(() -> balance.getText().toString().equals(FormatterClass.formatNumberToDisplay(term.amount)), balance.getRootView());
        assertEquals(term.intRate + " %", ((TextView) home.findViewById(R.id.textViewAccountRateValue)).getText().toString());
    }

    @Test
    public void debitCards() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_debit_cards);
        assertTrue(AppDriver.screen(home) instanceof DebitCardsFragmentTablet);
        Bank.DebitCard card = server.bank.customers.get("100200").debitCards.get(0);
        TextView name = home.findViewById(R.id.debitCardNameValue);
        AppDriver.waitFor(() -> name.getText().toString().equals(card.cardName1), name.getRootView());
    }

    @Test
    public void creditCardAccounts() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_credit_cards);
        assertTrue(AppDriver.screen(home) instanceof CardAccountsFragmentTablet);
        Bank.CardAccount account = server.bank.customers.get("300400").cardAccounts.get(0);
        TextView used = home.findViewById(R.id.creditCardUsedCreditValue);
        AppDriver.waitFor(() -> used.getText().toString().contains(FormatterClass.formatNumberToDisplay(account.usedBalance)), used.getRootView());
    }

    @Test
    public void prepaidCards() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_prepaid_cards);
        assertTrue(AppDriver.screen(home) instanceof PrePaidCardsDetailsFragmentTablet);
        Bank.PrepaidCard card = server.bank.customers.get("100200").prepaidCards.get(0);
        View host = home.findViewById(R.id.nav_host_fragment);
        AppDriver.waitFor(() -> AppDriver.texts(host).contains(card.entityName), host);
    }

    @Test
    public void operationsHistoryDetailDialogProofAndAuthorizers() throws Exception {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_operations_historic);
        assertTrue(AppDriver.screen(home) instanceof OperationsHistoricFragmentTablet);
        List<Bank.Operation> ops = server.bank.customers.get("300400").operations;
        ListView list = home.findViewById(R.id.listViewOperationsHistoric);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == ops.size(), home.findViewById(R.id.nav_host_fragment));
        // newest first: the transfer waiting for authorization, then the processed one
        Bank.Operation processed = ops.get(1);
        assertEquals(processed.name, ((TextView) row(list, 1).findViewById(R.id.textViewName)).getText().toString());

        list.performItemClick(row(list, 1), 1, 1);
        FragmentManager fm = AppDriver.screen(home).getParentFragmentManager();
        AppDriver.waitFor(() -> AppDriver.find(fm, OperationDetailsFragmentTablet.class) != null
                && AppDriver.find(fm, OperationDetailsFragmentTablet.class).getView() != null
                && AppDriver.find(fm, OperationDetailsFragmentTablet.class).getView().getVisibility() == View.VISIBLE,
                home.findViewById(R.id.nav_host_fragment));
        View details = AppDriver.find(fm, OperationDetailsFragmentTablet.class).requireView();
        assertEquals(processed.logId, ((TextView) details.findViewById(R.id.textViewRecordNumberValue)).getText().toString());
        assertEquals(processed.operationId, ((TextView) details.findViewById(R.id.textViewOperationNumberValue)).getText().toString());
        assertEquals(processed.name, ((TextView) details.findViewById(R.id.textViewTransactionTypeValue)).getText().toString());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.itemSelected).getVisibility());

        // its proof, generated by the stand-in, opens in the PDF viewer
        details.findViewById(R.id.buttonOperationHistoricPDF).performClick();
        AppDriver.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, details);
        Intent viewer = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        try (PDDocument pdf = PDDocument.load(new File(home.getFilesDir(), "document.pdf"))) {
            assertTrue(new PDFTextStripper().getText(pdf).contains("Registo: " + processed.logId));
        }

        // the corporate user sees who authorized it
        details.findViewById(R.id.buttonShowAuthorizations).performClick();
        AppDriver.waitFor(() -> AppDriver.find(fm, OperationAuthorizationFragmentTablet.class) != null
                && AppDriver.find(fm, OperationAuthorizationFragmentTablet.class).getView() != null, details);
        ListView authorizers = AppDriver.find(fm, OperationAuthorizationFragmentTablet.class).requireView().findViewById(R.id.listViewAuthorizations);
        assertEquals(1, authorizers.getAdapter().getCount());
        assertEquals(processed.createdBy, ((TextView) row(authorizers, 0).findViewById(R.id.textViewName)).getText().toString());

        // the details come back with their record when the screen is recreated, as a turn of the device does
        Private2Activity again = AppDriver.recreate(home);
        OperationDetailsFragmentTablet restored = AppDriver.find(again.getSupportFragmentManager(), OperationDetailsFragmentTablet.class);
        AppDriver.waitFor(() -> restored.getView() != null && restored.getView().getVisibility() == View.VISIBLE, again.findViewById(R.id.nav_host_fragment));
        assertEquals(processed.logId, ((TextView) restored.requireView().findViewById(R.id.textViewRecordNumberValue)).getText().toString());
    }

    @Test
    public void scheduledMovementsListDetailsPaneAndCancel() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_scheduled_movements);
        assertTrue(AppDriver.screen(home) instanceof ScheduledMovementsFragmentTablet);
        Bank.Scheduled standing = server.bank.customers.get("100200").scheduled.get(0);
        ListView list = home.findViewById(R.id.listViewScheduledMovements);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, home.findViewById(R.id.nav_host_fragment));
        // the first movement is shown in the details pane next to the list
        assertEquals(standing.numRef, ((TextView) home.findViewById(R.id.textViewNumberReferenceValue)).getText().toString());
        assertEquals(standing.desc, ((TextView) home.findViewById(R.id.textViewDescriptionValue)).getText().toString());
        assertEquals(FormatterClass.formatNumberToDisplay(standing.amount), ((TextView) home.findViewById(R.id.textViewAmountValue)).getText().toString());

        home.findViewById(R.id.buttonCancel).performClick();
        FragmentManager fm = AppDriver.screen(home).getParentFragmentManager();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) fm.findFragmentByTag("customDialogFragment");
        assertNotNull(confirm);
        confirm.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        AppDriver.waitFor(() -> server.bank.customers.get("100200").scheduled.isEmpty(), home.findViewById(R.id.nav_host_fragment));
        AppDriver.waitFor(() -> fm.findFragmentByTag("ScheduledMovementsFragmentTabletDialog") != null, home.findViewById(R.id.nav_host_fragment));

        // confirming the success message loads the list again: nothing scheduled, the details pane covered
        ((DialogFragment) fm.findFragmentByTag("ScheduledMovementsFragmentTabletDialog")).requireView()
                .findViewById(R.id.dialogFragmentConfirmButton).performClick();
        View empty = home.findViewById(R.id.noTransactionsView);
        AppDriver.waitFor(() -> empty.getVisibility() == View.VISIBLE, home.findViewById(R.id.nav_host_fragment));
        assertEquals(home.getString(R.string.scheduled_movements_no_transactions),
                ((TextView) empty.findViewById(R.id.noTransactionsTextView)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.hideDetails).getVisibility());
    }

    @Test
    public void scheduledMovementCancelQuestionStaysWhenTheTabletTurns() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_scheduled_movements);
        ListView list = home.findViewById(R.id.listViewScheduledMovements);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, home.findViewById(R.id.nav_host_fragment));
        home.findViewById(R.id.buttonCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Private2Activity again = AppDriver.recreate(home);
        DialogFragment confirm = (DialogFragment) AppDriver.screen(again).getParentFragmentManager().findFragmentByTag("customDialogFragment");
        assertNotNull(confirm);
        List<String> texts = AppDriver.texts(confirm.requireView());
        assertTrue(texts.contains(again.getString(R.string.confirmation)));
        assertTrue(texts.contains(again.getString(R.string.scheduled_movements_cancel_confirmation_message)));
    }

    // ---------------------------------------------------------------- steps of these tests



    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

}
