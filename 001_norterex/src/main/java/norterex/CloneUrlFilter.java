/*
 * Path completion for the clone URL combo. Completion runs only when the typed prefix parses as an
 * absolute path. A proposed directory is accepted only if it has no regular file at .git/config.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class CloneUrlFilter extends PathProposalProvider
{
  CloneUrlFilter( CloneWizardPage page, final SettingsOwner configuration, final boolean recursive )
  {
    super( configuration, recursive );
  }

  @Override
  protected void computeItems( @NotNull CaretContext context, final @NotNull Control combo, final @NotNull StreamingCallback callback )
  {
    final Path path = PathUtils.toPathOrNull( context.prefix );
    if (path == null || !path.isAbsolute())
    {
      // Text that is relative or not a path at all is treated as a URL, so completion ends at once
      // with no proposals.
      callback.onComplete();
    }
    else
    {
      super.computeItems(context, combo, callback);
    }
  }

  @Override
  protected boolean isAcceptable( final Path file )
  {
    return !Files.isRegularFile( file.resolve( ".git/config" ) );
  }
}
