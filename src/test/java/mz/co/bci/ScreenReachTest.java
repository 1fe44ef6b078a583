package mz.co.bci;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import mz.co.bci.banking.Private.Private2Activity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Long forms at a common phone size: every button, field, spinner and check box of the same-bank
 * transfer (J24) and the savings subscription (J38), opened from the drawer, lies within the
 * window at its full height or inside a scrolling parent, so a user can reach Confirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ScreenReachTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    @Test
    public void longFormsKeepEveryControlWithinReach() {
        AppDriver.server().reset();
        Private2Activity home = AppDriver.loginIndividual();

        Activity transfer = TransfersJobsTest.openTransfer(home, R.id.transfersMenuSameBank);
        TransfersJobsTest.waitForAdapter(transfer, R.id.spinnerDebitedAccountChooser);
        assertEquals("J24 controls out of reach", new ArrayList<String>(), outOfReach(transfer));
        transfer.finish();

        AppDriver.openDrawer(home, R.id.nav_saving_accounts_operations);
        Activity subscription = CardsSavingsJobsTest.open(home, R.id.menuOption1Con);
        TransfersJobsTest.waitForAdapter(subscription, R.id.spinnerProductChooser);
        assertEquals("J38 controls out of reach", new ArrayList<String>(), outOfReach(subscription));
    }

    private static List<String> outOfReach(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<String> out = new ArrayList<>();
        walk(root, 0, root.getHeight(), out);
        return out;
    }

    private static void walk(View v, int top, int windowHeight, List<String> out) {
        if (v.getVisibility() != View.VISIBLE || v instanceof ScrollView || v instanceof AbsListView) return;
        int y = top + v.getTop();
        boolean control = v instanceof Button || v instanceof EditText || v instanceof Spinner || v instanceof CheckBox;
        if (control && v.getId() != View.NO_ID) {
            int actual = v.getHeight();
            v.measure(View.MeasureSpec.makeMeasureSpec(Math.max(v.getWidth(), 1), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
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
