package com.sellatia.baidunetdisk.utils;

import android.net.Uri;

/**
 * Reads parameters from a URI's fragment ("#access_token=...&expires_in=..."), where the OAuth
 * implicit grant puts the token.
 */
public final class UriUtils {

    private UriUtils() {
    }

    /** The decoded value of name in the fragment, or null if it is not there. */
    public static String getUriFragmentParam(Uri uri, String name) {
        if (uri == null || name == null) {
            return null;
        }
        String fragment = uri.getEncodedFragment();
        if (fragment == null) {
            return null;
        }
        for (String pair : fragment.split("&")) {
            int eq = pair.indexOf('=');
            String key = Uri.decode(eq < 0 ? pair : pair.substring(0, eq));
            if (name.equals(key)) {
                return eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }
}
