/*
 * Wraps an X509KeyManager so that each of its six methods first sets a shared BooleanFlag to true
 * and then returns the wrapped manager's answer unchanged. JsonHttpClient.configureSsl builds one
 * wrapper per HTTPS connection. handleSslFailure later reads the same flag to decide whether an
 * SSLException ends the request or lets it be sent again.
 */
package norterex;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509KeyManager;

class DelegatingKeyManager implements X509KeyManager {

  final X509KeyManager delegate;
  /**
   * Owned by the caller and shared with it; this class only ever sets it to true and never clears
   * it, so a fresh flag is needed per attempt.
   */
  final BooleanFlag authState;

  DelegatingKeyManager(X509KeyManager delegate2, BooleanFlag flag) {
    delegate = delegate2;
    authState = flag;
  }

  @Override
  public String[] getClientAliases(String s, Principal[] principals) {
    flagAuthAttempt();
    return delegate.getClientAliases(s, principals);
  }

  @Override
  public String chooseClientAlias(String[] strings, Principal[] principals, Socket socket) {
    flagAuthAttempt();
    return delegate.chooseClientAlias(strings, principals, socket);
  }

  @Override
  public String[] getServerAliases(String s, Principal[] principals) {
    flagAuthAttempt();
    return delegate.getServerAliases(s, principals);
  }

  @Override
  public String chooseServerAlias(String s, Principal[] principals, Socket socket) {
    flagAuthAttempt();
    return delegate.chooseServerAlias(s, principals, socket);
  }

  @Override
  public X509Certificate[] getCertificateChain(String s) {
    flagAuthAttempt();
    return delegate.getCertificateChain(s);
  }

  @Override
  public PrivateKey getPrivateKey(String s) {
    flagAuthAttempt();
    return delegate.getPrivateKey(s);
  }

  private void flagAuthAttempt() {
    // Records that the key manager was consulted; an SSL failure is only retried after that
    authState.getAndSet(true);
  }

}
