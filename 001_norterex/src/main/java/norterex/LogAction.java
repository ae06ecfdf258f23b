/*
 * Opens a Log window for a repository root or a single path, and reuses a matching open window
 * where it can. openLog resolves the requested revisions and checks that the path exists, all
 * inside one repository client. It then closes the client and passes the window work to the
 * display thread. For the root it builds a nested model ID over the parent repositories and looks
 * for a LogPanel showing that ID; for a path it looks for a LogFileFrame at the same location.
 * openOrReveal chooses between reusing that window and opening a new one.
 */
package norterex;

import com.miratra.norterex.AppContext;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogAction extends ContextOperation {
	private final TaskContext logTarget;
	private final CommitSelection4 logRequest;
	private final AppContext context;

	@Nullable
	public static EntryKind findLogTarget( @NotNull Repository6 repository, @NotNull FsPath logPath, @Nullable Sha1Digest rev ) throws GitException {
		// The root always exists as a directory, so no tree lookup is needed.
		if ( logPath.isRoot() ) {
			return EntryKind.DIRECTORY;
		}

		// Without a revision the path is looked up in the HEAD commit's tree; the result is null
		// when the path is absent there.
		if ( rev == null ) {
			rev = repository.getHeadCommit();
		}

		return GitCatFilter.getFileStatus( logPath, TreeRef.ofCommit( rev ), repository );
	}

	@NotNull
	public static ResolvedLog resolve( @NotNull CommitSelection4 logRequest, Repository6 repository ) {
		// Each requested ref is resolved in order; paths keeps every resolved commit, and path is
		// whatever the single-or-null pick returns for that list.
		List toLog = new ArrayList();
		for ( NamedRef2 ref : logRequest.getItems() ) {
			toLog.add( repository.resolveCommit( ref ) );
		}
		return new ResolvedLog( (Sha1Digest) CollectionUtils.getSingleOrNull( toLog ), toLog );
	}

	public static boolean openLog( AppContext context, TaskContext logTarget, @NotNull CommitSelection4 logRequest,
			ShellScope handler, BiConsumer<DialogFrame, ShellScope> consumer ) throws GitException {
		final ResolvedLog resolved;
		final Path repositoryPath;
		EntryKind pt;
		final ConfigContext fs;
		final FsPath subPath;

		// Repository work stays inside this block so the client is closed before any window code
		// runs; the values the UI needs are copied into the finals declared above.
		try ( RepositoryClient environment = context.openClient( logTarget.getLocation(), 0, false, handler ) ) {
			Repository6 repository = environment.openRepository();
			resolved = resolve( logRequest, repository );
			pt = findLogTarget( repository, logTarget.getRefName(), resolved.path );
			// A path missing at the revision may still be found elsewhere: with no revision the
			// index conflict stages are tried as ours, theirs, base; with a revision its first
			// parent is tried, which finds a path that this commit removed.
			if ( pt == null ) {
				if ( resolved.path == null ) {
					for ( ConflictStage slot : Arrays.asList( ConflictStage.OURS, ConflictStage.THEIRS, ConflictStage.BASE ) ) {
						pt = GitCatFilter.getFileStatusAt( logTarget.getRefName(), slot, repository );
						if ( pt != null ) {
							break;
						}
					}
				} else {
					CommitData cachedCommit = repository.getCommit( resolved.path );
					if ( cachedCommit.getParentCount() >= 1 ) {
						Sha1Digest firstParent = cachedCommit.getParents().getFirst();
						pt = findLogTarget( repository, logTarget.getRefName(), firstParent );
					}
				}
				// If nothing is found, an empty repository gets its own message, otherwise the
				// path is shown in relative form; false tells the caller that no window was
				// opened.
				if ( pt == null ) {
					if ( repository.isEmpty() ) {
						RepositoryActionBase.showEmptyRepositoryError( "Log", handler );
					} else {
						MessageDialogs.showError( "sgLogPathNotFound", "Log", "Path '" + PathConverter.toRelativePath( logTarget.getRefName() ) + "' not found.",
								"The specified path does not exist in the repository.", false, handler );
					}
					return false;
				}
			}
			repositoryPath = repository.getDirectory();
			subPath = logRequest.getRef();
			fs = repository.getFileSystem();
		}

		List paths = new ArrayList();
		// Parent repositories are collected unless the request's ref is the root; a null ref
		// counts as not the root.
		if ( subPath == null || !subPath.isRoot() ) {
			paths.addAll( RepositoryPaths.findParentRepositories( repositoryPath, fs, new DelegatingEnvironmentProvider( context.getEnvironment(), false, handler ) ) );
		}
		// pt is reassigned above, so this effectively final copy is the one the lambda can
		// capture.
		final EntryKind pt2 = pt;
		DisplayManager.syncExec( () -> {
			GraphSettings settings = context.getGraphSettings();
			LogRootSelection filter = logRequest.getFilter();
			if ( logTarget.getRefName().isRoot() ) {
				// The chain starts at the first collected path and ends at this location's root,
				// and each later path is made relative to the previous ID's source path; with no
				// parents the ID is just ModelId.of on the root.
				List<Path> advanced = new ArrayList( paths );
				advanced.add( logTarget.getLocation().getRootPath() );
				ModelId inner = null;
				for ( Path p : advanced ) {
					if ( inner == null ) {
						inner = ModelId.of( new FilePath( p ) );
					} else {
						FsPath relativePath = Assertions.requireNotNull( PathConverter.relativize( inner.getSourcePath(), p ) );
						inner = ModelId.child( inner, relativePath );
					}
				}
				inner = Assertions.requireNotNull( inner );
				ModelId finalInner = inner;
				Runnable newWindow = () -> {
					LogPanel logPanel = new LogPanel( context );
					logPanel.initialize( finalInner, resolved, filter );
					logPanel.open();
					consumer.accept( logPanel, logPanel.getShellScope() );
				};

				List<LogPanel> oldWindows = new ArrayList<>();
				for ( DialogFrame frame : (Collection<DialogFrame>) context.getFrameManager().getFrames() ) {
					if ( frame instanceof LogPanel ) {
						LogPanel panel = (LogPanel) frame;
						if ( panel.displays( finalInner ) ) {
							oldWindows.add( panel );
						}
					}
				}
				// Among the panels already showing this ID, one on the caller's shell is
				// preferred; otherwise the first one found is reused.
				if ( oldWindows.size() >= 1 ) {
					LogPanel w = oldWindows.stream().filter( ( candidate ) -> {
						return candidate.getShell() == handler.getShell();
					} ).findFirst().orElse( oldWindows.getFirst() );
					Runnable reuse = () -> {
						w.setMinimized( false );
						w.activate();

						w.reinitialize( finalInner, resolved, filter );
						consumer.accept( w, w.getShellScope() );
					};

					openOrReveal( settings, reuse, newWindow, handler );
				} else {
					newWindow.run();
				}
			} else {
				Runnable newWindow = () -> {
					LogFileFrame logPanel = new LogFileFrame( logTarget, logRequest, pt2, context );
					logPanel.reloadLog();
					logPanel.open();
					consumer.accept( logPanel, logPanel.getShellScope() );
				};

				// For a path log the first LogFileFrame at the same location is reused, and the
				// return skips the newWindow fallback below.
				for ( DialogFrame frame : (Collection<DialogFrame>) context.getFrameManager().getFrames() ) {
					if ( frame instanceof LogFileFrame ) {
						LogFileFrame candidate = (LogFileFrame) frame;
						if ( TaskContext.isSameLocation( candidate.getRepositoryRef(), logTarget ) ) {
							LogFileFrame existing = candidate;

							Runnable reuse = () -> {
								existing.setMinimized( false );
								existing.activate();
								// A reused frame is only asked to reveal the resolved commits; a
								// null selection reveals nothing.
								Revelation selection = createLogSelection( resolved, filter.getPathSpec(), null );
								if ( selection != null ) {
									existing.reveal( selection );
								}

								consumer.accept( existing, existing.getShellScope() );
							};

							openOrReveal( settings, reuse, newWindow, handler );
							return;
						}
					}
				}

				newWindow.run();
			}
		} );
		return true;
	}

	/**
	 * Picks what to reveal: two or more resolved commits are all selected, exactly one is selected
	 * with the given revision, none falls back to indexedCommitId, and if that is also null the
	 * result is null.
	 */
	@Nullable
	public static Revelation createLogSelection( @NotNull ResolvedLog resolved, @Nullable Titled revision, @Nullable Sha1Digest indexedCommitId ) {
		List paths = resolved.paths;
		if ( paths.size() >= 2 ) {
			return new Revelation( paths, true );
		} else if ( paths.size() == 1 ) {
			return new Revelation( (Sha1Digest) paths.getFirst(), revision, RefSelectionMode.SET );
		} else if ( indexedCommitId != null ) {
			return new Revelation( indexedCommitId, revision, RefSelectionMode.SET );
		} else {
			return null;
		}
	}

	public LogAction( TaskContext logTarget, @NotNull CommitSelection4 logRequest, AppContext context, @NotNull EdtExecutor resultSink ) {
		super( resultSink );
		this.logTarget = logTarget;
		this.logRequest = logRequest;
		this.context = context;
	}

	/**
	 * Opens the log with a consumer that ignores the opened window and returns no follow-up task.
	 */
	@Override
	@Nullable
	public EdtTask runWithMonitor( @NotNull ProgressSink progress2, @NotNull Flag progress, @NotNull ShellScope handler ) throws GitException {
		LOG.info( "Log " + logTarget );

		openLog( context, logTarget, logRequest, handler, ( frame, frameHandler ) -> {
		} );

		return null;
	}

	// Reuses the existing window directly unless the settings ask to choose between a new and the existing window.
	private static void openOrReveal( GraphSettings settings, Runnable reuse, Runnable newWindow, ShellScope handler ) {
		if ( !settings.isAllowMultipleWindowsForSameLocation() ) {
			reuse.run();
			return;
		}

		// ChoiceCallback wires newWindow to its resetCache hook and reuse to its onCancel hook.
		DisplayManager.syncExec( () -> {
			AffirmationDialog dialog = new AffirmationDialog(
					"sgLogOpenNewWindow",
					"Log",
					"Do you want to open a new Log window?",
					"There is already an existing Log window which can be revealed.",
					"New Window",
					"Existing Window",
					false,
					false,
					handler );
			dialog.show( new ChoiceCallback( newWindow, reuse ) );
		} );
	}
}
