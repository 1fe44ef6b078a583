/*
 * Asks the user for one line of text in a dialog that has a title, an input field and a confirm
 * button. The dialog is 300 dp wide, and its height fits the content. The caller constructs it,
 * may set a confirm listener, and shows it. The typed text is read back through
 * getEditTextContent, for example from inside that listener. The title is kept in the fragment
 * arguments so that it survives recreation.
 */
package mz.co.bci.components;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mz.co.bci.R;

public class EditTextDialogFragment extends DialogFragment
{
    private String title;
    private String message;
    private View.OnClickListener buttonConfirmListener = null;
    /**
     * Set in onCreateView. Until the view exists it is null.
     */
    EditText dialogFragmentEditText;

    public EditTextDialogFragment()
    {
    }

    /**
     * Only the title goes into the arguments, so onCreate reads a null message for dialogs built
     * this way.
     */
    public EditTextDialogFragment(String title)
    {
        this.title = title;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        setArguments(arguments);
    }

    public EditTextDialogFragment(String title, String message)
    {
        this.title = title;
        this.message = message;
        // Kept in the arguments too, so that a fragment the system recreates gets them back in onCreate.
        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("message", message);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        message = getArguments().getString("message");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment);
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragmentCompat);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // When the fragment has no dialog there is no window to size, so nothing is done.
        if (getDialog() == null)
            return;

        //300dp
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        // applyDimension multiplies by the display density, so 300 dp becomes 600 px at density
        // 2.0. WRAP_CONTENT lets the height follow the layout.
        getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.edittext_dialog_fragment_confirmation_layout, container);

        TextView titleTV = (TextView) view.findViewById(R.id.dialogFragmentTitle);
        titleTV.setText(title);

        dialogFragmentEditText = (EditText) view.findViewById(R.id.dialogFragmentEditText);

        Button confirmBt = (Button) view.findViewById(R.id.dialogFragmentConfirmButton);
        // Without a custom listener the button only closes the dialog, and the typed text is not
        // passed anywhere.
        if (buttonConfirmListener == null)
        {
            confirmBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        else
            confirmBt.setOnClickListener(buttonConfirmListener);

        return view;
    }

    /**
     * Returns the field's current text, which is an empty string when nothing was typed. This is
     * valid only after onCreateView has assigned the field.
     */
    public String getEditTextContent()
    {
        return dialogFragmentEditText.getText().toString();
    }

    public void setButtonConfirmOnClickListener(View.OnClickListener buttonConfirmListener)
    {
        this.buttonConfirmListener = buttonConfirmListener;
    }
}
