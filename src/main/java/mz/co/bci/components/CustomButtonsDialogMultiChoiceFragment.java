/*
 * Dialog fragment that shows a title, a message and two buttons, with fixed sizes of 328 by 180 dp
 * and no frame or title bar. The texts are stored both in fields and in the arguments Bundle, and
 * onCreate reads them back from the arguments. Either button dismisses the dialog unless a
 * listener was set for it before onCreateView runs. Those listeners are kept only in fields, so a
 * fragment rebuilt by the system falls back to dismissing.
 */
package mz.co.bci.components;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mz.co.bci.R;
import mz.co.bci.banking.ApplicationClass;
import mz.co.bci.utils.UnitConverterClass;

public class CustomButtonsDialogMultiChoiceFragment extends DialogFragment {

    /**
     * Listeners for the first and second buttons; when null, the button simply dismisses the
     * dialog.
     */
    private View.OnClickListener buttonConfirmListener = null;
    private View.OnClickListener buttonCancelListener = null;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;


    /**
     * Used when the system recreates the fragment; it then depends on the arguments already saved
     * with it.
     */
    public CustomButtonsDialogMultiChoiceFragment() {
    }

    public CustomButtonsDialogMultiChoiceFragment(String title, String message, String positiveButtonText,
                                                  String negativeButtonText) {
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        arguments.putString("positiveButtonText", positiveButtonText);
        arguments.putString("negativeButtonText", negativeButtonText);
        setArguments(arguments);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // getDialog returns null when the fragment is not shown as a dialog, and then no size is
        // applied.
        if (dialog == null) {
            return;
        }
        // Sizes are in dp, converted to pixels for the screen density.
        int width = UnitConverterClass.convertDpToPx(328, new ApplicationClass().getAppContext());
        int height = UnitConverterClass.convertDpToPx(180, new ApplicationClass().getAppContext());
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the fields from the arguments. This throws if the fragment was made with the
        // no-argument constructor and no arguments were ever set.
        title = getArguments().getString("title");
        message = getArguments().getString("message");
        positiveButtonText = getArguments().getString("positiveButtonText");
        negativeButtonText = getArguments().getString("negativeButtonText");
        // HONEYCOMB is API level 11, so the compat style applies only to older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogFragment);
        } else {
            setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyDialogFragmentCompat);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set, which is why it
        // is done first in onCreateView.
        this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        final View rowView = inflater.inflate(R.layout.data_update_custom_dialog_fragment_multichoice_layout, container);

        TextView titleView = rowView.findViewById(R.id.dialogFragmentTitle);
        TextView messageView = rowView.findViewById(R.id.dialogFragmentMessage);
        Button confirmButton = rowView.findViewById(R.id.dialogFragmentConfirmButton);


        titleView.setText(title);
        messageView.setText(message);

        // A listener set after this point does not reach the button, because the choice is made
        // only while the view is built.
        if (buttonConfirmListener == null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            confirmButton.setOnClickListener(buttonConfirmListener);
        }


        Button cancelSecondButton = rowView.findViewById(R.id.dialogFragmentCancelButton);
        confirmButton.setText(positiveButtonText);
        cancelSecondButton.setText(negativeButtonText);

        if (buttonCancelListener == null) {
            cancelSecondButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            cancelSecondButton.setOnClickListener(buttonCancelListener);
        }


        return rowView;

    }

    public void setFirstButtonOnClickListener(View.OnClickListener listener) {
        buttonConfirmListener = listener;
    }

    public void setSecondButtonOnClickListener(View.OnClickListener listener) {
        buttonCancelListener = listener;
    }
}
