package norterex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies one fixed user and password for every proxy authentication request it receives; a server asking
 * for a login gets none.
 */
class ProxyAuthenticator extends Authenticator {
   final String username;
   final String password;

   ProxyAuthenticator(String username, String password) {
      this.username = username;
      this.password = password;
   }

   @Override
   protected PasswordAuthentication getPasswordAuthentication() {
      return this.getRequestorType() == RequestorType.PROXY ? new PasswordAuthentication(this.username, this.password.toCharArray()) : null;
   }
}
