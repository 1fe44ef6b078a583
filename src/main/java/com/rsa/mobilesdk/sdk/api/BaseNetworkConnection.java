/*
 * Builds configured HTTP or HTTPS connections for subclasses. An endpoint that Utils.isHttpUrl
 * accepts gets an ordinary connection. Any other endpoint is cast to HttpsURLConnection and, when
 * a certificate string is supplied, gets a socket factory from an SSLContext whose key store holds
 * just that one certificate. getConnection then applies fixed 10-second connect and read timeouts,
 * the HTTP method and any headers. The connection is returned without being opened.
 */
package com.rsa.mobilesdk.sdk.api;

import com.rsa.mobilesdk.sdk.RsaLogger;
import com.rsa.mobilesdk.sdk.Utils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public abstract class BaseNetworkConnection {
    protected static final String TAG = "NetworkConnection";
    static final int RETRY_COUNT = 3;
    private  static final int CONNECT_TIMEOUT = 10000;
    private  static final int READ_TIMEOUT = 10000;

    /**
     * Returns the connection configured but not yet connected, so the caller still writes any body
     * and reads the response. Any failure, such as a MalformedURLException from a bad endPoint or
     * a certificate that cannot be parsed, is logged under TAG and rethrown unchanged.
     */
    HttpURLConnection getConnection(String endPoint, String methodName, Map<String, String> headers, String certificate) throws Exception {
        HttpURLConnection connection;
        try {
            URL url = new URL(endPoint);
            if (Utils.isHttpUrl(endPoint)) {
                connection = (HttpURLConnection) url.openConnection();
            } else {
                // Anything Utils.isHttpUrl does not accept is handled as HTTPS, so this cast
                // throws ClassCastException if the URL's scheme opens some other kind of
                // connection.
                connection = (HttpsURLConnection) url.openConnection();

                // With a null certificate the platform's default trust store and socket factory
                // stay in effect.
                if (certificate != null) {
                    SSLContext sslContext = getSslContext(certificate);
                    ((HttpsURLConnection) connection).setSSLSocketFactory(sslContext.getSocketFactory());
                }
            }
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setRequestMethod(methodName);

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }

            connection.setDoInput(true);
        } catch (Exception e) {
            RsaLogger.log(TAG,"Error while creating HttpURLConnection/HttpsURLConnection");
            throw e;
        }
        return connection;
    }

    /**
     * Builds a TLS context that trusts only the one X.509 certificate parsed from the string. The
     * stream made from the string is closed in finally whether parsing succeeds or fails.
     */
    private SSLContext getSslContext(String certificate)
            throws Exception {
        InputStream inputStream = null;
        try{
            CertificateFactory cFactory = CertificateFactory.getInstance("X.509");
            Certificate ca;

            inputStream = Utils.convertStringToInputStream(certificate);

            ca = cFactory.generateCertificate(inputStream);

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream and password creates an empty key store, and it must be
            // loaded before setCertificateEntry can be called.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered, and a null SecureRandom
            // lets the provider use its default.
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        }catch (Exception e){
            e.printStackTrace();
            throw e;
        } finally {
            if (inputStream != null)
                inputStream.close();
        }
    }
}
