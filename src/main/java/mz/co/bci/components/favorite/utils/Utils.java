/*
 * Helpers for the favorite dialogs: one hides the soft keyboard when the dialog container is
 * touched, and the other maps a request object to its class.
 */
package mz.co.bci.components.favorite.utils;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import mz.co.bci.R;
import mz.co.bci.jsonparser.RequestObjects.RequestMultichoicePayment;

public class Utils {
    public static void hideKeyBoard(Activity activity, View mDialogView) {
        // A new View has no id, so findViewById finds nothing and no listener is set in this case.
        if (mDialogView == null)
            mDialogView = new View(activity);
        LinearLayout linearLayout = mDialogView.findViewById(R.id.dialogContainer);
        if (null != linearLayout) {
            // effectively final copy for use in the listener
            View dialogView = mDialogView;
            linearLayout.setOnTouchListener((view, motionEvent) -> {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(dialogView.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so other handling still receives
                // it.
                return false;
            });
        }
    }

    /**
     * Only a multichoice request yields a class, and any other input, null included, yields null.
     */
    public static Class catchInstance(Object data) {
        if (data instanceof RequestMultichoicePayment)
            return RequestMultichoicePayment.class;
        return null;
    }
}
