package mz.co.bci;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import mz.co.bci.banking.SplashScreenActivity;
import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.stubserver.BankServer;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;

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

    /** Launcher → splash (idled past its delay) → the public activity it starts. */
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
        return show(intent);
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
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            for (Intent i = shadowOf(publicActivity).getNextStartedActivity(); i != null && started[0] == null;
                    i = shadowOf(publicActivity).getNextStartedActivity()) {
                if (i.getComponent() != null) {
                    started[0] = i;
                }
            }
            return started[0] != null;
        }, 20000);
        return show(started[0]);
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
