/*
 * Read-only screen showing one secure message taken from the launching intent: subject in bold,
 * formatted date and time, body and response body. The views are refilled on every resume, which
 * also sets ActivitiesWorkFlow.isMessageIconVisible, and the toolbar home item closes the screen.
 */
package mz.co.bci.banking.Private.Messages;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import mz.co.bci.R;
import mz.co.bci.banking.SessionActivity;
import mz.co.bci.components.ActionBarTitle;
import mz.co.bci.controller.ActivitiesWorkFlow;
import mz.co.bci.jsonparser.Objects.SecureMessage;
import mz.co.bci.utils.FormatterClass;

public class MessagesDetailFragment extends SessionActivity {

    protected String tag = "MessagesComposeFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(tag, "MessageDetailFragment onCreate");
        setContentView(R.layout.messages_detail_fragment_layout);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBarTitle.setToolBarTitleAndHamburgerIcon(this, getResources().getString(R.string.messages_title), null);

        // The launching intent must carry a SecureMessage under MESSAGE_DETAIL_TAG; without it,
        // message is null and the first getter call throws.
        SecureMessage message = (SecureMessage) getIntent().getSerializableExtra(ActivitiesWorkFlow.MESSAGE_DETAIL_TAG);

        TextView subjectView = findViewById(R.id.subjectMessageDetail);
        TextView contentView = findViewById(R.id.contentMessageDetail);
        TextView dateTimeView = findViewById(R.id.dateTimeMessageDetail);
        TextView responseView = findViewById(R.id.contentResponseDetail);

        subjectView.setTypeface(null, Typeface.BOLD);
        subjectView.setText(message.getMsgSubj());
        // The raw message date is passed through FormatterClass.formatDateTimeToDisplay before
        // display.
        dateTimeView.setText(FormatterClass.formatDateTimeToDisplay(message.getMsgDate()));
        contentView.setText(message.getMsgBody());
        responseView.setText(message.getRespBody());

        ActivitiesWorkFlow.isMessageIconVisible = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Toolbar home closes this screen; any other item is left to the parent handler.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
