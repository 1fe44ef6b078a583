package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import java.time.LocalDate;
import java.util.ArrayList;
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
import mz.co.bci.banking.Private.OperationsHistoric.OperationsHistoricFragment;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountDetailsFragment;
import mz.co.bci.banking.Private.SavingAccounts.SavingAccountsFragment;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsDetailsFragment;
import mz.co.bci.banking.Private.ScheduledMovements.ScheduledMovementsFragment;
import mz.co.bci.components.SmsTokenDialogFragment;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;
import mz.co.bci.utils.FormatterClass;

import net.simonvt.datepicker.DatePickerDialogFragment;

import org.achartengine.GraphicalView;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs J12–J21 and J23 of the private area (issue 10): from the login through Private2Activity's
 * drawer to each consultation screen, against the bank-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateAreaJobsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
    }

    @Test
    public void j12IntegratedPositionIsTheFirstScreenWithTotalsChartsAndTheLoyaltyConsult() {
        Bank.Customer emp = server.bank.customers.get("300400");
        emp.loyaltyStatus = "N";
        Private2Activity home = loginCorporate();

        assertTrue(screen(home) instanceof IntegratedPositionFragment);
        View root = screen(home).requireView();
        // assets: current accounts 2 450 000 MZN + 48 000 USD at 63.90, term deposit 1 000 000 MZN
        BigDecimal current = new BigDecimal("2450000.00").add(new BigDecimal("48000.00").multiply(new BigDecimal("63.90")));
        String currentShown = FormatterClass.formatNumberToDisplay(current.setScale(2)) + " MZN";
        waitFor(() -> AppDriver.texts(root).contains(currentShown), root);
        assertTrue(AppDriver.texts(root).contains(FormatterClass.formatNumberToDisplay(new BigDecimal("1000000.00")) + " MZN"));
        String assetsTotal = FormatterClass.formatNumberToDisplay(current.add(new BigDecimal("1000000.00")).setScale(2));
        assertTrue(chartTexts(home, R.id.chart_container).contains(assetsTotal));

        // liabilities: the card account's used balance, drawn when the toggle switches
        home.findViewById(R.id.radioButton2).performClick();
        AppDriver.idleUntil(() -> true, 0);
        assertTrue(AppDriver.texts(root).contains("- " + FormatterClass.formatNumberToDisplay(new BigDecimal("120000.00")) + " MZN"));
        assertTrue(chartTexts(home, R.id.chart_container).contains("- " + FormatterClass.formatNumberToDisplay(new BigDecimal("120000.00"))));

        // the consult after it: a customer outside the loyalty programme is asked to join
        AppDriver.idleUntil(() -> dialogText(home.getString(R.string.loyaltyQuestion)) != null, 20000);
    }

    @Test
    public void j13j14CurrentAccountsDetailsPdfsAndEmail() throws Exception {
        Private2Activity home = loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        assertTrue(screen(home) instanceof CurrentAccountsFragment);
        TextView balance = home.findViewById(R.id.textViewContabilisticBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().toString().equals("+ " + FormatterClass.formatNumberToDisplay(new BigDecimal("2450000.00"))), 20000);
        assertEquals("MZN", ((TextView) home.findViewById(R.id.textViewAvailableBalanceCurrency)).getText().toString());

        // the second account of the spinner
        ((Spinner) home.findViewById(R.id.currentAccountSpinner)).setSelection(1);
        AppDriver.idleUntil(() -> balance.getText().toString().equals("+ " + FormatterClass.formatNumberToDisplay(new BigDecimal("48000.00"))), 20000);
        assertEquals("USD", ((TextView) home.findViewById(R.id.textViewContabilisticBalanceCurrency)).getText().toString());

        // J14: details of that account
        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        CurrentAccountDetailsFragment details = nextOf(home);
        Bank.Account usd = server.bank.customers.get("300400").accounts.get(1);
        TextView nib = details.findViewById(R.id.textViewNibValue);
        AppDriver.idleUntil(() -> nib.getText().toString().equals(FormatterClass.formatNumberToNib(usd.nib)), 20000);
        assertEquals(usd.accName, ((TextView) details.findViewById(R.id.textViewNameValue)).getText().toString());

        // the NIB document and the bank-details document, generated by the stand-in
        details.findViewById(R.id.pdfButton).performClick();
        assertPdfOpened(details, usd.nib);
        details.findViewById(R.id.buttonDownload).performClick();
        assertPdfOpened(details, usd.iban);

        // sending the details by e-mail
        sendDetailsTo(details, "contabilidade@limpopo.example.co.mz");
        AppDriver.idleUntil(() -> !server.bank.sentEmails.isEmpty(), 20000);
        assertEquals("contabilidade@limpopo.example.co.mz <- dados da conta " + usd.accNum, server.bank.sentEmails.get(0));
        AppDriver.idleUntil(() -> dialogFragmentShowing(details, details.getString(R.string.current_account_mail_success_message)), 20000);
    }

    @Test
    public void j15AccountStatementPagesAndOneMovementsDetail() {
        Private2Activity home = loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_current_accounts);
        TextView balance = home.findViewById(R.id.textViewContabilisticBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().length() > 0, 20000);
        home.findViewById(R.id.linearLayoutAccountStatements).performClick();
        AccountStatementsFragment statements = nextOf(home);

        // 12 movements: a first page of 10, then the rest when the list reaches its end
        ListView list = statements.findViewById(R.id.listViewAccountStatements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10, 20000);
        list.setSelection(list.getAdapter().getCount() - 1);
        AppDriver.idleUntil(() -> list.getAdapter().getCount() == 12, 20000);
        List<Bank.Movement> movs = server.bank.customers.get("100200").accounts.get(0).movements;
        assertEquals(movs.get(11).desc, descOf(list, 11));

        // one movement's detail
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        AccountStatementDetailFragment detail = nextOf(statements);
        assertEquals(movs.get(0).desc, ((TextView) detail.findViewById(R.id.currentAccountStatementDetailDescriptionValue)).getText().toString());
    }

    @Test
    public void j16SavingsAccountsAndTheirDetails() {
        Private2Activity home = loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_saving_accounts);
        assertTrue(screen(home) instanceof SavingAccountsFragment);
        TextView balance = home.findViewById(R.id.textViewBalanceValue);
        AppDriver.idleUntil(() -> balance.getText().toString().equals(FormatterClass.formatNumberToDisplay(new BigDecimal("1000000.00"))), 20000);
        assertEquals("8.75 %", ((TextView) home.findViewById(R.id.textViewAccountRateValue)).getText().toString());

        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        SavingAccountDetailsFragment details = nextOf(home);
        TextView days = details.findViewById(R.id.savingAccountDetailsLiquidationDaysValue);
        AppDriver.idleUntil(() -> days.getText().length() > 0, 20000);
        assertTrue(AppDriver.texts(details.getWindow().getDecorView()).contains("Deposito Empresa 90 dias"));
    }

    @Test
    public void j17DebitCardsAndTheirMovements() {
        Private2Activity home = loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_debit_cards);
        assertTrue(screen(home) instanceof DebitCardsFragment);
        TextView name = home.findViewById(R.id.debitCardNameValue);
        AppDriver.idleUntil(() -> name.getText().toString().equals("ANA M COSSA"), 20000);

        home.findViewById(R.id.linearLayoutDebitCardsStatements).performClick();
        DebitCardsStatementsFragment movements = nextOf(home);
        ListView list = movements.findViewById(R.id.listViewAccountStatements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3, 20000);
        // newest first
        assertEquals("Levantamento ATM", descOf(list, 0));
        assertEquals("Compra POS Supermercado", descOf(list, 1));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        DebitCardStatementDetailFragment detail = nextOf(movements);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("Compra POS Supermercado"));
    }

    @Test
    public void j18j19CreditCardAccountsCardsExtractsAndTheExtractPdf() throws Exception {
        Private2Activity home = loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_credit_cards);
        assertTrue(screen(home) instanceof CardAccountsFragment);
        TextView used = home.findViewById(R.id.creditCardUsedCreditValue);
        AppDriver.idleUntil(() -> used.getText().toString().contains(FormatterClass.formatNumberToDisplay(new BigDecimal("120000.00"))), 20000);

        // J18: the cards of the account
        home.findViewById(R.id.linearLayoutAccountDetails).performClick();
        CardAccountDetailFragment cards = nextOf(home);
        TextView situation = cards.findViewById(R.id.creditCardSituationValue);
        AppDriver.idleUntil(() -> situation.getText().toString().equals("Activo"), 20000);

        // J19: the extracts, first with the screen's default range (none), then this month's
        home.findViewById(R.id.linearLayoutAccountCardExtract).performClick();
        CardAccountExtractFragment extracts = nextOf(home);
        View empty = extracts.findViewById(R.id.noTransactionsView);
        AppDriver.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 20000);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        pickDate(extracts, R.id.filterStartDateLayout, ActivitiesWorkFlowTags.START, first.minusDays(1));
        pickDate(extracts, R.id.filterEndDateLayout, ActivitiesWorkFlowTags.END, LocalDate.now());
        extracts.findViewById(R.id.buttonSearch).performClick();
        ListView list = extracts.findViewById(R.id.listViewCardAccountExtract);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertPdfOpened(extracts, "Cartao Credito Empresa");
    }

    @Test
    public void j20PrepaidCardsDetailsAndMovements() {
        Private2Activity home = loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_prepaid_cards);
        assertTrue(screen(home) instanceof PrePaidCardsDetailsFragment);
        TextView pan = home.findViewById(R.id.textViewPANValue);
        AppDriver.idleUntil(() -> pan.getText().length() > 0, 20000);
        assertTrue(AppDriver.texts(home.findViewById(R.id.nav_host_fragment)).contains("ANA MARIA COSSA"));

        home.findViewById(R.id.linearLayoutAccountStatements).performClick();
        PrePaidCardsStatementsFragment movements = nextOf(home);
        ListView list = movements.findViewById(R.id.listViewAccountStatements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 20000);
        assertEquals("Compra POS Padaria", descOf(list, 0));
    }

    @Test
    public void j21OperationsHistoryFilterDetailsAuthorizersAndProof() throws Exception {
        Private2Activity home = loginCorporate();
        AppDriver.openDrawer(home, R.id.nav_operations_historic);
        assertTrue(screen(home) instanceof OperationsHistoricFragment);
        ListView list = home.findViewById(R.id.listViewOperationsHistoric);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        assertEquals("Transferencia Intrabancaria", descOf(list, 0));

        // filter by type: payments only → the empty view
        Spinner type = home.findViewById(R.id.spinnerFilterGroup);
        type.setSelection(indexOf(type, "Pagamento de Servicos"));
        AppDriver.idleUntil(() -> true, 0);
        home.findViewById(R.id.buttonSearch).performClick();
        View empty = home.findViewById(R.id.noTransactionsView);
        AppDriver.idleUntil(() -> empty.getVisibility() == View.VISIBLE, 20000);

        // transfers, from a start date after the operation → still empty; from before it → the row
        type.setSelection(indexOf(type, "Transferencia Intrabancaria"));
        pickDate(home, R.id.filterStartDateLayout, ActivitiesWorkFlowTags.START, LocalDate.now().minusDays(3));
        home.findViewById(R.id.buttonSearch).performClick();
        AppDriver.idleUntil(() -> true, 0);
        AppDriver.idleUntil(() -> empty.getVisibility() == View.VISIBLE && list.getVisibility() != View.VISIBLE, 20000);
        pickDate(home, R.id.filterStartDateLayout, ActivitiesWorkFlowTags.START, LocalDate.now().minusDays(10));
        home.findViewById(R.id.buttonSearch).performClick();
        AppDriver.idleUntil(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);

        // the operation's details and its authorizers
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.descriptionLayout).performClick();
        OperationHistoricDetailsFragment details = nextOf(home);
        Bank.Operation op = server.bank.customers.get("300400").operations.get(0);
        assertEquals(op.logId, ((TextView) details.findViewById(R.id.textViewRecordNumberValue)).getText().toString());
        details.findViewById(R.id.buttonShowAuthorizations).performClick();
        OperationsHistoricDetailsAuthorizationsFragment authorizers = nextOf(details);
        AppDriver.idleUntil(() -> true, 0);
        assertTrue(AppDriver.texts(authorizers.findViewById(R.id.listViewAuthorizations)).contains("300400"));

        // the proof document
        details.findViewById(R.id.buttonOperationHistoricPDF).performClick();
        assertPdfOpened(details, op.logId);
    }

    @Test
    public void j23ScheduledMovementsDetailAndCancel() {
        Private2Activity home = loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_scheduled_movements);
        assertTrue(screen(home) instanceof ScheduledMovementsFragment);
        ListView list = home.findViewById(R.id.listViewScheduledMovements);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 20000);
        Bank.Scheduled standing = server.bank.customers.get("100200").scheduled.get(0);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ScheduledMovementsDetailsFragment detail = nextOf(home);
        assertEquals(standing.numRef, ((TextView) detail.findViewById(R.id.textViewNumberReferenceValue)).getText().toString());
        assertEquals("Renda mensal", ((TextView) detail.findViewById(R.id.textViewDescriptionValue)).getText().toString());

        detail.findViewById(R.id.buttonCancel).performClick();
        AppDriver.idleUntil(() -> true, 0);
        clickDialogConfirm(detail, "customDialogFragment");
        AppDriver.idleUntil(() -> server.bank.customers.get("100200").scheduled.isEmpty(), 20000);
        AppDriver.idleUntil(() -> detail.getSupportFragmentManager().findFragmentByTag("RenumerationScheduleDetailFragmentDialog") != null, 20000);
        clickDialogConfirm(detail, "RenumerationScheduleDetailFragmentDialog");
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    // ---------------------------------------------------------------- steps shared by the tests

    /** Fragment tags of the date pickers (ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG / _END_). */
    static final class ActivitiesWorkFlowTags {
        static final String START = mz.co.bci.controller.ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG;
        static final String END = mz.co.bci.controller.ActivitiesWorkFlow.FRAGMENT_END_DATE_TAG;
    }

    /** The corporate customer logs in with the corporate login option. */
    static Private2Activity loginCorporate() {
        Activity pub = publicArea();
        pub.findViewById(R.id.option_corporate).performClick();
        return AppDriver.login(pub, "300400", "5678");
    }

    /**
     * The public area, past the permission request its start asks the system for. The device is
     * one a customer logs in from: it has an ANDROID_ID and a screen lock (the login asks for both
     * where the biometric hardware is present).
     */
    static Activity publicArea() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        Activity pub = AppDriver.start();
        while (shadowOf(pub).getNextStartedActivity() != null) {
            // the system's permission dialog: nothing for these jobs
        }
        return pub;
    }

    /** The individual customer: the login asks the SMS code the stand-in sent. */
    static Private2Activity loginIndividual() {
        Activity pub = publicArea();
        ((EditText) pub.findViewById(R.id.login_username)).setText("100200");
        ((EditText) pub.findViewById(R.id.login_password)).setText("1234");
        pub.findViewById(R.id.buttonLogin).performClick();
        FragmentManager fm = ((FragmentActivity) pub).getSupportFragmentManager();
        AppDriver.idleUntil(() -> find(fm, SmsTokenDialogFragment.class) != null
                && find(fm, SmsTokenDialogFragment.class).getView() != null, 20000);
        View dialog = find(fm, SmsTokenDialogFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.sms_token_et)).setText(AppDriver.server().lastCode());
        dialog.findViewById(R.id.dialogFragmentConfirmButton).performClick();
        AppDriver.idleUntil(() -> shadowOf(pub).peekNextStartedActivity() != null
                || shadowOf(pub.getApplication()).peekNextStartedActivity() != null, 20000);
        return AppDriver.next(pub);
    }

    /** The destination the nav host shows. */
    static Fragment screen(Private2Activity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment() != null
                ? host.getChildFragmentManager().getPrimaryNavigationFragment()
                : host.getChildFragmentManager().getFragments().get(0);
    }

    /** Idles until the condition holds; on time-out the failure lists what the screen shows. */
    static void waitFor(java.util.function.BooleanSupplier condition, View screen) {
        try {
            AppDriver.idleUntil(condition, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("screen shows " + AppDriver.texts(screen), e);
        }
    }

    /** Waits for the activity that {@code from} starts and builds it. */
    static <T extends Activity> T nextOf(Activity from) {
        AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null
                || shadowOf(from.getApplication()).peekNextStartedActivity() != null, 20000);
        T next = AppDriver.next(from);
        AppDriver.idleUntil(() -> true, 0);
        return next;
    }

    /** The PDF viewer was asked to show application/pdf, and the file it names holds the document. */
    static void assertPdfOpened(Activity from, String contentMark) throws Exception {
        AppDriver.idleUntil(() -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        }, 20000);
        Intent view = shadowOf(from).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        File file = new File(from.getFilesDir(), "document.pdf");
        assertTrue(file.exists());
        try (PDDocument pdf = PDDocument.load(file)) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text + " names " + contentMark, text.contains(contentMark));
        }
        file.delete();
    }

    static void sendDetailsTo(FragmentActivity details, String address) {
        details.findViewById(R.id.buttonSendEmail).performClick();
        AppDriver.idleUntil(() -> true, 0);
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("CurrentAccountDetailsFragment");
        assertNotNull(dialog);
        ((EditText) dialog.requireView().findViewById(R.id.dialogFragmentEditText)).setText(address);
        dialog.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        AppDriver.idleUntil(() -> true, 0);
    }

    /** Opens the date picker of a filter row, turns it to the day and confirms. */
    static void pickDate(FragmentActivity activity, int filterRowId, String tag, LocalDate day) {
        activity.findViewById(filterRowId).findViewById(R.id.buttonSelectedDate).performClick();
        AppDriver.idleUntil(() -> true, 0);
        DatePickerDialogFragment picker = (DatePickerDialogFragment) find(activity.getSupportFragmentManager(), tag);
        assertNotNull(picker);
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        AppDriver.idleUntil(() -> true, 0);
    }

    static void clickDialogConfirm(FragmentActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, dialog);
        dialog.requireView().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        AppDriver.idleUntil(() -> true, 0);
    }

    /** True when a dialog fragment of the activity shows the text. */
    static boolean dialogFragmentShowing(FragmentActivity activity, String text) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof DialogFragment && f.getView() != null && AppDriver.texts(f.getView()).contains(text)) return true;
        return false;
    }

    /** The latest dialog if it shows the text, else null. */
    static Dialog dialogText(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView message = d.findViewById(android.R.id.message);
        return message != null && text.equals(message.getText().toString()) ? d : null;
    }

    /** Texts a chart of the container draws (the total in the middle of the doughnut). */
    static List<String> chartTexts(Activity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        GraphicalView chart = (GraphicalView) container.getChildAt(0);
        List<String> texts = new ArrayList<>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        };
        chart.layout(0, 0, 400, 400);
        chart.draw(canvas);
        return texts;
    }

    /** The name / description text of a list row. */
    static String descOf(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.textViewName)).getText().toString();
    }

    static int indexOf(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (item.equals(spinner.getAdapter().getItem(i).toString())) return i;
        throw new AssertionError("no " + item + " in the spinner");
    }

    static Fragment find(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        if (f != null) return f;
        for (Fragment child : fm.getFragments()) {
            f = find(child.getChildFragmentManager(), tag);
            if (f != null) return f;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }
}
