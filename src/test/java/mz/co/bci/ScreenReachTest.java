/*
 * Checks, at phone sizes, that the controls of long forms can be reached, in two ways.
 * longFormsKeepEveryControlWithinReach logs in, opens two forms and runs outOfReach, whose walk
 * adds up view tops down the tree and flags controls that start below the window or are squeezed
 * well under their natural height; it does not look inside ScrollView or AbsListView subtrees.
 * walkFromTheStartByTouch moves through the app only by tap. tap scrolls the view's scrolling
 * parents, checks with hit that a touch at the view's centre lands on it, sends down and up events
 * and draws frames. Between steps, unreachable and collect list controls that are 0 px, or that
 * lie outside the window with no scrolling parent. rect gives all positions relative to a root
 * view.
 */
package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;
import mz.co.bci.components.SmsTokenDialogFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Long forms at a common phone size: every button, field, spinner and check box of the same-bank
 * transfer and the savings subscription, opened from the drawer, lies within the
 * window at its full height or inside a scrolling parent, so a user can reach Confirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenReachTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    @Test
    public void longFormsKeepEveryControlWithinReach() {
        // The server is reset before the login.
        AppDriver.server().reset();
        Private2Activity home = AppDriver.loginIndividual();

        Activity transfer = TransfersJobsTest.openTransfer(home, R.id.transfersMenuSameBank);
        TransfersJobsTest.waitForAdapter(transfer, R.id.spinnerDebitedAccountChooser);
        // Comparing with an empty list makes a failure print the names and sizes of the flagged
        // controls.
        assertEquals("same-bank transfer controls out of reach", new ArrayList<String>(), outOfReach(transfer));
        // The transfer is finished so the drawer is then opened on home.
        transfer.finish();

        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity subscription = CardsSavingsJobsTest.open(home, R.id.menuOption1Con);
        // The form is checked only once its product spinner has an adapter, so the spinner's rows
        // are laid out.
        TransfersJobsTest.waitForAdapter(subscription, R.id.spinnerProductChooser);
        assertEquals("savings subscription controls out of reach", new ArrayList<String>(), outOfReach(subscription));
    }

    /**
     * The walk from the start by touch on a 360x740dp phone: each public tab, the sign-in with its
     * SMS step, the drawer and the same-bank transfer form, every control tapped where it is drawn.
     */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void walkFromTheStartByTouch() {
        AppDriver.server().reset();
        Activity pub = AppDriver.publicArea();
        TabLayout tabs = pub.findViewById(R.id.tabs);
        // Tabs are tapped from the last to the first; each tap must select that tab, which is
        // checked by its position.
        for (int i = tabs.getTabCount() - 1; i >= 0; i--) {
            tap(tabs.getTabAt(i).view);
            assertEquals(i, tabs.getSelectedTabPosition());
            // The whole window is checked after each tab is shown.
            assertEquals("public tab " + i, new ArrayList<String>(), unreachable(pub.getWindow().getDecorView()));
        }

        tap(pub.findViewById(R.id.login_username));
        ((EditText) pub.findViewById(R.id.login_username)).setText("100200");
        tap(pub.findViewById(R.id.login_password));
        ((EditText) pub.findViewById(R.id.login_password)).setText("1234");
        tap(pub.findViewById(R.id.buttonLogin));
        FragmentManager fm = ((FragmentActivity) pub).getSupportFragmentManager();
        // Waits until the fragment exists and its view has been created; getView() is null before
        // then.
        AppDriver.idleUntil(() -> AppDriver.find(fm, SmsTokenDialogFragment.class) != null
                && AppDriver.find(fm, SmsTokenDialogFragment.class).getView() != null, 20000);
        View sms = AppDriver.find(fm, SmsTokenDialogFragment.class).getView();
        // The root view of the SMS dialog's own window.
        assertEquals("SMS step", new ArrayList<String>(), unreachable(sms.getRootView()));
        tap(sms.findViewById(R.id.sms_token_et));
        ((EditText) sms.findViewById(R.id.sms_token_et)).setText(AppDriver.server().lastCode());
        tap(sms.findViewById(R.id.dialogFragmentConfirmButton));
        Private2Activity home = AppDriver.nextStarted(pub);
        AppDriver.idleUntil(() -> true, 0);
        assertEquals("home", new ArrayList<String>(), unreachable(home.getWindow().getDecorView()));

        // The toolbar's navigation button opens the drawer.
        tap(navigationButton(home.findViewById(R.id.toolbar)));
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        assertTrue("the drawer opens", drawer.isDrawerOpen(home.findViewById(R.id.nav_view)));
        // The drawer entry is found by its text, since the search needs no id.
        tap(withText(home.findViewById(R.id.nav_view), home.getString(R.string.side_menu_section2_1)));
        tap(home.findViewById(R.id.transfersMenuSameBank));
        Activity form = AppDriver.next(home);
        TransfersJobsTest.waitForAdapter(form, R.id.spinnerDebitedAccountChooser);
        assertEquals("same-bank transfer form", new ArrayList<String>(), unreachable(form.getWindow().getDecorView()));
        // The last tap checks that Confirm can be touched; it does not wait for anything the
        // button starts.
        tap(form.findViewById(R.id.buttonConfirm));
    }

    /** A user's tap: scrolls the view into sight, checks that it is drawn and that a touch at its centre reaches it. */
    private static void tap(View v) {
        // Pending main-looper work runs first, so positions come from a settled layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Walks every ancestor, so nested scroll views each bring the view into sight.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent()) {
            View s = (View) p;
            Rect in = rect(v, s);
            // Scrolls so the view's top sits a third of the way down the scroll view. Example: a
            // parent 900 px high with the view's top 1200 px below the parent's top scrolls by
            // 1200 - 300 = 900 px.
            if (p instanceof ScrollView && (in.top < 0 || in.bottom > s.getHeight())) s.scrollTo(0, s.getScrollY() + in.top - s.getHeight() / 3);
            if (p instanceof HorizontalScrollView && (in.left < 0 || in.right > s.getWidth())) s.scrollTo(s.getScrollX() + in.left - s.getWidth() / 3, 0);
        }
        View root = v.getRootView();
        Rect r = rect(v, root);
        String name = name(v);
        // A view with no width or height cannot be touched.
        assertTrue(name + " is 0 px", v.getWidth() > 0 && v.getHeight() > 0);
        // The centre must lie inside the root, since that is where the touch is sent.
        assertTrue(name + " is off the screen at " + r, r.centerX() >= 0 && r.centerY() >= 0
                && r.centerX() < root.getWidth() && r.centerY() < root.getHeight());
        View hit = hit(root, r.centerX(), r.centerY(), root);
        // The touched view passes if it is v, lies inside v, or contains v. That allows a
        // clickable parent that takes the touch, or a child that does.
        assertTrue(name + " is covered by " + (hit == null ? "nothing that takes a touch" : name(hit)), hit != null && (within(hit, v) || within(v, hit)));
        long t = SystemClock.uptimeMillis();
        // The down and up events are sent 50 ms apart at the same point, through the root, as real
        // touches would be.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        // the frames that follow a touch: a drawer slides as its window is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Thirty frames of 16 ms each advance the clock about 480 ms and draw the window to a
        // bitmap each time, so animations that move as the window is drawn can finish.
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    /** The view a touch at (x, y) reaches: the topmost one that takes touches, children before their parent. */
    private static View hit(View v, int x, int y, View root) {
        // A view that is not shown, or whose bounds miss the point, cannot take the touch, and
        // neither can its subtree.
        if (v.getVisibility() != View.VISIBLE || !rect(v, root).contains(x, y)) return null;
        if (v instanceof ViewGroup) {
            // Children are tried from last to first because later children are drawn on top.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View h = hit(((ViewGroup) v).getChildAt(i), x, y, root);
                if (h != null) return h;
            }
        }
        // An EditText counts even without its clickable flag; other views need a clickable or
        // long-clickable flag.
        return v.isClickable() || v.isLongClickable() || v instanceof EditText ? v : null;
    }

    /** Shown controls of the window's visible part that are 0 px, or lie outside the window with no scrolling parent. */
    private static List<String> unreachable(View root) {
        List<String> out = new ArrayList<>();
        collect(root, root, false, out);
        return out;
    }

    private static void collect(View v, View root, boolean scrolled, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        Rect r = rect(v, root);
        // A view wholly left or right of the window is skipped with its subtree, such as another
        // page of a pager.
        if (r.right <= 0 || r.left >= root.getWidth()) return; // another page of a pager
        boolean control = v instanceof Button || v instanceof EditText || v instanceof Spinner || v instanceof CheckBox || v instanceof ImageButton;
        if (control && v.getId() != View.NO_ID && (v.getWidth() == 0 || v.getHeight() == 0
                || !scrolled && (r.right > root.getWidth() || r.bottom > root.getHeight()))) {
            out.add(name(v) + " " + r);
        }
        // Once set, scrolled stays true for the whole subtree, so any depth below a scrolling view
        // may lie outside the window.
        scrolled |= v instanceof ScrollView || v instanceof AbsListView || v instanceof RecyclerView || v instanceof HorizontalScrollView;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), root, scrolled, out);
        }
    }

    private static Rect rect(View v, View relativeTo) {
        int[] a = new int[2], b = new int[2];
        v.getLocationInWindow(a);
        relativeTo.getLocationInWindow(b);
        // The difference of the two window locations. Example: v at (40, 300) and the root at (0,
        // 24), with v 100 by 50, gives Rect(40, 276, 140, 326).
        return new Rect(a[0] - b[0], a[1] - b[1], a[0] - b[0] + v.getWidth(), a[1] - b[1] + v.getHeight());
    }

    private static boolean within(View inner, View outer) {
        // Climbs from inner through its parents; this is true when outer is inner itself or one of
        // its ancestors.
        for (View x = inner; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) if (x == outer) return true;
        return false;
    }

    private static String name(View v) {
        // A view with an id is named by its resource entry name; otherwise it gets its class name,
        // plus its text for a TextView.
        return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()
                + (v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "");
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first ImageButton child is taken as the navigation button.
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button in the toolbar");
    }

    /** The shown view under root whose text is the given one. */
    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares the characters, so styled text also matches. The search is
        // depth-first in child order and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = withText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static List<String> outOfReach(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> out = new ArrayList<>();
        // The decor view's height is the window height that controls are measured against.
        walk(root, 0, root.getHeight(), out);
        return out;
    }

    private static void walk(View v, int top, int windowHeight, List<String> out) {
        // Scroll views and list views are not entered, since their content can scroll into sight.
        // HorizontalScrollView and RecyclerView are entered.
        if (v.getVisibility() != View.VISIBLE || v instanceof ScrollView || v instanceof AbsListView) return;
        // Adds each view's top to its parent's, giving the view's top in the window; scroll
        // offsets and translations are not counted.
        int y = top + v.getTop();
        boolean control = v instanceof Button || v instanceof EditText || v instanceof Spinner || v instanceof CheckBox;
        if (control && v.getId() != View.NO_ID) {
            int actual = v.getHeight();
            // Measures again at the current width with no height limit, to get the control's
            // natural height.
            v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(v.getWidth(), 1), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Flags a control when its first min(height, 10) px pass the window's bottom, or when
            // its height is under 60% of its natural height. Example: window 1280 and y 1275 gives
            // 1285 > 1280, so it is flagged; natural height 120 and actual 60 gives 60 < 72, so it
            // is flagged.
            if (y + Math.min(actual, 10) > windowHeight || actual < v.getMeasuredHeight() * 0.6) {
                out.add(v.getResources().getResourceEntryName(v.getId()) + " " + actual + "px");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                walk(((ViewGroup) v).getChildAt(i), y, windowHeight, out);
            }
        }
    }
}
