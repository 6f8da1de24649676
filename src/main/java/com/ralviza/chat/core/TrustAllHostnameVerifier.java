/*
 * Accepts any hostname for any TLS session, since verify returns true whatever its arguments are.
 */
package com.ralviza.chat.core;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return true;
    }
}
