/*
 * Loads bitmaps either straight from a file path or from a content URI whose file path is looked
 * up in the MediaStore DATA column. It encodes a bitmap as Base64 JPEG after
 * ImageUtils.scaleBitmap caps its pixel area. ImageUtils.mergeAndGetBase64 picks one of the two
 * loaders per image by mode and passes the stacked result to getBitmapBase64. A null argument
 * gives null or "" rather than an exception.
 */
package mz.co.bci.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ImageBitmapUtils {

    /**
     * MIME type text, the same value ImageUtils.getFileExtension returns for picker images.
     */
    public static String JPEG_FORMAT = "image/jpeg";

    public ImageBitmapUtils() {

    }

    /**
     * Null gives "". Otherwise the bitmap is scaled to at most MAX_BYTES / 4 pixels, compressed as
     * JPEG at quality 100 and Base64-encoded with DEFAULT flags, which wrap the output in lines.
     */
    public static String getBitmapBase64(Bitmap bitmap) {
        String base64 = "";

        if (bitmap != null) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            ImageUtils.scaleBitmap(bitmap, ImageUtils.MAX_BYTES).compress(Bitmap.CompressFormat.JPEG, 100, outStream);

            base64 = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
        }
        return base64;
    }

    /**
     * Decodes the file at filePath as ARGB_8888. A missing file is printed and gives null, as does
     * content BitmapFactory cannot decode. Once opened, the stream is closed in finally.
     */
    public static Bitmap getBitmap(String filePath) {
        Bitmap bitmap = null;

        if (filePath != null) {
            File imgFile = new File(filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            FileInputStream inputStream = null;
            try {
                inputStream = new FileInputStream(imgFile);
                bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }


    /**
     * Treats the string as a URI, asks the content resolver for its DATA column and decodes the
     * file path found in the first row. No cursor, no row or no such column leaves filePath and
     * the result null. The cursor is closed in finally.
     */
    public static Bitmap getBitmap(String stringPathFile, Context context) {
        Bitmap bitmap = null;

        if (stringPathFile != null) {
            Uri selectedImageUri = Uri.parse(stringPathFile);
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            // Get the cursor
            Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
            String filePath = null;
            if (cursor != null) {
                try {
                    // Move to first row
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // Decode the filePath at a Bitmap
            if (filePath != null) {
                bitmap = BitmapFactory.decodeFile(filePath);
            }
        }
        return bitmap;
    }
}
