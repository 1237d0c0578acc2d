package app.ad.core.util;

import android.webkit.URLUtil;

/**
 * Url checks.
 */
public class UrlUtils {

    /** True for a url that android.webkit.URLUtil takes as valid. */
    public static boolean isValidUrl(String url) {
        return url != null && URLUtil.isValidUrl(url.trim());
    }
}
