/*
 * Creates file-content nodes backed by opened repositories and remembers which repository each
 * node holds, so that recycle can close the node and release that repository.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

class RepositoryNodeFactory implements
NodeFactory
{
    private final RepositoryTreeFactory repositoryOpener;

    /**
     * Maps each node to its repository; every access synchronizes on the map.
     */
    private final Map openedRepositories = new HashMap();

    public RepositoryNodeFactory( RepositoryTreeFactory repositoryOpener_ )
    {
        repositoryOpener = repositoryOpener_;
    }

    @Override
    @NotNull
    public FileContent create( @NotNull Path path_,
                              @NotNull TreeChecker nodeChecker_ )
    {
        Repository6 repo = repositoryOpener.open( path_, nodeChecker_ );
        FileContent node = FileContent.create( repo.getDirectory(), this, repo.getFileSystem(), repo.hasGitDir() ? repo.getGitDir() : null, repo.hasWorkTree() ? repo.getCommonDir() : null, nodeChecker_ );

        synchronized ( openedRepositories )
        {
            openedRepositories.put( node, repo );
        }

        return node;
    }

    @Override
    public void recycle( @NotNull FileContent fileNode_ )
    {
        Repository6 repo;

        synchronized ( openedRepositories )
        {
            // Recycling a node that was not created here, or recycling one twice, fails the
            // non-null requirement.
            repo = Assertions.requireNotNull( (Repository6) openedRepositories.remove( fileNode_ ) );
        }

        // The node's repository is closed first, and the repository object is released afterwards.
        fileNode_.closeRepository();

        repo.release();
    }
}
