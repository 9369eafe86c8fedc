/*
 * Builds an X509 trust manager that trusts the certificate authorities stored in a JKS keystore
 * loaded from the classpath resource trustedCA.jks. The constructor loads that store, initialises
 * a SunX509 TrustManagerFactory from the SunJSSE provider with it, and keeps the first
 * X509TrustManager the factory returns in delegate. Every trust check and the issuer list are then
 * forwarded to that delegate. If the factory offers no X509TrustManager, construction fails.
 */
package unnamed;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CaTrustManager
    implements X509TrustManager
{

    public CaTrustManager()
        throws Exception
    {
        KeyStore ks = KeyStore.getInstance("JKS");
        ks.load(CaTrustManager.class.getClassLoader().getResourceAsStream("trustedCA.jks"), "KEYSTORE_PASSWORD".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
        tmf.init(ks);
        TrustManager tms[] = tmf.getTrustManagers();
        // Only the first X509TrustManager in the array is kept; the method returns as soon as it
        // is found, and any later entries are ignored.
        for (int i = 0; i < tms.length; i++)
        {
            if (!(tms[i] instanceof X509TrustManager))
                continue;
            delegate = (X509TrustManager)tms[i];
            return;
        }

        // Reached only when no entry was an X509TrustManager, so construction never completes with
        // delegate left unset.
        throw new Exception("Couldn't initialize");
    }

    @Override
    public void checkClientTrusted(X509Certificate chain[], String authType)
        throws CertificateException
    {
        // A CertificateException thrown by the delegate passes through unchanged and rejects the
        // chain.
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate chain[], String authType)
        throws CertificateException
    {
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        try
        {
            // An SslException from the delegate turns into a null result instead of propagating.
            return delegate.getAcceptedIssuers();
        }
        catch (SslException e)
        {
            return null;
        }
    }

    public X509TrustManager delegate;
}
