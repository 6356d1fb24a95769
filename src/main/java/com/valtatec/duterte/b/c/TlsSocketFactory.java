/*
 * Builds a TLS socket factory for Apache HttpClient that presents a client key from one key store
 * and checks servers against a second trust store, both loaded from byte arrays decrypted through
 * CipherUtils. The constructor loads the shared static stores when they are still null and then
 * initialises the static SSLContext from them. Both createSocket overloads draw sockets from that
 * context, so a factory must be constructed before any socket is made. From API 16 each socket is
 * limited to the single decrypted protocol name, with an unrestricted socket as the fallback when
 * that step throws.
 */
package com.valtatec.duterte.b.c;

import android.content.Context;
import android.os.Build;

import com.valtatec.duterte.network2.CipherUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory
{
    private final String tlsProtocol = CipherUtils.decryptString(new byte[]{});
    private final String fallbackProtocol = CipherUtils.decryptString(new byte[]{});

    private final String keyStoreType = CipherUtils.decryptString(new byte[]{});

    private final String trustStoreType = CipherUtils.decryptString(new byte[]{});

    /**
     * Shared by every instance, so sockets from all instances come from the context set by the
     * latest constructor call.
     */
    private static SSLContext sslContext = null;

    private static KeyStore keyStore = null;

    private static KeyStore trustStore = null;

    public TlsSocketFactory(Context context) throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException
    {
        super(trustStore);

        // Loaded only when still null, so later instances reuse the same store.
        if(keyStore == null)
        {
            keyStore = KeyStore.getInstance(keyStoreType);
            InputStream keyInput = new ByteArrayInputStream(CipherUtils.decryptBytes(new byte[]{}));
            char[] keyStorePassword = CipherUtils.decryptString(new byte[]{}).toCharArray();

            // The finally closes the byte stream even when load throws.
            try { keyStore.load(keyInput, keyStorePassword); } finally { keyInput.close();}
        }

        if(trustStore == null)
        {
            trustStore = KeyStore.getInstance(trustStoreType);
            InputStream trustInput = new ByteArrayInputStream(CipherUtils.decryptBytes(new byte[]{}));

            char[] trustStorePassword = CipherUtils.decryptString(new byte[]{}).toCharArray();

            try { trustStore.load(trustInput, trustStorePassword); } finally { trustInput.close(); }
        }

        TrustManager[] trustManagers = new TrustManager[]{ new KeyStoreTrustManager(trustStore) };
        KeyManager[] keyManagers = new KeyManager[]{ new KeyStoreKeyManager(keyStore, CipherUtils.decryptString(new byte[]{}).toCharArray()) };

        // The preferred protocol is requested only from API 15, and any failure is swallowed so
        // that the fallback protocol below applies instead.
        try{ if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) sslContext = SSLContext.getInstance(tlsProtocol);}catch(Exception err){}

        if(sslContext == null) sslContext = SSLContext.getInstance(fallbackProtocol);

        sslContext.init(keyManagers, trustManagers, new SecureRandom());
    }

    @Override
    public Socket createSocket() throws IOException
    {
        Socket sock;
        try
        {
            // If the cast or setEnabledProtocols throws, the catch drops through to an
            // unrestricted socket from the same context.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {sock = (SSLSocket)sslContext.getSocketFactory().createSocket();((SSLSocket) sock).setEnabledProtocols(new String[]{tlsProtocol}); return sock;}
        }
        catch(Exception err){}

        sock = sslContext.getSocketFactory().createSocket();
        return sock;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
    {
        Socket sock;

        try
        {
            // An SSLException, including a hostname mismatch reported by the verifier, is rethrown
            // rather than retried. Any other exception falls through to the unrestricted socket
            // below.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {sock = (SSLSocket)sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);((SSLSocket) sock).setEnabledProtocols(new String[]{tlsProtocol}); getHostnameVerifier().verify(host, (SSLSocket) sock); return sock;}
        }
        catch(SSLException err){ throw err; }
        catch(Exception err){}

        sock = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        // The fallback socket is checked against host as well, so both paths verify the hostname
        // before returning.
        getHostnameVerifier().verify(host, (SSLSocket) sock);
        return sock;
    }
}
