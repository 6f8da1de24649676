/*
 * Maps a Wi-Fi security text to one of three kinds, matching case exactly.
 */
package com.ralviza.chat.scanner.security;

enum WifiSecurity {
    WEP,
    WPA,
    NO_PASSWORD;
    static WifiSecurity parse(String s) {
        if (s == null) {
            return WifiSecurity.NO_PASSWORD;
        } else if ("WPA".equals(s)) {
            return WifiSecurity.WPA;
        } else if ("WEP".equals(s)) {
            return WifiSecurity.WEP;
        } else if ("nopass".equals(s)) {
            return WifiSecurity.NO_PASSWORD;
        } else {
            // Any other text, even "wpa" in lower case, throws.
            throw new IllegalArgumentException(s);
        }
    }

}
