package app.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.AdSdk;
import app.logging.Logger;
import app.net.task.FileDownloadTask;

/**
 * Files of the SDK's cache folder (inside the app's cache dir).
 */
public class FileUtil {

    public static final String CACHE_FOLDER = "pokkt_cache";

    /** Name of the cache folder, resolved by getFolderPath. */
    public static String getCacheFolder() {
        return CACHE_FOLDER;
    }

    /** Absolute path of the cache folder; created when missing. */
    public static String getCacheDirectory() {
        return getFolderPath(AdSdk.getInstance().getContext(), CACHE_FOLDER);
    }

    /** An absolute folder as is, or a folder name inside the app's cache dir; created when missing. */
    public static String getFolderPath(Context context, String folder) {
        File dir = new File(folder);
        if (!dir.isAbsolute()) {
            dir = new File(context.getCacheDir(), folder);
        }
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.error("failed to create folder " + dir);
        }
        return dir.getAbsolutePath();
    }

    /** File name under which cacheFile keeps the url's content for a bundle. */
    public static String getCacheName(String url, String bundle) {
        String prefix = StringUtils.isNotEmpty(bundle) ? bundle.trim() + "_" : "";
        return prefix + Integer.toHexString(url.trim().hashCode()) + getExtension(url);
    }

    /**
     * Downloads url into dir (name from getCacheName) unless it is there already. True when the
     * file is cached.
     */
    public static boolean cacheFile(Context context, String url, String bundle, String dir) {
        if (!StringUtils.isNotEmpty(url)) {
            return false;
        }
        String name = getCacheName(url, bundle);
        File file = new File(getFolderPath(context, dir), name);
        if (file.isFile() && file.length() > 0) {
            return true;
        }
        String result = new FileDownloadTask(context, url.trim(), name, dir, null).downloadFile(url.trim());
        if ("fileDownloadFailed".equals(result)) {
            // a download cut off midway must not pass as cached next time
            deleteFile(file.getAbsolutePath());
            return false;
        }
        return file.isFile();
    }

    public static void deleteFile(String path) {
        if (FileChecker.isValid(path)) {
            File file = new File(path);
            if (file.exists() && !file.delete()) {
                Logger.debug("failed to delete " + path);
            }
        }
    }

    /** The extension of the url's last path part with its dot (".mp4"), or "". */
    public static String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url.split("[?#]")[0];
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    public static boolean copyFile(File source, File target) {
        if (source == null || !source.isFile()) {
            return false;
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return true;
        } catch (IOException e) {
            Logger.errorWithException("failed to copy " + source + " to " + target, e);
            return false;
        }
    }
}
