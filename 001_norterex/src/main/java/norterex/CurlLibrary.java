/*
 * JNA binding exposing the native curl_version_info function as a Java method.
 */
package norterex;

import com.sun.jna.Library;
import com.sun.jna.Pointer;

public interface CurlLibrary extends Library {

    Pointer curl_version_info(int version);
}
