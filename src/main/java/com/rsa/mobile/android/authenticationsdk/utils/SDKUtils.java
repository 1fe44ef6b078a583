/*
 * Helpers for the app's private files directory, for extracting bundled resources, for escaping
 * user IDs and for small UI tasks. copyResources copies three classpath resources through
 * copyIstream2File into a destination prefix. getDataDir gives the files directory with a trailing
 * slash, and printAppDirectoryContent and removeAllResources start from it. deleteRecursive
 * removes a tree depth-first and signals a missing path by throwing. The remaining methods stand
 * alone: escapeIfNeeded rewrites IDs with disallowed characters, and the others read the target
 * SDK, show a date picker or parse view tags.
 */
package com.rsa.mobile.android.authenticationsdk.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.DatePicker;

import com.rsa.mobile.android.authenticationsdk.log.RsaLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SDKUtils {

    /**
     * Anchored at both ends, so the whole ID must consist of letters, digits and _ @ - . : #;
     * because of the *, an empty ID also matches.
     */
    private static final Pattern USER_NAME_PATTERN = Pattern.compile("^[a-zA-Z0-9_@\\-\\.:#]*$");
    private static final String TAG = SDKUtils.class.getSimpleName();

    /**
     * destinationModel is joined as a plain string and must end with a separator. The first
     * IOException stops the copy and returns false, and files already copied stay in place. The
     * general resource is saved under the name resources.bin.
     */
    public static boolean copyResources(Object cl, String model, String destinationModel) {

        try {
            copyIstream2File(cl, "/generalResources.bin", destinationModel + "resources.bin");
            copyIstream2File(cl, "/" + model, destinationModel + model);
            copyIstream2File(cl, "/agnitio.lic", destinationModel + "agnitio.lic");
        } catch (IOException e) {
            RsaLog.e(TAG, "Failed to copy required resources", e);
            return false;
        }
        return true;
    }

    public static String getDataDir(Context ctx) {
        return ctx.getFilesDir().toString() + "/";
    }

    public static void copyIstream2File(Object cl, String resourceName,
                                         String outputResourceFullPath) throws IOException {
        RsaLog.d(TAG, "cl.getClass() => " + cl.getClass().toString());

        // The lookup is relative to cl's class, and the leading "/" resolves from the classpath
        // root. A missing resource gives null, and is reported as FileNotFoundException.
        InputStream is = cl.getClass().getResourceAsStream(resourceName);
        if (is == null) {
            throw new FileNotFoundException(resourceName);
        }
        // The nested finally blocks close the output and then the input, even when a read or write
        // throws.
        try {
            FileOutputStream fos = new FileOutputStream(outputResourceFullPath);
            try {
                byte[] buf = new byte[1024];
                int len;
                while ((len = is.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
            } finally {
                fos.close();
            }
        } finally {
            is.close();
        }
    }

    /**
     * Returns false when the directory already exists as well as on failure, because mkdirs
     * reports only whether it created something.
     */
    public static boolean createDir(String dirFullPath) {
        return new File(dirFullPath).mkdirs();
    }

    public static void printAppDirectoryContent(Context context) {

        RsaLog.d(TAG, "App directory content");
        RsaLog.d(TAG, "================================");
        walk(getDataDir(context));
        RsaLog.d(TAG, "================================");
        RsaLog.d(TAG, "\n\n\n");
    }

    /**
     * Recursion is depth-first, and a directory is logged after its contents. A null listing, for
     * a non-directory or an unreadable path, ends that branch without output.
     */
    public static void walk(String path) {

        File root = new File(path);
        File[] list = root.listFiles();

        if (list == null)
            return;

        for (File f : list) {
            if (f.isDirectory()) {
                walk(f.getAbsolutePath());
                RsaLog.d(TAG, "d:" + f.getAbsoluteFile());
            } else {
                RsaLog.d(TAG, "\tf:" + f.getAbsoluteFile());
            }
        }
    }

    public static boolean deleteRecursive(File fileOrDirectory) throws FileNotFoundException {
        if (fileOrDirectory.exists()) {

            RsaLog.d(TAG, "remove: " + fileOrDirectory.toString());
            // Children go first because a non-empty directory cannot be deleted. The &&
            // short-circuits, so after the first failed child the rest are skipped and the parent
            // is kept.
            boolean checkDeletionOfAllChildren = true;
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    checkDeletionOfAllChildren = checkDeletionOfAllChildren && deleteRecursive(child);

            if (checkDeletionOfAllChildren && fileOrDirectory.delete())
                return true;
        } else {
            // A missing path throws instead of returning false; callers must catch it.
            throw new FileNotFoundException(fileOrDirectory.getAbsolutePath());
        }
        return false;
    }

    public static void removeAllResources(Context ctx) {

        try
        {
            // One FileNotFoundException from deleteRecursive ends the whole loop, and later
            // entries are left undeleted.
            for (File file : (new File(getDataDir(ctx)).listFiles()))
                deleteRecursive(file);
        }
        catch (FileNotFoundException e) {
            RsaLog.d(TAG, "removeAllResources => " + e.toString());
        }
    }

    public static String escapeIfNeeded(String userID)
    {
        Matcher matcher = USER_NAME_PATTERN.matcher(userID);

        // The pattern is anchored, so find behaves as a full match here.
        if(!matcher.find()) {
            // For example, "a b" contains a space and becomes "YSBi"; any "=" padding is turned
            // into "#". The bytes come from the platform default charset.
            userID = Base64.encodeToString(userID.getBytes(), Base64.NO_WRAP).replace("=", "#");
            RsaLog.d(TAG,"userID has invalid characters. Converted userID to = " + userID);
        }
        return userID;
    }

    public static int getApplicationTargetSDKVersion(Context classContext)
    {
        // 10000 is returned unchanged when the package lookup throws.
        int targetVersion = 10000;
        try {
            final PackageInfo info = classContext.getPackageManager().getPackageInfo(classContext.getPackageName(), 0 );
            targetVersion = info.applicationInfo.targetSdkVersion ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetVersion;
    }

    public static void createDatePicker(final Context context, final DatePickerDialog.OnDateSetListener listener)
    {
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR); // current year
        int mMonth = c.get(Calendar.MONTH); // current month
        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Log.i("Adapter","Date Selected");
                // The dialog reports zero-based months, so the listener receives 1-12 (March
                // arrives as 3). The initial month passed to the dialog stays zero-based from
                // Calendar.
                if(listener != null)
                listener.onDateSet(datePicker, year, month +1, day);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(
                context, mDateSetListener, mYear, mMonth, mDay);
        datePickerDialog.show();
    }

    public static int getViewTagAsInteger(Object viewTag) {
        int viewTagInt = -1;
        try {
            // String.valueOf turns null into "null", which fails to parse, so null and non-numeric
            // tags both yield -1.
            viewTagInt = Integer.parseInt(String.valueOf(viewTag));
        } catch (Exception e) {
            Log.d(TAG, "Invalid view tag object");
        }
        return viewTagInt;
    }

}
