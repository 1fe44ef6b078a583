/*
 * Shows a custom-layout alert dialog that asks the user to confirm leaving authentication, and
 * reports the answer to the hosting activity through NoticeDialogListener. The host is captured in
 * onAttach by casting the context, so the dialog can only attach to an activity that implements
 * that interface. The caller sets the message before showing the dialog, and onSaveInstanceState
 * and onCreateDialog carry the title and message across recreation. Yes, No and a dismissal with
 * no button pressed each log an analytics event, and the last two both end in
 * onDialogNegativeClick, with mButtonClicked keeping the No path from reporting twice.
 */
package com.rsa.mobile.android.authenticationsdk.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.EventRequest;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;

/**
 * This BioAuthExitFragmentDialog will show the dialog message when user clicks on
 * back/cancel button
 *
 */
public class BioAuthExitFragmentDialog extends DialogFragment {

    public static final String TITLE_VALUE = "title";
    public static final String MESSAGE_VALUE = "message";
    /**
     * Tag that the host passes to FragmentManager.show, so the shown dialog can be found by this
     * name.
     */
    public static final String EXIT_DIALOG = "BioAuthExitDialog";
    private String mTitle, mMessage;
    private NoticeDialogListener mListener;

    private Analytics analytics;

    /**
     * Set when either button handles a click; onDismiss reads it to tell a button press from a
     * dismissal by other means, such as tapping outside. It is reset in onCreateDialog, so a
     * recreated dialog starts as unclicked.
     */
    private boolean mButtonClicked;

    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogInterface dialog);

        void onDialogNegativeClick(DialogInterface dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        mButtonClicked = false;

        // Runs only after recreation; the first creation relies on values given through the
        // setters before show.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(TITLE_VALUE);
            mMessage = savedInstanceState.getString(MESSAGE_VALUE);
        }

        View fragmentView = getActivity().getLayoutInflater().inflate(R.layout.fragment_exit_layout, null);

        builder.setView(fragmentView)
                .setPositiveButton(R.string.rsa_bio_auth_dialog_exit_yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the positive button event back to the host activity
                        mButtonClicked = true;
                        // analytics and mListener are both set in onAttach, which runs before the
                        // dialog is created, so they are non-null here.
                        analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.YES, PageRequest.ScreenNames.DIALOG_EXIT.toString()));
                        mListener.onDialogPositiveClick(dialog);
                    }
                })
                .setNegativeButton(R.string.rsa_bio_auth_dialog_exit_no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Send the negative button event back to the host activity
                        mButtonClicked = true;
                        analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.NO, PageRequest.ScreenNames.DIALOG_EXIT.toString()));
                        mListener.onDialogNegativeClick(dialog);
                        // This dismissal triggers onDismiss, which returns early because
                        // mButtonClicked is already true.
                        dialog.dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        TextView title = (TextView) fragmentView.findViewById(R.id.rsa_bio_exit_message);
        // The message goes into the layout's message view; a null message leaves that view empty.
        title.setText(mMessage);

        return dialog;
    }

    /**
     * Runs whenever the dialog is dismissed. When no button was clicked, it logs a NO click and
     * notifies the host through onDialogNegativeClick.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A button has already logged its event and notified the host, so repeating both here
        // would report the choice twice.
        if (mButtonClicked) {
            return;
        }
        analytics.add(new EventRequest(getActivity(), EventRequest.Category.BUTTON_CLICK, EventRequest.Action.NO, PageRequest.ScreenNames.DIALOG_EXIT.toString()));
        mListener.onDialogNegativeClick(dialog);
        dialog.dismiss();
    }

    @Override
    public void onViewCreated(final View viewParam, Bundle savedInstanceState) {
        super.onViewCreated(viewParam, savedInstanceState);
        analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.DIALOG_EXIT));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE_VALUE, mTitle);
        outState.putString(MESSAGE_VALUE, mMessage);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Analytics is fetched here rather than at construction because it needs the context.
        analytics = Analytics.getInstance(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            mListener = (NoticeDialogListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

}
