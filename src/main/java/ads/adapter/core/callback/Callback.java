package ads.adapter.core.callback;

/**
 * Reports why a request to an adapter could not be served.
 *
 * @param <E> the error type.
 */
public interface Callback<E> {
    void onFailure(E error);
}
