/*
 * Path proposal provider that rejects any path the given ReviewStorage reports as a repository;
 * directoriesOnly is passed unchanged to the base provider.
 */
package norterex;

import java.nio.file.Path;

class FilteredPathModel extends PathProposalProvider {
    final ReviewStorage filter;

    FilteredPathModel(SettingsOwner configurable, boolean directoriesOnly, ReviewStorage filter) {
        super(configurable, directoriesOnly);
        this.filter = filter;
    }

    @Override
    protected boolean isAcceptable(Path path) {
        return !this.filter.isRepository(path);
    }
}
