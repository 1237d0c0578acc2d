package app.callback;

/**
 * Result of an asynchronous job: one of the two methods is called once.
 */
public interface DownloadCallback<S, F> {
    void onSuccess(S result);

    void onFailure(F error);
}
