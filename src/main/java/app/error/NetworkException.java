package app.error;

/**
 * A request failed (no connection, bad status) or the server answered with an error.
 */
public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
