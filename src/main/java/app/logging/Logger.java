/*
 * A static logger that, when enabled, writes each message both to Android's log and to a text
 * file. Tracker text goes to a separate file with no Android log line. Both files are created on
 * the first write that finds AdSdk's context. They go in external storage when the storage
 * permission is granted, otherwise in the app's files folder, and are named after the app id.
 * exportLogFile copies the log to a folder the user chooses and shareLogFile sends it through a
 * chooser; both check isLogReady first. setup sets the enabled flag and the package name stamped
 * on each line.
 */
package app.logging;

import app.AdSdk;
import app.util.DeviceUtils;
import app.util.FileChecker;
import app.util.FileUtil;
import app.util.LogExporter;
import app.util.StringUtils;
import app.util.ToastUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    /**
     * Gates every write; setup sets it and isEnabled reads it.
     */
    public static boolean enabled;
    /**
     * Stays null until a write finds a context, and while it is null, isLogReady fails.
     */
    public static File logFile;
    public static File trackerLogFile;
    /**
     * Stamped into each log line; it stays empty until setup or the first write that has a
     * context.
     */
    public static String packageName = "";
    public static File getLogFile(){
        return logFile;
    }
    /**
     * Appends the stack trace right after the message, with no separator; a null throwable gives
     * the message alone.
     */
    public static String formatMessage(String message, Throwable throwable){
        StringWriter writer = new StringWriter();
        writer.write(message);
        if(throwable != null){
            PrintWriter printer = new PrintWriter(writer);
            throwable.printStackTrace(printer);
        }
        return writer.toString();
    }

    /**
     * Needs the storage permission. The log is copied into adkitlogs.txt in the chosen folder, and
     * the file is created if it is absent.
     */
    public static void exportLogFile(Activity activity){
        if(isLogReady(activity, false)){
            new LogExporter(activity, new LogExporter.ExportCallback() {
                @Override
                public void onDirectorySelected(String directoryPath) {
                    Log.d("[ADKIT-LOG][v8.0.0][p0]", directoryPath);
                    if(FileChecker.isValid(directoryPath)){
                        try{
                            File targetFile = new File(directoryPath + "/adkitlogs.txt");
                            // Stops if the target file can't be created; a failed copy is only
                            // logged.
                            if(!targetFile.exists() && !targetFile.createNewFile()){
                                Log.e("[ADKIT-LOG][v8.0.0][p0]", "Could not create target file.. choose a different folder.");
                                return;
                            }
                            if(!targetFile.exists() || !FileUtil.copyFile(getLogFile(), targetFile)){
                                Log.d("[ADKIT-LOG][v8.0.0][p0]", "Failed to copy log file");
                            }
                        }catch (Exception e){
                            Log.e("[ADKIT-LOG][v8.0.0][p0]", "Could not export log file", e);
                        }
                    }else{
                        Log.d("[ADKIT-LOG][v8.0.0][p0]", "Invalid chosen directory");
                    }
                }
            }).export();
        }else{
            ToastUtil.showToast(activity, "Log File Not Present");
        }
    }

    /**
     * Skips the storage permission check and sends the file through a chooser with read access;
     * any error thrown here is swallowed.
     */
    public static void shareLogFile(Context context){
        if(isLogReady(context, true)){
            try{
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // a content URI with a read grant: a file URI may not leave the app from Android 7 on
                share.putExtra(Intent.EXTRA_STREAM, LogFileProvider.getUri(context));
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent chooser = Intent.createChooser(share, "Export Log");
                // outside an activity the chooser needs a task of its own
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
            }catch (Throwable throwable){

            }
        }else{
            ToastUtil.showToast(context, "Log File Not Present");
        }
    }

    public static void debug(String message){
        if(isEnabled()){
            writeLogLine(message);
            Log.d("[ADKIT-LOG][v8.0.0][p0]", message);
        }
    }

    /**
     * Goes through error(), so it is written at error level with an empty message and the stack
     * trace.
     */
    public static void debug(Throwable throwable){
        error("", throwable);
    }


    /**
     * The context must be non-null, export also needs the storage permission, and both need
     * logFile to have been created by an earlier write.
     */
    public static boolean isLogReady(Context context, boolean isShare){
        if(context == null){
            Log.d("[ADKIT-LOG][v8.0.0][p0]", "Null context");
            return false;
        }
        // sharing does not need the storage permission
        if(isShare == false){
            if(!DeviceUtils.hasStoragePermission(context)) {
                Log.d("[ADKIT-LOG][v8.0.0][p0]", "Unable To Write To External Storage. No Permission.");
                return false;
            }
        }
        if(logFile == null){
            Log.e("[ADKIT-LOG][v8.0.0][p0]", "Could not export log as log file is not initialized yet !!");
            return false;
        }

        return true;
    }
    /**
     * Returns null when the app id fails FileChecker, when there is neither permission nor a
     * context, or when the file can't be created. On an exception it logs and returns whatever
     * File object was built so far, which may be null.
     */
    public static File createLogFile(Context context){
        File logFile = null;

        try {

            String appId = AdSdk.getInstance().getAppId();
            if (FileChecker.isValid(appId)){
                if(DeviceUtils.hasStoragePermission(context)){
                    logFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/adkitlogs_" + appId + ".txt");
                }else if(context != null){
                    logFile = new File(context.getFilesDir().getAbsolutePath() + "/adkitlogs_" + appId + ".txt");
                }
            }

            if (logFile == null) {
                return null;
            }
            if (!logFile.exists() && !logFile.createNewFile()) {
                return null;
            }
        } catch (Exception e) {

            Log.e("[ADKIT-LOG][v8.0.0][p0]", e.getMessage(), e);
        }
        return logFile;
    }
    /**
     * Only sets the flag and the package name; the files are made lazily by the first write.
     */
    public static void setup(Context context, boolean enabled) {
        Logger.enabled = enabled;
        if (context != null)
            packageName = context.getPackageName();
    }

    public static void error(String message) {
        if (isEnabled()) {
            writeLogLine(message);
            Log.e("[ADKIT-LOG][v8.0.0][p0]", message);

        }
    }

    /**
     * The file gets the message and stack trace as one string, while Android's log gets them as
     * separate arguments.
     */
    public static void error(String message, Throwable throwable) {
        if (isEnabled()) {
            writeLogLine(formatMessage(message, throwable));
            Log.e("[ADKIT-LOG][v8.0.0][p0]", message, throwable);
        }
    }

    /** Error with its stack trace, same as error(String, Throwable). */
    public static void errorWithException(String message, Throwable throwable) {
        error(message, throwable);
    }

    /** An exception with no message, same as debug(Throwable). */
    public static void logException(Throwable throwable) {
        debug(throwable);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Follows the same rules as createLogFile, but for the tracker file, and it also logs when no
     * path could be chosen.
     */
    public static File createTrackerLogFile(Context context){
        File trackerLogFile = null;
        try {
            String appId = AdSdk.getInstance().getAppId();
            if (FileChecker.isValid(appId)){
                if(DeviceUtils.hasStoragePermission(context)) {
                    trackerLogFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/adkitTrackerlogs_" + appId + ".txt");
                }else if(context != null){
                    trackerLogFile = new File(context.getFilesDir().getAbsolutePath() + "/adkitTrackerlogs_" + appId + ".txt");
                }
            }
            if (trackerLogFile == null) {
                Log.e("[ADKIT-LOG][v8.0.0][p0]", "Could not create tracker log file");
                return null;
            }
            if (!trackerLogFile.exists() && !trackerLogFile.createNewFile()) {
                return null;
            }
        } catch (Exception e) {
            Log.e("[ADKIT-LOG][v8.0.0][p0]", e.getMessage(), e);
        }
        return trackerLogFile;
    }
    public static void info(String message) {
        if (isEnabled()) {
            writeLogLine(message);
            Log.i("[ADKIT-LOG][v8.0.0][p0]", message);
        }
    }

    /**
     * Tracker lines go only to the tracker file, with no timestamp or package name.
     */
    public static void trackerLog(String text) {
        if (isEnabled())
            writeTrackerLine(text);
    }
    /**
     * Each call opens the file in append mode, writes "millis package text" followed by a blank
     * line, and closes it. For example, "hi" becomes "<millis> <package> hi". All errors are
     * swallowed so logging never throws, and with no context and no file yet the line is dropped.
     */
    public static void writeLogLine(String text){
        BufferedWriter writer = null;
        try{
            //debug log file
            if(AdSdk.getInstance().getContext() != null){
                if(logFile == null){
                    logFile = createLogFile(AdSdk.getInstance().getContext());
                }
                // Fills packageName from the context when setup left it empty.
                if(!StringUtils.isNotEmpty(packageName)){
                    packageName = AdSdk.getInstance().getContext().getPackageName();
                }
            }
            if (logFile != null) {
                writer = new BufferedWriter(new FileWriter(logFile, true));
                text = System.currentTimeMillis() + " " + packageName + " " + text;
                writer.write(text);
                writer.newLine();
                writer.newLine();
                writer.flush();
                writer.close();
            }
        }catch(Exception e){

        }finally{
            // This second close covers the path where writing failed before the close in the try;
            // closing a BufferedWriter that is already closed has no effect.
            if (writer != null) {
                try{
                    writer.close();
                }catch(IOException e){}
            }
        }
    }

    /**
     * Works like writeLogLine, but with no timestamp or package name, and the file is looked up
     * only while it is still null.
     */
    public static void writeTrackerLine(String text){
        BufferedWriter writer = null;
        try{
            if(AdSdk.getInstance().getContext() != null && trackerLogFile == null){
                trackerLogFile = createTrackerLogFile(AdSdk.getInstance().getContext());
            }
            if (trackerLogFile != null) {
                writer = new BufferedWriter(new FileWriter(trackerLogFile, true));
                writer.write(text);
                writer.newLine();
                writer.newLine();
                writer.flush();
                writer.close();
            }
        }catch(Exception e){

        }finally{
            if (writer != null) {
                try{
                    writer.close();
                }catch(IOException e){}
            }
        }
    }

}
