package app.data;

import app.net.task.HttpMethod;

/**
 * One API endpoint from the ad-network response: name, url, params template and method.
 */
public class ApiEndpoint {

    public final String name;
    public final String url;
    public final String params;
    public final HttpMethod method;

    public ApiEndpoint(String name, String url, String params, HttpMethod method) {
        this.name = name;
        this.url = url;
        this.params = params;
        this.method = method;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Same as getUrl.
     */
    public String getBaseUrl() {
        return url;
    }

    public String getParams() {
        return params;
    }

    public HttpMethod getMethod() {
        return method;
    }
}
