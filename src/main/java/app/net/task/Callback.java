package app.net.task;

/**
 * Result of a task: one of the two methods is called once.
 */
public interface Callback<S, F> {
    void onSuccess(S result);

    void onFailure(F error);
}
