package norterex;

/**
 * Which kinds of files a file list or tree shows besides the changed ones.
 */
public interface FileKindFilter {

	boolean isUnchanged();

	boolean isUnchangedAssumed();

	boolean isUnversioned();

	boolean isIgnored();

	boolean isRenameSources();

	boolean isSkipped();
}
