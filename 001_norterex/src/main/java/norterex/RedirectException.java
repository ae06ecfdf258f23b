/*
 * Reports a redirect response and holds its Location header, which may be null.
 */
package norterex;

import java.io.IOException;

final class RedirectException extends IOException {

    final String location;

    RedirectException(String location) {
        this.location = location;
    }
}
