/*
 * Downloads one image over HTTP and decodes it into a Bitmap. doInBackground is overridden to call
 * downloadBitmap directly, so this task's flow does not use the string-based parseResponse.
 * onPostExecute then passes the bitmap to the delegate, or a failure message naming the URL when
 * the download yielded null. Connect and read timeouts both come from SdkSettings.
 */
package app.net.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;

import app.data.SdkSettings;
import app.logging.Logger;
import app.error.NetworkException;
import app.tracking.ErrorCode;
import app.util.DeviceUtils;
import app.util.HttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Request class for downloading image.
 */

public class GetImageTask extends ApiTask<Bitmap> {

    /**
     * Interface definition for a callback to be invoked on success or failure of loading image.
     */
    public interface GetImageDelegate extends Callback<Bitmap, String> {
    }

    /**
     * Source of the image; it is also returned by getUrl and named in the failure message.
     */
    public String imageUrl;
    public GetImageDelegate resultDelegate;

    /**
     * Public constructor for the class.
     *
     * @param context        {@link Context} that is running the task.
     * @param imageUrl       URL for downloading image.
     * @param resultDelegate {@link GetImageDelegate} for handling success or failure.
     */
    public GetImageTask(final Context context, final String imageUrl, @NonNull final GetImageDelegate resultDelegate) {
        super(context);
        this.imageUrl = imageUrl;
        this.resultDelegate = resultDelegate;
    }

    @Override
    public Bitmap parseResponse(final String jsonResponse) {
        // Returns null because the image is read as a stream in downloadBitmap.
        return null; // Not needed
    }

    @Override
    public Bitmap doInBackground(final Void... voids) {
        return downloadBitmap(imageUrl);
    }

    @Override
    public String getParams() {
        return "";
    }

    @Override
    public String getUrl() {
        return imageUrl;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.GET;
    }

    @Override
    public void onPostExecute(final Bitmap bitmap) {
        if (resultDelegate == null) {
            Logger.debug("resultDelegate for GetImageTask not present, cannot notify result!");
            return; // nothing to handle the result
        }

        if (bitmap != null) {
            resultDelegate.onSuccess(bitmap);
        } else {
            resultDelegate.onFailure("failed to load image: " + imageUrl);
        }
    }

    /**
     * Returns null, after logging, when there is no network, when the status is neither success
     * nor redirect, when the stream cannot be decoded, or when anything throws. Each call opens
     * its own stream and connection and closes them in the finally block.
     */
    public final Bitmap downloadBitmap(final String url) {
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;
        InputStream inputStream = null;

        try {
            // Fails before any connection is opened; the thrown exception is caught below, so the
            // result is null.
            if (!DeviceUtils.isNetworkAvailable(context)) {
                throw new NetworkException(ErrorCode.ERROR_NO_CONNECTION.toString());
            }

            Logger.info("start ImageShowTask : " + url);
            urlConnection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts use the same SdkSettings value, in milliseconds as HttpURLConnection
            // expects.
            urlConnection.setReadTimeout(SdkSettings.getInstance(context).getNetworkTimeout());
            urlConnection.setConnectTimeout(SdkSettings.getInstance(context).getNetworkTimeout());
            urlConnection.setRequestMethod(HttpMethod.GET.getMethodName());
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.setDoInput(true);
            urlConnection.connect();
            final int response = urlConnection.getResponseCode();

            if (HttpClient.isRedirect(response)) {
                final List<String> header = urlConnection.getHeaderFields().get("Location");
                Logger.info("Test Redirect header : " + header);
                // Follows the first Location value by calling itself with the new URL; if the
                // header is absent, the lookup throws and the catch yields null.
                final String newUrl = header.get(0);
                bitmap = downloadBitmap(newUrl);
            } else if (HttpClient.isSuccess(response)) {
                inputStream = urlConnection.getInputStream();
                // decodeStream returns null for data it cannot decode, and onPostExecute reports
                // that as a failure.
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
        } catch (Throwable exception) {
            Logger.errorWithException("ImageShowTask Image load failed", exception);
        } finally {
            // Close errors are ignored so they cannot replace a bitmap that was already decoded.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }
}
