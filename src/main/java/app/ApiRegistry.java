package app;

import app.data.ApiEndpoint;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The API endpoints registered from the ad-network response, by name.
 */
public class ApiRegistry {

    public static final ApiRegistry INSTANCE = new ApiRegistry();

    public final Map<String, ApiEndpoint> endpoints = new ConcurrentHashMap<>();

    public static ApiRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces an endpoint registered under the same name.
     */
    public void register(ApiEndpoint endpoint) {
        endpoints.put(endpoint.getName(), endpoint);
    }

    /**
     * @return the endpoint, or null when none is registered under the name.
     */
    public ApiEndpoint getEndpoint(String name) {
        return name == null ? null : endpoints.get(name);
    }
}
