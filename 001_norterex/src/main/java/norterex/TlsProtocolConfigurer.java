/*
 * Socket-factory wrapper that sendZipReport installs on HTTPS connections. configureSocket narrows
 * a socket's enabled protocols to those it supports among TLSv1, TLSv1.1 and TLSv1.2, keeping the
 * order of the supported list.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

@SuppressWarnings({"NoopClassFileConstant", "HardcodedLineSeparator", "InstanceofCatchParameter", "DefaultFileTemplate"})
class TlsProtocolConfigurer extends SslSocketFactoryWrapper {

    TlsProtocolConfigurer(final BugReporter bugReporter) {
    }

    @Override
    protected void configureSocket(final SSLSocket socket) {
        final List<String> protocols = new ArrayList<>(Arrays.asList(socket.getSupportedProtocols()));
        // only TLSv1 up to TLSv1.2 stay enabled, so TLSv1.3 is disabled
        protocols.retainAll(Arrays.asList("TLSv1", "TLSv1.1", "TLSv1.2"));
        socket.setEnabledProtocols(protocols.toArray(new String[0]));
    }
}
