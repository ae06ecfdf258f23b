/*
 * Holds the file view's filter and recursion flags, loaded from a PrefsNode with per-key defaults
 * and written back on every setter call. The FileKindFilter getters read only the in-memory
 * fields. copyFrom copies another instance's flags into memory without persisting, whereas copyTo
 * goes through the target's setters and so stores each flag in the target's node.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ViewSettings implements FileKindFilter
{
	private final PrefsNode settings;
	private boolean recursive;

	private boolean fromSubmodules;
	private boolean ignoredFiles;
	private boolean renameSources;
	private boolean skipped;
	private boolean unchangedFiles;
	private boolean unchangedAssumed;
	private boolean unversionedFiles;

	/**
	 * Defaults: recursive, from-submodules and unversioned files are on; ignored, rename sources,
	 * skipped, unchanged and assumed-unchanged are off.
	 */
	public ViewSettings(@NotNull PrefsNode settings)
	{
		this.settings = settings;

		this.recursive = settings.getBoolean("viewRecursive", true);
		this.fromSubmodules = settings.getBoolean("viewFromSubmodules", true);

		this.ignoredFiles = settings.getBoolean("viewIgnoredFiles", false);
		this.renameSources = settings.getBoolean("viewRenameSources", false);
		this.skipped = settings.getBoolean("viewSkipped", false);
		this.unversionedFiles = settings.getBoolean("viewUnversionedFiles", true);
		this.unchangedFiles = settings.getBoolean("viewUnchangedFiles", false);
		this.unchangedAssumed = settings.getBoolean("viewUnchangedAssumed", false);

		// The viewStagedFiles key is removed from the node on each construction and has no field
		// here.
		settings.remove("viewStagedFiles");
	}

	@Override
	public boolean isIgnored()
	{
		return ignoredFiles;
	}

	/**
	 * Each setter updates the field and at once stores the same value under its key, so field and
	 * node stay in step.
	 */
	public void setIgnoredFiles(boolean ignoredFiles)
	{
		this.ignoredFiles = ignoredFiles;
		settings.putBoolean("viewIgnoredFiles", ignoredFiles);
	}

	@Override
	public boolean isRenameSources()
	{
		return renameSources;
	}

	public void setRenameSources(boolean renameSources)
	{
		this.renameSources = renameSources;
		settings.putBoolean("viewRenameSources", renameSources);
	}

	@Override
	public boolean isSkipped()
	{
		return skipped;
	}

	public void setSkipped(boolean skipped)
	{
		this.skipped = skipped;
		settings.putBoolean("viewSkipped", skipped);
	}

	@Override
	public boolean isUnversioned()
	{
		return unversionedFiles;
	}

	public void setUnversionedFiles(boolean unversionedFiles)
	{
		this.unversionedFiles = unversionedFiles;
		settings.putBoolean("viewUnversionedFiles", unversionedFiles);
	}

	@Override
	public boolean isUnchanged()
	{
		return unchangedFiles;
	}

	public void setUnchangedFiles(boolean unchangedFiles)
	{
		this.unchangedFiles = unchangedFiles;
		settings.putBoolean("viewUnchangedFiles", unchangedFiles);
	}

	@Override
	public boolean isUnchangedAssumed()
	{
		return unchangedAssumed;
	}

	public void setUnchangedAssumed(boolean unchangedAssumed)
	{
		this.unchangedAssumed = unchangedAssumed;
		settings.putBoolean("viewUnchangedAssumed", unchangedAssumed);
	}

	public boolean isRecursive()
	{
		return recursive;
	}

	public void setRecursive(boolean recursive)
	{
		this.recursive = recursive;
		settings.putBoolean("viewRecursive", recursive);
	}

	public boolean isFromSubmodules()
	{
		return fromSubmodules;
	}

	public void setFromSubmodules(boolean fromSubmodules)
	{
		this.fromSubmodules = fromSubmodules;
		settings.putBoolean("viewFromSubmodules", fromSubmodules);
	}

	/**
	 * This instance's preferences node is not written, so it keeps its old values until a setter
	 * runs.
	 */
	public void copyFrom(@NotNull ViewSettings otherSettings)
	{
		recursive = otherSettings.recursive;
		fromSubmodules = otherSettings.fromSubmodules;
		ignoredFiles = otherSettings.ignoredFiles;
		renameSources = otherSettings.renameSources;
		skipped = otherSettings.skipped;
		unversionedFiles = otherSettings.unversionedFiles;
		unchangedFiles = otherSettings.unchangedFiles;
		unchangedAssumed = otherSettings.unchangedAssumed;
	}

	public void copyTo(@NotNull ViewSettings otherSettings)
	{
		otherSettings.setRecursive(recursive);
		otherSettings.setFromSubmodules(fromSubmodules);
		otherSettings.setIgnoredFiles(ignoredFiles);
		otherSettings.setRenameSources(renameSources);
		otherSettings.setSkipped(skipped);
		otherSettings.setUnversionedFiles(unversionedFiles);
		otherSettings.setUnchangedFiles(unchangedFiles);
		otherSettings.setUnchangedAssumed(unchangedAssumed);
	}
}
