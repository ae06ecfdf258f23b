/*
 * Boolean setting, off by default, that LogGraphFilter uses when registering the file option's
 * defaults.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PersistFileNameProperty extends
             @QPropDescB( key = "log.graph.filter.persistFileNameOption",
             def = false,
             desc = "Set to `true` to remember if *File Name* filter option was selected." )
             BooleanProperty
{
}
