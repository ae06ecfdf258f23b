/*
 * Declares the encoding setting for GitLab REST request bodies, UTF-8 unless configured otherwise.
 */
package norterex;

import com.miratra.core.prop.QPropDescS;
import com.miratra.core.prop.StringProperty;

class WriteEncodingProperty extends @QPropDescS(
  key = "gitlab.encoding.write",
  def = "UTF-8",
  desc = "Encoding to be used for writing to GitLab REST API"
) StringProperty {
}
