/*
 * A ListModelBase that also holds an enabled flag, initially true.
 */
package norterex;

public final class EnabledState extends ListModelBase
{
	private boolean enabled = true;
}
