/*
 * Initialises the default-algorithm TrustManagerFactory with a key store and forwards each trust
 * check to the first X509TrustManager it yields. A chain therefore passes only if that manager
 * accepts it against the store's certificates.
 */
package com.valtatec.duterte.b.c;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts the certificates held in the given key store.
 */
public class KeyStoreTrustManager implements X509TrustManager {

    private X509TrustManager trustManager;

    public KeyStoreTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        trustManager = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A rejected server chain surfaces as the delegate's CertificateException, which aborts
        // the TLS handshake.
        trustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // The issuers offered come from the same store.
        return trustManager.getAcceptedIssuers();
    }
}
