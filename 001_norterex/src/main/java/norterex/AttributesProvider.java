package norterex;

import java.io.IOException;

/**
 * Looks up the Git attributes for a repository path.
 */
public interface AttributesProvider {
    Attributes2 getTextAttributes(FsPath path) throws IOException, GitException;
}
