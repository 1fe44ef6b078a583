/*
 * Drives the banking app's transfer screens under Robolectric the way a logged-in customer would,
 * then checks the outcome on screen and in the in-process bank server's accounts and operations.
 * Each test opens a form from the drawer and fills it through the static helpers (type, select,
 * check, click). It then confirms and passes back the one-time code or the code positions that the
 * server itself issued, which the tests read through lastCode and lastMatrix. Balances are
 * compared with BigDecimal.equals, which also compares scale, so "123500.00" and "123500.0" would
 * differ. Results between screens are delivered by hand with receiveResult, and the nested
 * provider supplies device contacts to the contact picker.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.Transfers.BeneficiariesListFragment;
import mz.co.bci.banking.Private.Transfers.TransfersExternalDoneFragment;
import mz.co.bci.banking.Private.Transfers.TransfersForeignCurrencyDoneFragment;
import mz.co.bci.banking.Private.Transfers.TransfersMobilePhoneDoneFragment;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankConfirmationFragment;
import mz.co.bci.banking.Private.Transfers.TransfersSameBankDoneFragment;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Transfers and the corporate pending operations, from the drawer's transfers menu
 * through form → simulation → confirmation code → execution → done screen, against the bank-server
 * stand-in; plus the error paths the screens check (empty amount, wrong code, insufficient funds).
 */
@RunWith(RobolectricTestRunner.class)
public class TransfersJobsTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * Shared by the tests and the account helper; it is the same object that AppDriver.server()
     * returns, which is why the static enterPositions can reach it without this field.
     */
    private BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        // Resetting before every test restores the seeded balances that all the arithmetic below
        // starts from, such as 125000.00 on the individual's account 10020030001 and 8200.50 on
        // 10020030003.
        server.reset();
    }

    // ------------------------------------------------------------------ same-bank transfer

    @Test
    public void sameBankTransferBetweenOwnAccountsMovesTheMoneyAndGivesTheProof() throws Exception {
        // Typed amounts carry two implied decimals, so "150000" is 1500.00: 125000.00 drops to
        // 123500.00 and 8200.50 rises to 9700.50, with no fee between own accounts.
        Activity confirmation = sameBankTransferToOwnAccount("150000");
        // The code has to be read only after the confirmation screen exists, because lastCode
        // returns the most recent code the server issued.
        Activity done = confirmWithSmsCode(confirmation, server.lastCode());

        assertEquals(TransfersSameBankDoneFragment.class, done.getClass());
        assertEquals(new BigDecimal("123500.00"), account("10020030001").balance);
        assertEquals(new BigDecimal("9700.50"), account("10020030003").balance);
        // Operation 0 is taken as the transfer just executed, and its id must appear somewhere on
        // the done screen.
        Bank.Operation op = server.bank.customers.get("100200").operations.get(0);
        assertEquals("PTFI", op.trxCode);
        assertTrue(AppDriver.texts(root(done)).contains(op.operationId));

        // the proof PDF of the executed transfer opens in a PDF viewer
        click(done.findViewById(R.id.generateProofLayout));
        // Up to 20 seconds are allowed for the proof, and the intent is only peeked, not consumed.
        Intent viewer = waitForStarted(done);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        byte[] pdf = Files.readAllBytes(new File(done.getFilesDir(), "document.pdf").toPath());
        // A PDF file begins with the bytes "%PDF", so this proves that real PDF content was
        // written to the app's files directory, not only that a viewer was asked for.
        assertEquals("%PDF", new String(pdf, 0, 4, "US-ASCII"));
    }

    @Test
    public void sameBankTransferToABeneficiaryPickedFromTheListPaysTheThirdPartyFee() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);

        click(form, R.id.transfersBeneficiaryButton);
        // The pick intent is peeked before next(form) takes the list screen, because receiveResult
        // below needs the very intent the form started for a result.
        Intent pick = shadowOf(form).peekNextStartedActivityForResult().intent;
        BeneficiariesListFragment list = AppDriver.next(form);
        ListView rows = list.findViewById(R.id.listViewBeneficiaries);
        // The beneficiaries load asynchronously, so the adapter is polled for up to 10 seconds
        // before row 0 is built and tapped.
        AppDriver.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0, 10000);
        View row = rows.getAdapter().getView(0, null, rows);
        click(row.findViewById(R.id.beneficiariesLayout));
        assertTrue(list.isFinishing());
        // Robolectric does not hand the list's result back by itself, so the list's own result
        // intent is delivered to the form here.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        AppDriver.idleUntil(() -> true, 0);
        // The chosen beneficiary's account 50060070001 shows on the form in the grouped form "500
        // 600 700 01".
        assertTrue(AppDriver.texts(root(form)).contains("500 600 700 01"));

        type(form, R.id.editTextTransferValue, "200000");
        check(form);
        click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(AppDriver.nextStarted(form), server.lastCode());

        assertEquals(TransfersSameBankDoneFragment.class, done.getClass());
        // 2000.00 plus a 10.00 third-party fee: 125000.00 − 2010.00 = 122990.00.
        assertEquals(new BigDecimal("122990.00"), account("10020030001").balance);
        assertEquals(new BigDecimal("17000.00"), account("50060070001").balance);
    }

    @Test
    public void sameBankTransferToANibOfTheBank() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        // Position 1 switches the credit field from account to NIB; the NIB itself is built by
        // Bank.nib from the account number.
        select(form, R.id.spinnerAccountOrNibChooser, 1);
        type(form, R.id.editTextCreditNib, Bank.nib("50060070002"));
        type(form, R.id.editTextTransferValue, "70000");
        check(form);
        click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(AppDriver.nextStarted(form), server.lastCode());

        assertEquals(TransfersSameBankDoneFragment.class, done.getClass());
        // 700.00 plus the 10.00 fee gives 125000.00 − 710.00 = 124290.00, and the target account
        // gains 700.00.
        assertEquals(new BigDecimal("124290.00"), account("10020030001").balance);
        assertEquals(new BigDecimal("90700.00"), account("50060070002").balance);
    }

    @Test
    public void periodicSameBankTransferBecomesAStandingOrder() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        type(form, R.id.editTextCreditAccount, "50060070001");
        type(form, R.id.editTextTransferValue, "100000");
        select(form, R.id.Transfer_type, 1);
        select(form, R.id.Transfer_frequency, 3);   // monthly
        // The start date is tomorrow, so it lies in the future, and the end date is six months
        // after it.
        java.time.LocalDate start = java.time.LocalDate.now().plusDays(1);
        java.time.LocalDate end = start.plusMonths(6);
        pickDate(form, R.id.filterStartDateLayout, start);
        pickDate(form, R.id.filterDueDateLayout, end);
        check(form);
        click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(AppDriver.nextStarted(form), server.lastCode());

        assertEquals(TransfersSameBankDoneFragment.class, done.getClass());
        // The new order is read at index 1 of the customer's scheduled list, and its dates must
        // equal the picked ones in ISO form such as "2025-03-01".
        Bank.Scheduled order = server.bank.customers.get("100200").scheduled.get(1);
        assertEquals(2, order.movType);
        assertEquals("50060070001", order.credAccount);
        assertEquals(start.toString(), order.nextDate);
        assertEquals(end.toString(), order.endDate);
        assertEquals(new BigDecimal("124990.00"), account("10020030001").balance);   // only the fee now
    }

    // ------------------------------------------------------------------ transfer to another bank

    @Test
    public void transferToAnotherBankByNibDebitsAmountAndFee() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuInterbancary);
        waitForAdapter(form, R.id.spinnerAccountChooser);
        // A 21-digit NIB of an account outside the bank, typed into the credit field.
        type(form, R.id.editTextCreditAccount, "000300001234567890118");
        type(form, R.id.editTextBeneficiaryName, "Carlos Nhaca");
        type(form, R.id.editTextTransferValueInterBank, "300000");
        check(form);
        click(form, R.id.buttonConfirm);
        Activity done = confirmWithSmsCode(AppDriver.nextStarted(form), server.lastCode());

        assertEquals(TransfersExternalDoneFragment.class, done.getClass());
        // 3000.00 plus a 50.00 interbank fee: 125000.00 − 3050.00 = 121950.00.
        assertEquals(new BigDecimal("121950.00"), account("10020030001").balance);
        Bank.Operation op = server.bank.customers.get("100200").operations.get(0);
        assertEquals("PTFO", op.trxCode);
        assertEquals("000300001234567890118", op.otherFields.get("nibDest").getAsString());
    }

    // ------------------------------------------------------------------ currency conversion

    @Test
    public void currencyConversionBetweenOwnAccountsUsesTheBankRate() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuCurrencyConversion);
        waitForAdapter(form, R.id.spinnerFromAccountChooser);
        select(form, R.id.spinnerFromAccountChooser, 1);        // the USD account
        select(form, R.id.spinnerDestinationAccountChooser, 1); // the first MZN account
        type(form, R.id.editTextTransferValue, "10000");
        click(form, R.id.buttonConfirm);

        Activity confirmation = AppDriver.nextStarted(form);
        // The simulation must show 100 × 63.90 = 6390.00 in the app's own display format, so the
        // expected text goes through the same formatter.
        assertTrue(AppDriver.texts(root(confirmation)).contains(mz.co.bci.utils.FormatterClass.formatNumberToDisplay(new BigDecimal("6390.00"))));
        Activity done = confirmWithSmsCode(confirmation, server.lastCode());

        assertEquals(TransfersForeignCurrencyDoneFragment.class, done.getClass());
        assertEquals(new BigDecimal("3398.44"), account("10020030002").balance);   // 100 USD + fee 100 MZN at 63.90
        // The MZN side receives the full converted amount: 125000.00 + 6390.00 = 131390.00.
        assertEquals(new BigDecimal("131390.00"), account("10020030001").balance);
    }

    // ------------------------------------------------------------------ mobile transfer

    @Test
    public void mobileTransferToANumberPickedFromTheDeviceContacts() {
        // The contact must be registered, and READ_CONTACTS granted, before the picker is opened
        // below.
        deviceContact("Rosa Cossa", "+258 84 111 2223");

        Activity form = mPesaForm();

        pickFirstContact(form);
        // The picker drops the leading +258 and the spaces, so "+258 84 111 2223" becomes
        // "841112223".
        assertEquals("841112223", ((EditText) form.findViewById(R.id.editTextPhoneNumberValue)).getText().toString());

        type(form, R.id.editTextTransferValue, "50000");
        check(form);
        click(form, R.id.buttonConfirm);
        Activity confirmation = AppDriver.nextStarted(form);
        assertTrue(AppDriver.texts(root(confirmation)).contains("Rosa Cossa"));
        Activity done = confirmWithSmsCode(confirmation, server.lastCode());

        assertEquals(TransfersMobilePhoneDoneFragment.class, done.getClass());
        // 500.00 plus a 15.00 mobile fee: 125000.00 − 515.00 = 124485.00.
        assertEquals(new BigDecimal("124485.00"), account("10020030001").balance);
        assertEquals("MPES", server.bank.customers.get("100200").operations.get(0).trxCode);
    }

    @Test
    public void mobileTransferAmountErasedAfterAFirstConfirmIsAskedForAgain() {
        Activity form = mPesaForm();
        type(form, R.id.editTextPhoneNumberValue, "841112223");
        type(form, R.id.editTextTransferValue, "50000");
        check(form);
        click(form, R.id.buttonConfirm);
        // The first confirmation screen is consumed here, so the check at the end sees only what
        // the second confirm starts.
        AppDriver.nextStarted(form);

        // back on the form, the amount is erased and confirm pressed again
        type(form, R.id.editTextTransferValue, "");
        click(form, R.id.buttonConfirm);
        // The refusal is the form's own amount error shown in a dialog, raised after a first
        // successful confirm.
        assertTrue(dialogTexts().contains(form.getString(R.string.error_invalid_amount)));
        assertFalse(AppDriver.screenStarted(form));
    }

    @Test
    public void contactWithTheDigits258InsideItsLocalNumberIsPickedWhole() {
        // Here "258" sits inside a local number with no prefix, and only the spaces may be
        // removed: "84 258 1234" must stay whole as "842581234".
        deviceContact("Joao Mabunda", "84 258 1234");

        Activity form = mPesaForm();
        pickFirstContact(form);
        assertEquals("842581234", ((EditText) form.findViewById(R.id.editTextPhoneNumberValue)).getText().toString());
    }

    // ------------------------------------------------------------------ corporate pending operations

    @Test
    public void corporatePendingOperationIsAuthorizedWithTheCodePositionsAndExecutes() {
        Private2Activity priv = AppDriver.loginCorporate();
        Activity details = openPendingOperation(priv);
        // The operation comes straight from server.bank, so its status can be checked after the
        // flow without fetching it again.
        Bank.Operation op = pendingOperation();

        click(details, R.id.buttonAuthorize);
        confirmDialog(details);
        Activity confirmation = AppDriver.nextStarted(details);
        // The code positions are answered for user "300400", the same id as the customer whose
        // operations hold the pending one.
        enterPositions(confirmation, "300400");
        click(confirmation.findViewById(R.id.pin_confirmation_layout).findViewById(R.id.buttonConfirm));
        // The approval dialog appears after execution finishes, so server state is read only once
        // it shows.
        AppDriver.idleUntil(() -> dialogTexts().contains(confirmation.getString(R.string.pending_operations_approve_dialog_message)), 10000);

        assertEquals("T", op.status);
        // The pending operation moves 180000.00: 2450000.00 − 180000.00 = 2270000.00, and the
        // credited account goes from 90000.00 to 270000.00.
        assertEquals(new BigDecimal("2270000.00"), account("30040050001").balance);
        assertEquals(new BigDecimal("270000.00"), account("50060070002").balance);

        // back in the list, the operation is gone
        confirmDialog(confirmation);
        assertTrue(confirmation.isFinishing());
        // Results travel back one level at a time, from confirmation to details and then from
        // details to the list, each through the intent its parent started for a result.
        shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(confirmation).getResultIntent());
        AppDriver.idleUntil(() -> details.isFinishing(), 5000);
        shadowOf(priv).receiveResult(shadowOf(priv).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                shadowOf(details).getResultIntent());
        ListView list = priv.findViewById(R.id.listViewPendingOperations);
        // Either the visible empty view or an empty or absent adapter counts as the operation
        // having left the list.
        AppDriver.idleUntil(() -> priv.findViewById(R.id.noTransactionsView).getVisibility() == View.VISIBLE
                || list.getAdapter() == null || list.getAdapter().getCount() == 0, 10000);
    }

    @Test
    public void corporatePendingOperationCanBeCancelled() {
        Private2Activity priv = AppDriver.loginCorporate();
        Activity details = openPendingOperation(priv);
        Bank.Operation op = pendingOperation();

        click(details, R.id.buttonCancel);
        confirmDialog(details);
        AppDriver.idleUntil(() -> dialogTexts().contains(details.getString(R.string.pending_operations_cancel_dialog_message)), 10000);

        assertEquals("C", op.status);
        // A cancelled operation moves nothing, so the debit account keeps its seeded 2450000.00.
        assertEquals(new BigDecimal("2450000.00"), account("30040050001").balance);
    }

    @Test
    public void pendingOperationTreatedMeanwhileShowsTheServerError() {
        Private2Activity priv = AppDriver.loginCorporate();
        Activity details = openPendingOperation(priv);
        Bank.Operation op = pendingOperation();
        // This changes the server's own object after the detail screen loaded, so the screen still
        // offers authorization while the server now refuses it.
        op.status = "C";   // another authorizer cancelled it meanwhile

        click(details, R.id.buttonAuthorize);
        confirmDialog(details);
        // The dialog must carry the server's message naming this operation's logId, and no
        // confirmation screen may follow.
        AppDriver.idleUntil(() -> dialogTexts().contains("A operacao " + op.logId + " ja nao esta pendente."), 10000);
        assertFalse(AppDriver.screenStarted(details));
    }

    private Bank.Operation pendingOperation() {
        // The first operation with status "P" is returned; it is the live object, so changes a
        // test makes reach the server.
        for (Bank.Operation o : server.bank.customers.get("300400").operations)
            if ("P".equals(o.status)) return o;
        throw new AssertionError("no pending operation");
    }

    /** Drawer → pending operations → the first row → its detail activity. */
    private Activity openPendingOperation(Private2Activity priv) {
        AppDriver.openDrawer(priv, R.id.nav_pending_operations);
        ListView list = priv.findViewById(R.id.listViewPendingOperations);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000);
        // Row 0 must show account 300401 before it is tapped.
        assertTrue(AppDriver.texts(list.getAdapter().getView(0, null, list)).contains("300401"));
        // performItemClick runs the list's item listener for position 0 as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity details = AppDriver.nextStarted(priv);
        // A visible authorize button shows the detail screen offers authorization.
        assertEquals(View.VISIBLE, details.findViewById(R.id.buttonAuthorize).getVisibility());
        return details;
    }

    /** Taps the confirm button of the dialog fragment the activity shows. */
    private static void confirmDialog(Activity a) {
        // The dialog fragment appears asynchronously, so its confirm button is polled for up to 5
        // seconds before the tap.
        AppDriver.idleUntil(() -> dialogView(a, R.id.dialogFragmentConfirmButton) != null, 5000);
        click(dialogView(a, R.id.dialogFragmentConfirmButton));
    }

    private static View dialogView(Activity a, int id) {
        // Only showing DialogFragments in the support fragment manager are searched, so a plain
        // Dialog is never found here; the first one that holds the id wins, and null means none
        // does.
        for (Fragment f : ((AppCompatActivity) a).getSupportFragmentManager().getFragments())
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null
                    && ((androidx.fragment.app.DialogFragment) f).getDialog().isShowing()) {
                View v = ((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView().findViewById(id);
                if (v != null) return v;
            }
        return null;
    }

    // ------------------------------------------------------------------ error paths

    @Test
    public void emptyAmountIsRefusedBeforeAnyRequest() {
        // No amount is typed, so the amount field stays empty.
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        type(form, R.id.editTextCreditAccount, "10020030003");
        check(form);
        click(form, R.id.buttonConfirm);

        assertTrue(dialogTexts().contains(form.getString(R.string.error_invalid_amount)));
        // No started activity, together with the unchanged 125000.00 below, shows that the form
        // refused before any request moved money.
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals(new BigDecimal("125000.00"), account("10020030001").balance);
    }

    @Test
    public void insufficientFundsShowTheBankMessageAndMoveNothing() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        // Position 2 is account 10020030003.
        select(form, R.id.spinnerDebitedAccountChooser, 2);   // 8 200,50 MZN
        type(form, R.id.editTextCreditAccount, "10020030001");
        // 9000.00 exceeds the 8200.50 available, so the server's refusal, starting "Saldo
        // insuficiente", must show in a dialog.
        type(form, R.id.editTextTransferValue, "900000");
        check(form);
        click(form, R.id.buttonConfirm);

        AppDriver.idleUntil(() -> dialogTexts().stream().anyMatch(t -> t.startsWith("Saldo insuficiente")), 10000);
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals(new BigDecimal("8200.50"), account("10020030003").balance);
    }

    @Test
    public void wrongCodeIsRefusedAndANewCodeCompletesTheTransfer() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        type(form, R.id.editTextCreditAccount, "10020030003");
        type(form, R.id.editTextTransferValue, "10000");
        check(form);
        click(form, R.id.buttonConfirm);
        TransfersSameBankConfirmationFragment confirmation = (TransfersSameBankConfirmationFragment) AppDriver.nextStarted(form);

        String code = server.lastCode();
        // The typed code always differs from the issued one: "111111" if the server issued
        // "000000", else "000000".
        typeSmsCode(confirmation, code.equals("000000") ? "111111" : "000000");
        click(smsLayout(confirmation).findViewById(R.id.confirmButton));
        AppDriver.idleUntil(() -> dialogTexts().contains("Codigo de confirmacao invalido."), 10000);
        assertNull(shadowOf(confirmation).peekNextStartedActivity());
        // A refused code moves nothing, so the balance stays at 125000.00.
        assertEquals(new BigDecimal("125000.00"), account("10020030001").balance);

        Button newCode = smsLayout(confirmation).findViewById(R.id.new_sms_token_btn);
        assertEquals(View.VISIBLE, newCode.getVisibility());
        click(newCode);
        // Waits until the server has issued a different code, because the old one must no longer
        // be used.
        AppDriver.idleUntil(() -> !code.equals(server.lastCode()), 10000);
        Activity done = confirmWithSmsCode(confirmation, server.lastCode());

        assertEquals(TransfersSameBankDoneFragment.class, done.getClass());
        // 100.00 between own accounts with no fee: 125000.00 − 100.00 = 124900.00.
        assertEquals(new BigDecimal("124900.00"), account("10020030001").balance);
    }

    @Test
    public void resumingAfterTheCodeWasAcceptedKeepsThePinStep() {
        // With operMatrix set on customer 100200, the flow adds a code-position step after the SMS
        // code, and the SMS layout going GONE marks the switch.
        server.bank.customers.get("100200").operMatrix = true;
        Activity confirmation = sameBankTransferToOwnAccount("10000");
        typeSmsCode(confirmation, server.lastCode());
        click(smsLayout(confirmation).findViewById(R.id.confirmButton));
        AppDriver.idleUntil(() -> confirmation.findViewById(R.id.sms_confirmation_layout).getVisibility() == View.GONE, 10000);

        // the app goes to the background and comes back: the accepted code is not asked again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(confirmation);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(confirmation);
        assertEquals(View.GONE, confirmation.findViewById(R.id.sms_confirmation_layout).getVisibility());
        // The positions are answered for user "100200", the individual customer who ran this
        // transfer.
        enterPositions(confirmation, "100200");
        click(confirmation.findViewById(R.id.pin_confirmation_layout).findViewById(R.id.buttonConfirm));
        assertEquals(TransfersSameBankDoneFragment.class, AppDriver.nextStarted(confirmation).getClass());
    }

    /** The same-bank transfer form: the individual customer moves the amount to an own account; returns the confirmation. */
    private static Activity sameBankTransferToOwnAccount(String amount) {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuSameBank);
        waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        type(form, R.id.editTextCreditAccount, "10020030003");
        type(form, R.id.editTextTransferValue, amount);
        check(form);
        click(form, R.id.buttonConfirm);
        return AppDriver.nextStarted(form);
    }

    @Test
    public void mobileTransferWithoutCurrentAccountsShowsTheEmptyScreen() {
        Private2Activity priv = AppDriver.loginIndividual();
        // Accounts are cleared after login, so only the form's own account request sees the empty
        // list.
        server.bank.customers.get("100200").accounts.clear();
        Activity form = openTransfer(priv, R.id.transfersMenuMobilePhone);
        String message = form.getString(R.string.transfers_no_accounts);
        // The no-accounts message must appear while the screen still shows its mobile transfer
        // title.
        AppDriver.waitFor(() -> AppDriver.texts(root(form)).contains(message), root(form));
        assertTrue(AppDriver.texts(root(form)).contains(form.getString(R.string.transfers_mobile_phone)));
    }

    // ------------------------------------------------------------------ helpers

    /** Drawer → transfers menu → the option with the given id → its form activity. */
    static Activity openTransfer(Private2Activity priv, int option) {
        AppDriver.openDrawer(priv, R.id.nav_transfers);
        View item = priv.findViewById(option);
        // The option must exist and be visible in the opened menu, so a hidden option fails here
        // rather than later in next().
        assertNotNull(item);
        assertEquals(View.VISIBLE, item.getVisibility());
        click(item);
        return AppDriver.next(priv);
    }

    /** Types the one-time code on a confirmation screen and confirms; returns the done screen. */
    static Activity confirmWithSmsCode(Activity confirmation, String code) {
        // The done screen is whatever the confirmation starts next; with a refused code nothing
        // starts and nextStarted fails.
        typeSmsCode(confirmation, code);
        click(smsLayout(confirmation).findViewById(R.id.confirmButton));
        return AppDriver.nextStarted(confirmation);
    }

    static View smsLayout(Activity confirmation) {
        View layout = confirmation.findViewById(R.id.sms_confirmation_layout);
        // Because visibility is asserted, calling this once the SMS step is GONE fails the test.
        assertEquals(View.VISIBLE, layout.getVisibility());
        return layout;
    }

    static void typeSmsCode(Activity confirmation, String code) {
        View menu = confirmation.findViewById(R.id.smsMenuLayout);
        // smsMenuLayout is preferred when the screen has one, so the visibility check in smsLayout
        // applies only when it is absent.
        View holder = menu != null ? menu : smsLayout(confirmation);
        ((EditText) holder.findViewById(R.id.sms_token_et)).setText(code);
    }

    /** Types the asked confirmation-code positions into the PinMenu boxes. */
    static void enterPositions(Activity confirmation, String user) {
        ViewGroup pinLayout = confirmation.findViewById(R.id.pin_confirmation_layout);
        assertEquals(View.VISIBLE, pinLayout.getVisibility());
        // The digits are the server's answer to the last position challenge it issued, so this
        // must run after the screen asked for positions.
        String digits = AppDriver.server().matrixAnswer(user, AppDriver.server().lastMatrix());
        List<EditText> boxes = new ArrayList<>();
        // Boxes are collected depth-first under the view tagged "PinMenuRow", and their count must
        // equal the answer's length.
        collectEditTexts(pinLayout.findViewWithTag("PinMenuRow"), boxes);
        assertEquals(digits.length(), boxes.size());
        // One digit goes into each box in order: an answer "472" puts 4, 7 and 2 into boxes 0, 1
        // and 2.
        for (int i = 0; i < boxes.size(); i++) boxes.get(i).setText(digits.substring(i, i + 1));
    }

    private static void collectEditTexts(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        // Both checks are needed, since an EditText is collected itself while containers are
        // searched through their children.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectEditTexts(((ViewGroup) v).getChildAt(i), out);
    }


    static Intent waitForStarted(Activity from) {
        try {
            AppDriver.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
        } catch (AssertionError e) {
            // On timeout the error names the screen and lists the texts of every showing dialog,
            // so a refusal's message appears in the failure.
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing; dialogs: " + dialogTexts(), e);
        }
        return shadowOf(from).peekNextStartedActivity();
    }

    static void waitForAdapter(Activity a, int spinnerId) {
        Spinner s = a.findViewById(spinnerId);
        // Spinners fill from server responses, so at least one entry is awaited for up to 10
        // seconds.
        AppDriver.idleUntil(() -> s.getAdapter() != null && s.getAdapter().getCount() > 0, 10000);
        AppDriver.idleUntil(() -> true, 0);
    }

    /** The individual customer's mobile transfer form with M-Pesa chosen, after the "select" row. */
    private Activity mPesaForm() {
        Activity form = openTransfer(AppDriver.loginIndividual(), R.id.transfersMenuMobilePhone);
        Spinner wallets = form.findViewById(R.id.spinnerTypeMobileTransferChooser);
        // More than one entry is required because position 1, past the "select" row, must exist
        // before it is chosen.
        AppDriver.idleUntil(() -> wallets.getAdapter() != null && wallets.getAdapter().getCount() > 1, 10000);
        select(form, R.id.spinnerTypeMobileTransferChooser, 1);
        return form;
    }

    /** The device's address book holds this one contact, and the app may read it. */
    private static void deviceContact(String name, String number) {
        // The whole static array is replaced, so after each call the provider holds exactly this
        // one contact for every later query.
        DeviceContactsProvider.numbers = new String[][]{{name, number}};
        // Creating the provider under ContactsContract.AUTHORITY sends queries on the platform's
        // contacts URIs to it.
        Robolectric.buildContentProvider(DeviceContactsProvider.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironmentHolder.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    private static void pickFirstContact(Activity form) {
        click(form, R.id.selectContactsButton);
        // The contacts dialog appears after the tap; it is polled for up to 5 seconds until it
        // holds the list.
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.lstContacts) != null, 5000);
        ListView contacts = ShadowDialog.getLatestDialog().findViewById(R.id.lstContacts);
        // Row 0 is the only contact that deviceContact registers.
        contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
    }

    static void select(Activity a, int spinnerId, int position) {
        ((Spinner) a.findViewById(spinnerId)).setSelection(position);
        AppDriver.idleUntil(() -> true, 0);
        // Selection listeners run from the main looper, so it is idled before the next step reads
        // the form.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Opens the date picker of a date row, picks the day and confirms. */
    static void pickDate(Activity a, int rowId, java.time.LocalDate day) {
        click(a.findViewById(rowId).findViewById(R.id.buttonSelectedDate));
        AppDriver.idleUntil(() -> dialogView(a, R.id.datePicker) != null, 5000);
        ((android.widget.DatePicker) dialogView(a, R.id.datePicker)).updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        click(dialogView(a, R.id.dialogFragmentConfirmButton));
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void check(Activity a) {
        ((CheckBox) a.findViewById(R.id.checkboxAgreement)).setChecked(true);
    }

    static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    static void click(View v) {
        assertNotNull(v);
        // performClick runs the listener at once, but work it posts to the main looper runs only
        // when idled, so the queue is drained before returning.
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static View root(Activity a) {
        // The decor view covers the whole window, toolbar included, so text searches see the title
        // as well as the content.
        return a.getWindow().getDecorView();
    }

    static List<String> dialogTexts() {
        List<String> out = new ArrayList<>();
        // getShownDialogs also keeps dialogs already dismissed, so isShowing limits the texts to
        // those still open.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing()) out.addAll(AppDriver.texts(d.getWindow().getDecorView()));
        return out;
    }

    private Bank.Account account(String accNum) {
        // The live account from server.bank is returned, so its balance reflects every operation
        // executed so far.
        return server.bank.account(accNum);
    }

    /** The application, for permissions. */
    static final class RuntimeEnvironmentHolder {
        static android.app.Application app() {
            return org.robolectric.RuntimeEnvironment.getApplication();
        }
    }

    /** The device's contacts (the platform's contacts provider, which Robolectric lacks), filled by the test. */
    public static class DeviceContactsProvider extends ContentProvider {
        /**
         * Rows of {name, number}; empty until deviceContact fills it.
         */
        static String[][] numbers = new String[0][];

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the requested columns; uri, selection and sort order are
            // ignored, so every query returns all rows.
            MatrixCursor c = new MatrixCursor(projection);
            int id = 1;
            for (String[] n : numbers) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // NUMBER gets the number and DISPLAY_NAME the name, while any other column
                    // gets the row's id, 1 for the first contact.
                    if (projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER)) row[i] = n[1];
                    else if (projection[i].equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) row[i] = n[0];
                    else row[i] = id;
                }
                c.addRow(row);
                id++;
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: getType and insert return null, and delete and update report zero rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
