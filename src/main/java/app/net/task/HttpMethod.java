package app.net.task;

/**
 * HTTP method of a request; GET sends the params in the url, POST in the body.
 */
public enum HttpMethod {
    GET, POST;

    public String getMethodName() {
        return name();
    }
}
