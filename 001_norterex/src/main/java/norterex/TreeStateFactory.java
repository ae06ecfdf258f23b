package norterex;

/**
 * Makes the pattern factory that file-name filters use, with or without case sensitivity (see
 * {@link AppearanceSettings}).
 */
public interface TreeStateFactory {
	/**
	 * With caseSensitive false, the patterns ignore case in file names.
	 */
	PatternFactory createState(boolean caseSensitive);
}
