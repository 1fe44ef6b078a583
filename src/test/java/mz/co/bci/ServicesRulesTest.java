package mz.co.bci;

import static mz.co.bci.ServicesJobsTest.dialogShows;
import static mz.co.bci.ServicesJobsTest.text;
import static mz.co.bci.ServicesJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import mz.co.bci.banking.Private.Messages.MessagesComposeFragment;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Private.WhatsappPhoneNumber.WhatsappPhoneNumberFragment;
import mz.co.bci.banking.Public.PublicActivity2;
import mz.co.bci.stubserver.BankServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The checks the personalisation and new-services jobs rest on: the app's own field rules and the
 * bank's refusals reaching the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesRulesTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    BankServer server;

    @Before
    public void setUp() {
        server = AppDriver.server();
        server.reset();
    }

    @Test
    public void inactivityForTheServiceInfoTimeEndsTheSession() throws Exception {
        server.bank.serviceInfo.put("timeoutSeconds", "2");
        Private2Activity home = AppDriver.loginCorporate();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_action_new_message));
        MessagesComposeFragment compose = AppDriver.nextStarted(home);
        // SessionTimeout runs a java.util.Timer on its own thread: real time, not the looper clock
        Thread.sleep(2500);
        Activity login = AppDriver.nextStarted(compose);

        assertEquals(PublicActivity2.class, login.getClass());
        AppDriver.idleUntil(() -> dialogShows(login.getString(R.string.service_error1)), 5000);
    }

    @Test
    public void passwordChangeShowsTheBanksRefusalOfAWrongCurrentCode() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_change_password);
        type(home, R.id.change_password_old, "4321");
        type(home, R.id.change_password_new, "9876");
        type(home, R.id.change_password_confirm_new, "9876");
        home.findViewById(R.id.buttonConfirm).performClick();

        AppDriver.idleUntil(() -> dialogShows("O codigo de acesso actual nao esta correcto."), 10000);
        assertEquals("1234", server.bank.customers.get(ServicesJobsTest.ANA).accessCode);
        assertEquals(View.GONE, home.findViewById(R.id.sms_confirmation_layout).getVisibility());
    }

    @Test
    public void passwordChangeNeedsTheRepeatedCodeToMatch() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_change_password);
        type(home, R.id.change_password_old, "1234");
        type(home, R.id.change_password_new, "9876");
        type(home, R.id.change_password_confirm_new, "9875");
        home.findViewById(R.id.buttonConfirm).performClick();

        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.error_password_match)), 5000);
        String loginCode = server.lastCode();
        AppDriver.idleUntil(() -> true, 0);
        assertEquals(loginCode, server.lastCode());   // no simulation, so no new code
        assertEquals(View.GONE, home.findViewById(R.id.sms_confirmation_layout).getVisibility());
    }

    @Test
    public void favouriteNeedsADescriptionOfThreeCharacters() {
        Private2Activity home = AppDriver.loginIndividual();
        AppDriver.openDrawer(home, R.id.nav_favorites);
        home.findViewById(R.id.buttonAddAccountants).performClick();
        View form = ServicesJobsTest.favouriteForm(home);
        AppDriver.idleUntil(() -> ((Spinner) form.findViewById(R.id.spinnerTypeMobileTransferChooser)).getAdapter() != null, 10000);
        ((Spinner) form.findViewById(R.id.spinnerTypesChooser)).setSelection(1);
        ServicesJobsTest.frames();
        ((EditText) ServicesJobsTest.shown(form, R.id.editTextPhoneNumberValue)).setText("847654321");
        ((EditText) form.findViewById(R.id.editTextDescription)).setText("Ze");
        form.findViewById(R.id.buttonAdd).performClick();

        AppDriver.idleUntil(() -> dialogShows(home.getString(R.string.error_invalid_size_description)), 5000);
        assertEquals(2, server.bank.customers.get(ServicesJobsTest.ANA).favourites.size());
    }

    @Test
    public void whatsappRefusesAWrongMozambicanNumberAndTheCurrentOne() {
        Private2Activity home = AppDriver.loginCorporate();
        server.bank.customers.get(ServicesJobsTest.EMP).whatsappNumber = "+258821112233";
        AppDriver.openDrawer(home, R.id.nav_new_services);
        home.findViewById(R.id.whatsAppBankingMenu).performClick();
        WhatsappPhoneNumberFragment form = AppDriver.nextStarted(home);
        AppDriver.idleUntil(() -> form.findViewById(R.id.linearLayoutOldNumber).getVisibility() == View.VISIBLE, 10000);

        type(form, R.id.editTextPhoneNumberValue, "811112233");
        form.findViewById(R.id.buttonConfirm).performClick();
        AppDriver.idleUntil(() -> dialogShows(form.getString(R.string.whatsapp_banking_wrong_phone_number)), 5000);

        type(form, R.id.editTextPhoneNumberValue, "821112233");
        form.findViewById(R.id.buttonConfirm).performClick();
        AppDriver.idleUntil(() -> dialogShows(form.getString(R.string.whatsapp_banking_current_same_as_phone_number)), 5000);
        assertFalse(AppDriver.screenStarted(form));
        assertEquals("+258821112233", server.bank.customers.get(ServicesJobsTest.EMP).whatsappNumber);
        assertEquals("+258", text(form, R.id.editTextMobileNumberCode));
    }
}
