/*
 * Callback that receives status entries one at a time; handling an entry may throw GitException.
 */
package norterex;

public interface StatusListener extends Defaults
{
	void onStatusEntry(StatusEntry4 entry) throws GitException;
}
