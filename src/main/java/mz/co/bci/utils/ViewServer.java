package mz.co.bci.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Registry of the app's open windows (activity decor views) and of the focused one, kept for
 * debugging. It starts no socket server, so every call is safe in any build. Activities are held
 * weakly, so a missed removeWindow does not leak them.
 */
public class ViewServer {

    private static final String TAG = "ViewServer";

    private static ViewServer server;

    private final Map<Activity, String> windows = new WeakHashMap<>();
    private WeakReference<Activity> focusedWindow = new WeakReference<>(null);

    private ViewServer() {
    }

    /**
     * Returns the one registry of the process. The context is not kept.
     */
    public static synchronized ViewServer get(Context context) {
        if (server == null) {
            server = new ViewServer();
        }
        return server;
    }

    /**
     * Registers the activity's window under its title, or its class name when it has no title.
     */
    public synchronized void addWindow(Activity activity) {
        CharSequence title = activity.getTitle();
        String name = (title != null && title.length() > 0) ? title.toString() : activity.getClass().getName();
        windows.put(activity, name);
        Log.v(TAG, "addWindow: " + name);
    }

    public synchronized void removeWindow(Activity activity) {
        windows.remove(activity);
        if (focusedWindow.get() == activity) {
            focusedWindow = new WeakReference<>(null);
        }
    }

    public synchronized void setFocusedWindow(Activity activity) {
        focusedWindow = new WeakReference<>(activity);
    }
}
