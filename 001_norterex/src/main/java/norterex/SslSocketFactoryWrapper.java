/*
 * SSLSocketFactory that forwards every call to the factory it replaces on an HttpsURLConnection
 * and lets a subclass adjust each SSLSocket it creates. install records the connection's current
 * factory as delegate and puts this wrapper in its place. install must therefore come before any
 * socket creation or cipher suite query, since all of them read delegate.
 */
package norterex;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public abstract class SslSocketFactoryWrapper extends SSLSocketFactory {

    /**
     * Null until install; set again on each install, so it holds the factory of the connection
     * installed last.
     */
    private SSLSocketFactory delegate;

    /**
     * Called on each SSLSocket created through any createSocket overload, before that socket is
     * returned.
     */
    protected abstract void configureSocket(SSLSocket socket);

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return wrapSocket(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return wrapSocket(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return wrapSocket(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
        throws IOException {
        return wrapSocket(delegate.createSocket(address, port, localAddress, localPort));
    }

    public void install(HttpsURLConnection connection) {
        delegate = connection.getSSLSocketFactory();
        connection.setSSLSocketFactory(this);
    }

    private Socket wrapSocket(Socket socket) {
        // Sockets that are not SSLSocket instances are returned without being passed to
        // configureSocket.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket)socket;
            configureSocket(sslSocket);
        }
        return socket;
    }
}
