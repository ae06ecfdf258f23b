/*
 * Callbacks through which RemoteResolver reports why it could not pick a remote.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RemoteErrorListener
{
	void onUnknownRemote(@NotNull Remote remote);

	void onNoRemote();

	void onMultipleRemotes();
}
