package mz.co.bci.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mz.co.bci.R;

/**
 * Opens a downloaded PDF: the bytes are written to a file in the app's files directory and shown
 * by whatever app handles application/pdf. From Android 7 the file goes out through the app's
 * FileProvider (authority R.string.file_provider_authorities, which must cover the files
 * directory); before that as a file URI.
 */
public class PdfReader {

    private static final String TAG = "PdfReader";

    /** Each call overwrites the previous document. */
    private static final String PDF_FILE_NAME = "document.pdf";

    /**
     * Null or empty bytes, a write failure or a device without a PDF viewer are logged, and
     * nothing is shown.
     */
    public static void openPdf(byte[] pdf, Context context) {
        if (pdf == null || pdf.length == 0 || context == null) {
            Log.w(TAG, "No PDF to open");
            return;
        }

        File pdfFile = new File(context.getFilesDir(), PDF_FILE_NAME);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(pdfFile);
            outputStream.write(pdf);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write PDF: " + e.getMessage());
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, "Cannot close PDF file: " + e.getMessage());
                }
            }
        }

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authorities), pdfFile);
        } else {
            uri = Uri.fromFile(pdfFile);
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No application can open a PDF");
        }
    }
}
