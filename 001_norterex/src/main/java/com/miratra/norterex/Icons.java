/*
 * A static registry of the application's images. loadImages first runs the loaders of six other
 * image classes and checks that two refresh images agree in size. It then loads the window icons
 * in five sizes and hands them to MessageDialogs. Finally it loads every named image and three
 * sprite sheets into static fields, which the getters return. All loading goes through
 * loadImageFromPath, which puts a fixed resource folder in front of the name and asks the display
 * dispatcher for the image. loadImages must run before any getter except getSplashImage.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

import norterex.Assertions;
import norterex.CompareIcons;
import norterex.CompareImages;
import norterex.ComparePreviewImages;
import norterex.DirectoryIconIndex;
import norterex.DisplayManager;
import norterex.IconCache;
import norterex.IconIndex;
import norterex.MessageDialogs;
import norterex.Platform2;
import norterex.SpriteSheet;
import norterex.ThreeWayMergeImages;
import norterex.VcsIconCache;

/**
 * Final and made only of static members; loadImages writes every field except splashImage.
 */
public final class Icons
{
	/**
	 * Each image field is null until loadImages assigns it, so a getter called earlier returns
	 * null.
	 */
	private static Image submodulesImage;
	private static Image workingTreeImage;
	private static Image logGraphImage;
	private static Image standardImage;
	/**
	 * Each sprite sheet is built in loadImages from one loaded image plus two numbers passed to
	 * the SpriteSheet constructor.
	 */
	private static SpriteSheet directoriesIcons;
	private static SpriteSheet directoryChangesIcons;
	private static SpriteSheet filesIcons;
	private static Image addCommentImage;
	private static Image addRepoImage;
	private static Image annotateImage;
	private static Image branchImage;
	private static Image checkoutImage;
	private static Image cherryPickImage;
	private static Image cloneImage;
	private static Image commitImage;
	private static Image compareImage;
	private static Image deepgitImage;
	private static Image discardImage;
	/**
	 * The flow images are start and finish for feature, bugfix and hotfix, plus feature integrate
	 * and flow configure. Each one is loaded from the file with the same hyphenated name.
	 */
	private static Image flowConfigureImage;
	private static Image bugfixStartImage;
	private static Image bugfixFinishImage;
	private static Image featureStartImage;
	private static Image featureFinishImage;
	private static Image featureIntegrateImage;
	private static Image hotfixStartImage;
	private static Image hotfixFinishImage;
	private static Image indexImage;
	private static Image fileDeleteImage;
	private static Image indexEditorImage;
	private static Image ignoreImage;
	private static Image logImage;
	private static Image mergeImage;
	private static Image openSubmoduleImage;
	private static Image outputSuccessImage;
	private static Image outputWarningImage;
	private static Image outputFailureImage;
	private static Image perspectiveMainImage;
	private static Image perspectiveReviewImage;
	private static Image pullImage;
	private static Image pullPushImage;
	private static Image pushImage;
	private static Image pushPullImage;
	private static Image rebaseImage;
	private static Image refreshImage;
	private static Image removeImage;
	private static Image resetImage;
	private static Image reverseMergeImage;
	private static Image searchReposImage;
	private static Image smallAiFailureImage;
	private static Image smallAiInvokeImage;
	private static Image smallAiReadyImage;
	private static Image smallClearImage;
	private static Image smallClonePendingImage;
	private static Image smallFilesWtindexImage;
	private static Image smallFilterImage;
	/**
	 * Each hosting provider has failure, refresh and warning variants for GitHub, GitLab,
	 * Bitbucket and Azure. Only GitHub has an info variant as well.
	 */
	private static Image smallNoHostingProviderImage;
	private static Image smallGithubFailureImage;
	private static Image smallGithubRefreshImage;
	private static Image smallGithubWarningImage;
	private static Image smallGithubInfoImage;
	private static Image smallGitlabFailureImage;
	private static Image smallGitlabRefreshImage;
	private static Image smallGitlabWarningImage;
	private static Image smallBitbucketFailureImage;
	private static Image smallBitbucketRefreshImage;
	private static Image smallBitbucketWarningImage;
	private static Image smallAzureFailureImage;
	private static Image smallAzureRefreshImage;
	private static Image smallAzureWarningImage;
	private static Image smallRevealCommitImage;
	/**
	 * The small-view images, nine in all, are loaded one after another near the end of loadImages.
	 */
	private static Image smallRevealWorkingtreeImage;
	private static Image smallShowDirectoriesImage;
	private static Image smallViewFromSubmodulesImage;
	private static Image smallViewIgnoredImage;
	private static Image smallViewRenameSourcesImage;
	private static Image smallViewRecursiveImage;
	private static Image smallViewSkippedImage;
	private static Image smallViewStagedImage;
	private static Image smallViewUnchangedImage;
	private static Image smallViewUnchangedAssumedImage;
	private static Image smallViewUnversionedImage;
	/**
	 * Filled lazily by getSplashImage and never by loadImages.
	 */
	private static Image splashImage;
	private static Image stageImage;
	private static Image stashApplyImage;
	private static Image stashDropImage;
	private static Image stashSaveImage;
	private static Image tagImage;
	private static Image unstageImage;
	/**
	 * Loaded from symbol-48 right after the size check, before the window icons.
	 */
	private static Image symbolImage;
	/**
	 * Holds the five window icon images as an unmodifiable set. It is a raw type, so callers get
	 * Object elements.
	 */
	private static Set iconSizes;

	public static void loadImages()
	{
		// Runs the loaders of six other image classes before this class loads any image of its
		// own. The size check below reads images from ComparePreviewImages and from
		// norterex.Icons, a different class with the same simple name, hence the qualified name.
		CompareIcons.loadIcons();
		VcsIconCache.init();
		ComparePreviewImages.loadImages();
		IconCache.loadIcons();
		CompareImages.loadImages();
		ThreeWayMergeImages.loadImages();
		final Rectangle refreshBounds16 = norterex.Icons.getRefreshing16Frame().getBounds();
		final Rectangle refreshBounds17 = ComparePreviewImages.getRefreshImage().getBounds();
		// The width of the refreshing frame is compared with the height of the compare preview
		// refresh image, for example 16 against 16. Assertions.assertEquals does this check before
		// any image of this class is loaded.
		Assertions.assertEquals(refreshBounds16.width, refreshBounds17.height);
		Assertions.assertEquals(refreshBounds16.width, refreshBounds17.height);
		Icons.symbolImage = loadImage("symbol-48");
		// A raw list of window icons in ascending order: 16, 24, 32, 64, 128. The list, not the
		// set, goes to MessageDialogs, so MessageDialogs receives them in that order.
		final List iconImages = new ArrayList();
		iconImages.add(loadIcon(16));
		iconImages.add(loadIcon(24));
		iconImages.add(loadIcon(32));
		iconImages.add(loadIcon(64));
		iconImages.add(loadIcon(128));
		// A HashSet copy of the same images, wrapped so that callers of getIconSizes cannot change
		// it. Unlike the list, it keeps no order.
		Icons.iconSizes = Collections.unmodifiableSet(new HashSet(iconImages));
		MessageDialogs.setImages(iconImages);
		// These and all later loads pass true for isHighDpiYet through loadImage. Only the window
		// icons pass false.
		Icons.submodulesImage = loadImage("submodules");
		Icons.workingTreeImage = loadImage("working-tree");
		Icons.logGraphImage = loadImage("log-graph");
		Icons.standardImage = loadImage("standard");
		// getNextIndex is read once, at this moment. The directory and file sheets therefore get
		// whatever value those counters hold when loadImages runs and are not rebuilt afterwards.
		Icons.directoriesIcons = new SpriteSheet(3, DirectoryIconIndex.getNextIndex(), loadImage("directories"));
		// Unlike the other two sheets, this one uses the fixed numbers 1 and 3.
		Icons.directoryChangesIcons = new SpriteSheet(1, 3, loadImage("directory-changes"));
		Icons.filesIcons = new SpriteSheet(6, IconIndex.getNextIndex(), loadImage("files"));
		Icons.addCommentImage = loadImage("add-comment");
		Icons.addRepoImage = loadImage("add-repo");
		Icons.annotateImage = loadImage("annotate");
		Icons.branchImage = loadImage("branch");
		Icons.checkoutImage = loadImage("checkout");
		Icons.cherryPickImage = loadImage("cherry-pick");
		Icons.cloneImage = loadImage("clone");
		Icons.commitImage = loadImage("commit");
		Icons.compareImage = loadImage("compare");
		Icons.deepgitImage = loadImage("deepgit");
		Icons.fileDeleteImage = loadImage("file-delete");
		Icons.discardImage = loadImage("discard");
		Icons.flowConfigureImage = loadImage("flow-configure");
		Icons.bugfixStartImage = loadImage("bugfix-start");
		Icons.bugfixFinishImage = loadImage("bugfix-finish");
		Icons.featureStartImage = loadImage("feature-start");
		Icons.featureFinishImage = loadImage("feature-finish");
		Icons.featureIntegrateImage = loadImage("feature-integrate");
		Icons.hotfixStartImage = loadImage("hotfix-start");
		Icons.hotfixFinishImage = loadImage("hotfix-finish");
		Icons.indexImage = loadImage("index");
		Icons.indexEditorImage = loadImage("index-editor");
		Icons.ignoreImage = loadImage("ignore");
		Icons.logImage = loadImage("log");
		Icons.mergeImage = loadImage("merge");
		Icons.openSubmoduleImage = loadImage("open-submodule");
		Icons.outputSuccessImage = loadImage("output-success");
		Icons.outputWarningImage = loadImage("output-warning");
		Icons.outputFailureImage = loadImage("output-failure");
		Icons.perspectiveMainImage = loadImage("perspective-main");
		Icons.perspectiveReviewImage = loadImage("perspective-review");
		Icons.pullImage = loadImage("pull");
		// pull-push and push-pull are separate files in separate fields, so getPullPushImage and
		// getPushPullImage must not be swapped.
		Icons.pullPushImage = loadImage("pull-push");
		Icons.pushImage = loadImage("push");
		Icons.pushPullImage = loadImage("push-pull");
		Icons.rebaseImage = loadImage("rebase");
		Icons.refreshImage = loadImage("refresh");
		Icons.removeImage = loadImage("remove");
		Icons.resetImage = loadImage("reset");
		Icons.reverseMergeImage = loadImage("reverse-merge");
		Icons.searchReposImage = loadImage("search-repos");
		Icons.smallAiFailureImage = loadImage("small-ai-failure");
		Icons.smallAiInvokeImage = loadImage("small-ai-invoke");
		Icons.smallAiReadyImage = loadImage("small-ai-ready");
		Icons.smallClearImage = loadImage("small-clear");
		Icons.smallClonePendingImage = loadImage("small-clone-pending");
		Icons.smallFilesWtindexImage = loadImage("small-files-wtindex");
		Icons.smallFilterImage = loadImage("small-filter");
		Icons.smallNoHostingProviderImage = loadImage("small-no-hosting-provider");
		Icons.smallGithubFailureImage = loadImage("small-github-failure");
		Icons.smallGithubRefreshImage = loadImage("small-github-refresh");
		Icons.smallGithubWarningImage = loadImage("small-github-warning");
		Icons.smallGithubInfoImage = loadImage("small-github-info");
		Icons.smallGitlabFailureImage = loadImage("small-gitlab-failure");
		Icons.smallGitlabRefreshImage = loadImage("small-gitlab-refresh");
		Icons.smallGitlabWarningImage = loadImage("small-gitlab-warning");
		Icons.smallBitbucketFailureImage = loadImage("small-bitbucket-failure");
		Icons.smallBitbucketRefreshImage = loadImage("small-bitbucket-refresh");
		Icons.smallBitbucketWarningImage = loadImage("small-bitbucket-warning");
		Icons.smallAzureFailureImage = loadImage("small-azure-failure");
		Icons.smallAzureRefreshImage = loadImage("small-azure-refresh");
		Icons.smallAzureWarningImage = loadImage("small-azure-warning");
		Icons.smallRevealCommitImage = loadImage("small-reveal-commit");
		Icons.smallRevealWorkingtreeImage = loadImage("small-reveal-workingtree");
		Icons.smallShowDirectoriesImage = loadImage("small-show-directories");
		Icons.smallViewFromSubmodulesImage = loadImage("small-view-from-submodules");
		Icons.smallViewIgnoredImage = loadImage("small-view-ignored");
		Icons.smallViewRenameSourcesImage = loadImage("small-view-rename-sources");
		Icons.smallViewRecursiveImage = loadImage("small-view-recursive");
		Icons.smallViewSkippedImage = loadImage("small-view-skipped");
		Icons.smallViewStagedImage = loadImage("small-view-staged");
		Icons.smallViewUnchangedImage = loadImage("small-view-unchanged");
		Icons.smallViewUnchangedAssumedImage = loadImage("small-view-unchanged-assumed");
		Icons.smallViewUnversionedImage = loadImage("small-view-unversioned");
		Icons.stageImage = loadImage("stage");
		Icons.stashApplyImage = loadImage("stash-apply");
		Icons.stashDropImage = loadImage("stash-drop");
		Icons.stashSaveImage = loadImage("stash-save");
		Icons.tagImage = loadImage("tag");
		// This is the last load. After it, every field except splashImage is set.
		Icons.unstageImage = loadImage("unstage");
	}

	public static Image getSymbolImage()
	{
		return Icons.symbolImage;
	}

	/**
	 * Returns the unmodifiable set built in loadImages, or null before loadImages has run.
	 */
	public static Set getIconSizes()
	{
		return Icons.iconSizes;
	}

	public static Image getSubmodulesImage()
	{
		return Icons.submodulesImage;
	}

	public static Image getWorkingTreeImage()
	{
		return Icons.workingTreeImage;
	}

	public static Image getLogGraphImage()
	{
		return Icons.logGraphImage;
	}

	public static Image getStandardImage()
	{
		return Icons.standardImage;
	}

	/**
	 * Returns the same SpriteSheet instance on every call, so all callers share one sheet.
	 */
	public static SpriteSheet getDirectoriesIcons()
	{
		return Icons.directoriesIcons;
	}

	public static SpriteSheet getDirectoryChangesIcons()
	{
		return Icons.directoryChangesIcons;
	}

	public static SpriteSheet getFilesIcons()
	{
		return Icons.filesIcons;
	}

	public static Image getAddCommentImage()
	{
		return Icons.addCommentImage;
	}

	public static Image getAddRepoImage()
	{
		return Icons.addRepoImage;
	}

	public static Image getAnnotateImage()
	{
		return Icons.annotateImage;
	}

	public static Image getBranchImage()
	{
		return Icons.branchImage;
	}

	public static Image getCheckoutImage()
	{
		return Icons.checkoutImage;
	}

	public static Image getCherryPickImage()
	{
		return Icons.cherryPickImage;
	}

	public static Image getCloneImage()
	{
		return Icons.cloneImage;
	}

	public static Image getCommitImage()
	{
		return Icons.commitImage;
	}

	public static Image getCompareImage()
	{
		return Icons.compareImage;
	}

	public static Image getDeepgitImage()
	{
		return Icons.deepgitImage;
	}

	public static Image getDiscardImage()
	{
		return Icons.discardImage;
	}

	public static Image getFlowConfigureImage()
	{
		return Icons.flowConfigureImage;
	}

	public static Image getBugfixStartImage()
	{
		return Icons.bugfixStartImage;
	}

	public static Image getBugfixFinishImage()
	{
		return Icons.bugfixFinishImage;
	}

	public static Image getFeatureStartImage()
	{
		return Icons.featureStartImage;
	}

	public static Image getFeatureFinishImage()
	{
		return Icons.featureFinishImage;
	}

	public static Image getFeatureIntegrateImage()
	{
		return Icons.featureIntegrateImage;
	}

	public static Image getHotfixStartImage()
	{
		return Icons.hotfixStartImage;
	}

	public static Image getHotfixFinishImage()
	{
		return Icons.hotfixFinishImage;
	}

	public static Image getIndexImage()
	{
		return Icons.indexImage;
	}

	public static Image getFileDeleteImage()
	{
		return Icons.fileDeleteImage;
	}

	public static Image getIndexEditorImage()
	{
		return Icons.indexEditorImage;
	}

	public static Image getIgnoreImage()
	{
		return Icons.ignoreImage;
	}

	public static Image getLogImage()
	{
		return Icons.logImage;
	}

	public static Image getMergeImage()
	{
		return Icons.mergeImage;
	}

	/**
	 * The getters are not in field order. Each returns only its own field; for example,
	 * getOutputFailureImage returns the image loaded from output-failure.
	 */
	public static Image getOutputFailureImage()
	{
		return Icons.outputFailureImage;
	}

	public static Image getOpenSubmoduleImage()
	{
		return Icons.openSubmoduleImage;
	}

	public static Image getOutputSuccessImage()
	{
		return Icons.outputSuccessImage;
	}

	public static Image getOutputWarningImage()
	{
		return Icons.outputWarningImage;
	}

	public static Image getPerspectiveMainImage()
	{
		return Icons.perspectiveMainImage;
	}

	public static Image getPerspectiveReviewImage()
	{
		return Icons.perspectiveReviewImage;
	}

	public static Image getPullImage()
	{
		return Icons.pullImage;
	}

	public static Image getPushImage()
	{
		return Icons.pushImage;
	}

	public static Image getPushPullImage()
	{
		return Icons.pushPullImage;
	}

	public static Image getPullPushImage()
	{
		return Icons.pullPushImage;
	}

	public static Image getRebaseImage()
	{
		return Icons.rebaseImage;
	}

	public static Image getRefreshImage()
	{
		return Icons.refreshImage;
	}

	public static Image getResetImage()
	{
		return Icons.resetImage;
	}

	public static Image getRemoveImage()
	{
		return Icons.removeImage;
	}

	public static Image getReverseMergeImage()
	{
		return Icons.reverseMergeImage;
	}

	public static Image getSearchReposImage()
	{
		return Icons.searchReposImage;
	}

	public static Image getSmallAiFailureImage()
	{
		return Icons.smallAiFailureImage;
	}

	public static Image getSmallAiInvokeImage()
	{
		return Icons.smallAiInvokeImage;
	}

	public static Image getSmallAiReadyImage()
	{
		return Icons.smallAiReadyImage;
	}

	public static Image getSmallClearImage()
	{
		return Icons.smallClearImage;
	}

	public static Image getSmallClonePendingImage()
	{
		return Icons.smallClonePendingImage;
	}

	public static Image getSmallNoHostingProviderImage()
	{
		return Icons.smallNoHostingProviderImage;
	}

	/**
	 * Each provider below has refresh, failure and warning getters, matching the fields loaded in
	 * loadImages.
	 */
	public static Image getSmallGithubRefreshImage()
	{
		return Icons.smallGithubRefreshImage;
	}

	public static Image getSmallGithubFailureImage()
	{
		return Icons.smallGithubFailureImage;
	}

	public static Image getSmallGithubWarningImage()
	{
		return Icons.smallGithubWarningImage;
	}

	public static Image getSmallGithubInfoImage()
	{
		return Icons.smallGithubInfoImage;
	}

	public static Image getSmallGitlabRefreshImage()
	{
		return Icons.smallGitlabRefreshImage;
	}

	public static Image getSmallGitlabFailureImage()
	{
		return Icons.smallGitlabFailureImage;
	}

	public static Image getSmallGitlabWarningImage()
	{
		return Icons.smallGitlabWarningImage;
	}

	public static Image getSmallBitbucketRefreshImage()
	{
		return Icons.smallBitbucketRefreshImage;
	}

	public static Image getSmallBitbucketFailureImage()
	{
		return Icons.smallBitbucketFailureImage;
	}

	public static Image getSmallBitbucketWarningImage()
	{
		return Icons.smallBitbucketWarningImage;
	}

	public static Image getSmallAzureRefreshImage()
	{
		return Icons.smallAzureRefreshImage;
	}

	public static Image getSmallAzureFailureImage()
	{
		return Icons.smallAzureFailureImage;
	}

	public static Image getSmallAzureWarningImage()
	{
		return Icons.smallAzureWarningImage;
	}

	public static Image getSmallShowDirectoriesImage()
	{
		return Icons.smallShowDirectoriesImage;
	}

	public static Image getSmallViewFromSubmodulesImage()
	{
		return Icons.smallViewFromSubmodulesImage;
	}

	public static Image getSmallViewIgnoredImage()
	{
		return Icons.smallViewIgnoredImage;
	}

	public static Image getSmallViewRenameSourcesImage()
	{
		return Icons.smallViewRenameSourcesImage;
	}

	public static Image getSmallViewRecursiveImage()
	{
		return Icons.smallViewRecursiveImage;
	}

	public static Image getSmallViewSkippedImage()
	{
		return Icons.smallViewSkippedImage;
	}

	public static Image getSmallViewStagedImage()
	{
		return Icons.smallViewStagedImage;
	}

	public static Image getSmallViewUnchangedImage()
	{
		return Icons.smallViewUnchangedImage;
	}

	public static Image getSmallViewUnchangedAssumedImage()
	{
		return Icons.smallViewUnchangedAssumedImage;
	}

	public static Image getSmallViewUnversionedImage()
	{
		return Icons.smallViewUnversionedImage;
	}

	public static Image getSmallFilesWtindexImage()
	{
		return Icons.smallFilesWtindexImage;
	}

	public static Image getSmallFilterImage()
	{
		return Icons.smallFilterImage;
	}

	public static Image getSmallRevealCommitImage()
	{
		return Icons.smallRevealCommitImage;
	}

	public static Image getSmallRevealWorkingtreeImage()
	{
		return Icons.smallRevealWorkingtreeImage;
	}

	/**
	 * The only lazy getter. The first call loads splash and caches it, so it works before
	 * loadImages, and later calls return the same image.
	 */
	public static Image getSplashImage()
	{
		if (Icons.splashImage == null)
		{
			Icons.splashImage = loadImage("splash");
		}
		return Icons.splashImage;
	}

	public static Image getTagImage()
	{
		return Icons.tagImage;
	}

	public static Image getStageImage()
	{
		return Icons.stageImage;
	}

	public static Image getStashApplyImage()
	{
		return Icons.stashApplyImage;
	}

	public static Image getStashDropImage()
	{
		return Icons.stashDropImage;
	}

	public static Image getStashSaveImage()
	{
		return Icons.stashSaveImage;
	}

	public static Image getUnstageImage()
	{
		return Icons.unstageImage;
	}

	/**
	 * Builds the name icon-[mac-]SIZE: for example, 32 gives icon-32, or icon-mac-32 on macOS. It
	 * then loads that name with isHighDpiYet false.
	 */
	private static Image loadIcon(final int iconSize)
	{
		final StringBuilder path = new StringBuilder();
		path.append("icon-");
		if (Platform2.isMacOs())
		{
			path.append("mac-");
		}
		path.append(iconSize);
		return loadImageFromPath(path.toString(), false);
	}

	/**
	 * The loader for all named images: the same folder as the window icons, with isHighDpiYet
	 * true.
	 */
	private static Image loadImage(final String path)
	{
		return loadImageFromPath(path, true);
	}

	/**
	 * Every path is resolved under /images/norterex/, e.g. "tag" becomes "/images/norterex/tag".
	 */
	private static Image loadImageFromPath(final String path, final boolean isHighDpiYet)
	{
		// DisplayManager.getDispatcher() is called on every load. The boolean is passed through
		// unchanged.
		return DisplayManager.getDispatcher().loadImage("/images/norterex/" + path, isHighDpiYet);
	}
}
