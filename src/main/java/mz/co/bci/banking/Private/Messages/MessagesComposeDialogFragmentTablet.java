/*
 * Dialog for composing a secure message with a subject and body, which it posts to the server.
 * onCreate starts the SpiceManager, reattaches to any pending send and retains the instance.
 * onCreateView inflates the form, and onResume wires the send button to sendMessage.
 * SecureMessagesRequestListener routes the result to onRequestSendMessageComplete, which either
 * shows a sent confirmation or hands the response to ErrorHandler and closes the dialog.
 */
package mz.co.bci.banking.Private.Messages;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestSendMessages;
import mz.co.bci.jsonparser.Responseobjs.ResponseSendMessages;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class MessagesComposeDialogFragmentTablet extends DialogFragment {

    private static final String TAG = "MessagesComposeDialogFragmentTablet";
    private EditText editTextSubject;
    private EditText editTextMessage;
    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);
    private Button sendButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v(TAG, "onCreate");
        // Binding to the application context means the manager is not tied to a single activity
        // instance when that activity is recreated.
        spiceManager.start(getActivity().getApplicationContext());
        // Attaches a listener to a send still pending under a null cache key, so a request started
        // before recreation still reports here.
        spiceManager.addListenerIfPending(ResponseSendMessages.class, null, new SecureMessagesRequestListener());
        // Retaining the instance keeps spiceManager and its pending request across configuration
        // changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.v(TAG, "onCreateView");

        // Window features must be requested before content is added, so the title is removed
        // before the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View mainView = inflater.inflate(R.layout.messages_compose_fragment_layout, container);
        editTextSubject = mainView.findViewById(R.id.edittext_subject);
        editTextMessage = mainView.findViewById(R.id.edittext_message);
        sendButton = mainView.findViewById(R.id.sendButton);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        sendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Subject and body are sent as typed, empty strings included; nothing is validated
                // before posting.
                sendMessage(editTextSubject.getText().toString(), editTextMessage.getText().toString());
            }
        });
    }


    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            // Clearing the dismiss message stops a retained dialog from being dismissed when its
            // view is destroyed during a configuration change.
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    protected void sendMessage(String subject, String message) {

        Class<ResponseSendMessages> response = ResponseSendMessages.class;

        RequestSendMessages requestMessages = new RequestSendMessages(subject, message);
        BasePostSpiceRequest<ResponseSendMessages> requestJsonSpiceRequest = new BasePostSpiceRequest(response, requestMessages, getParentFragmentManager(), "json/priv/cust/sms");
        // With no retry policy, a failed send is reported once to the listener and not posted
        // again.
        requestJsonSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(requestJsonSpiceRequest, new SecureMessagesRequestListener());
    }

    public void onRequestSendMessageComplete(ResponseSendMessages messages) {
        // A non-null message number marks a successful send; a null response or a missing number
        // takes the error path.
        if (messages != null && messages.getMsgNum() != null) {

            final CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.messages_sent_dialog_title),
                    getResources().getString(R.string.messages_sent_dialog_message));

            dialog.setButtonConfirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming closes both this compose dialog and the confirmation on top of
                    // it.
                    MessagesComposeDialogFragmentTablet.this.dismiss();
                    dialog.dismiss();
                }
            });

            dialog.show(getParentFragmentManager(), TAG);
        } else {
            // After the error is handled the compose dialog is dismissed, so the typed text is
            // discarded.
            ErrorHandler.handlePrivateError(messages, getActivity());
            this.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onDestroy();
    }

    /**
     * SpiceRequestListener
     */
    private final class SecureMessagesRequestListener implements RequestProgressListener,
            RequestListener<ResponseSendMessages> {

        @Override
        public void onRequestSuccess(ResponseSendMessages response) {
            onRequestSendMessageComplete(response);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Transport failures pass a null response plus the exception to ErrorHandler and leave
            // the dialog open for another try.
            ErrorHandler.handlePrivateError(null, getActivity(), spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, getActivity());
        }
    }
}
