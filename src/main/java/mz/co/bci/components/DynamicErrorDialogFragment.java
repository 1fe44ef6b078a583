/*
 * Builds a Material alert dialog that reports an error. Its title is the fixed error string
 * coloured orange, its body is the first entry of a message list, and its single close button
 * cancels it. The dialog is fully built in the constructor. show displays it and returns it, so
 * the caller can keep a handle to it.
 */
package mz.co.bci.components;

import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import mz.co.bci.R;

public class DynamicErrorDialogFragment
{
    private AlertDialog dialog;
    private String title;
    private ArrayList<String> message;

    /**
     * The message list must hold at least one entry. Only index 0 is shown, and get(0) throws
     * IndexOutOfBoundsException on an empty list.
     */
    public DynamicErrorDialogFragment(String title, ArrayList<String> message, AppCompatActivity activity)
    {
        this.title = title;
        this.message = message;

        String errorText = activity.getResources().getString(R.string.error);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(activity.getColor(R.color.bci_orange));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(errorText);
        // The span runs from 0 to the text's length, so the whole title is orange.
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, errorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        dialog = new MaterialAlertDialogBuilder(activity)
                .setTitle(spannableStringBuilder)
                .setMessage(message.get(0))
                .setPositiveButton(activity.getResources().getText(R.string.close), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.cancel();
                    }
                })
                .create();
    }

    public AlertDialog show ()
    {
        dialog.show();
        return dialog;
    }
}
