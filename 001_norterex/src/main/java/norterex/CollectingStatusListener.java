/*
 * Adds the path of each status entry it receives to a caller-supplied set; checkCancelled does
 * nothing.
 */
package norterex;

import java.util.Set;

class CollectingStatusListener implements StatusListener
{
	final Set<FsPath> refs;
	// /////
	CollectingStatusListener(Set<FsPath> refs)
	{
		// Keeps the caller's set itself, so each addition is visible to the caller.
		this.refs = refs;
	}
	// /////
	@Override
	public void onStatusEntry(StatusEntry4 entry)
	{
		refs.add(entry.getRef());
	}
	@Override
	public void checkCancelled()
	{
	}
}
