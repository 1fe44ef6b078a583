/*
 * Turns images chosen in a picker (content URIs) or taken with the camera (file paths) into Base64
 * JPEG text, with the pixel area capped by scaleBitmap. It can also stack two such images into one
 * before encoding. In each method that takes a mode, IMAGE_PICKER means the path is resolved
 * through the content resolver and IMAGE_CAMERA means it is opened as a file; an unknown mode
 * yields "". It also creates uniquely named .jpg files in the app's external Pictures folder and
 * reports a MIME type or display name for a file.
 */
package mz.co.bci.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageUtils {

    /**
     * Byte budget for encoded images; scaleBitmap divides it by 4, the bytes per ARGB_8888 pixel,
     * giving 262144 pixels.
     */
    public static final int MAX_BYTES = 1048576;

    /**
     * Mode values: a picker result is a content URI string, a camera result a plain file path.
     */
    public static final int IMAGE_PICKER = 1;
    public static final int IMAGE_CAMERA = 2;


    /**
     * Returns the same bitmap if its area already fits maxBytes / 4 pixels. Otherwise both sides
     * are scaled by sqrt(budget / area), keeping the aspect ratio, and floored so the area stays
     * within budget. For 1000x1000 and MAX_BYTES, 1,000,000 exceeds 262,144, the factor is 0.512
     * and the result is 512x512.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, long maxBytes) {
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();

        int oldArea = oldWidth * oldHeight;
        long newArea = maxBytes / 4;

        if (oldArea <= newArea) {
            return bitmap;
        }

        double scalingFactor = Math.sqrt((double) newArea / oldArea);
        int newWidth = (int) Math.floor(oldWidth * scalingFactor);
        int newHeight = (int) Math.floor(oldHeight * scalingFactor);

        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        return newBitmap;
    }

    public static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a unique number between the JPEG_<timestamp>_ prefix and .jpg, so
        // two calls in the same second still get distinct files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }

    /**
     * Loads each image with the loader its mode selects, stacks the first above the second with
     * overlay, and returns the Base64 JPEG of the result. If either image fails to load or has an
     * unknown mode, "" is returned. The scale cap applies to the stacked image as a whole.
     */
    public static String mergeAndGetBase64(String filePath1, String filePath2, int mode1, int mode2, Context context) {
        Bitmap firstBitmap = null;
        Bitmap secondBitmap = null;
        Bitmap finalBitmap = null;

        if (mode1 == IMAGE_PICKER) {
            firstBitmap = ImageBitmapUtils.getBitmap(filePath1, context);
        } else if (mode1 == IMAGE_CAMERA) {
            firstBitmap = ImageBitmapUtils.getBitmap(filePath1);
        }


        if (mode2 == IMAGE_PICKER) {
            secondBitmap = ImageBitmapUtils.getBitmap(filePath2, context);
        } else if (mode2 == IMAGE_CAMERA) {
            secondBitmap = ImageBitmapUtils.getBitmap(filePath2);
        }

        if (firstBitmap != null && secondBitmap != null) {
            finalBitmap = overlay(firstBitmap, secondBitmap);
        }
        if (finalBitmap != null)
            return ImageBitmapUtils.getBitmapBase64(finalBitmap);
        else
            return "";

    }

    public static Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        // The canvas takes the larger of the widths and the sum of the heights. For example, 100x50
        // and 80x60 give 100x110.
        Bitmap bmOverlay = Bitmap.createBitmap(Math.max(bmp1.getWidth(), bmp2.getWidth()), bmp1.getHeight() + bmp2.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, 0, 0, null);
        // bmp2 starts at bmp1's height so the two never overlap; the strip beside the narrower
        // image keeps the new bitmap's initial pixels.
        canvas.drawBitmap(bmp2, 0, bmp1.getHeight(), null);
        return bmOverlay;
    }

    /**
     * Dispatches on mode; any value other than IMAGE_PICKER or IMAGE_CAMERA gives "".
     */
    public static String getFileBase64(String filePath, int mode, Context context) {
        if (mode == IMAGE_PICKER) {
            return getPickerFileBase64(filePath, context);
        } else if (mode == IMAGE_CAMERA) {
            return getCameraFileBase64(filePath);
        } else {
            return "";
        }
    }

    /**
     * A null path, a missing file or undecodable content gives "". try-with-resources closes the
     * stream, and catching IOException also covers FileNotFoundException.
     */
    public static String getCameraFileBase64(String filePath) {
        String base64 = "";

        if (filePath != null) {
            File imgFile = new File(filePath);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = null;

            try (FileInputStream inputStream = new FileInputStream(imgFile)) {

                bitmap = BitmapFactory.decodeStream(inputStream, null, options);

            } catch (IOException e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            if (bitmap != null) {
                // Camera images are re-encoded as JPEG, the format their .jpg file name reports, as
                // picker images are.
                ImageUtils.scaleBitmap(bitmap, MAX_BYTES).compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                base64 = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
            }
        }
        return base64;
    }

    /**
     * Resolves the URI to a file path through the DATA column, as
     * ImageBitmapUtils.getBitmap(String, Context) does, then encodes like getCameraFileBase64.
     * When no bitmap is decoded the result is "".
     */
    public static String getPickerFileBase64(String stringPathFile, Context context) {
        String base64 = "";

        if (stringPathFile != null) {
            Uri selectedImageUri = Uri.parse(stringPathFile);
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            // Get the cursor
            Cursor cursor = context.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
            String filePath = null;
            try {
                // Move to first row
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    if (columnIndex >= 0)
                        filePath = cursor.getString(columnIndex);
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }

            // Decode the filePath at a Bitmap
            Bitmap bitmap = BitmapFactory.decodeFile(filePath);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            if (bitmap != null) {
                ImageUtils.scaleBitmap(bitmap, MAX_BYTES).compress(Bitmap.CompressFormat.JPEG, 100, outStream);

                base64 = Base64.encodeToString(outStream.toByteArray(), Base64.DEFAULT);
            }
        }
        return base64;
    }

    /**
     * Returns a MIME type string. Picker files always get "image/jpeg", matching their JPEG
     * re-encoding. Camera files get "image/" plus the text after the last dot of an existing
     * file's name, e.g. "image/jpg" for a .jpg file. A missing file gives "image/", a name without
     * a dot becomes the whole subtype, and unknown modes give "".
     */
    public static String getFileExtension(String filePath, int mode) {
        if (mode == IMAGE_PICKER) {
            return "image/jpeg";
        } else if (mode == IMAGE_CAMERA) {
            String format = "";
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    String[] parts = file.getName().split("\\.");
                    format = (parts[parts.length - 1]);
                }
            }
            return "image/" + format;
        } else
            return "";
    }

    /**
     * Returns the file's name only if it exists on disk, otherwise "".
     */
    public static String getFileName(String filePath) {
        String fileName = "";

        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                fileName = file.getName();
            }
        }

        return fileName;
    }

    /**
     * A null URI gives "-". For content URIs the DISPLAY_NAME of the first row is used. If that is
     * null, or the scheme is not content, the last segment of the URI path is returned, e.g.
     * /a/b/photo.png gives photo.png.
     */
    public static String getFileName(Uri uri, Activity activity) {
        String result = null;
        if (uri == null)
            return "-";
        if (uri.getScheme().equals("content")) {
            Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }
}
