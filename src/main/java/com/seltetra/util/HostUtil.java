package com.seltetra.util;

import android.util.Patterns;

public class HostUtil {

    /**
     * A URL with a scheme, or text that looks like a web address ("www.example.com/x").
     */
    public static boolean isWebSite(String text) {
        if (text == null) return false;
        String s = text.trim();
        if (s.isEmpty() || s.contains(" ")) return false;
        if (s.startsWith("http://") || s.startsWith("https://")) return true;
        return Patterns.WEB_URL.matcher(s).matches();
    }
}
