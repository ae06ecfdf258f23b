/*
 * Reads a Git index (dircache) and hands each entry's decoded fields to an EntryProcessor. The
 * 12-byte header must carry the DIRC signature and version 2, 3 or 4. Entries are then decoded,
 * with version 4 reusing part of the previous path and earlier versions padding each entry with
 * NULs. Extension blocks are hashed or skipped, and the trailing 20-byte checksum is returned.
 * When a checksum is required, every byte before the trailer goes into one SHA-1 digest in file
 * order, and the result must match the trailer. readChecksum only reads the last 20 bytes, without
 * parsing anything.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DirCacheParser {
	/**
	 * Magic bytes compared with the first four header bytes.
	 */
	private static final byte[] signature = {'D', 'I', 'R', 'C'};
	/**
	 * Shared all-zero bytes fed to the digest in place of skipped padding. At most 8 are ever
	 * needed, and nothing writes to them.
	 */
	private static final byte[] scratch = new byte[8];

	/**
	 * Null when no checksum is required, which turns every digest update into a no-op.
	 */
	@Nullable
	private final MessageDigest digest;

	/**
	 * Set only at the end of a complete parse, so it stays null when the processor stops early.
	 */
	@Nullable
	private Sha1Digest dirCache;

	/**
	 * Uses a fresh parser for each call and returns null if the processor stopped early. Format
	 * errors and I/O failures come out as GitException.
	 */
	@Nullable
	public static Sha1Digest parseStream(@NotNull DirCacheInput input, @NotNull EntryProcessor processor, boolean requireChecksum) throws GitException {
		try {
			DirCacheParser parser = new DirCacheParser(requireChecksum);
			parser.readIndex(input, processor);
			return parser.dirCache;
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	@SneakyThrows
	@Nullable
	public static Sha1Digest parseFile(@NotNull Path path, @NotNull EntryProcessor processor, boolean requireChecksum) {
		try (DirCacheInput input = DirCacheInput.open(path)) {
			return parseStream(input, processor, requireChecksum);
		} catch (FileNotFoundException e) {
			return null;
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Uses a positional read of the final 20 bytes. A file shorter than that is rejected, and a
	 * missing file gives null.
	 */
	@SneakyThrows
	@Nullable
	public static Sha1Digest readChecksum(@NotNull Path path) {
		try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
			long size = channel.size();
			if (size < 20) {
				throw new GitException("Invalid dircache: no checksum");
			}

			ByteBuffer byteBuffer = ByteBuffer.allocate(20);
			channel.read(byteBuffer, size - 20);
			return ObjectIds.fromRawBytes(byteBuffer.array());
		} catch (NoSuchFileException e) {
			return null;
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	private DirCacheParser(boolean requireChecksum) {
		this.digest = requireChecksum ? newSha1Digest() : null;
	}

	/**
	 * Returns false when the processor stops, and true once the trailer has been checked. buffer
	 * is reused for the header, the extension headers and the trailer.
	 */
	private boolean readIndex(@NotNull DirCacheInput input, @NotNull EntryProcessor processor) throws IOException, GitException {
		byte[] buffer = new byte[20];
		input.readFully(buffer, 0, 12);
		this.updateDigest(buffer, 0, 12);
		if (!hasDircSignature(buffer)) {
			throw new IOException("Invalid dircache: no DIRC file");
		}

		int version = ByteUtils.readInt(buffer, 4);
		if (version != 2 && version != 3 && version != 4) {
			throw new IOException("Invalid dircache: unknown version " + version);
		}

		// A count with the top bit set reads as negative and is rejected here.
		final int entryCount = ByteUtils.readInt(buffer, 8);
		if (entryCount < 0) {
			throw new IOException("Invalid dircache: too many entries");
		}

		boolean process_tree = false;
		final boolean prefixCompression = version == 4;
		// 62 fixed bytes plus room for the 2 optional extended-flag bytes.
		byte[] entry = new byte[64];
		// Previous entry's full name, the base for version 4 prefix reuse.
		byte[] path = null;

		for (int i = 0; i < entryCount; ++i) {
			input.readFully(entry, 0, 62);
			int nameLenOffset;
			int extended;
			if (hasExtendedFlag(entry)) {
				nameLenOffset = 64;
				input.readFully(entry, 62, 2);
				// Shifting by 16 lines the extended flags up with the masks used below. Only bits
				// 29 and 30 may be set, so 0x4000 becomes 0x40000000 and passes.
				extended = ByteUtils.readUnsignedShort(entry, 62) << 16;
				if ((extended & 0x9fffffff) != 0) {
					throw new IOException("Invalid entry at index " + i);
				}
			} else {
				nameLenOffset = 62;
				extended = 0;
			}

			// Hashed only after any extended bytes are read, so the digest covers the whole fixed
			// part.
			this.updateDigest(entry, 0, nameLenOffset);
			int suffixLen = 0;
			if (prefixCompression) {
				// variable-length number of bytes to strip from the end of the previous path
				byte c = input.readByte();
				this.updateDigestByte(c);
				// Each continuation byte adds one before shifting. For example, bytes 0x81 0x05
				// give 1, then 2, then (2 << 7) | 5 = 261.
				suffixLen = c & 127;
				while ((c & 128) != 0) {
					++suffixLen;
					c = input.readByte();
					this.updateDigestByte(c);
					suffixLen = suffixLen << 7 | c & 127;
				}

				// Enough continuation bytes overflow the shift into a negative value.
				if (suffixLen < 0) {
					throw new IOException("Invalid prefix compression for entry " + i + ": suffixLen < 0");
				}

				if (suffixLen > 0) {
					if (path == null) {
						throw new IOException("Invalid prefix compression for entry " + i + ": lastPath == null");
					}

					if (suffixLen > path.length) {
						throw new IOException("Invalid prefix compression for entry " + i + ": suffixLen > " + path.length);
					}
				}
			}

			// Number of leading bytes kept from the previous name. A previous "src/a.txt" (9
			// bytes) with suffixLen 5 keeps "src/" (4 bytes). The first entry keeps none.
			int prefixLen = prefixCompression && path != null ? path.length - suffixLen : 0;
			// The low 12 bits of the flags hold the full name length, prefix included.
			int nameLen = ByteUtils.readUnsignedShort(entry, 60) & 4095;
			int nulLen = 0;
			byte[] name;
			if (nameLen >= 4095) {
				// the name length does not fit into the flags, read up to the terminating NUL
				ByteArrayOutputStream ptr = new ByteArrayOutputStream();
				// The kept prefix rebuilds the full name, but only the newly read bytes are hashed
				// at 173.
				if (prefixLen > 0) {
					ptr.write(path, 0, prefixLen);
				}

				while (true) {
					byte c = input.readByte();
					if (c == 0) {
						name = ptr.toByteArray();
						// Records that the terminating NUL is already consumed, so neither the
						// version 4 terminator read nor the padding count takes it again.
						nulLen = 1;
						this.updateDigest(name, prefixLen, name.length - prefixLen);
						this.updateDigestByte((byte) 0);
						if (prefixCompression) {
							nameLen = Integer.MIN_VALUE;
						} else {
							nameLen = name.length;
						}
						break;
					}

					ptr.write(c);
				}
			} else {
				name = new byte[nameLen];
				if (prefixLen > 0) {
					System.arraycopy(path, 0, name, 0, prefixLen);
					// Only the new suffix comes from the input and goes into the digest.
					input.readFully(name, prefixLen, nameLen - prefixLen);
					this.updateDigest(name, prefixLen, nameLen - prefixLen);
					nameLen = Integer.MIN_VALUE;
				} else {
					input.readFully(name, 0, nameLen);
					this.updateDigest(name, 0, nameLen);
				}
			}

			// In version 4 each name ends with one NUL and has no padding.
			if (prefixCompression) {
				if (nulLen == 0) {
					byte c = input.readByte();
					if (c < 0) {
						throw new EOFException();
					}

					if (c != 0) {
						throw new IOException("Invalid prefix compression for entry " + i + ": trailing \\0 missing");
					}

					this.updateDigestByte(c);
				}
			} else {
				// entries are padded with NULs to a multiple of 8 bytes
				int entryLen = nameLenOffset + nameLen;
				// Rounds up to the next multiple of 8, always adding 1 to 8 bytes. For example,
				// entryLen 72 gives 80 - 72 = 8, and 70 gives 72 - 70 = 2. An already-consumed NUL
				// counts as one of them.
				int padLen = (entryLen + 8 & ~7) - entryLen - nulLen;
				if (padLen > 0) {
					input.skip(padLen);
					this.updateDigest(scratch, 0, padLen);
				}
			}

			// File size is at offset 36, the 20-byte id at 40 and the mode at 24.
			final int fileSize = ByteUtils.readInt(entry, 36);
			ObjectId fromRaw = ObjectId.fromRaw(entry, 40);
			Sha1Digest id = ObjectIds.fromObjectId(fromRaw);
			if (id == null) {
				throw new GitException("Invalid NULL id for index entry.");
			}

			byte flags = entry[60];
			// The stage sits in bits 4 and 5 of flag byte 60, and assume-valid in its top bit.
			ConflictStage slotType = ConflictStage.fromNumber(entry[60] >>> 4 & 3);
			boolean isAssumedValid = (flags & 128) == 128;
			boolean skipWorktree = (extended & 1073741824) == 1073741824;
			boolean isIntentToAdd = (extended & 536870912) == 536870912;
			// The mode is masked to its low 18 bits before conversion.
			GitFileMode objectKind = GitFileMode.fromFileMode(FileMode.fromBits(ByteUtils.readInt(entry, 24) & 262143));
			// Seconds times 10^9 plus nanoseconds. For example, 2 s and 5 ns give 2000000005.
			long ctimeNanos = readTimestamp(entry, 0);
			long mtimeNanos = readTimestamp(entry, 8);
			// True when a zero size is recorded but the id is not the empty blob.
			boolean mightContainData = fileSize == 0 && Constants.EMPTY_BLOB_ID.compareTo(entry, 40) != 0;
			// Any tree-mode entry makes the sdir extension mandatory, as checked at 270.
			process_tree |= objectKind == GitFileMode.TREE;
			// A false return stops the parse before extensions and the checksum, so dirCache stays
			// null.
			if (!processor.process(name, fileSize, id, mightContainData, slotType, isAssumedValid, skipWorktree, isIntentToAdd, objectKind, ctimeNanos, mtimeNanos, i, entryCount)) {
				return false;
			}

			path = name;
		}

		boolean hasSdir = false;

		// Each extension is an 8-byte header (signature plus length) and a body. The final 20
		// bytes are the trailer.
		while (input.remaining() > 20L) {
			input.readFully(buffer, 0, 8);
			// extension signature "sdir"
			hasSdir |= ByteUtils.readUnsignedInt(buffer, 0) == 1935960434L;
			long len = ByteUtils.readUnsignedInt(buffer, 4);
			// Without a digest the body is skipped unchecked. With one it must be read into an
			// array, so lengths above Integer.MAX_VALUE are rejected.
			if (this.digest == null) {
				input.skip(len);
			} else {
				this.updateDigest(buffer, 0, 8);
				if (len >= 0L && len <= 2147483647L) {
					byte[] extBuffer = new byte[(int) len];
					input.readFully(extBuffer, 0, extBuffer.length);
					this.updateDigest(extBuffer, 0, extBuffer.length);
				} else {
					throw new IOException("Invalid extension length " + len);
				}
			}
		}

		// An extension length that overshoots leaves fewer than 20 bytes here.
		if (input.remaining() != 20L) {
			throw new IOException("Trailing checksum too short");
		} else {
			input.readFully(buffer, 0, 20);
			if (process_tree && !hasSdir) {
				throw new IOException("'tree' entries found, but 'SDIR' extension is not set");
			} else if (this.digest != null && !Arrays.equals(this.digest.digest(), buffer)) {
				throw new IOException("Checksum mismatch");
			} else {
				this.dirCache = ObjectIds.fromRawBytes(buffer);
				return true;
			}
		}
	}

	private void updateDigest(byte[] data, int i, int length) {
		if (this.digest == null) {
			return;
		}

		this.digest.update(data, i, length);
	}

	private void updateDigestByte(byte val) {
		if (this.digest == null) {
			return;
		}

		this.digest.update(val);
	}

	@NotNull
	private static MessageDigest newSha1Digest() {
		try {
			return MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new BugException(e);
		}
	}

	private static boolean hasDircSignature(@NotNull byte[] buffer) {
		if (buffer.length < signature.length) {
			return false;
		}

		for (int i = 0; i < signature.length; ++i) {
			if (buffer[i] != signature[i]) {
				return false;
			}
		}

		return true;
	}

	private static boolean hasExtendedFlag(@NotNull byte[] buffer) {
		return (buffer[60] & 64) != 0;
	}

	private static long readTimestamp(@NotNull byte[] buffer, int offset) {
		return (long) ByteUtils.readInt(buffer, offset) * 1000000000L + (long) ByteUtils.readInt(buffer, offset + 4);
	}
}
