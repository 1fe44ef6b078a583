/*
 * Full-screen activity version of the message compose form: the send button posts the typed
 * subject and body as a secure message. onCreate starts the SpiceManager, reattaches any pending
 * send, inflates the form and sets ActivitiesWorkFlow.isMessageIconVisible. onResume sets the
 * toolbar and the send listener. SecureMessagesRequestListener routes the result to
 * onRequestSendMessageComplete. That method either shows a sent confirmation whose button finishes
 * the activity, or reports the error and finishes at once.
 */
package mz.co.bci.banking.Private.Messages;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.components.CustomDialogFragment;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.controller.ErrorHandler;
import mz.co.bci.jsonparser.RequestObjects.RequestSendMessages;
import mz.co.bci.jsonparser.Responseobjs.ResponseSendMessages;
import mz.co.bci.spiceRequests.BasePostSpiceRequest;
import mz.co.bci.spiceRequests.InMemorySpringAndroidSpiceService;
import mz.co.bci.spiceRequests.LoadingFragmentHandler;

public class MessagesComposeFragment extends SessionActivity {

    protected String tag = "MessagesComposeFragment";

    private SpiceManager spiceManager = new SpiceManager(InMemorySpringAndroidSpiceService.class);

    private EditText editTextSubject;
    private EditText editTextMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(tag, "MessagesComposeFragment on Create");
        spiceManager.start(this);
        // Reattaches to a send still pending under a null cache key, so a result started before
        // recreation reaches this new instance.
        spiceManager.addListenerIfPending(ResponseSendMessages.class, null, new SecureMessagesRequestListener());

        setContentView(R.layout.messages_compose_fragment_layout);

        editTextSubject = this.findViewById(R.id.edittext_subject);
        editTextMessage = this.findViewById(R.id.edittext_message);

        // Sets the static flag in ActivitiesWorkFlow to true on each creation of this screen.
        ActivitiesWorkFlow.isMessageIconVisible = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarTitle.setToolBarTitle(this, getResources().getString(R.string.messages_compose_title), null);
        showActionBarItens(R.drawable.bci_logo_selector, null, true);

        // The button is looked up and its listener replaced on every resume; subject and body are
        // sent unvalidated.
        Button sendMessageButton = findViewById(R.id.sendButton);

        sendMessageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendMessage(editTextSubject.getText().toString(), editTextMessage.getText().toString());
            }

        });

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item closes this screen, and other items go to the parent handler.
        if(item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    protected void sendMessage(String subject, String message) {

        Class<ResponseSendMessages> response = ResponseSendMessages.class;

        RequestSendMessages requestMessages = new RequestSendMessages(subject, message);
        BasePostSpiceRequest<ResponseSendMessages> requestJsonSpiceRequest = new BasePostSpiceRequest(response, requestMessages, getSupportFragmentManager(), "json/priv/cust/sms");
        // A null retry policy means one attempt, so a failure goes straight to onRequestFailure.
        requestJsonSpiceRequest.setRetryPolicy(null);
        spiceManager.execute(requestJsonSpiceRequest, new SecureMessagesRequestListener());
    }

    public void onRequestSendMessageComplete(ResponseSendMessages messages) {
        // Success requires a non-null response with a message number; anything else is treated as
        // an error.
        if (messages != null && messages.getMsgNum() != null) {

            final CustomDialogFragment dialog = new CustomDialogFragment(getResources().getString(R.string.messages_sent_dialog_title),
                    getResources().getString(R.string.messages_sent_dialog_message));

            dialog.setButtonConfirmOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming only finishes the activity; the dialog is not dismissed
                    // explicitly first.
                    MessagesComposeFragment.this.finish();
                }
            });

            dialog.show(getSupportFragmentManager(), tag);
        } else {
            // Errors are handed to ErrorHandler, and the screen closes right away without waiting
            // for the user.
            ErrorHandler.handlePrivateError(messages, this);
            this.finish();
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
            // Transport failures pass a null response and the exception to ErrorHandler; unlike
            // the error path above, this screen stays open.
            ErrorHandler.handlePrivateError(null, MessagesComposeFragment.this, spiceException);
        }

        @Override
        public void onRequestProgressUpdate(RequestProgress progress) {
            LoadingFragmentHandler.handleProgress(progress, MessagesComposeFragment.this);
        }
    }
}
