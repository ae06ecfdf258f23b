package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Applies the repositories selected in the dialog: a locator without repositories has them attached
 * directly; otherwise tree nodes are built and passed to the consumer.
 */
class ScanTask extends OptionHandler2
{
    final RepositorySearchDialog scanner;

    final RepositoryLocator source;

    final Consumer resultConsumer;

    ScanTask( RepositorySearchDialog scanner, RepositoryLocator source,
            Consumer resultConsumer )
    {
        this.scanner = scanner;
        this.source = source;
        this.resultConsumer = resultConsumer;
    }

    @Override
    protected void resetCache()
    {
        final List repos = scanner.getSelectedRepositories();

        // Into an empty tree the repositories go with groups that mirror their directories.
        if ( source.isEmpty() )
        {
            FoundRepository.attachRepositories( source, repos );
        }
        else
        {
            final Set items = FoundRepository.buildRepositoryNodes(
                    repos, source );

            resultConsumer.accept( items );
        }
    }
}
