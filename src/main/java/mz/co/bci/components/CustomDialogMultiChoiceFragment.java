/*
 * Shows a confirm/cancel dialog with a title and a message in a window of fixed size. The caller
 * builds it with the two-string constructor, may set a listener for either button, then shows it.
 * onCreate reloads both texts from the fragment arguments, onCreateView binds them and the
 * listeners to the inflated layout, and onStart sizes the window. The listeners are read only in
 * onCreateView, so they must be set before the view is created. A button with no listener just
 * dismisses the dialog.
 */
package mz.co.bci.components;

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

public class CustomDialogMultiChoiceFragment extends DialogFragment
{
    private String title;
    private String message;
    /**
     * Null means the matching button falls back to a plain dismiss. A listener set after
     * onCreateView has already run is never attached.
     */
    private View.OnClickListener buttonConfirmListener = null;
    private View.OnClickListener buttonCancelListener = null;

    /**
     * The fragment manager uses this constructor when it recreates the dialog. The texts then come
     * back from the saved arguments in onCreate.
     */
    public CustomDialogMultiChoiceFragment()
    {
    }

    public CustomDialogMultiChoiceFragment(String title, String message)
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
    public void onStart()
    {
        super.onStart();

        // When the fragment has no dialog there is no window to size, so nothing is done.
        if (getDialog() == null)
            return;



        final ApplicationClass application = new ApplicationClass();
        // The window is set to 328 dp wide and 180 dp high. Both values go through
        // UnitConverterClass with an application context, and the results are applied to the
        // window as pixel sizes.
        int width = UnitConverterClass.convertDpToPx(328, application.getAppContext());

        final ApplicationClass application2 = new ApplicationClass();
        int height = UnitConverterClass.convertDpToPx(180, application2.getAppContext());

        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Overwrites the fields the constructor set, so a fragment built directly and one that was
        // recreated both take their texts from the same bundle.
        title = getArguments().getString("title");
        message = getArguments().getString("message");

        // Both branches drop the title bar. They differ only in the dialog theme, which is chosen
        // by platform level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment);
        else
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragmentCompat);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A window feature must be requested before content is set, which is why this runs before
        // the layout is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View view = inflater.inflate(R.layout.custom_dialog_fragment_multichoice_layout, container);

        TextView titleTV = (TextView) view.findViewById(R.id.dialogFragmentTitle);
        titleTV.setText(title);

        TextView msgTV = (TextView) view.findViewById(R.id.dialogFragmentMsg);
        msgTV.setText(message);

        Button confirmBt = (Button) view.findViewById(R.id.dialogFragmentConfirmButton);
        // The default dismiss is replaced, not wrapped. A custom listener that should close the
        // dialog must call dismiss itself.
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

        Button cancelBt = (Button) view.findViewById(R.id.dialogFragmentCancelButton);
        // The same rule as the confirm button: with no custom listener, cancel only closes the
        // dialog.
        if (buttonCancelListener == null)
        {
            cancelBt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        else
            cancelBt.setOnClickListener(buttonCancelListener);

        return view;
    }

    public void setButtonConfirmOnClickListener(View.OnClickListener buttonConfirmListener)
    {
        this.buttonConfirmListener = buttonConfirmListener;
    }

    public void setButtonCancelOnClickListener(View.OnClickListener buttonCancelListener)
    {
        this.buttonCancelListener = buttonCancelListener;
    }
}
