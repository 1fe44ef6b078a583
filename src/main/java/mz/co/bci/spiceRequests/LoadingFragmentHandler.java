/*
 * Shows one shared, non-cancelable loading dialog while a request is pending and hides it when the
 * request completes or fails. Progress callbacks come in through handleProgress, which sends
 * PENDING to startProgressDialog and COMPLETE to stopProgressDialog. All state lives in static
 * fields, so every caller shares the same dialog. While keepLoadingAlive is set elsewhere, a
 * COMPLETE does not dismiss the dialog; stopProgressDialogOnError clears the flag and dismisses
 * it.
 */
package mz.co.bci.spiceRequests;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestStatus;

import mz.co.bci.R;

public class LoadingFragmentHandler    {

    private final static String TAG="LoadingFragmentHandler";
    /**
     * Kept across requests and replaced only when a request starts from an activity other than the
     * one that owns it.
     */
    private static Dialog dialog;
    public static boolean keepLoadingAlive;



    public static void handleProgress(RequestProgress progress, Fragment fragment){
        handleProgress(progress,fragment.getActivity());
    }

    /**
     * Statuses other than PENDING and COMPLETE are only logged.
     */
    public static void handleProgress(RequestProgress progress, Activity activity)   {

        Log.v(TAG,"handleProgress: "+progress.getStatus().name());
        if (progress.getStatus() == RequestStatus.PENDING) {
            startProgressDialog(activity);
            Log.v(TAG,"startProgressDialog");
        }
        if (progress.getStatus() == RequestStatus.COMPLETE) {
            stopProgressDialog();
            Log.v(TAG,"stopProgressDialog");
        }
    }
    private static void stopProgressDialog() {
        // keepLoadingAlive lets a chain of requests keep one dialog on screen; stopProgress below
        // ignores this flag.
        if (dialog!=null && !keepLoadingAlive) {
            dialog.dismiss();
        }
    }

    public static void stopProgressDialogOnError(){

        Log.i(TAG, "handleProgress: ERROR! Stop Loading");
        // The flag is cleared first so that the dismissal below is not skipped.
        keepLoadingAlive=false;
        stopProgressDialog();

    }

    private static void startProgressDialog(Activity activity) {
        // A new dialog is built when none exists or the current one belongs to another activity,
        // because a Dialog is bound to the activity passed to its constructor.
        if (dialog==null || (dialog!=null && dialog.getOwnerActivity()!=activity)) {
            // The old dialog is dismissed only if it is showing and its owner is not destroyed;
            // otherwise the reference is simply replaced.
            if (dialog!=null && dialog.isShowing() && !dialog.getOwnerActivity().isDestroyed()) {
                dialog.dismiss();
            }
            dialog = new Dialog(activity, R.style.MyDialogFragment);
            dialog.setOwnerActivity(activity);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.loading_dialog_fragment_layout);

        } else if (dialog.isShowing()) {
            return; //if already showing then we continue seeing the Dialog
        }

        // Reached with a freshly built dialog, or with this activity's existing dialog while it is
        // hidden, which is shown again.
        if (dialog!=null) {
            dialog.show();
        }
    }

    /**
     * Dismisses whatever keepLoadingAlive says, unlike the COMPLETE path.
     */
    public static void stopProgress() {
        if (dialog!=null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isDialogVisible() {
        return (dialog!=null && dialog.isShowing());
    }
}
