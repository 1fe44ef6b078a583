/*
 * Robolectric tests that drive the app's screens through AppDriver against BankServer, checking
 * both what the screens show and what the server's customer records hold afterwards. Each test
 * logs in, moves through the drawer, header or action bar, types into fields, clicks, and waits
 * with AppDriver.idleUntil polling up to a timeout. Any confirmation step reads the newest
 * one-time code from server.lastCode(), so the code must be read only after the screen has asked
 * the server for it. The server is reset before every test. Tests also share the PersistentData
 * singleton and the CommunicationCenter cookie store, which the session tests read directly.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;


import mz.co.bci.banking.Private.FingerprintDisable.BiometryDoneFragment;
import mz.co.bci.banking.Private.FingerprintDisable.BiometryDoneFragmentTablet;
import mz.co.bci.banking.Private.FingerprintDisable.FingerPrintDisableFragment;
import mz.co.bci.banking.Private.Loyalty.LoyaltyDoneFragment;
import mz.co.bci.banking.Private.Messages.MessagesComposeFragment;
import mz.co.bci.banking.Private.Messages.MessagesComposeDialogFragmentTablet;
import mz.co.bci.banking.Private.Messages.MessagesDetailFragment;
import mz.co.bci.banking.Private.Messages.MessagesFragmentTablet;
import mz.co.bci.banking.Private.Personalization.ManageBeneficiariesDetailsFragmentTablet;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberConfirmationFragment;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberDoneFragment;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberDoneFragmentTablet;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberFragment;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberFragmentTablet;
import mz.co.bci.banking.Private.SatisfactionSurvey.SatisfactionSurveyFragment;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.components.favorite.utils.FavoriteCustomDialog;
import mz.co.bci.components.SmsTokenDialogFragment;
import mz.co.bci.stubserver.Bank;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * New services, personalisation, favourites, messages, survey and logout, each
 * from the launcher, the login and the drawer / action bar of the private area, against the
 * bank-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    /**
     * Keys into server.bank.customers. Tests that log in with loginIndividual check ana(), and
     * tests that log in with loginCorporate check emp(). Both helpers read the record live, so a
     * value set before login (a status, a flag) is what the app loads.
     */
    static final String ANA = "100200";
    static final String EMP = "300400";

    /**
     * JUnit applies this rule around every test. Tests also call the static
     * SpiceServiceRule.settle() where an answer still in flight would race the next step.
     */
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * Assigned in setUp and read by the instance helpers ana() and emp(). Static helpers reach the
     * same server through AppDriver.server().
     */
    BankServer server;

    @Before
    public void setUp() {
        // Reset before each test so a record changed by an earlier test (number, codes,
        // favourites, meters) starts from the seeded data again.
        server = AppDriver.server();
        server.reset();
    }

    @Test
    public void whatsappNumberIsChangedWithTheSmsCode() {
        // whatsappForm has already waited for the current-number block, so the stored number is on
        // screen here.
        WhatsappPhoneNumberFragment form = whatsappForm();
        assertEquals("+258841234567", text(form, R.id.editTextCurrentPhoneNumberValue));
        // More than one entry means the country-code list was loaded, not just a single default.
        assertTrue(((Spinner) form.findViewById(R.id.spinnerCountryCode)).getCount() > 1);
        assertEquals("+258", text(form, R.id.editTextMobileNumberCode));

        // The number is typed without a prefix. The confirmation screen shows the country code's
        // digits followed by it: "+258" with "861112233" gives "258861112233", and the record
        // stores "+258861112233".
        type(form, R.id.editTextPhoneNumberValue, "861112233");
        form.findViewById(R.id.buttonConfirm).performClick();
        // nextStarted returns the screen the form started, cast to the type the assignment
        // expects.
        WhatsappPhoneNumberConfirmationFragment confirm = AppDriver.nextStarted(form);
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("258861112233"));
        // confirmWithSmsCode waits for the SMS block to be visible before reading lastCode(), so
        // it types the code sent for this request.
        confirmWithSmsCode(confirm);
        Activity done = AppDriver.nextStarted(confirm);

        assertEquals(WhatsappPhoneNumberDoneFragment.class, done.getClass());
        assertEquals("+258861112233", ana().whatsappNumber);
    }

    @Test
    public void whatsappCodeTypedWrongCanBeTypedAgain() {
        WhatsappPhoneNumberFragment form = whatsappForm();
        type(form, R.id.editTextPhoneNumberValue, "861112233");
        form.findViewById(R.id.buttonConfirm).performClick();
        WhatsappPhoneNumberConfirmationFragment confirm = AppDriver.nextStarted(form);
        // Appending "1" makes the typed code one digit longer than the one sent, so it can never
        // match.
        View block = confirm.findViewById(R.id.sms_confirmation_layout);
        ((EditText) block.findViewById(R.id.sms_token_et)).setText(server.lastCode() + "1");
        block.findViewById(R.id.confirmButton).performClick();
        // The wrong attempt must leave the form usable. The next step types the same, unchanged
        // lastCode(), and that must still be accepted.
        AppDriver.idleUntil(() -> dialogShows("Codigo de confirmacao invalido."), 10000);

        confirmWithSmsCode(confirm);
        assertEquals(WhatsappPhoneNumberDoneFragment.class, AppDriver.nextStarted(confirm).getClass());
        assertEquals("+258861112233", ana().whatsappNumber);
    }

    /** The corporate customer, whose other operations ask confirmation-code positions: these two ask the SMS code. */
    @Test
    public void changedPasswordIsTheOneTheNextLoginNeeds() {
        // Current access code "5678", new one "9876", typed twice. corporateChange only clicks
        // Confirm, so this test waits for the SMS block itself inside confirmWithSmsCode.
        Private2Activity home = corporateChange(R.id.nav_change_password, "5678", "9876");
        confirmWithSmsCode(home);
        // The success dialog comes before the record check, so the bank has finished saving when
        // accessCode is read.
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.personalization_change_password_success)), 10000);
        assertEquals("9876", emp().accessCode);

        // Logout returns to the public area. Logging in again with the new code shows the change
        // took effect for login, not only in the record.
        Activity publicArea = logout(home);
        assertEquals(PublicActivity2.class, publicArea.getClass());
        // The corporate option is chosen before AppDriver.login types EMP's codes.
        publicArea.findViewById(R.id.option_corporate).performClick();
        Private2Activity again = AppDriver.login(publicArea, EMP, "9876");
        assertEquals(Private2Activity.class, again.getClass());
    }

    @Test
    public void passwordCodeTypedWrongCanBeTypedAgain() {
        Private2Activity home = corporateChange(R.id.nav_change_password, "5678", "9876");
        // Waiting for the block first ensures lastCode() below is the code sent for this change,
        // not an earlier one.
        AppDriver.idleUntil(() -> home.findViewById(R.id.sms_confirmation_layout).getVisibility() == View.VISIBLE, 10000);
        View block = home.findViewById(R.id.sms_confirmation_layout);
        ((EditText) block.findViewById(R.id.sms_token_et)).setText(server.lastCode() + "1");
        block.findViewById(R.id.confirmButton).performClick();
        AppDriver.idleUntil(() -> dialogShows("Codigo de confirmacao invalido."), 10000);
        // After the rejected code the record still holds the old access code.
        assertEquals("5678", emp().accessCode);

        confirmWithSmsCode(home);
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.personalization_change_password_success)), 10000);
        assertEquals("9876", emp().accessCode);
    }

    @Test
    public void changedConfirmationCodeIsKeptByTheBank() {
        // Same corporate flow as the password change, through the confirmation-code item. The
        // current value is "246801" and the new one "2468".
        Private2Activity home = corporateChange(R.id.nav_change_confirmation_code, "246801", "2468");
        confirmWithSmsCode(home);
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.personalization_change_code_success)), 10000);

        assertEquals("2468", emp().confCode);
        // After success the new-value field is emptied.
        assertEquals("", text(home, R.id.change_password_new));
    }

    @Test
    public void confirmationCodeIsChangedWithANewSmsCode() {
        Private2Activity home = corporateChange(R.id.nav_change_confirmation_code, "246801", "2468");
        AppDriver.idleUntil(() -> home.findViewById(R.id.sms_confirmation_layout).getVisibility() == View.VISIBLE, 10000);
        // The first code is kept so the wait below can tell when the server has sent another one.
        String first = server.lastCode();
        home.findViewById(R.id.new_sms_token_btn).performClick();
        // Polls until lastCode() differs from the first. If the server sent the same code twice
        // this would time out.
        AppDriver.idleUntil(() -> !first.equals(server.lastCode()), 10000);
        // Types the second code. Success shows the newer code is the one the bank accepts.
        confirmWithSmsCode(home);
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.personalization_change_code_success)), 10000);
        assertEquals("2468", emp().confCode);
    }

    @Test
    public void beneficiaryIsAddedByNibAndListed() {
        addBeneficiaryByNib();
        // The last beneficiary in the record is the one just added, and its type is "Nib".
        assertEquals("Nib", ana().beneficiaries.get(ana().beneficiaries.size() - 1).type);
    }

    @Test
    public void biometricLoginIsSwitchedOnFromThePromptAfterLogin() {
        // Set before logging in. This test uses this class's login(), which goes through the SMS
        // token dialog itself, and the biometry question shows after it.
        AppDriver.device(true);
        Private2Activity home = login(AppDriver.start(), ANA, "1234");
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.biometryQuestion)), 10000);
        // The positive button accepts the question and starts the biometry screen.
        dialogWith(home.getString(R.string.biometryQuestion)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FingerPrintDisableFragment screen = AppDriver.nextStarted(home);
        // the screen needs the bank's answer to its biometry check before Confirm
        SpiceServiceRule.settle();
        ((CompoundButton) screen.findViewById(R.id.swichPill)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.checkboxAgreement)).setChecked(true);
        // Both the switch and the agreement box are set before Confirm.
        screen.findViewById(R.id.buttonConfirm).performClick();
        Activity confirm = AppDriver.nextStarted(screen);
        confirmWithSmsCode(confirm);
        // The confirmation screen starts the done screen once the code is accepted.
        Activity done = AppDriver.nextStarted(confirm);

        assertEquals(BiometryDoneFragment.class, done.getClass());
        assertEquals("S", ana().biometryStatus);
    }

    @Test
    public void loyaltyProgrammeIsJoinedFromThePromptAfterLogin() {
        // The seeded status is set to "N" before login; with it the loyalty question shows after
        // login.
        ana().loyaltyStatus = "N";
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.loyaltyQuestion)), 10000);
        dialogWith(home.getString(R.string.loyaltyQuestion)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity screen = AppDriver.nextStarted(home);
        ((CompoundButton) screen.findViewById(R.id.checkboxAgreement)).setChecked(true);
        screen.findViewById(R.id.buttonConfirm).performClick();
        Activity confirm = AppDriver.nextStarted(screen);
        confirmWithSmsCode(confirm);
        Activity done = AppDriver.nextStarted(confirm);

        assertEquals(LoyaltyDoneFragment.class, done.getClass());
        // Once nextStarted has taken the done screen, no further screen may have been started by
        // the confirmation screen.
        assertTrue("the done screen opened twice", !AppDriver.screenStarted(confirm));
        assertEquals("S", ana().loyaltyStatus);
    }

    @Test
    public void loyaltyPromptRefusedLogsOutAtTheBank() throws Exception {
        ana().loyaltyStatus = "N";
        Private2Activity home = AppDriver.loginIndividual();
        // Taken while the session is live, so the raw POST at the end can present it after the app
        // has logged out.
        String cookie = sessionCookie();
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.loyaltyQuestion)), 10000);
        // Refusing the question leads to the loyalty error dialog. Its positive button is what
        // logs the user out.
        dialogWith(home.getString(R.string.loyaltyQuestion)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.error_loyalty_dialog)), 10000);
        dialogWith(home.getString(R.string.error_loyalty_dialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // PersistentData's user going null is the app's own sign that it logged out.
        AppDriver.idleUntil(() -> mz.co.bci.db.PersistentData.getSingleton().getUser() == null, 10000);

        assertEquals(PublicActivity2.class, AppDriver.nextStarted(home).getClass());
        assertTrue("the public area opened twice", !AppDriver.screenStarted(home));
        // The raw POST with the old cookie answers with type "1". The live-session test further
        // down gets no type field, so the two answers tell an ended session from a live one.
        assertEquals("1", post("json/priv/cust/caccl", cookie).get("type").getAsString());
    }

    @Test
    public void meterIsAddedToTheList() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_meters);
        // Waits for a seeded row so the list has loaded before Add is pressed.
        AppDriver.idleUntil(() -> listed(home, R.id.listViewAccountants, "Casa"), 10000);
        home.findViewById(R.id.buttonAddAccountants).performClick();
        Activity details = AppDriver.nextStarted(home);
        // The type spinner must be filled before the fields are typed and saved.
        AppDriver.idleUntil(() -> ((Spinner) details.findViewById(R.id.spinnerTypeChooser)).getCount() > 0, 10000);
        type(details, R.id.accountant_number, "0711122233344");
        type(details, R.id.accountant_desc, "Escritorio");
        details.findViewById(R.id.buttonAddAccountant).performClick();
        // The details screen finishing is the signal that the save returned.
        AppDriver.idleUntil(details::isFinishing, 10000);

        JsonObject added = ana().meters.get(ana().meters.size() - 1);
        assertEquals("0711122233344", added.get("numero").getAsString());
        assertEquals("Escritorio", added.get("descricao").getAsString());
    }

    @Test
    public void editedWaterMeterStaysAWaterMeter() {
        // The second seeded meter (index 1) is given type 2 and description "Agua" before login,
        // so the list loads it that way.
        ana().meters.get(1).addProperty("tipo", 2);
        ana().meters.get(1).addProperty("descricaoTipo", "Agua");
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_meters);
        AppDriver.idleUntil(() -> listed(home, R.id.listViewAccountants, "Loja"), 10000);
        ListView list = home.findViewById(R.id.listViewAccountants);
        // Clicking row 1 opens the details of that same meter.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity details = AppDriver.nextStarted(home);
        AppDriver.idleUntil(() -> ((Spinner) details.findViewById(R.id.spinnerTypeChooser)).getCount() > 0, 10000);
        frames();   // the meter's type selected
        // The fields are typed only after Edit, the order the screen follows.
        details.findViewById(R.id.buttonEdit).performClick();
        type(details, R.id.accountant_number, "07987654322");
        type(details, R.id.accountant_desc, "Loja da Baixa");
        details.findViewById(R.id.buttonSave).performClick();
        AppDriver.idleUntil(details::isFinishing, 10000);

        assertEquals("07987654322", ana().meters.get(1).get("numero").getAsString());
        assertEquals("Loja da Baixa", ana().meters.get(1).get("descricao").getAsString());
        // The type survives the edit, and the count and the first meter show no other record was
        // touched.
        assertEquals("Agua", ana().meters.get(1).get("descricaoTipo").getAsString());
        // the other saved meter is left as it was
        assertEquals(2, ana().meters.size());
        assertEquals("07123456789", ana().meters.get(0).get("numero").getAsString());
        assertEquals("Casa", ana().meters.get(0).get("descricao").getAsString());
    }

    @Test
    public void favouritesAreListedByTypeAndRemoved() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_favorites);
        AppDriver.idleUntil(() -> listed(home, R.id.listViewAccountants, "Mae M-Pesa"), 10000);
        Spinner types = home.findViewById(R.id.spinnerTypeChooser);
        // idle() runs the selection's listener, which reloads the list for that type.
        types.setSelection(3);   // PAGS, service payments
        idle();
        AppDriver.idleUntil(() -> listed(home, R.id.listViewAccountants, "Agua FIPAG"), 10000);
        // a list answer still on its way would rebuild the list after the long press
        SpiceServiceRule.settle();
        ListView list = home.findViewById(R.id.listViewAccountants);
        // The long-click listener is called directly, which puts the list into selection mode with
        // row 0 pressed.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        // rows drawn in selection mode, the pressed one checked (frames need the looper clock to move)
        for (int i = 0; i < 100 && !(list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.checked).isShown()); i++)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // Remove then the confirming dialog's positive button. The count falls from two to one.
        home.findViewById(R.id.removeOption).performClick();
        dialogWith(home.getString(R.string.remove_favorite_title)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idleUntil(() -> ana().favourites.size() == 1, 10000);

        // The favourite left is of type "MPES", so the one removed was the row pressed in the
        // other type's list.
        assertEquals("MPES", ana().favourites.get(0).get("type").getAsString());
    }

    @Test
    public void favouriteIsAddedThroughItsFormAndEdited() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_favorites);
        AppDriver.idleUntil(() -> listed(home, R.id.listViewAccountants, "Mae M-Pesa"), 10000);
        home.findViewById(R.id.buttonAddAccountants).performClick();
        // favouriteForm waits for the dialog fragment, its view and its type spinner.
        View form = favouriteForm(home);
        // The wallet spinner's adapter must be set before a type is chosen, or the sub-form would
        // have no wallet to pick.
        AppDriver.idleUntil(() -> ((Spinner) form.findViewById(R.id.spinnerTypeMobileTransferChooser)).getAdapter() != null, 10000);
        ((Spinner) form.findViewById(R.id.spinnerTypesChooser)).setSelection(1);   // MPES, the first type after the hint
        frames();   // the sub-form shows and picks the type's wallet
        ((EditText) shown(form, R.id.editTextPhoneNumberValue)).setText("847654321");
        ((EditText) form.findViewById(R.id.editTextAmount)).setText("250");
        ((EditText) form.findViewById(R.id.editTextDescription)).setText("Irmao M-Pesa");
        form.findViewById(R.id.buttonAdd).performClick();
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.added_favorite_success_message)), 10000);
        // Index 2 is the third favourite, after the two seeded ones.
        JsonObject added = ana().favourites.get(2);
        assertEquals("MPES", added.get("type").getAsString());
        assertEquals("Irmao M-Pesa", added.get("description").getAsString());
        assertEquals("847654321", added.getAsJsonObject("data").get("phoneNumber").getAsString());

        // the row's menu, "edit": the form comes filled in and saves under the same id
        ListView list = home.findViewById(R.id.listViewAccountants);
        // With the type still selected, the list holds that type's two favourites again.
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000);   // the M-Pesa favourites again
        list.getChildAt(0).findViewById(R.id.imageMenu).performClick();
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The popup's first item is the edit entry, clicked through its shadow listener.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        View edit = favouriteForm(home);
        // The form is ready once the visible phone field holds the stored number "841112223".
        AppDriver.idleUntil(() -> shown(edit, R.id.editTextPhoneNumberValue) != null
                && "841112223".equals(((EditText) shown(edit, R.id.editTextPhoneNumberValue)).getText().toString()), 10000);
        frames();   // the stored wallet selected
        ((EditText) edit.findViewById(R.id.editTextDescription)).setText("Mae (M-Pesa)");
        edit.findViewById(R.id.buttonAdd).performClick();
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.edited_favorite_success_message)), 10000);

        // Still three favourites: the edit changed index 0 in place rather than adding one.
        assertEquals(3, ana().favourites.size());
        assertEquals("Mae (M-Pesa)", ana().favourites.get(0).get("description").getAsString());
        assertEquals("MPES", ana().favourites.get(0).get("type").getAsString());
    }

    @Test
    public void favouritesScreenLeftKeepsNoRequestManagerRunning() {
        Private2Activity home = AppDriver.loginIndividual();
        SpiceServiceRule.settle();
        // Baseline taken after settle, so managers started by the home screen are counted before
        // the favourites screen opens.
        int running = spiceManagersRunning();
        AppDriver.openDrawer(home, R.id.nav_favorites);
        AppDriver.idleUntil(() -> listed(home, R.id.listViewAccountants, "Mae M-Pesa"), 10000);
        AppDriver.openDrawer(home, R.id.nav_integrated_position);
        // Leaving for another screen must bring the count back to at most the baseline. Otherwise
        // the wait times out.
        AppDriver.idleUntil(() -> spiceManagersRunning() <= running, 10000);
    }

    @Test
    public void messagesArePagedAndOpenTheirDetail() {
        // Twelve unread ("N") messages numbered 501 to 512 are added before login, so the first
        // page cannot hold them all.
        for (int i = 1; i <= 12; i++) {
            Bank.Message m = new Bank.Message();
            m.msgType = "N";
            m.msgSubj = "Aviso " + i;
            m.msgBody = "Texto do aviso " + i;
            m.msgDate = Bank.now();
            m.msgNum = 500 + i;
            ana().messages.add(m);
        }
        Private2Activity home = AppDriver.loginIndividual();
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // With unread messages the drawer header shows the new-message label.
        assertEquals(home.getString(R.string.side_menu_new_message), ((android.widget.TextView) header.findViewById(R.id.textViewMessage)).getText().toString());
        header.findViewById(R.id.linear_layout_msg).performClick();
        idle();
        ListView list = home.findViewById(R.id.listViewMessagesNew);
        // The first page must be loaded (at least 10 rows) before the scroll below can ask for
        // more.
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 10, 10000);
        // scrolled to the end of the first page, the list asks for the next one
        ((mz.co.bci.widget.EndlessListView) list).onScroll(list, 0, 10, 10);
        // countMessages counts only SecureMessage items, so any other row the adapter holds is
        // left out.
        AppDriver.idleUntil(() -> countMessages(list) == 14, 10000);

        int last = countMessages(list) - 1;
        // The last message row opens a detail whose body is the twelfth one added.
        list.performItemClick(null, last, last);
        MessagesDetailFragment detail = AppDriver.nextStarted(home);
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains("Texto do aviso 12"));
    }

    @Test
    public void messageIsWrittenFromTheActionBarAndAnEmptyOneRefused() {
        Private2Activity home = AppDriver.loginIndividual();
        // The action-bar item is invoked directly with a RoboMenuItem carrying its id.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_new_message));
        MessagesComposeFragment compose = AppDriver.nextStarted(home);
        int before = ana().messages.size();
        type(compose, R.id.edittext_subject, "Cartao");
        // Sent with a subject and no body. The screen closes and the bank's message count stays
        // the same.
        compose.findViewById(R.id.sendButton).performClick();
        AppDriver.idleUntil(compose::isFinishing, 10000);
        assertEquals(before, ana().messages.size());

        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_new_message));
        compose = AppDriver.nextStarted(home);
        type(compose, R.id.edittext_subject, "Cartao");
        type(compose, R.id.edittext_message, "Pedido de segunda via do cartao.");
        compose.findViewById(R.id.sendButton).performClick();
        // A copy of compose for the lambda, since compose was reassigned above.
        MessagesComposeFragment sent = compose;
        AppDriver.idleUntil(() -> dialogShows(sent.getString(R.string.messages_sent_dialog_message)), 10000);
        // The new message is at index 0 of the bank's list.
        assertEquals("Pedido de segunda via do cartao.", ana().messages.get(0).msgBody);
    }

    @Test
    public void logoutEndsTheSessionAtTheBank() throws Exception {
        Private2Activity home = AppDriver.loginCorporate();
        String cookie = sessionCookie();
        // Logout without the survey flag goes straight to the public area.
        Activity publicArea = logout(home);

        assertEquals(PublicActivity2.class, publicArea.getClass());
        assertEquals("1", post("json/priv/cust/caccl", cookie).get("type").getAsString());
    }

    @Test
    public void surveyIsAskedAtLogoutWhenTheBankWantsIt() throws Exception {
        // With this flag set, the header's logout opens the survey instead of the public area.
        server.bank.customers.get(EMP).mustAnswerSurvey = true;
        Private2Activity home = AppDriver.loginCorporate();
        String cookie = sessionCookie();
        header(home).findViewById(R.id.linearLayoutOut).performClick();
        SatisfactionSurveyFragment survey = AppDriver.nextStarted(home);
        // The satisfied face is stored as rate 3, as asserted below.
        survey.findViewById(R.id.satisfied_emoj).performClick();
        type(survey, R.id.comment, "Muito pratico");
        survey.findViewById(R.id.buttonSend).performClick();
        AppDriver.idleUntil(() -> dialogShows(survey.getString(R.string.update_data_success)), 10000);

        Bank.Customer emp = server.bank.customers.get(EMP);
        assertEquals(3, emp.surveyAnswers.get(0).get("rate").getAsInt());
        assertEquals("Muito pratico", emp.surveyAnswers.get(0).get("message").getAsString());
        // The survey path still ends the session, as the raw POST answers with type "1".
        assertEquals("1", post("json/priv/cust/caccl", cookie).get("type").getAsString());
    }

    @Test
    public void surveyIsAnsweredFromTheDrawerWithoutEndingTheSession() throws Exception {
        Private2Activity home = AppDriver.loginCorporate();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The drawer offers the survey item to this customer.
        assertTrue(drawer.getMenu().findItem(R.id.nav_satisfaction_survey).isVisible());
        AppDriver.openDrawer(home, R.id.nav_satisfaction_survey);
        home.findViewById(R.id.buttonRate).performClick();
        Activity survey = AppDriver.nextStarted(home);
        // The sad face is stored as rate 1.
        survey.findViewById(R.id.sad_emoj).performClick();
        type(survey, R.id.comment, "Demora no login");
        survey.findViewById(R.id.buttonSend).performClick();
        AppDriver.idleUntil(() -> !server.bank.customers.get(EMP).surveyAnswers.isEmpty(), 10000);

        assertEquals(1, server.bank.customers.get(EMP).surveyAnswers.get(0).get("rate").getAsInt());
        // A live session gets no type field, so the drawer path left the session open.
        assertEquals(null, post("json/priv/cust/caccl", sessionCookie()).get("type"));
    }

    @Test
    public void expiredSessionReturnsToLoginWithTheMessage() {
        Private2Activity home = AppDriver.loginCorporate();
        SpiceServiceRule.settle();   // the home screen's own requests are answered first
        server.reset();   // the bank forgets every session
        AppDriver.openDrawer(home, R.id.nav_manage_beneficiaries);
        // The first request on a forgotten session sends the app back to the public area with the
        // service error.
        Activity login = AppDriver.nextStarted(home);

        assertEquals(PublicActivity2.class, login.getClass());
        AppDriver.idleUntil(() -> dialogShows(login.getString(R.string.service_error1)), 10000);
    }

    // ---------------------------------------------------------------- tablet

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletNewServicesChangeTheWhatsappNumberAndSwitchOffBiometry() {
        // Biometry is seeded as on before login, so the switch later shows checked.
        ana().biometryStatus = "S";
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.device(true);
        AppDriver.openDrawer(home, R.id.nav_new_services);
        // On a tablet the form loads inside the home screen, so the wait looks there for the
        // current-number block.
        AppDriver.idleUntil(() -> home.findViewById(R.id.linearLayoutOldNumber) != null
                && home.findViewById(R.id.linearLayoutOldNumber).getVisibility() == View.VISIBLE, 10000);
        assertNotNull(find(home, WhatsappPhoneNumberFragmentTablet.class));
        type(home, R.id.editTextPhoneNumberValue, "861112233");
        home.findViewById(R.id.buttonConfirm).performClick();
        // The SMS block is part of the home screen here, so confirmWithSmsCode is given home.
        confirmWithSmsCode(home);
        AppDriver.idleUntil(() -> find(home, WhatsappPhoneNumberDoneFragmentTablet.class) != null, 10000);
        assertEquals("+258861112233", ana().whatsappNumber);

        home.findViewById(R.id.fingerprintMenu).performClick();
        // The switch reads checked from the "S" status; unchecking it and confirming sets "N".
        AppDriver.idleUntil(() -> home.findViewById(R.id.swichPill) != null && ((CompoundButton) home.findViewById(R.id.swichPill)).isChecked(), 10000);
        ((CompoundButton) home.findViewById(R.id.swichPill)).setChecked(false);
        ((CompoundButton) home.findViewById(R.id.checkboxAgreement)).setChecked(true);
        home.findViewById(R.id.buttonConfirm).performClick();
        confirmWithSmsCode(home);
        AppDriver.idleUntil(() -> find(home, BiometryDoneFragmentTablet.class) != null, 10000);
        assertEquals("N", ana().biometryStatus);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletNewServicesLoadNoWhatsappScreenWhenItIsSwitchedOff() {
        ana().biometryStatus = "S";
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.device(true);
        // the login's service properties say the WhatsApp number service is inactive
        mz.co.bci.db.PersistentData.getSingleton().getServiceProperties().get("/json/priv/whtsapp/create")
                .put(mz.co.bci.utils.ServicePropertiesHelper.SERVICE_PROPERTY_ACTIVE, "false");
        AppDriver.openDrawer(home, R.id.nav_new_services);
        AppDriver.idleUntil(() -> home.findViewById(R.id.fingerprintMenu) != null, 10000);
        // Pending loads are settled so a late fragment would be present before the null check.
        SpiceServiceRule.settle();
        // The number form was not loaded, while the biometry entry still works.
        assertNull(find(home, WhatsappPhoneNumberFragmentTablet.class));
        home.findViewById(R.id.fingerprintMenu).performClick();
        AppDriver.idleUntil(() -> home.findViewById(R.id.swichPill) != null, 10000);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletMessagesShowTheDetailBesideTheListAndAreWritten() {
        Private2Activity home = AppDriver.loginIndividual();
        header(home).findViewById(R.id.linear_layout_msg).performClick();
        idle();
        MessagesFragmentTablet messages = find(home, MessagesFragmentTablet.class);
        ListView list = home.findViewById(R.id.listViewMessagesNew);
        AppDriver.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        // The second row's message is captured so its body can be checked in the detail pane
        // beside the list.
        mz.co.bci.jsonparser.Objects.SecureMessage second = (mz.co.bci.jsonparser.Objects.SecureMessage) list.getAdapter().getItem(1);
        list.performItemClick(null, 1, 1);
        assertEquals(second.getMsgBody(), text(home, R.id.contentMessageDetail));

        // The option goes to the messages fragment, not to the activity, on a tablet.
        messages.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_new_message));
        idle();
        MessagesComposeDialogFragmentTablet compose = find(home, MessagesComposeDialogFragmentTablet.class);
        // The compose dialog's view exists only after its fragment has been created.
        AppDriver.idleUntil(() -> compose.getView() != null, 10000);
        ((EditText) compose.getView().findViewById(R.id.edittext_subject)).setText("Extracto");
        ((EditText) compose.getView().findViewById(R.id.edittext_message)).setText("Pedido do extracto de Maio.");
        compose.getView().findViewById(R.id.sendButton).performClick();
        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.messages_sent_dialog_message)), 10000);
        assertEquals("Pedido do extracto de Maio.", ana().messages.get(0).msgBody);
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletBeneficiaryIsAddedByNib() {
        // On a tablet the screen the add step returns is the tablet details class.
        assertEquals(ManageBeneficiariesDetailsFragmentTablet.class, addBeneficiaryByNib().getClass());
    }

    // ---------------------------------------------------------------- steps

    /** The individual adds the beneficiary Rosa Tembe by NIB from the drawer's beneficiaries screen; returns the details screen. */
    Activity addBeneficiaryByNib() {
        // Used by a phone test and a tablet test; the class of the returned screen tells which
        // layout ran.
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_manage_beneficiaries);
        // Waits for a seeded row so the list has loaded before Add is pressed.
        AppDriver.idleUntil(() -> listed(home, R.id.listViewBeneficiaries, "Carlos Nhaca"), 10000);
        home.findViewById(R.id.buttonAdd).performClick();
        Activity details = AppDriver.nextStarted(home);
        ((Spinner) details.findViewById(R.id.spinnerTypeChooser)).setSelection(1);
        idle();
        type(details, R.id.benf_name, "Rosa Tembe");
        type(details, R.id.benf_acc_number, "000300009876543210123");
        type(details, R.id.benf_acc_desc, "Escola");
        details.findViewById(R.id.buttonAdd).performClick();
        AppDriver.idleUntil(details::isFinishing, 10000);

        Bank.Beneficiary added = ana().beneficiaries.get(ana().beneficiaries.size() - 1);
        assertEquals("Rosa Tembe", added.name);
        assertEquals("000300009876543210123", added.nib);
        return details;
    }

    /** The view with the id that is on screen (the favourite form holds one sub-form per type, each with its own fields). */
    static View shown(View root, int id) {
        // Depth-first search: a view counts only when its id matches and isShown() is true, which
        // needs every ancestor visible too. The first match in child order wins; null when none is
        // shown.
        if (root.getId() == id && root.isShown()) return root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View v = shown(g.getChildAt(i), id);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The favourite form (FavoriteCustomDialog) the screen shows. */
    static View favouriteForm(Activity a) {
        // The fragment and its view are looked up again on each poll, since both appear only after
        // the dialog is created.
        AppDriver.idleUntil(() -> find(a, FavoriteCustomDialog.class) != null && find(a, FavoriteCustomDialog.class).getView() != null, 10000);
        View form = find(a, FavoriteCustomDialog.class).getView();
        AppDriver.idleUntil(() -> ((Spinner) form.findViewById(R.id.spinnerTypesChooser)).getAdapter() != null, 10000);
        return form;
    }

    Bank.Customer ana() {
        // Read live from the server, so asserts see changes the app's requests made.
        return server.bank.customers.get(ANA);
    }

    Bank.Customer emp() {
        return server.bank.customers.get(EMP);
    }

    /** Login of the individual customer with the given codes (a changed code, a device of its own): then the SMS code the bank sent. */
    static Private2Activity login(Activity publicActivity, String user, String accessCode) {
        type(publicActivity, R.id.login_username, user);
        type(publicActivity, R.id.login_password, accessCode);
        publicActivity.findViewById(R.id.buttonLogin).performClick();
        // Waits up to 20 seconds, longer than elsewhere, for the SMS token fragment to appear
        // after login.
        AppDriver.idleUntil(() -> find(publicActivity, SmsTokenDialogFragment.class) != null, 20000);
        DialogFragment sms = find(publicActivity, SmsTokenDialogFragment.class);
        // The fragment may be shown as a dialog or embedded in the screen, so the fields are
        // looked up in whichever view it has.
        View v = sms.getDialog() != null ? sms.getDialog().getWindow().getDecorView() : sms.getView();
        ((EditText) v.findViewById(R.id.sms_token_et)).setText(AppDriver.server().lastCode());
        v.findViewById(R.id.dialogFragmentConfirmButton).performClick();
        // Returns the screen that login started; the return type is left to the caller.
        return AppDriver.nextStarted(publicActivity);
    }

    /** Types the one-time code into the SMS confirmation block of the screen and confirms. */
    /** The individual customer's WhatsApp number form, opened from the drawer's new services, its current number shown. */
    static WhatsappPhoneNumberFragment whatsappForm() {
        // Logs in the individual customer, then opens new services and picks the number entry.
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_new_services);
        home.findViewById(R.id.whatsAppBankingMenu).performClick();
        WhatsappPhoneNumberFragment form = AppDriver.nextStarted(home);
        // The form is returned only once its current-number block is visible.
        AppDriver.idleUntil(() -> form.findViewById(R.id.linearLayoutOldNumber).getVisibility() == View.VISIBLE, 10000);
        return form;
    }

    /** The corporate customer asks the change in the drawer's item: the current value, the new one twice, Confirm. */
    static Private2Activity corporateChange(int item, String current, String wanted) {
        // Returns right after Confirm without waiting. Callers wait for the SMS block or a dialog
        // themselves.
        Private2Activity home = AppDriver.loginCorporate();
        AppDriver.openDrawer(home, item);
        type(home, R.id.change_password_old, current);
        type(home, R.id.change_password_new, wanted);
        type(home, R.id.change_password_confirm_new, wanted);
        home.findViewById(R.id.buttonConfirm).performClick();
        return home;
    }

    static void confirmWithSmsCode(Activity screen) {
        // Waits up to 10 seconds for the block to exist and be visible. Only then is lastCode()
        // read, so it is the code sent for this screen.
        AppDriver.idleUntil(() -> screen.findViewById(R.id.sms_confirmation_layout) != null
                && screen.findViewById(R.id.sms_confirmation_layout).getVisibility() == View.VISIBLE, 10000);
        View block = screen.findViewById(R.id.sms_confirmation_layout);
        ((EditText) block.findViewById(R.id.sms_token_et)).setText(AppDriver.server().lastCode());
        block.findViewById(R.id.confirmButton).performClick();
    }

    static View header(Private2Activity home) {
        // The header is view 0 of the navigation view; logout, messages and survey entries are
        // found inside it.
        return ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    static Activity logout(Private2Activity home) {
        // Returns whatever the logout click starts: the public area normally, the survey when the
        // bank asks for it.
        header(home).findViewById(R.id.linearLayoutOut).performClick();
        return AppDriver.nextStarted(home);
    }



    /**
     * Casts without checking: a missing id fails with a null pointer and a non-EditText view with
     * a class cast.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }

    static void idle() {
        // Runs only the main-looper tasks already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the screens lay out (selections reach their listeners in a layout pass): frames come with the looper clock. */
    static void frames() {
        // Moves the looper clock 200 ms so layout passes and delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    static boolean listed(Activity a, int listId, String text) {
        View list = a.findViewById(listId);
        // False, not an exception, while the list is not yet on screen, so it is safe inside
        // idleUntil.
        return list != null && AppDriver.texts(list).contains(text);
    }

    /** RoboSpice request managers still running (each runs a thread of its own while started). */
    static int spiceManagersRunning() {
        // Counts live threads whose name starts with the RoboSpice manager prefix.
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().startsWith("SpiceManagerThread")) n++;
        return n;
    }

    static int countMessages(ListView list) {
        int n = 0;
        // Only SecureMessage items are counted, so other rows in the adapter are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) instanceof mz.co.bci.jsonparser.Objects.SecureMessage) n++;
        return n;
    }

    /** True when a dialog on screen holds the text. */
    static boolean dialogShows(String text) {
        // isShowing() is checked because the shadow's list of shown dialogs can also hold dialogs
        // already dismissed.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    /** The dialog on screen that holds the text. */
    static androidx.appcompat.app.AlertDialog dialogWith(String text) {
        // Returns the first showing dialog with the text, cast to the androidx AlertDialog so its
        // buttons can be clicked. Throws AssertionError when none shows it.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains(text))
                return (androidx.appcompat.app.AlertDialog) d;
        throw new AssertionError("no dialog shows " + text);
    }

    static <T extends Fragment> T find(Activity a, Class<T> type) {
        // The screen must be a FragmentActivity; lookup goes through its support fragment manager.
        return AppDriver.find(((FragmentActivity) a).getSupportFragmentManager(), type);
    }


    static String sessionCookie() {
        // Joins the app's stored cookies with commas into one Cookie header value.
        return android.text.TextUtils.join(",", mz.co.bci.jsonparser.communication.CommunicationCenter.msCookieManager.getCookieStore().getCookies());
    }

    /** A raw POST with the given cookie, as the app would send it. */
    static com.google.gson.JsonObject post(String path, String cookie) throws Exception {
        // Sends a bare "{}" JSON body with the given cookie. getInputStream throws on an error
        // status, and the answer must be a JSON object.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(AppDriver.server().baseUrl() + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Cookie", cookie);
        c.getOutputStream().write("{}".getBytes());
        try (java.io.InputStream in = c.getInputStream()) {
            return com.google.gson.JsonParser.parseString(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
