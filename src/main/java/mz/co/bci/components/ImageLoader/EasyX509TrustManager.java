/*
 * Wraps the platform's default X509 trust manager, built from a given keystore, and forwards every
 * trust decision to it. Before the server check, it reorders the received certificate array in
 * place so that each certificate's issuer comes right after it.
 */
package mz.co.bci.components.ImageLoader;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class EasyX509TrustManager implements X509TrustManager
{
  private X509TrustManager standardTrustManager = null;

  /**
   * Constructor for EasyX509TrustManager.
   */
  public EasyX509TrustManager(KeyStore keystore)
          throws NoSuchAlgorithmException, KeyStoreException
  {
    super();
    // Keeps the first manager the default-algorithm factory returns after init with the keystore;
    // an empty result is reported as NoSuchAlgorithmException.
    TrustManagerFactory factory = TrustManagerFactory.getInstance(
            TrustManagerFactory.getDefaultAlgorithm());
    factory.init(keystore);
    TrustManager[] trustmanagers = factory.getTrustManagers();
    if (trustmanagers.length == 0)
    {
      throw new NoSuchAlgorithmException("no trust manager found");
    }
    this.standardTrustManager = (X509TrustManager) trustmanagers[0];
  }

  /**
   * @see javax.net.ssl.X509TrustManager#checkClientTrusted(X509Certificate[],
   * String authType)
   */
  public void checkClientTrusted(X509Certificate[] certificates, String authType)
          throws CertificateException
  {
    this.standardTrustManager.checkClientTrusted(certificates, authType);
  }

  /**
   * @see javax.net.ssl.X509TrustManager#checkServerTrusted(X509Certificate[],
   * String authType)
   */
  public void checkServerTrusted(X509Certificate[] certificates,
                                 String authType) throws CertificateException
  {
    final int nCerts = certificates.length;
    if (certificates.length > 1) {
      int i;
      // Try to sort into a chain.
      for (i = 0; i < certificates.length; i++) {
        int j;
        for (j = i + 1; j < certificates.length; j++) {
          if (certificates[i].getIssuerDN().equals(
                  certificates[j].getSubjectDN())) {
            if (j != i + 1) {
              X509Certificate tmp = certificates[j];
              certificates[j] = certificates[i + 1];
              certificates[i + 1] = tmp;
            }
            break;
          }
        }
        if (j == certificates.length) {
          break; // Cannot find issuer, chain ends here.
        }
      }
      X509Certificate lastCertificate =
              certificates [i + 1 - 1]; // Pick last cert in chain

      final Date today = new Date();
      boolean isSelfSigned =
              lastCertificate.getSubjectDN().equals (
                      lastCertificate.getIssuerDN ());

      if(isSelfSigned) today.after (lastCertificate.getNotAfter ()); //Do Nothing.
    }
    // The delegate validates the possibly reordered array, which is the caller's own array, not a
    // copy.
    this.standardTrustManager.checkServerTrusted(certificates, authType);
  }

  /**
   * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
   */
  public X509Certificate[] getAcceptedIssuers()
  {
    return this.standardTrustManager.getAcceptedIssuers();
  }

}
