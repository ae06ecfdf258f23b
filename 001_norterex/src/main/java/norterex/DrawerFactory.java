/*
 * Builds the drawer for one ref row, choosing it by which of local, remote and base refs the row
 * holds. The first matching case wins, and a row matching none throws a BugException. The refs and
 * names each case needs are checked non-null before use.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DrawerFactory 
{
NamedRefDrawer createDrawer ( @NotNull RefDiff commitRow,
							  @NotNull GraphLayoutNode node,
							  @Nullable RefSpanDecoration reason,
							  int height ) ;

/**
 * The returned lambda captures inGraph and passes it only to BranchDrawer and PairedRefDrawer.
 */
static DrawerFactory createFactory ( boolean inGraph )
{
return (commitRow, node, reason, height) -> {
	if ( commitRow.isLocalOnly() )
		{
		GraphRefLabel localRef = Assertions.requireNotNull ( commitRow.getLocalRef ( ) ) ;
		String  localName = (String) Assertions.requireNotNull ( (Object) commitRow.getLocalName ( ) ) ;
		// In local-only rows, a signature type takes precedence over the tag flag, so a ref with a
		// signature type gets an ArrowRefDrawer even when isTag is true.
		if ( localRef.getSignatureType() != null )
			return new ArrowRefDrawer(localRef, localName, node, reason, height);
		else
		if ( localRef.isTag() )
			return new SimpleRefDrawer(localRef, localName, false, node, reason, height);	
		else
			return new BranchDrawer(localRef, localName, false, null, null, node, reason, height, inGraph);	
		}
	else
	if ( commitRow.isRemoteOnly() )
		{
		GraphRefLabel remoteRef = Assertions.requireNotNull(commitRow.getRemoteRef());
		String remoteName = (String) Assertions.requireNotNull((Object) commitRow.getRemoteName());
		// Remote-only rows also pass the local and remote counts on to the branch drawer.
		return new BranchDrawer (remoteRef, remoteName, true, commitRow.getLocalCount ( ), commitRow.getRemoteCount ( ), node, reason, height, inGraph);
		}
	else
	if ( commitRow.isBaseOnly() )
		{
		GraphRefLabel baseRef = Assertions.requireNotNull ( commitRow.getBaseRef ( ) ) ;
		String  baseName = (String) Assertions.requireNotNull ( (Object) commitRow.getBaseName ( ) ) ;
		return new SimpleRefDrawer(baseRef, baseName, true, node, reason, height);	
		}
	else
	if ( commitRow.isRemoteAndBase() )
		{
		GraphRefLabel remoteRef = Assertions.requireNotNull ( commitRow.getRemoteRef ( ) ) ;
		GraphRefLabel baseRef = Assertions.requireNotNull ( commitRow.getBaseRef ( ) ) ;
		String remoteName = (String) Assertions.requireNotNull ( (Object) commitRow.getRemoteName ( ) ) ;
		String baseName = (String) Assertions.requireNotNull ( (Object) commitRow.getBaseName ( ) ) ;                
		return new PairedRefDrawer ( remoteRef,
								  remoteName,
								  baseName,
								  baseRef,
								  node,
								  reason,
								  height,
								  inGraph);
		}
	else 
		throw new BugException();
	}; }

}
