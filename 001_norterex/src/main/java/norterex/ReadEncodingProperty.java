/*
 * Declares the encoding setting for GitLab REST responses, UTF-8 unless configured otherwise.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class ReadEncodingProperty extends @QPropDescS(
  key = "gitlab.encoding.read",
  def = "UTF-8",
  desc = "Encoding to be used for reading from GitLab REST API"
) StringProperty {
}
