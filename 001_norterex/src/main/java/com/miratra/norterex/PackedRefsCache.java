/*
 * Pairs parsed packed refs with the file's modification time in milliseconds so that isCurrent can
 * tell whether the file on disk has changed since it was loaded.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;

import org.jetbrains.annotations.NotNull;

import norterex.RepositoryException;
import norterex.GitRepository;
import norterex.PackedRefs;
import norterex.PackedRefsFile;
import norterex.RepositoryLayout;

class PackedRefsCache {
	final PackedRefs packedRefs;
	private final long modified;

	static public PackedRefsCache load(final GitRepository repository) throws RepositoryException {
		try {
			// The packed-refs file is read from the layout's common dir, the same location
			// isCurrent checks.
			final PackedRefsFile pf = new PackedRefsFile(repository.getLayout().getCommonDir());
			final PackedRefs packedRefs = pf.read();
			final long modified = getLastModified(pf);
			return new PackedRefsCache(packedRefs, modified);
		} catch (final IOException exc) {
			// I/O failures are rethrown wrapped in RepositoryException.
			throw new RepositoryException(exc);
		}
	}

	static public boolean isCurrent(final @NotNull PackedRefsCache cache, final @NotNull GitRepository repository) throws RepositoryException {
		try {
			final PackedRefsFile pf = new PackedRefsFile(repository.getLayout().getCommonDir());
			return getLastModified(pf) == cache.modified;
		} catch (final IOException exc) {
			throw new RepositoryException(exc);
		}
	}

	public PackedRefsCache(final PackedRefs packedRefs, final long modified) {
		this.packedRefs = packedRefs;
		this.modified = modified;
	}

	private static long getLastModified(final PackedRefsFile pf) throws IOException {
		try {
			return Files.getLastModifiedTime(pf.getPath()).toMillis();
		} catch (final NoSuchFileException exc) {
			// A missing file counts as time -1, so a cache loaded while the file was absent stays
			// current until the file appears.
			return -1L;
		}
	}
}
