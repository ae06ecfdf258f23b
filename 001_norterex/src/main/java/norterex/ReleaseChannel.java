/*
 * Release channels; any value other than release makes NorteRexBuild downloadable.
 */
package norterex;

public enum ReleaseChannel
{
	release, rc, preview;
}
