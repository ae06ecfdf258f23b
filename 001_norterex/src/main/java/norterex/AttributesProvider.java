/*
 * Looks up the Git text attributes that apply to a repository path.
 */
package norterex;

import java.io.IOException;

public interface AttributesProvider {
    GitTextAttributes getTextAttributes(FsPath path) throws IOException, GitException;
}
