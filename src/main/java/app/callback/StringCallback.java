package app.callback;

/**
 * Reports that a job finished; failures are reported through onSuccess as well.
 */
public interface StringCallback<T> {
    void onSuccess(T result);
}
