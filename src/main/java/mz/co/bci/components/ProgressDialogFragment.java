/*
 * Shows a loading dialog, 300 by 90 dp, that the user cannot cancel and that holds a single
 * message line. The message comes from the constructor, and the loading string is used when none
 * was given. Only a call to dismiss closes it.
 */
package mz.co.bci.components;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import mz.co.bci.R;

public class ProgressDialogFragment extends DialogFragment
{
    /**
     * Kept only in this field and not in the arguments. A recreated fragment therefore falls back
     * to the loading text.
     */
    private String message = null;

    public ProgressDialogFragment() {}

    public ProgressDialogFragment(String message)
    {
        this.message = message;
    }

    @Override
    public void onStart()
    {
        super.onStart();

        if (getDialog() == null)
            return;

        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
        getDialog().getWindow().setLayout(width, height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogFragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        View loadingView = inflater.inflate(R.layout.loading_dialog_fragment_layout, container);

        TextView messageTV = (TextView) loadingView.findViewById(R.id.dialogFragmentMessage);

        // Null covers both the no-argument constructor and a recreated fragment.
        if(message == null)
            message = getResources().getString(R.string.loading);

        messageTV.setText(message);

        // Stops the back key and taps outside the dialog from closing it.
        setCancelable(false);
        return loadingView;
    }
}
