/*
 * Checks that MySSLSocketFactory refuses a TLS server whose certificate has expired. A loopback
 * TLS server presents the key pair from the expired.p12 resource. The factory, given an empty
 * trust store, wraps a plain socket to that server and must throw an IOException, with
 * CertificateExpiredException as its first log. Conscrypt is off, so the JDK's TLS provider runs
 * both ends.
 */
package com.jaldazo.smartsensor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MySSLSocketFactoryTest {

    /** expired.p12: keytool -genkeypair -storepass expired -startdate 2001/01/01 -validity 1. */
    @Test
    public void refusesAnExpiredServerCertificate() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = getClass().getResourceAsStream("expired.p12")) {
            keys.load(in, "expired".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "expired".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only the key managers matter for a server; null trust managers and random source take
        // the defaults.
        tls.init(kmf.getKeyManagers(), null, null);
        ServerSocket server = tls.getServerSocketFactory().createServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // accept blocks, so the server handshake runs on its own thread; its IOException when the
        // client refuses is swallowed.
        new Thread(() -> {
            try (SSLSocket client = (SSLSocket) server.accept()) {
                client.startHandshake();
            } catch (IOException refused) {
            }
        }).start();
        KeyStore none = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null input gives an empty keystore, so nothing is trusted.
        none.load(null, null);
        MySSLSocketFactory factory = new MySSLSocketFactory(none);
        Socket plain = new Socket(server.getInetAddress(), server.getLocalPort());
        // The final true asks the factory to close the plain socket when the TLS socket is closed.
        assertThrows(IOException.class, () -> factory.createSocket(plain, "127.0.0.1", server.getLocalPort(), true));
        // the expiry is checked first, before the certificate's issuer
        assertEquals("CertificateExpiredException", ShadowLog.getLogsForTag("MySSLSocketFactory").get(0).msg);
        server.close();
    }
}
