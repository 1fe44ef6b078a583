/*
 * Drives the app's public area under Robolectric against the BankServer that AppDriver supplies.
 * Each test starts the app, presses views, waits with AppDriver.idleUntil or by idling the main
 * looper until asynchronous requests answer, then checks the screen, the app's local Data stores
 * or the server's customer records. setUp resets the server and the device before every test, so
 * server-side changes a test makes do not reach the next one. The static helpers at the end type
 * logins, inject SMS broadcasts, walk the update-data wizard, answer the camera intent with a real
 * JPEG file and fire the biometric success callback.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.banking.Public.LocationsFragment;
import mz.co.bci.banking.Public.PublicActivityTablet;
import mz.co.bci.components.SmsTokenDialogFragment;
import mz.co.bci.db.ContactsData;
import mz.co.bci.db.ExchangesData;
import mz.co.bci.db.IndexesData;
import mz.co.bci.db.LocationsData;
import mz.co.bci.db.PubsData;
import mz.co.bci.db.SecurityData;
import mz.co.bci.db.ServiceInfoData;
import mz.co.bci.jsonparser.Objects.UserData;
import mz.co.bci.stubserver.BankServer;
import mz.co.bci.utils.EntitiesFactor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The public area's jobs from the start: splash, the seven tabs of PublicActivity2,
 * the login with its SMS second factor, the public services of the bank-server stand-in, and the
 * tablet's public form (PublicActivityTablet) that a logout opens.
 */
@RunWith(RobolectricTestRunner.class)
public class PublicJobsTest {
    /**
     * The tests call this rule's static settle() wherever pending requests must have answered
     * before the next step or check.
     */
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    /**
     * The same server AppDriver uses; tests read the codes it issues and change or inspect its
     * bank.customers entries directly.
     */
    private BankServer server;

    @Before
    public void setUp() {
        // Fetched again before each test rather than created, so it always points at the server
        // the app talks to.
        server = AppDriver.server();
        // Without this, codes, biometry states and update data written by an earlier test would
        // still be in the server's records.
        server.reset();
        // Starts each test with false; the saved-login tests call device(true) themselves before
        // starting the app.
        AppDriver.device(false);
        // storage permission granted at an earlier start
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // ---------------------------------------------------------------- login

    @Test
    public void individualLogsInWithTheSmsCodeAndSeesHisNameInTheDrawer() {
        // The individual's login passes through the SMS step, so a non-null last code shows the
        // server really sent one.
        Private2Activity priv = AppDriver.loginIndividual();
        // lastCode() is checked after the login, because the server only holds a code once a login
        // has asked for it.
        assertNotNull("the stand-in issued an SMS code", server.lastCode());
        // The drawer header shows the name from the customer record for 100200, which is only
        // filled once the private area has loaded.
        assertEquals("Ana Cossa", drawerName(priv));
    }

    @Test
    public void loginAsksTheSmsCodeAgainAfterTheScreenIsRecreated() {
        // Opens the public area directly, so the login form is the first screen.
        Activity pub = AppDriver.publicArea();
        ((EditText) pub.findViewById(R.id.login_username)).setText("100200");
        ((EditText) pub.findViewById(R.id.login_password)).setText("1234");
        // The login request is asynchronous; the SMS dialog only appears after the server answers.
        pub.findViewById(R.id.buttonLogin).performClick();
        // Polls until the dialog fragment is attached, with a limit of 20000 passed to idleUntil.
        AppDriver.idleUntil(() -> AppDriver.find(((FragmentActivity) pub).getSupportFragmentManager(), SmsTokenDialogFragment.class) != null, 20000);
        // Recreating destroys this instance; the assertions below work on the new one.
        pub.recreate();   // e.g. the phone is turned while the code is asked
        // Lets the new instance reach the resumed state before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The old reference is stale after recreation, so the new instance is found as the resumed
        // activity of the same class that is not the old object.
        Activity again = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a.getClass() == pub.getClass() && a != pub).findFirst().get();
        // The code dialog must not come back with the new screen; the person starts the login
        // over.
        assertNull(AppDriver.find(((FragmentActivity) again).getSupportFragmentManager(), SmsTokenDialogFragment.class));
        ((EditText) again.findViewById(R.id.login_username)).setText("100200");
        ((EditText) again.findViewById(R.id.login_password)).setText("1234");
        // Logging in again on the new instance must still work.
        again.findViewById(R.id.buttonLogin).performClick();
        // The dialog shows again, which proves the new screen runs the full two-step login.
        AppDriver.idleUntil(() -> AppDriver.find(((FragmentActivity) again).getSupportFragmentManager(), SmsTokenDialogFragment.class) != null, 20000);
    }

    @Test
    public void loginTakesTheSmsCodeOnlyFromTheBanksSenders() {
        // Granted only in this test, because here the code arrives as an incoming message and not
        // by typing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECEIVE_SMS);
        Activity pub = AppDriver.publicArea();
        // typeLogin fills both fields and presses the login button in one call.
        typeLogin(pub, "100200", "1234");
        FragmentActivity fa = (FragmentActivity) pub;
        // Waits for isResumed as well as presence, so the dialog's view exists and is active
        // before any message is broadcast.
        AppDriver.idleUntil(() -> AppDriver.find(fa.getSupportFragmentManager(), SmsTokenDialogFragment.class) != null
                && AppDriver.find(fa.getSupportFragmentManager(), SmsTokenDialogFragment.class).isResumed(), 20000);
        // The dialog's code field, whose text the two broadcasts below must or must not change.
        EditText code = AppDriver.find(fa.getSupportFragmentManager(), SmsTokenDialogFragment.class).getView().findViewById(R.id.sms_token_et);
        // A message from another sender carries a well-formed code, yet must be ignored.
        smsArrives(pub, "MyShop", "482913");   // another service's code
        // The field is still empty, so the first message was rejected by sender, not by content.
        assertEquals("", code.getText().toString());
        // The same code from the bank's sender name is accepted.
        smsArrives(pub, "BCI", "482913");
        // The code from the accepted message now fills the dialog's code field.
        assertEquals("482913", code.getText().toString());
    }

    @Test
    public void datePickerShownWhileTheScreenIsRecreatedClosesItself() {
        // AppDriver.start launches the app from its entry point rather than opening one screen
        // directly.
        Activity pub = AppDriver.start();
        // Tab 1 is the update-data tab, whose first step has the date button.
        selectTab(pub, 1);
        // Pressing the date button shows the picker.
        pub.findViewById(R.id.buttonSelectedDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tag under which the picker fragment is added; both checks below look it up.
        String tag = mz.co.bci.controller.ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG;
        // The picker fragment is present before the recreation.
        assertNotNull(((FragmentActivity) pub).getSupportFragmentManager().findFragmentByTag(tag));
        // AppDriver.recreate returns the new instance that replaces the old one.
        Activity again = AppDriver.recreate(pub);   // e.g. the phone is turned while the picker shows
        // The picker must not be restored on the new instance.
        assertNull(((FragmentActivity) again).getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void corporateCustomerLogsInWithoutSecondStep() {
        // No SMS dialog is answered here; the corporate login reaches the private area with the
        // code alone.
        assertEquals("Construcoes Lda", drawerName(AppDriver.loginCorporate()));
    }

    // ---------------------------------------------------------------- logout and login on a tablet

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletLogoutOpensTheTabletLoginWhichLogsInAgain() {
        // The sw600dp-land qualifier makes the device a landscape tablet, which decides which
        // public screen a logout opens.
        Private2Activity home = AppDriver.loginCorporate();
        // the private area's first requests answer before the logout ends the session
        SpiceServiceRule.settle();
        // The cookie is kept to probe the server after the logout.
        String cookie = PublicRulesTest.sessionCookie();
        ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.linearLayoutOut).performClick();
        // Logout finishes by starting another activity; this waits until the shadow has recorded
        // it.
        AppDriver.idleUntil(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null, 20000);

        // The started activity is the tablet's public screen, not the phone one.
        Activity pub = AppDriver.next(home);
        assertEquals(PublicActivityTablet.class, pub.getClass());
        // the server ended the session
        assertTrue(PublicRulesTest.post("json/priv/cust/caccl", cookie, "{}").contains("\"type\":\"1\""));
        // The tablet form starts on the individual login; this switches it to the corporate one.
        pub.findViewById(R.id.option_corporate).performClick();
        // The same customer logs in again from the tablet form.
        assertEquals("Construcoes Lda", drawerName(AppDriver.login(pub, "300400", "5678")));
    }

    // ---------------------------------------------------------------- saved login

    @Test
    public void savedLoginLogsInAgainWithBiometricsWithoutTyping() {
        // The saved-login tests need device(true), unlike the default set in setUp.
        AppDriver.device(true);
        // The server reports biometry as active for this customer, which the app checks after the
        // login.
        server.bank.customers.get("300400").biometryStatus = "S";
        Activity pub = AppDriver.start();
        pub.findViewById(R.id.option_corporate).performClick();
        // A typed login first; only a successful login can be saved.
        AppDriver.login(pub, "300400", "5678");
        // the integrated position asks the server's biometry state and marks the saved login active
        EntitiesFactor entities = new EntitiesFactor(RuntimeEnvironment.getApplication());
        // The saved entry appears and turns active only after the integrated position's biometry
        // request answers, hence the wait on both conditions.
        AppDriver.idleUntil(() -> !entities.getEntities().isEmpty() && entities.getEntities().get(0).isState(), 20000);
        // The first saved entry is the corporate customer's code.
        assertEquals("300400", entities.getEntities().get(0).getKey());

        // A fresh start of the app, now with one saved login.
        Activity again = AppDriver.start();
        // The biometric options are shown only after the login screen's own requests have
        // answered.
        SpiceServiceRule.settle();   // the login screen has loaded, as when a person touches the sensor
        // With a saved login, the login screen offers the biometric options.
        assertEquals(View.VISIBLE, again.findViewById(R.id.biometry_login_options).getVisibility());
        // Tapping the fingerprint button opens the prompt, which this test answers by hand.
        again.findViewById(R.id.FingerprintBtn).performClick();
        // A single saved login is used directly, without a chooser.
        biometricPromptSucceeds(again);
        // The login runs with the saved entry; no text is typed.
        AppDriver.idleUntil(() -> shadowOf(again).peekNextStartedActivity() != null, 20000);

        // The private area opened with the saved entry shows the corporate customer.
        assertEquals("Construcoes Lda", drawerName(AppDriver.next(again)));
    }

    @Test
    public void twoSavedLoginsAreOfferedInTheEntityChooser() {
        // Both customers below get biometry active on the server, so both logins can be saved.
        AppDriver.device(true);
        server.bank.customers.get("300400").biometryStatus = "S";
        server.bank.customers.get("100200").biometryStatus = "S";
        Activity pub = AppDriver.start();
        // The individual's login first; it needs the SMS step.
        typeLogin(pub, "100200", "1234");
        // The SMS code dialog is added under the tag "success"; the helper waits until its dialog
        // exists.
        DialogFragment sms = dialogFragment(pub, "success");
        ((EditText) sms.getDialog().findViewById(R.id.sms_token_et)).setText(server.lastCode());
        // Confirming the code completes the individual's login.
        sms.getDialog().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        AppDriver.idleUntil(() -> shadowOf(pub).peekNextStartedActivity() != null, 20000);
        // Moving into the private area lets it run the request that saves the login.
        AppDriver.next(pub);
        EntitiesFactor entities = new EntitiesFactor(RuntimeEnvironment.getApplication());
        // One entry, active, after the first login.
        AppDriver.idleUntil(() -> entities.getEntities().size() == 1 && entities.getEntities().get(0).isState(), 20000);

        // A second start with one saved login already there.
        Activity second = AppDriver.start();
        // With a saved login now present, the access-code button is pressed before the corporate
        // option to get to the typed form.
        second.findViewById(R.id.access_code_button).performClick();
        second.findViewById(R.id.option_corporate).performClick();
        // The corporate login becomes the second saved entry.
        AppDriver.login(second, "300400", "5678");
        // Entries keep the order of saving: the corporate one is at index 1.
        AppDriver.idleUntil(() -> entities.getEntities().size() == 2 && entities.getEntities().get(1).isState(), 20000);

        Activity third = AppDriver.start();
        // The fingerprint button again, now with two saved logins.
        third.findViewById(R.id.FingerprintBtn).performClick();
        // With two saved logins, a successful prompt leads to a chooser, not straight to a login.
        biometricPromptSucceeds(third);
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is the latest dialog, an androidx AlertDialog, so its list view can be read.
        androidx.appcompat.app.AlertDialog chooser = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.getListView();
        // The chooser lists both saved logins.
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is the corporate code, matching the order of saving.
        assertEquals("300400", String.valueOf(list.getAdapter().getItem(1)));
        // performItemClick needs a row view; one is built from the adapter for position 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // Picking the entry starts the login.
        AppDriver.idleUntil(() -> shadowOf(third).peekNextStartedActivity() != null, 20000);

        // The chosen entry is the corporate customer, whose name the drawer shows.
        assertEquals("Construcoes Lda", drawerName(AppDriver.next(third)));
    }

    // ---------------------------------------------------------------- campaigns

    @Test
    public void campaignBannersAreStoredAndATapOpensTheirLink() {
        // Starting the app fetches the campaigns and downloads their images.
        Activity pub = AppDriver.start();
        // A campaign has a file path only once its image has been stored.
        AppDriver.idleUntil(() -> PubsData.getFilePath("11") != null && PubsData.getFilePath("12") != null, 20000);

        // Three campaigns are stored, though the wait above only covers ids 11 and 12.
        assertEquals(3, PubsData.getCount());
        // The path points to a file that exists, not only to a stored record.
        assertTrue(new File(PubsData.getFilePath("11")).isFile());

        // the banners of the individuals' login; the pager shows them once their images are there
        selectTab(pub, 1);
        // Tab 0 is the login tab that holds the campaign pager.
        selectTab(pub, 0);
        // The pager that holds the campaign banners.
        ViewPager pager = pub.findViewById(R.id.imagePager);
        // The pager is shown only when banners with images exist.
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The first page's image is tapped.
        View page = pager.getChildAt(0);
        page.findViewById(R.id.imageView).performClick();

        // The tap starts a viewer for the campaign's link.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A VIEW action opens the link outside the app.
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The link points under the site's path.
        assertTrue(open.getDataString(), open.getDataString().contains("/site/"));
    }

    // ---------------------------------------------------------------- language

    @Test
    public void languageSwitchRestartsTheAppInEnglishAndRequestsCarryIt() {
        // The app starts in Portuguese, as the first tab's label shows.
        Activity pub = AppDriver.start();
        // The first tab's Portuguese label before the switch.
        assertEquals("Início", tabText(pub, 0));

        // The language menu item switches the language and restarts the app.
        shadowOf(pub).clickMenuItem(R.id.menu_action_language);
        // The current screen finishes as part of the restart.
        assertTrue(pub.isFinishing());
        // The chosen language is stored before the restart.
        assertEquals("en", ServiceInfoData.getLanguage());

        // the launch intent: the splash again, then the public area in English
        Activity splash = AppDriver.next(pub);
        // Idling 1100 ms lets the splash's delayed start of the public area run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // The activity the splash starts after its delay.
        Activity english = AppDriver.next(splash);
        // The new screen is in English.
        assertEquals("Home", tabText(english, 0));
        // Tab 4 is the security tab.
        assertEquals("Security", tabText(english, 4));

        // the server answers in the language the requests name
        selectTab(english, 4);
        // The advice arrives through a request and is stored before it can be read.
        AppDriver.idleUntil(() -> SecurityData.getCount() > 0, 20000);
        // English text in the stored advice shows the request carried the new language.
        assertTrue(SecurityData.getSecurityHtml().contains("Security advice"));
    }

    // ---------------------------------------------------------------- privacy

    @Test
    public void privacySwitchIsRemembered() {
        // A fresh start, where the switch begins in its stored state.
        Activity pub = AppDriver.start();
        Switch privacy = pub.findViewById(R.id.privacySwitchButton);
        // One click turns the switch on from its default.
        privacy.performClick();
        // Read with default false, so the check passes only if the app wrote true under this key.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("PrivacySettings", Context.MODE_PRIVATE)
                .getBoolean("switchState", false));

        // A new start must read the stored state back.
        Activity again = AppDriver.start();
        assertTrue(((Switch) again.findViewById(R.id.privacySwitchButton)).isChecked());
    }

    // ---------------------------------------------------------------- update data

    @Test
    public void updateDataWizardSendsEveryStepAndTheServerAppliesIt() {
        // Registered before the app starts, so the camera intent can be resolved when a photo is
        // attached.
        cameraApp();
        Activity pub = AppDriver.start();
        // Reaches the personal-data step with the individual's validation data.
        toPersonalDataStep(pub);

        // personal data: prefilled from the validation; the identity document photo from the camera
        assertEquals("100200300", ((EditText) pub.findViewById(R.id.nuit_edit_text)).getText().toString());
        // The identity document photo comes from the camera.
        attachPhoto(pub, R.id.personal_data_file_attach_layout);
        // Each confirmStep waits for a view only the next step has.
        confirmStep(pub, R.id.address_edit_text);
        // The server stores each step as it is confirmed; the personal step arrived with a file.
        assertTrue(server.bank.customers.get("100200").updateData.getAsJsonObject("personal").get("hasFile").getAsBoolean());

        // address: a new street in the district the bank knows, with the proof of residence
        ((android.widget.CheckBox) pub.findViewById(R.id.living_moz_check)).setChecked(true);
        // District then city; each choice waits until its spinner offers more than one entry.
        selectChoice(pub, R.id.district_spinner, "KaMpfumo");
        selectChoice(pub, R.id.city_spinner, "Maputo");
        ((EditText) pub.findViewById(R.id.address_edit_text)).setText("Rua do Bagamoyo 44");
        attachPhoto(pub, R.id.address_data_file_attach_layout);
        // The income step's employer-type spinner marks its arrival.
        confirmStep(pub, R.id.employer_type_spinner);

        // income: other situation, net salary in meticais, with the wage statement
        ((Spinner) pub.findViewById(R.id.employer_type_spinner)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // The activity and currency spinners fill from the server; the first real entry is picked.
        selectFirstChoice(pub, R.id.non_employed_professional_activity_spinner);
        selectFirstChoice(pub, R.id.non_employed_currency_spinner);
        ((EditText) pub.findViewById(R.id.un_employed_net_salary_edit_text)).setText("45000");
        attachPhoto(pub, R.id.non_employed_income_file_attach_layout);
        // The contacts field marks the confirmation step.
        confirmStep(pub, R.id.cell_phone_edit_text);

        // confirmation: contacts, then the server applies the update
        ((EditText) pub.findViewById(R.id.email_edit_text)).setText("ana.nova@example.co.mz");
        ((EditText) pub.findViewById(R.id.cell_phone_edit_text)).setText("841112223");
        // The confirmation sends the whole update.
        pub.findViewById(R.id.buttonUserDataConfirm).performClick();
        // The server marks the update as confirmed once it has applied it.
        AppDriver.idleUntil(() -> server.bank.customers.get("100200").updateData.has("confirmed"), 20000);
        // Lets the answer reach the screen before the final checks.
        SpiceServiceRule.settle();   // the server's answer to the confirmation reaches the screen

        // The e-mail typed in the last step now sits in the customer record.
        assertEquals("ana.nova@example.co.mz", server.bank.customers.get("100200").email);
        // The street typed in the address step is now the customer's address.
        assertEquals("Rua do Bagamoyo 44", server.bank.customers.get("100200").address);
        // The income step also reached the server.
        assertTrue(server.bank.customers.get("100200").updateData.has("income"));
        // the success step: the wizard's button now ends it
        assertEquals(pub.getString(R.string.update_data_done),
                ((TextView) pub.findViewById(R.id.buttonUserDataConfirm)).getText().toString());
    }

    @Test
    public void updateDataSendsACameraPhotoInTheFormatItsTypeNames() {
        // The same path as the full wizard, stopped after the personal step.
        cameraApp();
        Activity pub = AppDriver.start();
        toPersonalDataStep(pub);
        attachPhoto(pub, R.id.personal_data_file_attach_layout);
        // Confirming the personal step sends its photo to the server.
        confirmStep(pub, R.id.address_edit_text);

        // the server got type image/jpg (the camera file's name); the bytes sent must be a JPEG
        assertEquals("image/jpg", server.bank.customers.get("100200").updateData.getAsJsonObject("personal")
                .get("fileExtension").getAsString());
        // The wizard keeps the data it sends under the USER_DATA extra of the activity's intent.
        UserData sent = (UserData) pub.getIntent().getSerializableExtra("USER_DATA");
        // Converting to a Gson tree reads the Base64 file field without naming its getter.
        byte[] photo = Base64.decode(new Gson().toJsonTree(sent.getPersonalData()).getAsJsonObject()
                .get("file").getAsString(), Base64.DEFAULT);
        // The first two bytes form one number; & 0xFF undoes sign extension, so bytes -1 and -40
        // give 0xFF and 0xD8, and (0xFF << 8) | 0xD8 is 0xFFD8.
        assertEquals("JPEG start of image", 0xFFD8, (photo[0] & 0xFF) << 8 | (photo[1] & 0xFF));
    }

    // ---------------------------------------------------------------- credit simulator

    @Test
    public void creditSimulatorShowsTheServersSimulation() {
        // A fresh start of the public area.
        Activity pub = AppDriver.start();
        // Tab 2 is the credit simulator.
        selectTab(pub, 2);
        ((EditText) pub.findViewById(R.id.budgetTextField)).setText("60000");
        ((EditText) pub.findViewById(R.id.billTextField)).setText("5000");
        ((EditText) pub.findViewById(R.id.age_value)).setText("35");
        // The simulation is requested from the server.
        pub.findViewById(R.id.simulatorSubmitButton).performClick();

        // The result view exists only once the server's answer is shown.
        AppDriver.idleUntil(() -> pub.findViewById(R.id.textEdit1) != null, 20000);
        // The rate the server returns, shown with two decimals.
        assertEquals("22.00%", ((TextView) pub.findViewById(R.id.textEdit1)).getText().toString());
        // 35 years old: the longest term the age allows is the stand-in's maximum, 84 months
        assertEquals("84", ((TextView) pub.findViewById(R.id.textEdit2)).getText().toString());
        // The due date is today plus the 84 months shown, in dd-MM-yyyy form.
        assertEquals(java.time.LocalDate.now().plusMonths(84).format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy")),
                ((TextView) pub.findViewById(R.id.dueDateTextField)).getText().toString());
        // The submit button hides while the result is shown.
        assertEquals(View.GONE, pub.findViewById(R.id.simulatorSubmitButton).getVisibility());
    }

    @Test
    public void backStepsFromTheSimulationToTheFormThenToTheDataUpdateAndLoginTabs() {
        // Only budget and age are filled here.
        Activity pub = AppDriver.start();
        selectTab(pub, 2);
        ((EditText) pub.findViewById(R.id.budgetTextField)).setText("60000");
        ((EditText) pub.findViewById(R.id.age_value)).setText("35");
        pub.findViewById(R.id.simulatorSubmitButton).performClick();
        // Waits for the simulation result, as in the test above.
        AppDriver.idleUntil(() -> pub.findViewById(R.id.textEdit1) != null, 20000);

        // The tab layout is read once; its selection is checked after each back.
        TabLayout tabs = pub.findViewById(R.id.tabs);
        // The first back returns from the result to the form, where submit shows again.
        pub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The form is back, with its submit button shown.
        assertEquals(View.VISIBLE, pub.findViewById(R.id.simulatorSubmitButton).getVisibility());
        // The second back moves to tab 1, the data update.
        pub.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The data update tab is now selected.
        assertEquals(1, tabs.getSelectedTabPosition());
        // the data update's first step has no step before it: back goes to the login, the app stays
        pub.onBackPressed();
        // Idling lets the third back's tab change complete.
        shadowOf(Looper.getMainLooper()).idle();
        // The login tab is now selected.
        assertEquals(0, tabs.getSelectedTabPosition());
        // The activity is still open after three backs.
        assertTrue(!pub.isFinishing());
    }

    // ---------------------------------------------------------------- exchange rates

    @Test
    public void exchangeAndReferenceRatesAreShownAndStored() {
        // A fresh start of the public area.
        Activity pub = AppDriver.start();
        // Tab 3 is the exchange-rates tab.
        selectTab(pub, 3);
        // Both lists arrive through separate requests; the wait covers both.
        AppDriver.idleUntil(() -> ExchangesData.getCount() > 0 && IndexesData.getCount() > 0, 20000);
        // Idling lets the lists reach the views after they are stored.
        shadowOf(Looper.getMainLooper()).idle();

        // Eight exchange rates and four reference rates are stored.
        assertEquals(8, ExchangesData.getCount());
        assertEquals(4, IndexesData.getCount());
        // The list shows the notes' currencies.
        List<String> notes = AppDriver.texts(pub.findViewById(R.id.listView));
        assertTrue(notes.toString(), notes.contains("USD"));
        List<String> table = AppDriver.texts(pub.findViewById(R.id.tableLayoutExchanges));
        // USD appears exactly once in the table, so rows are not repeated.
        assertEquals(table.toString(), 1, java.util.Collections.frequency(table, "USD"));

        ((Spinner) pub.findViewById(R.id.spinExchangeChooser)).setSelection(2);
        // Idling lets the list switch to the reference rates.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> rates = AppDriver.texts(pub.findViewById(R.id.listView));
        // Two rates and one rate label that the reference list must show.
        assertTrue(rates.toString(), rates.contains("12.75%") && rates.contains("5.30%") && rates.contains("Taxa MIMO"));
    }

    @Test
    public void referenceRatesRefreshedAfterTheRatesFailedToLoadAreShown() {
        // A fresh start of the public area.
        Activity pub = AppDriver.start();
        // no connection while the rates tab opens: neither list arrives
        server.stop();
        // The finally restarts the server even if the tab change throws, so later steps and tests
        // reach it again.
        try {
            selectTab(pub, 3);
            // Lets both failed requests finish while the server is down.
            SpiceServiceRule.settle();
        } finally {
            // Restarted whether or not the block above threw.
            server.start();
        }
        // Nothing was stored while the server was down.
        assertEquals(0, IndexesData.getCount());
        // the failed loads stop the refresh spinner, also when the menu is rebuilt
        pub.invalidateOptionsMenu();
        // Idling lets the rebuilt menu be drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // No action view on the refresh item means no spinner is shown.
        assertNull(((androidx.appcompat.widget.Toolbar) pub.findViewById(R.id.appbarlayout_tool_bar))
                .getMenu().findItem(R.id.menu_refresh).getActionView());

        ((Spinner) pub.findViewById(R.id.spinExchangeChooser)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The refresh asks again now that the server is running.
        shadowOf(pub).clickMenuItem(R.id.menu_refresh);
        // The refresh stores the reference rates.
        AppDriver.idleUntil(() -> IndexesData.getCount() > 0, 20000);
        // Idling lets the stored rates reach the list.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> rates = AppDriver.texts(pub.findViewById(R.id.listView));
        // The refreshed rates show even though the first loads failed.
        assertTrue(rates.toString(), rates.contains("12.75%") && rates.contains("Taxa MIMO"));
    }

    // ---------------------------------------------------------------- security advice

    @Test
    public void securityAdviceIsShownAndStored() {
        // A fresh start of the public area.
        Activity pub = AppDriver.start();
        // Tab 4 is the security tab.
        selectTab(pub, 4);
        // The advice is stored once its request answers.
        AppDriver.idleUntil(() -> SecurityData.getCount() > 0, 20000);
        // Idling lets the stored advice reach the web view.
        shadowOf(Looper.getMainLooper()).idle();

        // The stored advice is the Portuguese text.
        assertTrue(SecurityData.getSecurityHtml().contains("Conselhos de seguranca"));
        // The web view that shows the advice.
        WebView web = pub.findViewById(R.id.webViewSecurity);
        // The web view got the advice through loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Nunca partilhe"));
    }

    // ---------------------------------------------------------------- branches

    @Test
    public void branchesAreFetchedStoredAndFoundOnTheMap() {
        // A fresh start of the public area.
        Activity pub = AppDriver.start();
        // Tab 5 is the branches tab.
        selectTab(pub, 5);
        // The loop keeps the last LocationsFragment found among the attached fragments.
        LocationsFragment locations = null;
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) pub).getSupportFragmentManager().getFragments())
            if (f instanceof LocationsFragment) locations = (LocationsFragment) f;
        // The tab must have attached the fragment.
        assertNotNull(locations);

        // the map is ready: the fragment fetches the branches and draws them
        locations.onMapReady(InertMap.map());
        // All four branches are stored.
        AppDriver.idleUntil(() -> LocationsData.getCount() == 4, 20000);
        // Idling lets the stored branches reach the views.
        shadowOf(Looper.getMainLooper()).idle();

        AutoCompleteTextView search = pub.findViewById(R.id.autoCompleteTextViewLocation);
        // The search box offers every stored branch.
        assertEquals(4, search.getAdapter().getCount());
        // The search text names one branch.
        search.setText("Balcao Beira");
        // The search action selects the matching branch.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Idling lets the branch details be shown.
        shadowOf(Looper.getMainLooper()).idle();

        // The details panel shows the found branch.
        assertEquals(View.VISIBLE, pub.findViewById(R.id.include).getVisibility());
        // The branch's street address.
        assertEquals("Rua Major Serpa Pinto 12", ((TextView) pub.findViewById(R.id.textViewAddress)).getText().toString());
        // The branch's region.
        assertEquals("Sofala", ((TextView) pub.findViewById(R.id.textViewRegion)).getText().toString());
    }

    // ---------------------------------------------------------------- contacts

    @Test
    public void contactsShowPhonesWebsiteAndAddress() {
        // A fresh start of the public area.
        Activity pub = AppDriver.start();
        // Tab 6 is the contacts tab.
        selectTab(pub, 6);
        // The contacts are stored once their request answers.
        AppDriver.idleUntil(() -> ContactsData.getCount() > 0, 20000);
        // Idling lets the stored contacts reach the views.
        shadowOf(Looper.getMainLooper()).idle();

        // The address text shown.
        assertEquals("Maputo, Av. 25 de Setembro 1465",
                ((TextView) pub.findViewById(R.id.textViewAddressBody)).getText().toString());
        // The website link ends with the site path.
        assertTrue(((TextView) pub.findViewById(R.id.textViewWebsiteBody)).getText().toString().endsWith("/site"));
        // All phone lines shown in the list.
        List<String> phones = AppDriver.texts(pub.findViewById(R.id.listView));
        // The three numbers are shown.
        assertTrue(phones.toString(), phones.containsAll(List.of("+258 21 353 700", "+258 82 300 1000", "+258 84 300 1000")));
        // The stored phone list holds a fourth entry, null, after the three numbers.
        assertEquals(Arrays.asList("+258 21 353 700", "+258 82 300 1000", "+258 84 300 1000", null),
                ContactsData.getContacts().getPhoneLst());
    }

    // ---------------------------------------------------------------- helpers

    static void typeLogin(Activity pub, String user, String code) {
        ((EditText) pub.findViewById(R.id.login_username)).setText(user);
        ((EditText) pub.findViewById(R.id.login_password)).setText(code);
        // Starts the login request; callers wait for what follows.
        pub.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * The action and extra keys below are the ones the SMS code dialog reads.
     */
    static void smsArrives(Activity activity, String sender, String message) {
        // The message goes out as a local broadcast carrying the sender and the message text.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_action_sms")
                .putExtra("key_sms_sender", sender).putExtra("key_sms_message", message));
        // LocalBroadcastManager delivers through a handler on the main looper, so the broadcast
        // reaches receivers only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment only once it is a DialogFragment whose dialog exists, so callers can
     * use getDialog() at once.
     */
    static DialogFragment dialogFragment(Activity activity, String tag) {
        FragmentActivity fa = (FragmentActivity) activity;
        AppDriver.idleUntil(() -> fa.getSupportFragmentManager().findFragmentByTag(tag) instanceof DialogFragment
                && ((DialogFragment) fa.getSupportFragmentManager().findFragmentByTag(tag)).getDialog() != null, 20000);
        return (DialogFragment) fa.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Reads the name shown in the drawer header of the private area.
     */
    static String drawerName(Private2Activity priv) {
        NavigationView nav = priv.findViewById(R.id.nav_view);
        return ((TextView) nav.getHeaderView(0).findViewById(R.id.textViewUsername)).getText().toString();
    }

    /** Message of the latest dialog shown (the app's error dialogs are AlertDialogs). */
    static String latestDialogMessage() {
        // Fails the test when no dialog has been shown.
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog is shown", d);
        TextView message = d.findViewById(android.R.id.message);
        // Null when the dialog has no view with the platform message id.
        return message == null ? null : message.getText().toString();
    }

    /**
     * Selects a tab by position in the public area's tab layout.
     */
    static void selectTab(Activity pub, int index) {
        ((TabLayout) pub.findViewById(R.id.tabs)).getTabAt(index).select();
        // Idling lets the tab's listeners and fragment changes run before the caller looks for
        // views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * String.valueOf turns a tab without text into "null" and not an exception.
     */
    static String tabText(Activity pub, int index) {
        return String.valueOf(((TabLayout) pub.findViewById(R.id.tabs)).getTabAt(index).getText());
    }

    /** Update-data tab: identifies the individual customer and reaches the personal-data step. */
    static void toPersonalDataStep(Activity pub) {
        // Tab 1 is the update-data tab.
        selectTab(pub, 1);
        ((EditText) pub.findViewById(R.id.name_edit_text)).setText("Ana Maria Cossa");
        ((EditText) pub.findViewById(R.id.nuit_edit_text)).setText("100200300");
        ((EditText) pub.findViewById(R.id.account_edit_text)).setText("10020030001");
        ((android.widget.CheckBox) pub.findViewById(R.id.other_validate_check)).setChecked(true);
        // The date comes from the picker opened by this button.
        pub.findViewById(R.id.buttonSelectedDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found under the same tag the recreation test checks.
        net.simonvt.datepicker.DatePickerDialogFragment picker = (net.simonvt.datepicker.DatePickerDialogFragment)
                ((FragmentActivity) pub).getSupportFragmentManager().findFragmentByTag(
                        mz.co.bci.controller.ActivitiesWorkFlow.FRAGMENT_START_DATE_TAG);
        // Sets the date through the picker's own method, then confirms it.
        picker.updateDate(1985, 3, 12);
        // The picker's confirm button closes it with the date set.
        picker.getDialog().findViewById(R.id.dialogFragmentConfirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The document number field marks the personal-data step.
        confirmStep(pub, R.id.document_number_edit_text);
        // the document types and places of issue arrive from the server
        AppDriver.idleUntil(() -> ((Spinner) pub.findViewById(R.id.document_type_spinner)).getAdapter() != null
                && ((Spinner) pub.findViewById(R.id.place_of_issue_spinner)).getAdapter() != null, 20000);
    }

    /** Taps the wizard's confirm button and waits for the next step (a view only it has). */
    static void confirmStep(Activity pub, int viewOfNextStep) {
        // Sends the current step.
        pub.findViewById(R.id.buttonUserDataConfirm).performClick();
        // The wait ends when a view of the next step exists, so the caller names one no other step
        // has.
        AppDriver.idleUntil(() -> pub.findViewById(viewOfNextStep) != null, 20000);
        // A further idle lets the new step finish drawing after the view appears.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry of a spinner whose label is the given text. */
    static void selectChoice(Activity pub, int spinnerId, String label) {
        // The spinner that offers the choices.
        Spinner spinner = pub.findViewById(spinnerId);
        // An adapter with one entry or fewer does not count as loaded.
        AppDriver.idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1, 20000);
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Rows are built as views and their texts read with AppDriver.texts, so the adapter's
            // item type does not matter.
            View row = spinner.getAdapter().getView(i, null, spinner);
            if (AppDriver.texts(row).contains(label)) {
                // The first row whose texts include the label is chosen.
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no row holds the label.
        throw new AssertionError(label + " not offered");
    }

    /**
     * Position 0 is skipped: with -1 or 0 selected it moves to 1; with 2 selected it stays at 2.
     */
    static void selectFirstChoice(Activity pub, int spinnerId) {
        // The spinner to fill.
        Spinner spinner = pub.findViewById(spinnerId);
        // The same readiness rule as in selectChoice.
        AppDriver.idleUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 1, 20000);
        if (spinner.getSelectedItemPosition() < 1) {
            spinner.setSelection(1);
        }
        // Idling lets the choice's listeners run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera app on the device (the host part the wizard's photo intents need). */
    static void cameraApp() {
        // Any component name works; it only has to resolve.
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Added only if not present, so repeated calls in a test do not duplicate it.
        pm.addActivityIfNotPresent(camera);
        // FileProvider caches its roots statically; Robolectric gives each test new directories
        try {
            // The private static cache field of FileProvider.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            // Made accessible so the cache can be cleared.
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test rather than leaving old roots in place.
            throw new AssertionError(e);
        }
        // The filter makes the camera resolve for the capture action with the default category.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        // The default category lets implicit capture intents match the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Adds the filter to the registered camera.
        pm.addIntentFilterForActivity(camera, filter);
    }

    /**
     * Taps an attach row, picks the camera, and answers as a camera app does: writes the photo to
     * the file behind the EXTRA_OUTPUT uri (the provider's "pictures" root) and returns RESULT_OK.
     */
    static void attachPhoto(Activity pub, int attachLayoutId) {
        // The attach row opens a chooser dialog.
        pub.findViewById(attachLayoutId).performClick();
        // Idling lets the chooser dialog appear.
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is the latest dialog shown.
        Dialog chooser = ShadowDialog.getLatestDialog();
        // The dialog's confirm button picks the camera.
        chooser.findViewById(R.id.dialogFragmentConfirmButton).performClick();
        // Idling lets the camera intent be started.
        shadowOf(Looper.getMainLooper()).idle();

        // The capture intent the app started for a result.
        Intent capture = shadowOf(pub).getNextStartedActivityForResult().intent;
        // The intent must be a capture request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The uri the app expects the photo to be written to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file sits in the pictures directory under the uri's last path segment, which maps
        // the provider's pictures root.
        File photo = new File(pub.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The stream closes at the end of the block, so the file is complete before the result is
        // sent.
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            // A 64 by 40 bitmap written as JPEG at quality 90, so the app gets real JPEG bytes.
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            // A write failure fails the test.
            throw new AssertionError(e);
        }
        // RESULT_OK with no data, as when the camera wrote to EXTRA_OUTPUT.
        shadowOf(pub).receiveResult(capture, Activity.RESULT_OK, null);
        // Idling lets the app handle the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Host part Robolectric lacks: the system's biometric sheet never answers there. This calls
     * the app's own callback, which androidx.biometric keeps in its view model, as the prompt does
     * after a recognised fingerprint.
     */
    static void biometricPromptSucceeds(Activity activity) {
        // Idling first lets the prompt set up its view model and callback.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // The same provider owner returns the model the prompt uses.
            BiometricViewModel model = new ViewModelProvider((FragmentActivity) activity).get(BiometricViewModel.class);
            // The getter is private and is reached through reflection.
            Method callback = BiometricViewModel.class.getDeclaredMethod("getClientCallback");
            // Made accessible so it can be invoked.
            callback.setAccessible(true);
            // The result's constructor taking a CryptoObject and a type is private.
            Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                    .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
            // Made accessible so a result can be built.
            result.setAccessible(true);
            ((BiometricPrompt.AuthenticationCallback) callback.invoke(model)).onAuthenticationSucceeded(
                    result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        } catch (ReflectiveOperationException e) {
            // A renamed or missing member fails the test.
            throw new AssertionError(e);
        }
        // Idling lets the app act on the success.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
