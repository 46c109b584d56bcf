/*
 * Supplies TLS sockets to the Apache HTTP client, checking server certificates against
 * caller-supplied key stores. The constructor builds an AdditionalKeyStoresTrustManager from the
 * key stores and initialises a TLS SSLContext with it. It then keeps that context's socket
 * factory, wrapped on older Android releases by Tls12SocketFactory. Both createSocket overrides
 * and getSslSocketFactory hand out sockets from that one stored factory.
 */
package de.evlabex.accept.sdk;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.scheme.HostNameResolver;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Allow the use of custom certificates for encrypted Communication
 */
public class AdditionalKeyStoresSSLSocketFactory extends SSLSocketFactory
{
    /**
     * Created during field initialisation, before the constructor body runs, which is why the
     * constructor declares NoSuchAlgorithmException.
     */
    protected SSLContext sslContext = SSLContext.getInstance("TLS");
    private javax.net.ssl.SSLSocketFactory sslSocketFactory;

    public AdditionalKeyStoresSSLSocketFactory(KeyStore... keyStores) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException
    {
        // All superclass arguments are null; the sockets this class returns come from
        // sslSocketFactory through the overrides below.
        super(null, null, null, null, null, (HostNameResolver) null);

        //trust is decided by the AdditionalKeyStoresTrustManager built from the given key stores
        sslContext.init(null, new TrustManager[]{new AdditionalKeyStoresTrustManager(keyStores)}, null);

        //before Lollipop, restrict created sockets to TLS 1.2
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Every socket from this wrapper has only TLSv1.2 enabled.
            sslSocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
        }
        else
            sslSocketFactory = sslContext.getSocketFactory();
    }

    /**
     * Delegates each call to the wrapped factory and passes every created socket through patch.
     */
    private static class Tls12SocketFactory extends javax.net.ssl.SSLSocketFactory
    {

        private static final String[] TLS_V12_ONLY = {"TLSv1.2"};

        final javax.net.ssl.SSLSocketFactory delegate;

        private Tls12SocketFactory(javax.net.ssl.SSLSocketFactory base) {
            this.delegate = base;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket() throws IOException {
            // An unconnected socket is patched here, so the protocol limit is already set when it
            // connects.
            return patch(delegate.createSocket());
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            return patch(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return patch(delegate.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Only SSLSocket instances are restricted; any other socket is returned unchanged.
         */
        private Socket patch(Socket s) {
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).setEnabledProtocols(TLS_V12_ONLY);
            }
            return s;
        }
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
    {
        // Layers TLS over the already connected socket s; autoClose decides whether closing the
        // TLS socket also closes s.
        return sslSocketFactory.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException
    {
        return sslSocketFactory.createSocket();
    }

    /**
     * Gives callers the same factory the overrides use, including the TLSv1.2 wrapper on older
     * releases.
     */
    public javax.net.ssl.SSLSocketFactory getSslSocketFactory() {
        return sslSocketFactory;
    }


    /**
     * Combines the X509 trust managers of several key stores: a server chain needs approval from
     * any one of them, a client chain only from the first.
     */
    public static class AdditionalKeyStoresTrustManager implements X509TrustManager
    {
        protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();


        public AdditionalKeyStoresTrustManager(KeyStore... additionalkeyStores)
        {
            // Creates one factory of the platform default algorithm per key store, in argument
            // order; that order decides which manager checkServerTrusted tries first.
            final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

            try
            {
                for( KeyStore keyStore : additionalkeyStores)
                {
                    final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    additionalCerts.init(keyStore);
                    factories.add(additionalCerts);
                }

            }
            catch (Exception e)
            {
                // Any failure while creating or initialising a factory becomes an unchecked
                // RuntimeException with the original as cause.
                throw new RuntimeException(e);
            }

            /*
             * Iterate over the returned trustmanagers, and hold on
             * to any that are X509TrustManagers
             */
            for (TrustManagerFactory tmf : factories)
                for( TrustManager tm : tmf.getTrustManagers() )
                    if (tm instanceof X509TrustManager)
                        x509TrustManagers.add( (X509TrustManager)tm );


            // Calling with no key stores leaves the list empty and ends here.
            if( x509TrustManagers.size()==0 )
                throw new RuntimeException("Couldn't find any X509TrustManagers");

        }

        /*
         * Delegate to the first trust manager.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // Managers from later key stores are not consulted for client chains.
            x509TrustManagers.get(0).checkClientTrusted(chain, authType);
        }

        /*
         * Loop over the trustmanagers until we find one that accepts our server
         */
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
            // With two stores where the first rejects and the second accepts, the second call
            // returns normally and so does this method.
            for( X509TrustManager tm : x509TrustManagers )
            {
                try
                {
                    tm.checkServerTrusted(chain,authType);
                    return;
                }
                catch( CertificateException e )
                {
                    // ignore
                }
            }
            // Reached only if every manager threw; their exceptions are discarded and a new one
            // without a message is thrown.
            throw new CertificateException();
        }

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
            // Merges the accepted issuers of every manager in order, keeping duplicates across
            // stores.
            final ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();

            for( X509TrustManager tm : x509TrustManagers )
                list.addAll(Arrays.asList(tm.getAcceptedIssuers()));

            return list.toArray(new X509Certificate[list.size()]);
        }
    }
}
