package app.tracking;

/**
 * Error codes reported to callbacks; only the name is used.
 */
public enum ErrorCode {
    ERROR_UNKNOWN,
    ERROR_SERVER,
    ERROR_CREATE_FILE,
    ERROR_DOWNLOAD_CANCELLED,
    ERROR_INVALID_URL,
    ERROR_DOWNLOAD_INVALID_FILE,
    ERROR_CONNECTION,
    ERROR_NO_CONNECTION
}
