package mz.co.bci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.biometrics.BiometricManager;
import android.provider.Settings;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import mz.co.bci.banking.SplashScreenActivity;
import mz.co.bci.banking.permissionsIntro.WelcomeActivity;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.SmsTokenDialogFragment;
import mz.co.bci.stubserver.BankServer;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;

/**
 * Shared steps of the tests: start the app as a user does (launcher, splash), log in, follow the
 * activities the app starts. The bank-server stand-in runs in-process on the port that the app's
 * target_server setting names.
 */
public final class AppDriver {
    private static BankServer server;

    private AppDriver() {
    }

    /** The bank-server stand-in, started once for the test run; its state is seeded anew by reset(). */
    public static synchronized BankServer server() {
        // Each Robolectric sandbox (one per SDK, graphics mode, ...) loads this class anew, and one
        // port serves them all: the sandbox that uses it stops the stand-in of another and (re)starts its own.
        Object owner = System.getProperties().get(STOP_KEY);
        if (server == null || owner != stopper) {
            if (owner instanceof Runnable) {
                ((Runnable) owner).run();
            }
            if (server == null) {
                server = new BankServer(8089);
                BankServer mine = server;
                stopper = mine::stop;
            }
            server.start();
            System.getProperties().put(STOP_KEY, stopper);
        }
        return server;
    }

    private static Runnable stopper;
    private static final String STOP_KEY = "mz.co.bci.test.bankServerStop";

    /** Launcher → splash (idled past its delay) → the public activity it starts, through the permission intro. */
    public static Activity start() {
        server();
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return next(splash);
    }

    /** Builds and shows the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        // Skips what has no component (a permission request, a chooser) to the next screen of the app.
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            intent = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        }
        Activity shown = show(intent);
        if (shown instanceof WelcomeActivity) {
            // The storage permission intro: its system dialog answers as from API 33 on, denied.
            ShadowActivity.PermissionsRequest asked = shadowOf(shown).getLastRequestedPermission();
            shown.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
            return next(shown);
        }
        return (T) shown;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T show(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the codes on the login tab and taps the login button; waits for the private area. */
    public static Private2Activity login(Activity publicActivity, String user, String accessCode) {
        ((EditText) publicActivity.findViewById(R.id.login_username)).setText(user);
        ((EditText) publicActivity.findViewById(R.id.login_password)).setText(accessCode);
        ((Button) publicActivity.findViewById(R.id.buttonLogin)).performClick();
        return nextStarted(publicActivity);
    }

    /**
     * The device a customer logs in from: an ANDROID_ID, a secure screen lock and, when asked, a
     * biometric sensor that can authenticate (the login asks for a screen lock where one is present).
     */
    public static void device(boolean biometrics) {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setIsDeviceSecure(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        ShadowBiometricManager sensor = Shadow.extract(app.getSystemService(BiometricManager.class));
        sensor.setCanAuthenticate(biometrics);
    }

    /** The public area on such a device (no biometrics), past the permission request its start makes. */
    public static Activity publicArea() {
        device(false);
        Activity pub = start();
        while (shadowOf(pub).getNextStartedActivity() != null) {
            // the system's permission dialog: nothing for the jobs
        }
        return pub;
    }

    /** The corporate customer (300400) logs in with the corporate login option. */
    public static Private2Activity loginCorporate() {
        Activity pub = publicArea();
        pub.findViewById(R.id.option_corporate).performClick();
        return login(pub, "300400", "5678");
    }

    /** The individual customer (100200) logs in, answering the SMS code that the stand-in sent. */
    public static Private2Activity loginIndividual() {
        Activity pub = publicArea();
        ((EditText) pub.findViewById(R.id.login_username)).setText("100200");
        ((EditText) pub.findViewById(R.id.login_password)).setText("1234");
        pub.findViewById(R.id.buttonLogin).performClick();
        FragmentManager fm = ((FragmentActivity) pub).getSupportFragmentManager();
        idleUntil(() -> find(fm, SmsTokenDialogFragment.class) != null
                && find(fm, SmsTokenDialogFragment.class).getView() != null, 20000);
        View dialog = find(fm, SmsTokenDialogFragment.class).getView();
        ((EditText) dialog.findViewById(R.id.sms_token_et)).setText(server().lastCode());
        dialog.findViewById(R.id.dialogFragmentConfirmButton).performClick();
        return nextStarted(pub);
    }

    /**
     * Waits until {@code from} (or the application) has started a screen of the app, then shows it
     * as next() does and runs what the main looper holds.
     */
    public static <T extends Activity> T nextStarted(Activity from) {
        try {
            idleUntil(() -> screenStarted(from), 15000);
        } catch (AssertionError e) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing; latest dialog: "
                    + (dialog == null ? "none" : texts(dialog.getWindow().getDecorView())), e);
        }
        T next = next(from);
        shadowOf(Looper.getMainLooper()).idle();
        return next;
    }

    /** Whether a screen of the app was started; what has no component (a permission request) is passed over. */
    public static boolean screenStarted(Activity from) {
        return startedWithComponent(shadowOf(from)) || startedWithComponent(shadowOf(from.getApplication()));
    }

    private static boolean startedWithComponent(ShadowContextWrapper starter) {
        Intent next = starter.peekNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            starter.getNextStartedActivity();
            next = starter.peekNextStartedActivity();
        }
        return next != null;
    }

    /** Recreates the activity, as turning the device or a change of its settings does, and returns the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        activity.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).stream()
                .filter(a -> a.getClass() == activity.getClass() && a != activity).findFirst().get();
    }

    /** The destination the nav host shows. */
    public static Fragment screen(Private2Activity activity) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment() != null
                ? host.getChildFragmentManager().getPrimaryNavigationFragment()
                : host.getChildFragmentManager().getFragments().get(0);
    }

    /** The first fragment of that type under the manager, its fragments' children included. */
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : new ArrayList<>(fm.getFragments())) {
            if (type.isInstance(f)) return type.cast(f);
            if (f.isAdded()) {
                T inner = find(f.getChildFragmentManager(), type);
                if (inner != null) return inner;
            }
        }
        return null;
    }

    /** Idles until the condition holds; on time-out the failure lists what the screen shows. */
    public static void waitFor(java.util.function.BooleanSupplier condition, View screen) {
        try {
            idleUntil(condition, 20000);
        } catch (AssertionError e) {
            throw new AssertionError("screen shows " + texts(screen), e);
        }
    }

    /** Opens the drawer item with the given menu id, as a tap on it does. */
    public static void openDrawer(Private2Activity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleUntil(java.util.function.BooleanSupplier condition, long timeoutMillis) {
        SpiceServiceRule.idleUntil(condition, timeoutMillis);
    }

    /** Every text shown under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
