/*
 * Socket factory for the Apache HTTP client that opens TLS sockets through its own SSLContext. The
 * constructor builds that context around a trust manager that first rejects a server certificate
 * outside its validity dates and then defers to the platform's default trust manager. The
 * truststore argument goes only to the base class; trust decisions made through this context use
 * the platform's certificate authorities. createSocket layers TLS over an existing socket and
 * checks the host name with the factory's verifier, closing the socket if the check fails.
 */
package com.jaldazo.smartsensor;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class MySSLSocketFactory extends SSLSocketFactory {
    /**
     * A field initializer runs before the constructor body; its NoSuchAlgorithmException is
     * covered by the constructor's throws clause.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException, CertificateException {
        super(truststore);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the platform's default CA certificates.
        tmf.init((KeyStore) null);
        // Every check below delegates to this manager, so its absence aborts construction.
        final X509TrustManager platformTm = findX509TrustManager(tmf.getTrustManagers());

        TrustManager tm = new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                platformTm.checkClientTrusted(chain, authType);
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                //here we check the certificate for expired dates,
                //then the chain against the platform's certificate authorities.
                //if this method does not throw any certificate exceptions,
                //the certificate is trusted.

                try {
                    // chain[0] is the server's own certificate; checkValidity compares its dates
                    // with the current time. Both failures are rethrown as a plain
                    // CertificateException whose message is the original exception's name.
                    chain[0].checkValidity();
                }
                catch (CertificateExpiredException e) {
                    Log.e("MySSLSocketFactory", "CertificateExpiredException");
                    throw new CertificateException("CertificateExpiredException");
                }
                catch (CertificateNotYetValidException e) {
                    Log.e("MySSLSocketFactory", "CertificateNotYetValidException");
                    throw new CertificateException("CertificateNotYetValidException");
                }

                // Runs only after the date check passes and validates the full chain against the
                // platform CAs.
                platformTm.checkServerTrusted(chain, authType);

            }

            public X509Certificate[] getAcceptedIssuers() {
                return platformTm.getAcceptedIssuers();
            }
        };

        // Null key managers mean no client certificate is offered; a null SecureRandom selects the
        // default source.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    /**
     * Returns the first X509TrustManager in array order, or throws KeyStoreException if there is
     * none.
     */
    private static X509TrustManager findX509TrustManager(TrustManager[] managers) throws KeyStoreException {
        for (TrustManager manager : managers) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("No X509TrustManager available");
    }


    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket, for example a tunnel through a proxy.
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
        if (sslSocket instanceof SSLSocket) {
            try {
                // On a failed host name check the socket is closed before the exception is
                // rethrown, so it does not stay open.
                getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
            } catch (IOException e) {
                sslSocket.close();
                throw e;
            }
        }
        return sslSocket;
    }

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the same context; this method does no host name
		// check.
		return sslContext.getSocketFactory().createSocket();
	}

}
