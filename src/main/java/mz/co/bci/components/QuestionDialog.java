/*
 * Asks a yes/no question in a Material alert dialog with an orange title and passes the answer to
 * a QuestionDialogInterface. The constructor only stores its inputs. Each call to dialog() builds
 * and shows a new dialog.
 */
package mz.co.bci.components;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import mz.co.bci.R;
import mz.co.bci.components.interfaces.QuestionDialogInterface;

public class QuestionDialog {

    private QuestionDialogInterface dialogInterface;
    private Context context;
    private String title;
    private String message;
    private boolean isToLogout;

    public QuestionDialog(Context context, String title, String message, boolean isToLogout, QuestionDialogInterface dialogInterface) {
        this.context = context;
        this.title = title;
        this.message = message;
        this.isToLogout = isToLogout;
        this.dialogInterface = dialogInterface;
    }

    /**
     * Colours the whole title, from 0 to its length. A null title fails here because its length is
     * read.
     */
    private static SpannableStringBuilder getTitle(String title, Context context) {
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getColor(R.color.bci_orange));
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(title);
        spannableStringBuilder.setSpan(foregroundColorSpan, 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public void dialog() {
        // The context is cast to AppCompatActivity, so any other kind of context throws
        // ClassCastException.
        new MaterialAlertDialogBuilder((AppCompatActivity) context)
                .setTitle(getTitle(title, context))
                .setMessage(message)
                .setPositiveButton(context.getText(R.string.yes), (dialog, which) -> {
                    // Yes calls executePositive and No calls executeNegative. Closing the dialog
                    // any other way calls neither.
                    dialogInterface.executePositive();
                })
                .setNegativeButton(context.getText(R.string.no), (dialog, which) -> {
                    dialogInterface.executeNegative();
                })
                .show();
    }


}
