/*
 * Reflection and resource helpers: checking an object against a runtime class, turning a class's
 * code source into a file-system Path, and opening or locating classpath resources. locationPath
 * and resourceUrl both start from the code source location of the class's protection domain.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public class ClassUtils {
    @SuppressWarnings({"unchecked", "rawtypes"})
    @Nullable
    public static Object castOrNull(@Nullable Object o, Class clazz) {
        // isAssignableFrom lets subclasses and implementations pass as well; a null object yields
        // null.
        if (o != null && clazz.isAssignableFrom(o.getClass())) {
            return o;
        }
        return null;
    }

    @SuppressWarnings("rawtypes")
    @Nullable
    public static Path locationPath(Class cls) {
        final Logger2 logger = Log.getLogger("q.classUtils");
        logger.debug("class = " + cls);
        URL u = cls.getProtectionDomain().getCodeSource().getLocation();
        logger.debug("url = " + u);
        try {
            // A location that is not a file URL gives null instead of a Path.
            if (!Objects.equals(u.getProtocol(), "file")) {
                return null;
            }
            Path path = Paths.get(u.toURI());
            logger.debug("file = " + path);
            return path;
        }
        catch (URISyntaxException | IllegalArgumentException e) {
            // A malformed URI, or one Paths.get rejects, is reported through Assertions, and null
            // is returned.
            Assertions.reportException(e);
            return null;
        }
    }

    public static InputStream openResource(String path) throws IOException {
        // A missing resource becomes an IOException instead of a null stream.
        InputStream is = ClassUtils.class.getResourceAsStream(path);
        if (is == null) {
            throw new IOException("Resource '" + path + "' not found!");
        }
        return is;
    }

    /**
     * @return URL of the resource inside the code source of the class, else as found by the class
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Nullable
    public static URL resourceUrl(Class cls, String name) {
        // The name must start with '/' so that it can follow the '!' separator of the jar URL
        // directly.
        Assertions.assertTrue(name.startsWith("/"));
        URL u = cls.getProtectionDomain().getCodeSource().getLocation();
        try {
            // For a location L and a name /x.txt this builds jar:L!/x.txt; opening and then
            // closing a stream checks that the entry can be read.
            URL u2 = URI.create("jar:" + u + "!" + name).toURL();
            u2.openStream().close();
            return u2;
        }
        catch (IOException e) {
            // If the jar URL cannot be opened, lookup falls back to the class's own resource
            // lookup, which may return null.
            return cls.getResource(name);
        }
    }

    private ClassUtils() {
    }
}
