package app.logging;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

/**
 * Serves the log file, read only, to the app that shareLogFile's chooser picks: from Android 7 on
 * a file is handed to another app as a content URI with a read grant, not as a file URI. Declared
 * in the manifest with the authority "<application id>.pokkt.logs", not exported.
 */
public class LogFileProvider extends ContentProvider {

    public static Uri getUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + ".pokkt.logs/" + Logger.getLogFile().getName());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "text/plain";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(Logger.getLogFile(), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
