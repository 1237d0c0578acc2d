/*
 * Downloads one URL into a named file inside an app folder, reports fractional progress, and ends
 * with either the file's absolute path or the marker "fileDownloadFailed" with errorCode set.
 * onPreExecute takes a partial wake lock when the WAKE_LOCK permission is held, downloadFile runs
 * on the worker thread, and onPostExecute releases the lock, deletes the file at filePath on
 * failure and calls the DownloadCallback. downloadFile writes errorCode and filePath, and
 * onPostExecute reads them afterwards.
 */
package app.net.task;

import android.content.Context;
import android.os.PowerManager;

import app.logging.Logger;
import app.tracking.ErrorCode;
import app.util.DeviceUtils;
import app.util.FileChecker;
import app.util.FileUtil;
import app.util.HttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public final class FileDownloadTask extends ApiTask<String> {

    public PowerManager.WakeLock wakeLock;

    public final String fileName;

    public final String folder;

    public final String url;

    public final DownloadCallback resultDelegate;

    /**
     * Stays empty until a failure path sets it to an ErrorCode name; onPostExecute passes it to
     * onFailure.
     */
    public String errorCode = "";

    public String filePath = "";

    public int progressCountdown = 20;  // progress is published once every 20 reads of the download loop

    public interface DownloadCallback extends Callback<String, String> {
        void onProgress(double progress);
    }

    public FileDownloadTask(Context context, String url, String fileName, String folder, DownloadCallback resultDelegate) {
        super(context);

        this.url = url;
        this.fileName = fileName;
        this.folder = folder;
        this.resultDelegate = resultDelegate;
    }

    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String parseResponse(String response) {
        return response;
    }

    @Override
    public String doInBackground(Void... voids) {
        // Replaces the base request path, so getParams, getMethod and parseResponse play no part
        // in the download.
        return downloadFile(url);
    }

    @Override
    public void onProgressUpdate(Double... values) {
        double progress = values[0];
        if (resultDelegate != null)
            resultDelegate.onProgress(progress);
    }

    @Override
    public String getUrl() {
        return url;
    }

    /**
     * On a redirect status it calls itself with the first Location header; each hop opens its own
     * connection, which that call's finally block closes.
     */
    public final String downloadFile(String url) {

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        HttpURLConnection urlConnection = null;

        try {
            urlConnection = (HttpURLConnection) new URL(url).openConnection();

            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();

            // HttpURLConnection does not follow a redirect that switches protocol even with
            // redirect following on, so such responses arrive here and are followed by hand.
            if (HttpClient.isRedirect(urlConnection.getResponseCode())) {
                List<String> locations = urlConnection.getHeaderFields().get("Location");
                Logger.info("Test Redirect header : " + locations);
                return downloadFile(locations.get(0));
            } else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("failed to download file: " + this.url
                        + ", response code is: " + urlConnection.getResponseCode()
                        + ", message: " + urlConnection.getResponseMessage());
                errorCode = ErrorCode.ERROR_SERVER.toString();
                return "fileDownloadFailed";
            }

            // Content-Length, or -1 when the server sends none; -1 turns off progress below, and
            // an existing file never matches it.
            int fileLength = urlConnection.getContentLength();

            // download the file
            inputStream = urlConnection.getInputStream();

            // write the file into the download folder
            filePath = FileUtil.getFolderPath(this.context, folder) + "/" + fileName;
            File file = new File(filePath);

            // A file of exactly the advertised size counts as complete and is returned without
            // reading the body. For example, a 1,048,576-byte file with the same Content-Length is
            // reused. A file of any other size is deleted and fetched again.
            if (file.exists()) {
                if (file.length() == fileLength) {
                    Logger.debug("already downloaded: " + file.getAbsolutePath());
                    return file.getAbsolutePath();

                } else if (!file.delete()) {
                    Logger.debug("failed to delete file!");
                }
            }
            // Returns false if the file still exists, for example after a failed delete above,
            // which ends the download with ERROR_CREATE_FILE.
            boolean isFileCreated = file.createNewFile();

            if (!isFileCreated) {
                Logger.debug("failed to create file to download!");
                errorCode = ErrorCode.ERROR_CREATE_FILE.toString();
                return "fileDownloadFailed";
            }
            outputStream = new FileOutputStream(filePath);

            byte[] buffer = new byte[4096];
            int length;
            long total = 0;
            while ((length = inputStream.read(buffer)) != -1) {
                // Checked once per read of up to 4096 bytes; the bytes from that read are not
                // written.
                if (isCancelled()) {
                    inputStream.close();
                    Logger.debug("download cancelled!");
                    errorCode = ErrorCode.ERROR_DOWNLOAD_CANCELLED.toString();
                    return "fileDownloadFailed";
                }
                total += length;

                // publishing the progress....
                if (fileLength > 0) { // only if total length is known
                    // With fileLength 10,000 and a first read of 4,096 bytes, progress is 0.4096.
                    double progress = total / (double) fileLength;
                    // Publishes on reads 1, 21, 41 and so on, because the countdown goes back to
                    // 20 after reaching 0.
                    if (progressCountdown == 20) {
                        publishProgress(progress);
                    }
                    progressCountdown--;
                    if (progressCountdown == 0) {
                        progressCountdown = 20;
                    }
                }
                outputStream.write(buffer, 0, length);
            }
            Logger.debug("downloaded: " + file.getAbsolutePath());
            return file.getAbsolutePath();

        } catch (MalformedURLException e) {
            Logger.errorWithException("MalformedURLException : failed to download file: " + this.url, e);
            errorCode = ErrorCode.ERROR_INVALID_URL.toString();
            return "fileDownloadFailed";

        } catch (FileNotFoundException e) {
            // This catch must stay ahead of the IOException one, since FileNotFoundException is
            // its subclass; FileOutputStream throws it when the path cannot be opened.
            errorCode = ErrorCode.ERROR_DOWNLOAD_INVALID_FILE.toString();
            Logger.errorWithException("FileNotFoundException : failed to download file: " + this.url, e);
            return "fileDownloadFailed";

        } catch (IOException e) {
            errorCode = ErrorCode.ERROR_CONNECTION.toString();
            Logger.errorWithException("IOException: failed to download file: " + this.url, e);
            return "fileDownloadFailed";

        } catch (Exception e) {
            errorCode = ErrorCode.ERROR_UNKNOWN.toString();
            Logger.errorWithException("failed to download file: " + this.url, e);
            return "fileDownloadFailed";

        } finally {
            // Close errors are ignored so they cannot replace the result already returned, and the
            // connection is still disconnected afterwards.
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();

            } catch (IOException ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void onPostExecute(String result) {
        Logger.debug("file: " + url + ("fileDownloadFailed".equals(result) ? " failed to download!" : " successfully downloaded!"));

        // Released before the delegate check, so the lock is freed even when no callback is set.
        if (wakeLock != null && wakeLock.isHeld()) {
            Logger.debug("wake-lock released!");
            wakeLock.release();
        }

        // only continue if resultDelegate (notify listeners) is available
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for DownloadFileTask not present, cannot notify result!");
            return;
        }

        // notify based on success or failure
        if ("fileDownloadFailed".equals(result)) {
            try {
                // Removes whatever was written so a partial file is not later taken as complete;
                // errors here are logged and do not stop onFailure.
                if (FileChecker.isValidFile(this.filePath)) {
                    File file = new File(this.filePath);
                    if (file.exists() && !file.delete()) {
                        Logger.debug("failed to delete file!");
                    }
                }
            } catch (Throwable e) {
                Logger.errorWithException("failed to delete file !", e);
            }
            resultDelegate.onFailure(errorCode);

        } else {
            resultDelegate.onSuccess(result);
        }
    }

    @Override
    public void onPreExecute() {
        Logger.debug("attempting to acquire wake-lock...");
        // Without the permission, or without a PowerManager, wakeLock stays null and onPostExecute
        // skips the release.
        if (DeviceUtils.hasPermission(context, android.Manifest.permission.WAKE_LOCK)) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, FileDownloadTask.class.getName());
                wakeLock.acquire();
            }
            Logger.debug("wake-lock acquired!");
        } else {
            Logger.error("failed to acquire wake-lock, permission denied!");
        }
    }
}
