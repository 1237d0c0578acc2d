package app.util;

import android.app.Activity;
import android.os.Environment;

import java.io.File;

/**
 * Picks the folder a log file is exported to: the app's external Downloads folder, or its files
 * folder when there is no external storage.
 */
public class LogExporter {

    public interface ExportCallback {
        void onDirectorySelected(String directoryPath);
    }

    public final Activity activity;
    public final ExportCallback callback;

    public LogExporter(Activity activity, ExportCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void export() {
        File folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (folder == null) {
            folder = activity.getFilesDir();
        }
        if (!folder.exists() && !folder.mkdirs()) {
            callback.onDirectorySelected(null);
            return;
        }
        callback.onDirectorySelected(folder.getAbsolutePath());
    }
}
