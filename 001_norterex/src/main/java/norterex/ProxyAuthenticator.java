package norterex;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Supplies one fixed user and password for every authentication request it receives.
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
      return new PasswordAuthentication(this.username, this.password.toCharArray());
   }
}
