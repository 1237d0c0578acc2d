package app.net.task;

/**
 * Outcome of HttpClient.execute: success for a 2xx status, with the body and status code.
 */
public class HttpResponse {
    public boolean success;
    public String body;
    public int code;

    public HttpResponse(boolean success, String body, int code) {
        this.success = success;
        this.body = body;
        this.code = code;
    }

    @Override
    public String toString() {
        return "HttpResponse{success=" + success + ", code=" + code + ", body=" + body + "}";
    }
}
