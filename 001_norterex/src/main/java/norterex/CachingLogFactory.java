/*
 * Memoizes loggers by name. The first getLogger call for a name creates a logger through the
 * subclass's setPath and stores it, and later calls return that same instance.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class CachingLogFactory implements LoggerFactory {
    private final Map cache=new HashMap();

    @NotNull
    protected abstract Logger2 setPath(String str);

    protected CachingLogFactory() {
    }

    public final Logger2 getLogger(String str) {
        Logger2 logger=(Logger2)this.cache.get(str);
        if(logger==null) {
            logger=setPath(str);
            this.cache.put(str, logger);
        }
        return logger;
    }
}
