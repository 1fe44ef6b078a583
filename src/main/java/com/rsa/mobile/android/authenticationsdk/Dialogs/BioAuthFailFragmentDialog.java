package com.rsa.mobile.android.authenticationsdk.Dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.rsa.mobile.android.authenticationsdk.activity.R;
import com.rsa.mobile.android.authenticationsdk.analytics.Analytics;
import com.rsa.mobile.android.authenticationsdk.analytics.PageRequest;
import com.rsa.mobile.android.authenticationsdk.interfaces.AuthenticateReturnType;
import com.rsa.mobile.android.authenticationsdk.interfaces.BioAuthenticationType;

/**
 * This BioAuthFailFragmentDialog shows a failure message and closes itself
 * automatically after a short delay
 *
 */
public class BioAuthFailFragmentDialog extends DialogFragment {

    /**
     * Bundle keys used to carry the title, message and result across recreation.
     */
    public static final String TITLE_VALUE = "title";
    public static final String MESSAGE_VALUE = "message";
    public static final String RET_TYPE_VALUE = "retType";
    public static final String BIO_TYPE_VALUE = "bioType";
    public static final String EXIT_DIALOG = "BioAuthFailDialog";
    private String mTitle, mMessage;
    /**
     * retType and bioType are passed back unchanged to the host on an OK click or on the automatic
     * close.
     */
    BioAuthenticationType bioType;
    AuthenticateReturnType retType;
    private NoticeDialogListener mListener;
    private Analytics analytics;
    Handler handler = new Handler();
    /**
     * Posted from onCreateDialog with a 3000 ms delay. It reports the stored result to the host
     * and then closes the dialog without a button press, also when the app was left meanwhile and
     * its state already saved.
     */
    private Runnable CloseDialog = new Runnable() {
        public void run() {
            mListener.onFailDialogPositiveClick(retType, bioType);
            dismissAllowingStateLoss();
        }
    };
    /**
     * The host activity must implement this. onAttach enforces it with a cast.
     */
    public interface NoticeDialogListener {
        void onFailDialogPositiveClick(AuthenticateReturnType type, BioAuthenticationType returnType);
    }

    /**
     * Builds a message dialog with a single OK button and schedules the automatic close.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use {@link AlertDialog} class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        // Restores the text and result that the setters gave the original instance.
        if (savedInstanceState != null) {
            mTitle = savedInstanceState.getString(TITLE_VALUE);
            mMessage = savedInstanceState.getString(MESSAGE_VALUE);
            retType = (AuthenticateReturnType) savedInstanceState.getSerializable(RET_TYPE_VALUE);
            bioType = (BioAuthenticationType) savedInstanceState.getSerializable(BIO_TYPE_VALUE);
        }

        // A null or empty title leaves the dialog without a title bar.
        if (mTitle != null && !mTitle.isEmpty()) {
            builder.setTitle(mTitle);
        }

        builder.setMessage(mMessage)
                .setPositiveButton(R.string.rsa_bio_auth_dialog_skip_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handler.removeCallbacks(CloseDialog);
                        // Send the positive button event back to the host activity
                        mListener.onFailDialogPositiveClick(retType, bioType);
                    }
                });
        // Automatic dialog close timeout
        handler.postDelayed(CloseDialog, 3000);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    @Override
    public void onViewCreated(final View viewParam, Bundle savedInstanceState) {
        super.onViewCreated(viewParam, savedInstanceState);
        analytics.add(new PageRequest(getActivity(), PageRequest.ScreenNames.DIALOG_FAIL));
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(CloseDialog);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(TITLE_VALUE, mTitle);
        outState.putString(MESSAGE_VALUE, mMessage);
        outState.putSerializable(RET_TYPE_VALUE, retType);
        outState.putSerializable(BIO_TYPE_VALUE, bioType);
    }

    /**
     * analytics is assigned here so that onViewCreated can log the page view. A host that does not
     * implement the listener fails with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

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

    /**
     * Must be set before the dialog is shown, because both callbacks pass this value to the host.
     */
    public void setRetType(AuthenticateReturnType type){
        this.retType = type;
    }

    public void setBioType(BioAuthenticationType type){
        this.bioType = type;
    }
}
