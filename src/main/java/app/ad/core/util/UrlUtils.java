package app.ad.core.util;

import android.webkit.URLUtil;

/**
 * Url checks.
 */
public class UrlUtils {

    /** True for a well-formed http(s), file, asset or content url. */
    public static boolean isValidUrl(String url) {
        return url != null && URLUtil.isValidUrl(url.trim());
    }
}
