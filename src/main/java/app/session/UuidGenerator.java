package app.session;

import java.util.UUID;

/**
 * Holds the session id: one random UUID for the life of the process.
 */
public class UuidGenerator {
    public static UUID sessionId;

    public static synchronized UUID getSessionId() {
        if (sessionId == null) {
            sessionId = UUID.randomUUID();
        }
        return sessionId;
    }
}
