/*
 * Builds the platform's default-algorithm KeyManagerFactory over a key store and password. Every
 * X509KeyManager call is then passed to the first key manager the factory yields, so alias choice,
 * certificate chains and private keys all come from that store. The constructor must succeed
 * before any call. Its checked exceptions report an unknown algorithm, an unreadable store, or a
 * key the password cannot recover.
 */
package com.valtatec.duterte.b.c;

import java.net.Socket;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.X509KeyManager;

/**
 * Presents the client keys held in the given key store, unlocked with the given password.
 */
public class KeyStoreKeyManager implements X509KeyManager {

    private X509KeyManager keyManager;

    public KeyStoreKeyManager(KeyStore keyStore, char[] password) throws NoSuchAlgorithmException, KeyStoreException, UnrecoverableKeyException {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        // Only the first manager is kept. The cast expects the default factory to yield an
        // X509KeyManager there; otherwise the constructor throws ClassCastException.
        keyManager = (X509KeyManager) factory.getKeyManagers()[0];
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return keyManager.getClientAliases(keyType, issuers);
    }

    /**
     * Alias choice is left entirely to the wrapped manager.
     */
    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        return keyManager.chooseClientAlias(keyType, issuers, socket);
    }

    @Override
    public String[] getServerAliases(String keyType, Principal[] issuers) {
        return keyManager.getServerAliases(keyType, issuers);
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return keyManager.chooseServerAlias(keyType, issuers, socket);
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        return keyManager.getCertificateChain(alias);
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        return keyManager.getPrivateKey(alias);
    }
}
