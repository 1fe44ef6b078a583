/*
 * Stores cached image files in a "bci" directory on external storage, or under a relative path of
 * that name when storage is not mounted, and decodes them back into bitmaps. Callers record the
 * paths still in use with addUsedFilename, and clearUnusedImages then deletes every other file in
 * the "campId" subfolder.
 */
package mz.co.bci.components.ImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class FileCache {

    private File cacheDir = null;
    private final String cacheDirName = "bci";
    private ArrayList<String> usedFiles = new ArrayList<String>();

    public FileCache() {
        // Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState()
                .equals(android.os.Environment.MEDIA_MOUNTED)) {
            cacheDir =
                    new File(android.os.Environment.getExternalStorageDirectory()
                            .toString() + File.separator + cacheDirName);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } else {
            cacheDir = new File(cacheDirName);
        }
    }

    /**
     * Creates the subfolder on first use.
     */
    public File getSubCacheDir(String subCacheDirName) {
        File subCacheDir = new File(cacheDir, subCacheDirName);
        if (!subCacheDir.exists()) {
            subCacheDir.mkdirs();
        }
        return subCacheDir;
    }

    public Bitmap getBitmap(String pathName) {
        if (pathName == null) return null;
        File file = new File(pathName);
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } else {
            return (null);
        }
    }

    public void clear() {
        if (cacheDir == null) return;
        // Deletes top-level entries only; listFiles gives null when the directory is missing,
        // which ends the call.
        File[] files = cacheDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }

    public void addUsedFilename(String filename) {
        if (cacheDir == null) return;
        usedFiles.add(filename);
    }

    public void clearUnusedImages() {
        if (cacheDir == null) return;
        File cacheSubDir = new File(cacheDir, "campId");
        File[] files = cacheSubDir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Matching is by absolute path string, so names passed to addUsedFilename must be
            // absolute paths to be kept.
            if (!usedFiles.contains(f.getAbsolutePath())) {
                f.delete();
            }
        }
        // The used-file list is dropped after a single pass.
        usedFiles = null;
    }
}
