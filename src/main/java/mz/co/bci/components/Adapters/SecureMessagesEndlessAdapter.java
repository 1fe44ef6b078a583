/*
 * Builds list rows for secure messages, each showing the subject, the formatted date and the body,
 * and marks one selected row. The selected position comes from the three-argument constructor or
 * setSelectedPosition, and getView compares it with each position while drawing.
 */
package mz.co.bci.components.Adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import mz.co.bci.R;
import mz.co.bci.jsonparser.Objects.SecureMessage;
import mz.co.bci.utils.FormatterClass;

public class SecureMessagesEndlessAdapter extends ArrayAdapter<SecureMessage> {
    private final Activity context;
    private final List<SecureMessage> response;
    /**
     * -1 marks no selection; any position outside the list has the same effect.
     */
    private int selectedPosition = -1;

    public SecureMessagesEndlessAdapter(Activity context, List<SecureMessage> response) {
        super(context, R.layout.row_messages_list, response);
        this.context = context;
        this.response = response;
        selectedPosition = -1;
    }

    /**
     * Lets the caller build the adapter with a row already marked, for example after the list is
     * recreated.
     */
    public SecureMessagesEndlessAdapter(Activity context, List<SecureMessage> response, int selectedPosition) {
        super(context, R.layout.row_messages_list, response);
        this.context = context;
        this.response = response;
        this.selectedPosition = selectedPosition;
    }
    /**
     * Does not call notifyDataSetChanged, so the marker moves only when the caller refreshes the
     * list.
     */
    public void setSelectedPosition(int selectedPosition){
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return response.size();
    }

    @Override
    public SecureMessage getItem(int position) {
        return response.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the message's hashCode, so two messages with equal hashes share an id.
        return response.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        View row;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // A new row is inflated on every call; convertView is not reused.
        row = inflater.inflate(R.layout.row_messages_list, parent, false);
        if(position == selectedPosition){
            row.findViewById(R.id.itemSelected).setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE keeps the marker's space, so rows line up whether or not they are
            // selected.
            row.findViewById(R.id.itemSelected).setVisibility(View.INVISIBLE);
        }

        String msgSubj = response.get(position).getMsgSubj();
        String msgDate = response.get(position).getMsgDate();
        // The whole body is put in the row; any trimming is left to the layout.
        String msgBody = response.get(position).getMsgBody();

        TextView textViewMsgSubj = row.findViewById(R.id.textViewMessageSubject);
        textViewMsgSubj.setText(msgSubj);

        TextView textViewMsgDate = row.findViewById(R.id.textViewMessageDate);
        textViewMsgDate.setText(FormatterClass.formatDateToDisplay(msgDate));

        TextView textViewMsgBody = row.findViewById(R.id.textViewMessageBody);
        textViewMsgBody.setText(msgBody);

        return row;
    }
}
