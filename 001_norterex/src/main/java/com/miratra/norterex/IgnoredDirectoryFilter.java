/*
 * Decides whether the file monitor may skip a directory. Only a directory inside the repository
 * that a .gitignore rule ignores is excluded. A missing root or ignore node, an unconvertible
 * path, a git-directory match or a read error keeps the directory monitored. The first exclusion
 * among filters sharing the same FileMonitorExclusions shows a notification and sets the shared
 * monitoring flag, so later exclusions stay silent.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

import norterex.DirectoryExcluder;
import norterex.FsPath;
import norterex.GitIgnore;
import norterex.GitRepository;
import norterex.PathConverter;
import norterex.Severity;

class IgnoredDirectoryFilter implements DirectoryExcluder {

	private final Path repositoryRoot;
	private final GitIgnore ignoreNode;

    final FileMonitorExclusions exclusions;

    protected IgnoredDirectoryFilter(FileMonitorExclusions exclusions, Path repositoryRoot, GitIgnore ignoreNode) {
        this.exclusions = exclusions;
		this.repositoryRoot = repositoryRoot;
		this.ignoreNode = ignoreNode;
	}

	@Override
	public boolean isDirectoryExcluded(Path path) {
        FileMonitorExclusions.logger.trace(() -> ("isDirectoryExcluded " + (path)));

		if (this.repositoryRoot == null || ignoreNode == null) {
            FileMonitorExclusions.logger.trace("... repositoryRoot == null || ignoreNode == null");
			return false;
		}

		final FsPath pathAbs;
		try {
			// A path that cannot be converted, whether by exception or by a null result, is
			// treated as not excluded.
			pathAbs = PathConverter.relativize(this.repositoryRoot, path);
		} catch (InvalidPathException e) {
			FileMonitorExclusions.logger.debug(this.repositoryRoot + ": " + e.getMessage());
			return false;
		}
        if (pathAbs == null) {
            FileMonitorExclusions.logger.trace("... pathAbs == null");
            return false;
        }
        FileMonitorExclusions.logger.trace(() -> ("... " + pathAbs));

		if (GitRepository.gitDirName.isUnderOrSame(pathAbs)) {
            FileMonitorExclusions.logger.trace("... CgRepository.ADMIN.isParentOfOrEqual");
			return false;
		}

		final boolean ignored;
		try {
			// For example, if a .gitignore lists build/, the directory build under the root is
			// reported as ignored here, so the method goes on to return true.
			ignored = ignoreNode.isIgnored(pathAbs, true /* isDir */);
		} catch (IOException e) {
			FileMonitorExclusions.logger.error(e.getMessage());
			return false;
		}

        if (!ignored) {
            FileMonitorExclusions.logger.trace("... !ignored");
            return false;
        }

        // Locking the shared exclusions object makes the flag check and set atomic, so concurrent
        // calls still show at most one notification.
        synchronized (exclusions) {
            if (!exclusions.monitoring) {
                exclusions.monitoring = true;
                ExcludedDirectoryNotification n = new ExcludedDirectoryNotification(this, "fileMonitor.directoriesExcluded", null, "Ignored directories are not monitored", Severity.INFO, null, true, exclusions.repositoryLocator, pathAbs, path);
                n.show();
            }
        }

		return true;
	}
}
