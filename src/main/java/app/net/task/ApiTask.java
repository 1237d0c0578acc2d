/*
 * Runs one HTTP request as an AsyncTask: subclasses give the URL, parameters, method and a parser,
 * and doInBackground sends the request through HttpClient on a worker thread and passes the raw
 * body to parseResponse. Any exception on that path is logged and becomes a null result, so
 * subclasses see failure as null in onPostExecute. The two execute helpers post the start to the
 * main looper, so callers on any thread can launch a task.
 */
package app.net.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.logging.Logger;
import app.error.NetworkException;
import app.util.HttpClient;

public abstract class ApiTask<TResult> extends AsyncTask<Void, Double, TResult> {

    public Context context;

    public ApiTask(Context context) {
        this.context = context;
    }

    public abstract String getUrl();
    public abstract String getParams();
    public abstract HttpMethod getMethod();
    public abstract TResult parseResponse(String result);

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public TResult doInBackground(Void... voids) {
        String simpleClassName = getClass().getSimpleName();
        Logger.debug("executing " + simpleClassName + "...");

        try {
            String params = getParams();
            String url = getUrl();
            // For GET the params string is logged appended directly to the URL; other methods log
            // it as a separate value.
            if (getMethod() == HttpMethod.GET)
                Logger.debug(simpleClassName + " Request url: " + url + params);
            else
                Logger.debug(simpleClassName + " Request url: " + url + " parameters : " + params);
            String data = HttpClient.request(url, params, getMethod(), this.context);
            // Response bodies are logged for every task except those whose simple class name
            // starts with "GetHtmlTask".
            if (!simpleClassName.startsWith("GetHtmlTask")) {
                Logger.debug(simpleClassName + " response: " + data);
            }
            return parseResponse(data);

        } catch (Exception e) {
            // NetworkException is logged by its message alone and other exceptions with their
            // stack trace; either way the task yields null.
            if (e instanceof NetworkException)
                Logger.error("failed to execute " + simpleClassName + "! " + e.getMessage());
            else
                Logger.errorWithException("failed to execute " + simpleClassName + "!", e);
            return null;
        }
    }

    @Override
    public void onProgressUpdate(Double... values) {

    }

    public final void executeSerially() {
        // AsyncTask must be started from the main thread, and an instance can be executed only
        // once, so a second call fails when the posted runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                executeOnExecutor(new SerialExecutor());
            }
        });
    }

    public final void executeInParallel() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Shares the TaskExecutor singleton, so tasks started this way can run side by
                // side.
                executeOnExecutor(TaskExecutor.getInstance());
            }
        });
    }
}
