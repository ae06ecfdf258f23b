package norterex;

/**
 * Turns the raw bytes of a repository path, as stored in trees and the index, into an FsPath.
 */
public interface PathDecoder {
	/**
	 * Only the first length bytes of rawPath are decoded; the array may be longer.
	 */
	FsPath decode(byte[] rawPath, int length);
}
