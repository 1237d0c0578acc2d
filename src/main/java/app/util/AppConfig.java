package app.util;

/**
 * Server addresses. The JVM system property "pokkt.baseUrl" points them at another server.
 */
public final class AppConfig {

    public static String BASE_URL;

    public static String adNetworksUrl;

    static {
        setBaseUrl(System.getProperty("pokkt.baseUrl", "https://vdo.sampleads.example/api/"));
    }

    /**
     * Sets the API prefix and the urls derived from it.
     */
    public static void setBaseUrl(String baseUrl) {
        BASE_URL = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        adNetworksUrl = BASE_URL + "adnetworks";
    }
}
