/*
 * Robolectric tests that log in, move through Private2Activity's drawer, and follow each
 * consultation screen to its details, lists, dialogs and PDFs. Every expected value is read from
 * the records of the BankServer returned by AppDriver, and server.reset() runs before each test.
 * Results load asynchronously, so the tests poll a condition with AppDriver.idleUntil or waitFor
 * instead of asserting at once. The static helpers at the end are also called by
 * PrivateAreaRulesTest. They draw the chart onto a recording canvas, pick filter dates, confirm
 * dialogs, read the opened PDF and search nested fragment managers.
 */
package mz.co.bci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.time.LocalDate;
import java.util.List;

import mz.co.bci.Private.PrePaidCard.Details.PrePaidCardsDetailsFragment;
import mz.co.bci.Private.PrePaidCard.Details.PrePaidCardsStatementsFragment;
import mz.co.bci.banking.Private.CardAccounts.CardAccountDetailFragment;
import mz.co.bci.banking.Private.CardAccounts.CardAccountExtractFragment;
import mz.co.bci.banking.Private.CardAccounts.CardAccountsFragment;
import mz.co.bci.banking.Private.CurrentAccounts.AccountStatementDetailFragment;
import mz.co.bci.banking.Private.CurrentAccounts.AccountStatementsFragment;
import mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountDetailsFragment;
import mz.co.bci.banking.Private.CurrentAccounts.CurrentAccountsFragment;
import mz.co.bci.banking.Private.DebitCards.DebitCardStatementDetailFragment;
import mz.co.bci.banking.Private.DebitCards.DebitCardsFragment;
import mz.co.bci.banking.Private.DebitCards.DebitCardsStatementsFragment;
import mz.co.bci.banking.Private.IntegratedPosition.IntegratedPositionFragment;
import mz.co.bci.banking.Private.OperationsHistoric.OperationHistoricDetailsFragment;
import mz.co.bci.banking.Private.OperationsHistoric.OperationsHistoricDetailsAuthorizationsFragment;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountDetailsFragment;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragment;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsDetailsFragment;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.db.PersistentData;
import mz.co.bci.jsonparser.Objects.OperationList;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;
import mz.co.bci.utils.FormatterClass;


import org.achartengine.GraphicalView;
import net.simonvt.datepicker.DatePickerDialogFragment;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The private area, from the login through Private2Activity's
 * drawer to each consultation screen, against the bank-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateAreaJobsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * Expected figures come from this server's bank records. Side effects of the app, such as
     * sentEmails and the scheduled list, are also checked here.
     */
    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Runs before every test, so each test starts from the server's reset state. Without it,
        // an e-mail sent or a scheduled movement cancelled in one test would change the counts in
        // another.
        server.reset();
    }

    @Test
    public void integratedPositionShowsTheGroupsTotalsDrawsTheChartAndConsultsLoyalty() {
        Bank.Customer emp = server.bank.customers.get("300400");
        // Set before the login so the loyalty consult that follows the home screen sees a customer
        // outside the programme, which drives the final assertion.
        emp.loyaltyStatus = "N";
        Private2Activity home = AppDriver.loginCorporate();
        assertTrue(AppDriver.screen(home) instanceof IntegratedPositionFragment);
        View root = AppDriver.screen(home).requireView();

        // assets of the customer's group, per product in MZN at the stand-in's rates
        BigDecimal current = BigDecimal.ZERO;
        // Expected current assets are each account's balance times the server's rate for its base
        // currency, rounded half-up to cents per account and then summed. For example, a product
        // of 100.005 counts as 100.01 before it is added.
        for (Bank.Account a : emp.accounts) current = current.add(a.balance.multiply(server.bank.rate(a.baseCur)).setScale(2, RoundingMode.HALF_UP));
        BigDecimal savings = emp.savings.get(0).amount;
        String currentShown = FormatterClass.formatNumberToDisplay(current) + " MZN";
        // The totals arrive from an asynchronous request, so this waits until the formatted figure
        // with the " MZN" suffix appears in any text under root.
        AppDriver.waitFor(() -> AppDriver.texts(root).contains(currentShown), root);
        assertTrue(AppDriver.texts(root).contains(FormatterClass.formatNumberToDisplay(savings) + " MZN"));

        // the doughnut: the total in its middle, the slices in the chart's colours sized by the figures
        List<double[]> arcs = new ArrayList<>();
        // The doughnut's middle text must be the grand total of current plus savings.
        assertTrue(drawChart(root, arcs).contains(FormatterClass.formatNumberToDisplay(current.add(savings))));
        String[] colours = home.getResources().getStringArray(R.array.int_position_colors);
        // The sweep is the current share of the total times 360 degrees. With current 3,000,000
        // and savings 1,000,000 it is 270, which leaves 90 for the savings arc.
        double currentSweep = current.doubleValue() / current.add(savings).doubleValue() * 360;
        // Each recorded arc is {colour, sweep} compared with a 0.01 tolerance. The arcs must come
        // in the same order as the colours array, and the colour int is compared as a double.
        assertArrayEquals(new double[]{Color.parseColor(colours[0]), currentSweep}, arcs.get(0), 0.01);
        assertArrayEquals(new double[]{Color.parseColor(colours[1]), 360 - currentSweep}, arcs.get(1), 0.01);

        // liabilities: the card accounts' used balance
        home.findViewById(R.id.radioButton2).performClick();
        // The radio button switches the screen to liabilities; idle runs the resulting relayout
        // before the texts are read.
        idle();
        // Liabilities carry a "- " prefix and here come from the customer's first card account
        // only.
        String cards = "- " + FormatterClass.formatNumberToDisplay(emp.cardAccounts.get(0).usedBalance);
        assertTrue(AppDriver.texts(root).contains(cards + " MZN"));
        assertTrue(drawChart(root, arcs).contains(cards));

        // the consult after it: a customer outside the loyalty programme is asked to join
        AppDriver.idleUntil(() -> dialogShowing(home.getString(R.string.loyaltyQuestion)), 20000);
    }

    @Test
    public void currentAccountsDetailsPdfsAndEmail() throws Exception {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        assertTrue(AppDriver.screen(home) instanceof CurrentAccountsFragment);
        TextView balance = home.findViewById(R.id.textViewContabilisticBalanceValue);
        // The first account in the spinner is shown with a "+ " prefix; the wait lasts up to 20000
        // ms.
        AppDriver.idleUntil(() -> balance.getText().toString().equals("+ " + FormatterClass.formatNumberToDisplay(new BigDecimal("2450000.00"))), 20000);
        assertEquals("MZN", ((TextView) home.findViewById(R.id.textViewAvailableBalanceCurrency)).getText().toString());

        // the second account of the spinner
        ((Spinner) home.findViewById(R.id.currentAccountSpinner)).setSelection(1);
        AppDriver.idleUntil(() -> balance.getText().toString().equals("+ " + FormatterClass.formatNumberToDisplay(new BigDecimal("48000.00"))), 20000);
        assertEquals("USD", ((TextView) home.findViewById(R.id.textViewContabilisticBalanceCurrency)).getText().toString());

        // details of that account
        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        CurrentAccountDetailsFragment details = AppDriver.nextStarted(home);
        Bank.Account usd = server.bank.customers.get("300400").accounts.get(1);
        TextView nib = details.findViewById(R.id.textViewNibValue);
        // The NIB is compared in the display form produced by formatNumberToNib, not as stored.
        AppDriver.idleUntil(() -> nib.getText().toString().equals(FormatterClass.formatNumberToNib(usd.nib)), 20000);
        assertEquals(usd.accName, ((TextView) details.findViewById(R.id.textViewNameValue)).getText().toString());

        // the NIB document and the bank-details document, generated by the stand-in
        details.findViewById(R.id.pdfButton).performClick();
        // The NIB PDF must contain the raw NIB. assertPdfOpened deletes document.pdf afterwards,
        // so the IBAN check below reads a newly written file.
        assertPdfOpened(details, usd.nib);
        details.findViewById(R.id.buttonDownload).performClick();
        assertPdfOpened(details, usd.iban);

        // sending the details by e-mail
        sendDetailsTo(details, "contabilidade@limpopo.example.co.mz");
        // sentEmails starts empty after the reset, so the first entry is the one sent here.
        AppDriver.idleUntil(() -> !server.bank.sentEmails.isEmpty(), 20000);
        // The server records each e-mail as "<address> <- dados da conta <account number>".
        assertEquals("contabilidade@limpopo.example.co.mz <- dados da conta " + usd.accNum, server.bank.sentEmails.get(0));
        AppDriver.idleUntil(() -> dialogFragmentShowing(details, details.getString(R.string.current_account_mail_success_message)), 20000);
    }

    @Test
    public void accountStatementPagesAndOneMovementsDetail() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        TextView balance = home.findViewById(R.id.textViewContabilisticBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().length() > 0, 20000);
        home.findViewById(R.id.linearLayoutAccountStatements).performClick();
        AccountStatementsFragment statements = AppDriver.nextStarted(home);

        // 12 movements: a first page of 10, then the rest when the list reaches its end
        ListView list = statements.findViewById(R.id.listViewAccountStatements);
        // The first page holds at least 10 of the 12 movements.
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10, 20000);
        // Selecting the last row scrolls the list to its end, which makes the screen request the
        // remaining page.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 12, 20000);
        List<Bank.Movement> movs = server.bank.customers.get("100200").accounts.get(0).movements;
        // Row 11 must match the server's twelfth movement, so the list keeps the server's order
        // across both pages.
        assertEquals(movs.get(11).desc, descOf(list, 11));

        // the action bar's filters item closes and opens the date filters
        View startDate = statements.findViewById(R.id.filterStartDateLayout);
        assertTrue(startDate.isShown());
        // The filters menu item toggles the date filter row: the first click hides it and the
        // second shows it again.
        shadowOf(statements).clickMenuItem(R.id.menu_action_filters);
        assertFalse(startDate.isShown());
        shadowOf(statements).clickMenuItem(R.id.menu_action_filters);
        assertTrue(startDate.isShown());

        // one movement's detail
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The detail screen is started from the statements screen, so nextStarted is asked of
        // statements, not home.
        AccountStatementDetailFragment detail = AppDriver.nextStarted(statements);
        assertEquals(movs.get(0).desc, ((TextView) detail.findViewById(R.id.currentAccountStatementDetailDescriptionValue)).getText().toString());
    }

    @Test
    public void savingsAccountsAndTheirDetails() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts);
        assertTrue(AppDriver.screen(home) instanceof SavingAccountsFragment);
        TextView balance = home.findViewById(R.id.textViewBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().toString().equals(FormatterClass.formatNumberToDisplay(new BigDecimal("1000000.00"))), 20000);
        // The rate is shown with two decimals and a " %" suffix.
        assertEquals("8.75 %", ((TextView) home.findViewById(R.id.textViewAccountRateValue)).getText().toString());

        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        SavingAccountDetailsFragment details = AppDriver.nextStarted(home);
        TextView days = details.findViewById(R.id.savingAccountDetailsLiquidationDaysValue);
        AppDriver.idleUntil(() -> days.getText().length() > 0, 20000);
        // The product description is looked up anywhere in the detail's window.
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("Deposito Empresa 90 dias"));
    }

    @Test
    public void debitCardsAndTheirMovements() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_debit_cards);
        assertTrue(AppDriver.screen(home) instanceof DebitCardsFragment);
        TextView name = home.findViewById(R.id.debitCardNameValue);
        AppDriver.idleUntil(() -> name.getText().toString().equals("ANA M COSSA"), 20000);

        home.findViewById(R.id.linearLayoutDebitCardsStatements).performClick();
        DebitCardsStatementsFragment movements = AppDriver.nextStarted(home);
        ListView list = movements.findViewById(R.id.listViewAccountStatements);
        // The card has exactly three movements in the list.
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000);
        // newest first
        assertEquals("Levantamento ATM", descOf(list, 0));
        assertEquals("Compra POS Supermercado", descOf(list, 1));

        // Opens the second movement of the list.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        DebitCardStatementDetailFragment detail = AppDriver.nextStarted(movements);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("Compra POS Supermercado"));
    }

    @Test
    public void creditCardAccountsCardsAndTheirExtracts() {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_credit_cards);
        assertTrue(AppDriver.screen(home) instanceof CardAccountsFragment);
        TextView used = home.findViewById(R.id.creditCardUsedCreditValue);
        // contains is used because the used-credit text may carry a sign or currency around the
        // number.
        AppDriver.idleUntil(() -> used.getText().toString().contains(FormatterClass.formatNumberToDisplay(new BigDecimal("120000.00"))), 20000);

        // the cards of the account
        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        CardAccountDetailFragment cards = AppDriver.nextStarted(home);
        TextView situation = cards.findViewById(R.id.creditCardSituationValue);
        AppDriver.idleUntil(() -> situation.getText().toString().equals("Activo"), 20000);

        // its extracts: the screen's default range has no end date, so it shows this month's extract
        home.findViewById(R.id.linearLayoutAccountCardExtract).performClick();
        CardAccountExtractFragment extracts = AppDriver.nextStarted(home);
        ListView list = extracts.findViewById(R.id.listViewCardAccountExtract);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        // Extracts are JSON objects; the first one's "date" is compared after formatDateToDisplay.
        String day = server.bank.customers.get("300400").cardAccounts.get(0).extracts.get(0).get("date").getAsString();
        assertEquals(FormatterClass.formatDateToDisplay(day),
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewDate)).getText().toString());
    }

    @Test
    public void cardAccountExtractsOfARangeAndTheExtractPdf() throws Exception {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_credit_cards);
        Bank.CardAccount gold = server.bank.customers.get("100200").cardAccounts.get(0);
        TextView used = home.findViewById(R.id.creditCardUsedCreditValue);
        AppDriver.idleUntil(() -> used.getText().toString().contains(FormatterClass.formatNumberToDisplay(gold.usedBalance)), 20000);
        home.findViewById(R.id.linearLayoutAccountCardExtract).performClick();
        CardAccountExtractFragment extracts = AppDriver.nextStarted(home);

        // the last three months hold three of the account's extracts, newest first
        pickExtractDate(extracts, R.id.filterStartDateLayout, ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG,
                LocalDate.now().withDayOfMonth(1).minusMonths(2));
        pickExtractDate(extracts, R.id.filterEndDateLayout, ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG, LocalDate.now());
        extracts.findViewById(R.id.buttonSearch).performClick();
        // A search collapses the filter panel before the results load.
        assertFalse(extracts.findViewById(R.id.filtersMainLayout).isShown());
        ListView list = extracts.findViewById(R.id.listViewCardAccountExtract);
        // Waits until the list is shown and holds three extracts. Index 1 of the server's extracts
        // must then match row 1, so the list keeps the server's order.
        AppDriver.waitFor(() -> list.isShown() && list.getAdapter() != null && list.getAdapter().getCount() == 3, extracts.getWindow().getDecorView());
        String day = gold.extracts.get(1).get("date").getAsString();
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(FormatterClass.formatDateToDisplay(day), ((TextView) row.findViewById(R.id.textViewDate)).getText().toString());

        // its PDF
        list.performItemClick(row, 1, 1);
        // The extract PDF names itself as "Extracto n.: <num> de <date>", with the date in the
        // server's raw form.
        assertPdfOpened(extracts, "Extracto n.: " + gold.extracts.get(1).get("num").getAsString() + " de " + day);
    }

    @Test
    public void prepaidCardsDetailsAndMovements() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_prepaid_cards);
        assertTrue(AppDriver.screen(home) instanceof PrePaidCardsDetailsFragment);
        TextView pan = home.findViewById(R.id.textViewPANValue);
        AppDriver.idleUntil(() -> pan.getText().length() > 0, 20000);
        assertTrue(AppDriver.texts(home.findViewById(R.id.nav_host_fragment)).contains("ANA MARIA COSSA"));

        home.findViewById(R.id.linearLayoutAccountStatements).performClick();
        PrePaidCardsStatementsFragment movements = AppDriver.nextStarted(home);
        ListView list = movements.findViewById(R.id.listViewAccountStatements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
        assertEquals("Compra POS Padaria", descOf(list, 0));
    }

    @Test
    public void operationsHistoryFilterDetailAuthorizersAndProof() throws Exception {
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_operations_historic);
        ListView list = home.findViewById(R.id.listViewOperationsHistoric);
        // The corporate customer has two operations; operations.get(1) is the one expected at row
        // 1.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, home.getWindow().getDecorView());
        Bank.Operation older = server.bank.customers.get("300400").operations.get(1);
        assertEquals(older.name, descOf(list, 1));

        // no payments: the empty view
        Spinner type = home.findViewById(R.id.spinnerFilterGroup);
        // The type filter is picked by its label. idle lets the spinner's selection listener run
        // before the search reads it.
        type.setSelection(indexOf(type, "Pagamento de Servicos"));
        idle();
        home.findViewById(R.id.buttonSearch).performClick();
        View empty = home.findViewById(R.id.noTransactionsView);
        AppDriver.waitFor(() -> empty.getVisibility() == View.VISIBLE, home.getWindow().getDecorView());
        assertEquals(home.getString(R.string.operations_historic_no_transactions),
                ((TextView) empty.findViewById(R.id.noTransactionsTextView)).getText().toString());

        // transfers up to two days ago: the older one only
        type.setSelection(indexOf(type, "Transferencia Intrabancaria"));
        idle();
        home.findViewById(R.id.filterEndDateLayout).findViewById(R.id.buttonSelectedDate).performClick();
        idle();
        // find also searches child fragment managers, because the picker may not sit in the
        // activity's own manager.
        DatePickerDialogFragment picker = (DatePickerDialogFragment) find(home.getSupportFragmentManager(), ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG);
        LocalDate day = LocalDate.now().minusDays(2);
        // DatePicker months are zero-based, hence the minus one.
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        home.findViewById(R.id.buttonSearch).performClick();
        // With the end date two days back, only the older transfer remains, identified below by
        // its logId.
        AppDriver.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() == 1, home.getWindow().getDecorView());
        assertEquals(older.logId, ((OperationList) list.getAdapter().getItem(0)).getLogId());

        // its detail, and who authorized it
        list.getAdapter().getView(0, null, list).findViewById(R.id.descriptionLayout).performClick();
        OperationHistoricDetailsFragment detail = AppDriver.nextStarted(home);
        assertEquals(older.operationId, ((TextView) detail.findViewById(R.id.textViewOperationNumberValue)).getText().toString());
        detail.findViewById(R.id.buttonShowAuthorizations).performClick();
        // The authorizations screen is started from the detail screen.
        OperationsHistoricDetailsAuthorizationsFragment authorizers = AppDriver.nextStarted(detail);
        // The authorizers list must include the customer's number.
        assertTrue(AppDriver.texts(authorizers.findViewById(R.id.listViewAuthorizations)).contains("300400"));

        // its proof
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewPdf).performClick();
        assertPdfOpened(home, older.logId);
    }

    @Test
    public void scheduledMovementsDetailAndCancel() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_scheduled_movements);
        assertTrue(AppDriver.screen(home) instanceof ScheduledMovementsFragment);
        ListView list = home.findViewById(R.id.listViewScheduledMovements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        Bank.Scheduled standing = server.bank.customers.get("100200").scheduled.get(0);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScheduledMovementsDetailsFragment detail = AppDriver.nextStarted(home);
        assertEquals(standing.numRef, ((TextView) detail.findViewById(R.id.textViewNumberReferenceValue)).getText().toString());
        // The description is shown as stored on the scheduled movement.
        assertEquals("Renda mensal", ((TextView) detail.findViewById(R.id.textViewDescriptionValue)).getText().toString());

        // Cancelling first opens a confirmation dialog tagged "customDialogFragment"; idle lets it
        // attach before the lookup.
        detail.findViewById(R.id.buttonCancel).performClick();
        idle();
        clickDialogConfirm(detail, "customDialogFragment");
        // Confirming sends the cancellation; the server removing the entry proves the request
        // arrived.
        AppDriver.idleUntil(() -> server.bank.customers.get("100200").scheduled.isEmpty(), 20000);
        AppDriver.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("RenumerationScheduleDetailFragmentDialog") != null, 20000);
        // Confirming the result dialog finishes the detail screen with RESULT_OK.
        clickDialogConfirm(detail, "RenumerationScheduleDetailFragmentDialog");
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void scheduledMovementsOfAClientGroupWithoutAnAccount() {
        Private2Activity home = AppDriver.loginIndividual();
        // a second client group of the customer that holds no current account
        PersistentData.getSingleton().getUser().getGroupLst().add("700800");
        AppDriver.openDrawer(home, R.id.nav_scheduled_movements);
        ListView list = home.findViewById(R.id.listViewScheduledMovements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);

        ((Spinner) home.findViewById(R.id.spinnerClientChooser)).setSelection(1);
        View empty = home.findViewById(R.id.noTransactionsView);
        AppDriver.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 20000);
        assertEquals(home.getString(R.string.scheduled_movements_no_transactions),
                ((TextView) empty.findViewById(R.id.noTransactionsTextView)).getText().toString());
        // With no data the list is hidden rather than shown empty.
        assertTrue(list.getVisibility() != View.VISIBLE);
    }

    // ---------------------------------------------------------------- steps shared by the tests

    /** Runs what the main looper holds now (idleUntil with a condition already met runs nothing). */
    static void idle() {
        // idle runs only the tasks already queued; tasks that those tasks post are also run before
        // it returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Draws the chart of the position's chart container; returns the texts it drew and puts the
     * colour and sweep of each arc into arcs. The chart is drawn small: legacy graphics measure a
     * text by its length whatever its size, and the doughnut grows its middle text until it
     * measures the hole's width (in a large chart that growth would never end).
     */
    static List<String> drawChart(View root, List<double[]> arcs) {
        ViewGroup container = root.findViewById(R.id.chart_container);
        GraphicalView chart = (GraphicalView) container.getChildAt(0);
        List<String> texts = new ArrayList<>();
        // Cleared first because the caller reuses one list across draws; otherwise the second
        // draw's arcs would follow the first's.
        arcs.clear();
        // drawText and drawArc only record their arguments. Every other drawing call goes to a 30
        // by 30 bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }

            @Override
            public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
                arcs.add(new double[]{paint.getColor(), sweepAngle});
            }
        };
        // Layout gives the chart its 30 by 30 size; drawing an unlaid view would use zero bounds.
        chart.layout(0, 0, 30, 30);
        chart.draw(canvas);
        return texts;
    }

    /** Opens the date picker of the extracts' filter row, turns it to the day and confirms. */
    static void pickExtractDate(FragmentActivity activity, int filterRowId, String tag, LocalDate day) {
        activity.findViewById(filterRowId).findViewById(R.id.buttonSelectedDate).performClick();
        // idle lets the dialog fragment attach so findFragmentByTag can see it.
        idle();
        DatePickerDialogFragment picker = (DatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The month is converted to the zero-based form the picker expects, e.g. March becomes 2.
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        // Runs the confirm click's work so the chosen date is in the filter before the caller
        // searches.
        idle();
    }




    /** The PDF viewer was asked to show application/pdf, and the file it names holds the document. */
    static void assertPdfOpened(Activity from, String contentMark) throws Exception {
        // peekNextStartedActivity leaves the intent queued, so the wait can recheck it until an
        // ACTION_VIEW intent appears.
        AppDriver.idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }, 20000);
        // getNextStartedActivity consumes the intent, so a later call waits for a new one.
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        // Every PDF is expected under the fixed name document.pdf in the app's files directory.
        File file = new File(from.getFilesDir(), "document.pdf");
        assertTrue(file.exists());
        try (PDDocument pdf = PDDocument.load(file)) {
            String text = new PDFTextStripper().getText(pdf);
            // On failure the message shows the extracted text followed by the expected mark.
            assertTrue(text + " names " + contentMark, text.contains(contentMark));
        }
        // Deleting the file means a later call cannot pass on a document written by an earlier
        // step.
        file.delete();
    }

    static void sendDetailsTo(FragmentActivity details, String address) {
        details.findViewById(R.id.buttonSendEmail).performClick();
        // Waits until the e-mail dialog with this tag exists somewhere in the fragment tree and
        // has created its view, since requireView would throw before then.
        AppDriver.waitFor(() -> find(details.getSupportFragmentManager(), "CurrentAccountDetailsFragment") != null
                && find(details.getSupportFragmentManager(), "CurrentAccountDetailsFragment").getView() != null,
                details.getWindow().getDecorView());
        DialogFragment dialog = (DialogFragment) find(details.getSupportFragmentManager(), "CurrentAccountDetailsFragment");
        ((EditText) dialog.requireView().findViewById(R.id.dialogFragmentEditText)).setText(address);
        dialog.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        // Runs the validation or send triggered by the confirm button.
        idle();
    }

    static void clickDialogConfirm(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag is the failure message, so a missing dialog is reported by name.
        assertNotNull(tag, dialog);
        dialog.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        idle();
    }

    /** True when a dialog fragment of the activity shows the text. */
    static boolean dialogFragmentShowing(FragmentActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.getView() != null && AppDriver.texts(f.getView()).contains(text)) return true;
        return false;
    }

    /** True when a dialog (not a dialog fragment) on screen shows the text. */
    static boolean dialogShowing(String text) {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    /** The name / description text of a list row. */
    static String descOf(ListView list, int position) {
        // getView with a null convertView builds a new row, so any position below the adapter's
        // count can be read even if it is off screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textViewName)).getText().toString();
    }

    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i).toString())) return i;
        // Fails the test, naming the missing label, instead of returning a bad index.
        throw new AssertionError("no " + item + " in the spinner");
    }

    static Fragment find(FragmentManager fm, String tag) {
        // Checks the given manager first, then each fragment's child manager depth-first,
        // returning the first match or null when none has the tag.
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) return f;
        for (Fragment child : fm.getFragments()) {
            f = find(child.getChildFragmentManager(), tag);
            if (f != null) return f;
        }
        return null;
    }

}
