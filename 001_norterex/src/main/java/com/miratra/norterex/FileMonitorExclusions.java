/*
 * Tells the file monitor which directories to skip by Git ignore rules, and which changed paths
 * are ignore-rule files. directoryExcluder finds the working tree and admin directory for a
 * directory and loads the repository's ignore rules, including the configured excludes file. It
 * wraps those rules in an IgnoredDirectoryFilter, and any failed lookup yields a filter with null
 * root and rules instead. Both methods do nothing when the exclusion property is off.
 */
package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Path;

import norterex.DirectoryExcluder;
import norterex.ExclusionPolicy;
import norterex.StatusScanner2;
import norterex.GitException;
import norterex.GitIgnore;
import norterex.GitExecutable;
import norterex.Logger2;
import norterex.Log;
import norterex.ObjectFactory;
import norterex.ConfigContext;
import norterex.Platform2;
import norterex.FsPath;
import norterex.GitRepository;
import norterex.NotificationHandler;

class FileMonitorExclusions implements ExclusionPolicy
{
	/**
	 * Static final, so the property is read once at class load and later changes have no effect on
	 * a running process.
	 */
	private static final boolean exclusionEnabled = new IgnoredDirectoryExclusionOption().getValueSynchronized();
	static final Logger2 logger = Log.getLogger("sc.file.monitor.directoryExclusion");

	final NotificationHandler repositoryLocator;
	private final ObjectFactory repositoryFactory;

	boolean monitoring;

	public FileMonitorExclusions(NotificationHandler repositoryLocator, ObjectFactory repositoryFactory)
	{
		this.repositoryLocator = repositoryLocator;
		this.repositoryFactory = repositoryFactory;
	}

	@Override
	public DirectoryExcluder directoryExcluder(Path directory)
	{
		logger.trace("createExclusionChecker");

		if (!exclusionEnabled)
		{
			logger.trace("... disabled");
			return EXCLUDE_NOTHING;
		}

		ConfigContext config = GitExecutable.getConfig((Path) repositoryFactory.createObject());
		Path repositoryRoot = GitRepository.findWorkingTree(directory, config);
		if (repositoryRoot == null)
		{
			logger.trace("... repositoryRoot == null");
			// A missing working tree, a missing admin directory and a rule-loading error all fall
			// back to this filter with null root and rules.
			return new IgnoredDirectoryFilter(this, null, null);
		}

		Path adminDirectory = GitRepository.findAdminDir(repositoryRoot, config.getDir());
		if (adminDirectory == null)
		{
			logger.trace("... adminDirectory == null");
			return new IgnoredDirectoryFilter(this, null, null);
		}

		try
		{
			// getRepositoryConfig and the rule loading throw these undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			if (false) throw (IOException) null;
			GitIgnore gitIgnore = GitIgnore.forRepository(repositoryRoot, adminDirectory,
				StatusScanner2.findExcludesFile(repositoryRoot, GitRepository.getRepositoryConfig(repositoryRoot, config), config),
				Platform2.isWindows());
			// The root path is pushed onto the rule set before the filter receives it.
			gitIgnore.push(FsPath.ROOT, true);

			return new IgnoredDirectoryFilter(this, repositoryRoot, gitIgnore);
		}
		catch (GitException | IOException e)
		{
			logger.error(e.getMessage());
			return new IgnoredDirectoryFilter(this, null, null);
		}
	}

	@Override
	public boolean isExcluded(Path path)
	{
		logger.trace("isConfigFile");

		if (!exclusionEnabled)
		{
			logger.trace("... adminDirectory == null");
			return false;
		}

		// Path.endsWith compares whole name elements, so "a/.gitignore" matches but
		// "a/x.gitignore" does not, and the exclude file matches only when its last three elements
		// are exactly .git, info and exclude.
		boolean matches = path.endsWith(".gitignore") || path.endsWith(".git/info/exclude");

		if (!matches)
		{
			logger.trace("... !matching");
			return false;
		}

		logger.trace("... matching");
		return matches;
	}
}
