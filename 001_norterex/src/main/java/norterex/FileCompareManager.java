/*
 * Routes file compares, conflict resolution, external tool launches and index editing to external
 * tools or built-in windows. compareFiles first checks whether the two sides are identical, then
 * picks a compare rule, and either launches an external command or returns a task that opens an
 * internal compare window. Conflict resolution either hands off to an external merge rule or
 * prepares merge data for the built-in Conflict Solver, paired with a base-changes view. Tool
 * launches merge tool-scope variables with the caller's, derive a working directory through
 * resolveOutputPath and build the process environment through addEnvironment. Returned EdtTask
 * lambdas are run later with a ShellScope handle, and a null result leaves the caller nothing to
 * run.
 */
package norterex;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileCompareManager implements PathConflictResolver, DiffService, ContentMerger, ExternalDiffSupport {

	private static final Logger2 LOG = Log.getLogger("norterex.compare");

	/**
	 * Read once when the class is initialised. runMerge passes it as the await timeout, which is
	 * what makes startTool run the tool on the executor rather than on the calling thread.
	 */
	private static final long waitTimeoutMs = new RefreshTimeoutSetting().getValue();

	/**
	 * Variables filled with the absolute paths of each side's right path (getRightPath) and handed
	 * to the command built in compareFiles' two-way branch.
	 */
	public static final ToolVariable LEFT_LOCAL_FILE = new ToolVariable("leftLocalFile", "Left Local File");
	public static final ToolVariable RIGHT_LOCAL_FILE = new ToolVariable("rightLocalFile", "Right Local File");

	private final TextSearchSupport executors;
	private final FileComparators toolRegistry;
	private final EnabledStateProvider settings;
	private final ConflictSolverPreferences fileTypeResolver;
	private final ToolRegistry externalTools;
	private final CompareSettingsHolder context;
	private final ActionShortcutRegistry repository;
	final ChangeRegistry dialogs;
	private final TextFileSupportProvider textFileSupportFactory;
	private final ConfigAdapter compareContext;
	private final UsageStats windowTracker;
	/**
	 * Injected process environment. When it is empty, addEnvironment falls back to detecting the
	 * Windows environment instead of copying it.
	 */
	private final Map environment;
	private final DocumentFactory fileOpener;
	final UiState uiSettings;
	final FrameManager parentWindow;
	private final ServiceHub configProvider;
	private final GitExecutableSettings rootPathProvider;

	public FileCompareManager(@NotNull GlobalSettings globalSettings, @NotNull ActionShortcutRegistry repository, @NotNull ServiceHub configProvider, @NotNull ChangeRegistry dialogs, @NotNull FrameManager parentWindow,
	                          TextFileSupportProvider textFileSupportFactory, @NotNull DocumentFactory fileOpener, @NotNull TextSearchSupport executors,
	                          @NotNull UiState uiSettings, @NotNull ToolRegistry externalTools, @NotNull GitExecutableSettings rootPathProvider,
	                          Map environment, @NotNull UsageStats windowTracker) {
		this.configProvider = configProvider;
		this.repository = repository;
		// toolRegistry and settings come from the same compare-settings object, seen through two
		// types: one for rule lookups, one for the enabled flag that selectTool checks.
		this.toolRegistry = globalSettings.getActionSettings().getCompareSettings();
		this.settings = globalSettings.getActionSettings().getCompareSettings();
		this.fileTypeResolver = globalSettings.getActionSettings().getConflictSolverSettings();
		this.externalTools = externalTools;
		this.context = globalSettings.getDefaultViewSettings();
		this.uiSettings = uiSettings;
		this.dialogs = dialogs;
		this.textFileSupportFactory = textFileSupportFactory;
		this.parentWindow = parentWindow;
		this.fileOpener = fileOpener;
		this.executors = executors;
		this.environment = environment;
		this.windowTracker = windowTracker;

		this.rootPathProvider = rootPathProvider;
		// Wraps the text component settings and is passed to both ConflictSolverSettings built in
		// resolve.
		this.compareContext = new ConfigAdapter(globalSettings.getTextComponentSettings());
	}

	@Override
	@NotNull
	public TextFileSupport createTextFileSupport(@NotNull TaskContext side, boolean loadAttributes, boolean loadConfig) {
		return textFileSupportFactory.createTextFileSupport(side, loadAttributes, loadConfig);
	}

	@Override
	public boolean isExcludedPath(String relativePath) {
		// True when the rule found for the path is flagged either two-way or three-way. A rule
		// with neither flag yields false.
		final ExternalFileCompareRule comparator = toolRegistry.findTool(relativePath);
		return comparator.isTwoWayCompare() || comparator.isThreeWayCompare();
	}

	@Override
	public boolean isIncludedPath(String relativePath) {
		final ExternalFileCompareRule toolCfg = toolRegistry.findTool(relativePath);
		// Besides isExcludedPath holding, the rule's command must reference the base-file variable
		// by name. The rule is looked up a second time inside isExcludedPath.
		return isExcludedPath(relativePath) && toolCfg.getCommand().getVariables().contains(ExternalFileCompareRule.baseFileVariable.getName());
	}

	@Override
	public boolean canHandle(String relativePath) {
		return fileTypeResolver.findSolver(relativePath).isUseExternal();
	}

	@Override
	@Nullable
	public EdtTask compareFiles(@NotNull CompareSideInput left, @NotNull CompareSideInput right, @Nullable CompareSideInput base, @NotNull String title, boolean openIdentical, @NotNull ShellScope conflictHandler) {
		// Returns null when the user declines to open identical files, or when they are identical
		// and openIdentical is false.
		if (!confirmOpenIdentical(left, right, openIdentical, conflictHandler)) {
			return null;
		}

		// selectTool returns null when no rule results, for example when the selection dialog
		// gives no result, and the compare is then abandoned.
		final ExternalFileCompareRule tool = selectTool(left.getRepository(), right.getRepository(), conflictHandler);
		if (tool == null) {
			return null;
		}

		// Two-way rule: encodings come from each side's options, getLeftPath values are the
		// compared files and getRightPath values are the working-tree files exposed as
		// LEFT/RIGHT_LOCAL_FILE. All base values stay null when no base input is given.
		if (tool.isTwoWayCompare()) {
			final String leftName = left.getOptions().getEncoding();
			final String rightName = right.getOptions().getEncoding();
			final String baseName = base != null ? base.getOptions().getEncoding() : null;
			final Path leftPath = left.getLeftPath();
			final Path rightPath = right.getLeftPath();
			final Path basePath = base != null ? base.getLeftPath() : null;
			final Path leftWtPath = left.getRightPath();
			final Path rightWtPath = right.getRightPath();
			final String baseTitle = base != null ? base.getDisplayName() : null;

			final Map params = new HashMap();
			LEFT_LOCAL_FILE.put(PathUtils.getAbsolutePath(leftWtPath), params);
			RIGHT_LOCAL_FILE.put(PathUtils.getAbsolutePath(rightWtPath), params);

			// The command's environment is built by addEnvironment, so the injected environment
			// and git executable setup apply to the launched tool.
			final Consumer<Map> environmentModifier = environment -> addEnvironment(environment);
			ExternalFileCompareRule.createThreeWayCompare(tool, leftPath, leftName, left.getDisplayName(), rightPath, rightName, right.getDisplayName(), basePath, baseName, baseTitle, conflictHandler, params, environmentModifier).execute();
		} else if (tool.isThreeWayCompare()) {
			// Three-way rule: each side's left path is launched as its own single-file compare,
			// one after the other, and the base input is not used.
			ExternalFileCompareRule.createSingleFileCompare(tool, left.getLeftPath(), conflictHandler).execute();
			ExternalFileCompareRule.createSingleFileCompare(tool, right.getLeftPath(), conflictHandler).execute();
		} else {
			// Built-in compare: each side is wrapped so that saving goes through a
			// ProjectTrackingWriter when it has both a save target and a parent.
			final CompareSideInput resolvedLeft = resolveEntry(left);
			final CompareSideInput resolvedRight = resolveEntry(right);
			return handle -> {
				// Both sides savable opens a TwoFileCompareFrame. Otherwise a FileCompareTab opens
				// with the title bracketed unless it already starts with "[", so "a.txt" becomes
				// "[a.txt] - File Compare", and it is marked editable if either side has a save
				// target. Only the tab path records the usage counter.
				if (resolvedLeft.getComparator() != null && resolvedRight.getComparator() != null) {
					new TwoFileCompareFrame(parentWindow, resolvedLeft, resolvedRight, handle, context.getSettings(), configProvider.getLocalBranches(), repository, dialogs, fileOpener, uiSettings, executors).open();
				} else {
					new FileCompareTab(parentWindow, (title.startsWith("[") ? title : "[" + title + "]") + " - File Compare", resolvedLeft, resolvedRight, handle, resolvedLeft.getComparator() != null || resolvedRight.getComparator() != null, context.getSettings(), configProvider.getLocalBranches(), repository, dialogs, fileOpener, uiSettings, executors).open();
					windowTracker.recordInvocation("window.compare");
				}
			};
		}
		// Both external branches launch their commands here, so there is nothing left for the
		// caller to run.
		return null;
	}

	@Override
	@Nullable
	public EdtTask resolve(TaskContext side, ConflictFileSet input, CommandContext commandContext, ShellScope conflictHandler) throws IOException {
		// The rule is looked up by the side's canonical name, the same key canHandle uses with a
		// relative path.
		final DiffToolRule toolRule = fileTypeResolver.findSolver(side.getCanonicalName());
		// Only the merge text support is created with the last flag set to true. The other three
		// supports passed to ConflictFiles are created with it false.
		final TextFileSupport mergeTextSupport = createTextFileSupport(side, true, true);

		final ConflictFiles cf = new ConflictFiles(input.getBasePath(), input.getBaseName(), input.getLeftPath(), input.getLeftName(), input.getRightPath(),
				input.getRightName(), input.getMergePath(),
				createTextFileSupport(side, true, false),
				createTextFileSupport(side, true, false),
				mergeTextSupport,
				createTextFileSupport(side, true, false));
		final String windowTitle = "[" + side.getCanonicalName() + "] - Conflict Solver";

		final ConflictResolutionActions actions = new ConflictResolutionActions(input.getContext(), commandContext);

		// External rule: a task is returned only when resolving reports success and the preference
		// to show the follow-up dialog is on. That task just dismisses through the resolution
		// actions.
		if (toolRule.isUseExternal()) {
			final boolean success = toolRule.resolve(cf, mergeTextSupport.getEncoding(), windowTitle, conflictHandler);
			if (success && fileTypeResolver.isShowExternalResolveDialog()) {
				return handle -> actions.dismiss(handle);
			}
			return null;
		} else {
			// The checks stop at the first BinaryFileException. Choosing Force Opening continues
			// to the merge without running the remaining checks, and declining returns null.
			try {
				fileOpener.check(cf.getBasePath(), cf.getBaseContent());
				fileOpener.check(cf.getRightPath(), cf.getRightContent());
				fileOpener.check(cf.getLeftPath(), cf.getLeftContent());
				fileOpener.check(cf.getMergePath(), cf.getMergeContent());
			} catch (BinaryFileException e) {
				final boolean result = MessageDialogs.askWithOptions(MessageDialog.warningType, "sgFileCompareConflictSolverNoTextFile", "Conflict Solver", "Could not open Conflict Solver for '" +
						side.getCanonicalName() + "', because it seems to be no text file.", e.getDetection().toString(), "Force Opening", false, Set.of(ComponentKind.dialogFutherInformation), conflictHandler);
				if (!result) {
					return null;
				}
			}

			// The merged result is saved to the input's right path, with the merge text support
			// used for both TempFileSaver roles and tracked against the input context.
			final ProjectTrackingWriter resultWriter = new ProjectTrackingWriter(new TempFileSaver(input.getRightPath(), mergeTextSupport, mergeTextSupport), input.getContext());
			// Both merges are computed here, before the task is returned, so the task itself only
			// builds and opens windows. The first pair supplies the solver's sides and line
			// ending, the second the base-changes view's sides.
			final Pair mergeInfo = ConflictSolverWindow.merge(cf, true);
			final Pair oursAndThemsInfo = ConflictSolverWindow.mergeFiles(cf, false, cf.getMergePath(), cf.getMergeContent());
			final MergeSidesInfo mergeSidesInfo = (MergeSidesInfo) mergeInfo.first;
			final MergeSidesInfo oursAndThemsSidesInfo = (MergeSidesInfo) oursAndThemsInfo.first;
			final LineEndingType lineEnding = (LineEndingType) mergeInfo.second;

			return handle -> {
				// The base-changes view uses the default matcher and immediate confirmation, while
				// the solver itself uses conflict markers and the resolution actions. The two also
				// fetch branches with different flags.
				final ConflictSolverSettings oursAndThemsSettings = new ConflictSolverSettings(StringMatcherPolicy.DEFAULT, ConfirmationHandler.IMMEDIATE, context, configProvider.getBranches(true), repository, uiSettings.getConflictSolverFrame(), compareContext, executors, uiSettings.getConfirmationStore());
				final CommonBaseDialogHolder oursAndThems = new CommonBaseDialogHolder(this, "[" + side.getCanonicalName() + "] - Base Changes", cf.getBaseTitle(), cf.getLeftTitle(), oursAndThemsSidesInfo, oursAndThemsSettings);
				final ConflictSolverSettings conflictSolverSettings = new ConflictSolverSettings(ConflictMarkers.INSTANCE, actions, context, configProvider.getBranches(false), repository, uiSettings.getConflictSolverFrame(), compareContext, executors, uiSettings.getConfirmationStore());

				LOG.info("Opening Conflict Solver (leftTitle=" + input.getBaseName() + ";resultTitle=" + input.getRightName() + ";rightTitle=" + input.getLeftName() + ")");
				final ConflictSolverDialog conflictSolver = new ConflictSolverDialog(parentWindow, windowTitle, false, oursAndThems, conflictSolverSettings, dialogs, uiSettings.getColumnLayout().getFirst());
				conflictSolver.setLabels(new ApplyActionLabels("Apply Inner-line Difference to Working Tree", "Apply Line to Working Tree", "Apply Selection to Working Tree",
						"Apply Inner-line Difference to Right", "Apply Line to Right", "Apply Selection to Right"));
				conflictSolver.open();
				windowTracker.recordInvocation("window.conflictSolver");
				// Merge data is set after open(), and the listener closes the base-changes view
				// when the solver window closes. Titles as logged above: result, left, right.
				conflictSolver.update(mergeSidesInfo, cf.getRightTitle(), cf.getBaseTitle(), cf.getLeftTitle(), resultWriter, lineEnding);
				conflictSolver.addWindowListener(new BaseChangesRunner(this, oursAndThems));
			};
		}
	}

	@Override
	@Nullable
	public EdtTask resolve(@NotNull TaskContext side, @NotNull ShellScope conflictHandler) throws GitException {
		final Path file = side.getPath();
		// A missing working-tree file is reported as a GitException. For a ChangedEvent the
		// message shows the path with aliases replaced instead of the canonical name.
		if (!Files.exists(file)) {
			String displayName = side.getCanonicalName();
			if (side instanceof ChangedEvent) {
				displayName = PathAliases.replaceAliases(file);
			}
			throw new GitException("File '" + displayName + "' is not present in your working tree.");
		}

		final String fileName = PathUtils.getName(file);
		// The regular-file flag lets the registry match files and non-file paths separately by the
		// same name.
		final ExternalTool externalTool = externalTools.findTool(fileName, Files.isRegularFile(file));
		if (externalTool == null) {
			// With no matching tool the returned task only shows a warning. Nothing is launched.
			return handle -> MessageDialogs.showWarningLater("sgFileCompareInvokerNoMatchingTool", "Open", "No matching external tool found for '" + fileName + "'.", "You may configure the external tools in the Preferences.", false, handle, new ComponentKind[0]);
		} else {
			final HashMap params = new HashMap();
			addFileMacros(side, params);

			// Null timeout and null action make startTool run the launch on the calling thread,
			// and the method then returns null.
			startTool(externalTool, params, null, null, conflictHandler);
		}

		return null;
	}

	@Override
	public void runMerge(@NotNull ExternalTool externalTool, @NotNull Map variables, @NotNull ShellScope conflictHandler, @NotNull Runnable succeedAction) {
		// Timeout and action are both non-null here, as startTool asserts, so the tool is started
		// on the executor and succeedAction runs after the start attempt even if it fails.
		startTool(externalTool, variables, waitTimeoutMs, succeedAction, conflictHandler);
	}

	@Override
	public void runMergeWithFile(@NotNull ExternalTool externalTool, @NotNull Map variables, @NotNull OutputListener messageSink, @NotNull ShellScope conflictHandler) {
		try {
			final ToolContext context = externalTools.getToolScope();
			final Map vars = new HashMap();
			vars.putAll(context.getVariables());
			// Caller variables are put after the tool-scope ones, so a key present in both takes
			// the caller's value.
			vars.putAll(variables);
			// May be null when neither the repository root nor the file path variable is set.
			final Path directory = resolveOutputPath(vars);

			ProcessStreams iop = new ProcessStreams(messageSink);
			final HangingGitDetector hangingGitDetector = new HangingGitDetector(executors.getExecutor(), new CountingDialogHost(conflictHandler), conflictHandler);
			final List command = Arrays.asList(externalTool.getFileStarter().buildCommandLine(CollectionUtils.asFunction(vars)));
			messageSink.showExecutedCommand(directory, command);
			final Consumer<Map<String, String>> environmentModifier = m -> {
				addEnvironment(m);
				// When the command's first token is "perl.exe", only addEnvironment applies and
				// the entry derived from the tool scope's title is skipped.
				if (command.getFirst().equals("perl.exe")) {
					return;
				}
				final String filePath = context.getTitle();
				if (filePath != null) {
					//noinspection unchecked
					final Pair entry = FileUtils2.pathWithEntry(filePath, m);
					//noinspection unchecked
					m.put((String) entry.first, (String) entry.second);
				}
			};

			try {
				final CommandRunner runner = new CommandRunner(command, executors.getExecutor());
				runner.setDirectory(directory);
				runner.setEnvironmentModifier(environmentModifier);
				runner.setStdin(iop.getStdin());
				runner.setStderr(iop.getStderr());
				runner.setStdout(iop.getStdout());
				runner.setProcessMonitor(hangingGitDetector);

				// A non-zero exit code is reported to the sink as "return value: N" and flushed.
				// Exit code 0 prints nothing.
				final int exitCode = runner.runAndGetExitCode();

				if (exitCode != 0) {
					messageSink.printError("return value: " + exitCode);
					messageSink.flush();
				}
			} finally {
				// The detector is closed in finally, so it is released whether the run returns,
				// fails or throws.
				hangingGitDetector.close();
			}
		} catch (FileNotFoundException e) {
			LOG.warn("Command not found", e);
			messageSink.printError("'" + externalTool.getFileStarter().getCommand() + "' could not be invoked.");
		} catch (final IOException | AppException e) {
			final String message = e.getMessage();
			// Exceptions without a message fall back to a generic I/O text.
			messageSink.printError(message != null ? message : "An I/O error has occurred.");
		}
	}

	@Override
	@NotNull
	public EdtTask runExternalDiff(@NotNull TaskContext side, @NotNull String title, @NotNull Path previousFile, @NotNull Path localFile, @NotNull Path resultFile, @NotNull TextFileSupport fromSupport, @NotNull TextFileSupport toSupport, @NotNull TextFileSupport mergeTextSupport, @Nullable ComparePair comparePair, @NotNull SaveStageHandler options) throws GitException {
		final MergeSidesInfo sidesInfo;
		try {
			// All three files are checked and the compare data is built before the task is
			// returned. Any IOException here is rethrown as a GitException naming the result file.
			fileOpener.check(previousFile, fromSupport);
			fileOpener.check(localFile, toSupport);
			fileOpener.check(resultFile, mergeTextSupport);

			sidesInfo = IndexEditor.createCompareData(previousFile, localFile, resultFile, fromSupport, toSupport, mergeTextSupport);
		} catch (IOException e) {
			throw new GitException("Could not open the Index Editor for file '" + resultFile + "'.", e);
		}

		return new EdtTask() {
			@Override
			public void runInEdt(@NotNull ShellScope mc) {
				new IndexEditor(parentWindow, comparePair, title, side.getCanonicalName() + " - Index Editor", dialogs, context, configProvider.getTags(), repository, uiSettings.getIndexEditorFrame(), sidesInfo, toSupport, mergeTextSupport, options, executors, windowTracker).open();
			}
		};
	}

	private void addEnvironment(Map environment) {
		// A non-empty injected map replaces Windows detection entirely. When it is empty, the
		// Windows environment is loaded only on Windows and only while the system property
		// "detect.env.windows" is not set to false (it defaults to true).
		if (this.environment.isEmpty()) {
			if (Platform2.isWindows()) {
				if (SystemProperties.getBoolean("detect.env.windows", true)) {
					environment.putAll(WindowsEnvironment.loadEnvironment(false));
				}
			}
		} else {
			environment.putAll(this.environment);
		}

		// Removed in every case, including when the injected map or the Windows environment
		// supplied it.
		environment.remove("QBOOTLOADER_CHECK_PORT");

		final Path rootPath = rootPathProvider.getExecutable();
		if (rootPath != null) {
			// Runs after the copies above, so whatever it writes into the map is not overwritten
			// by them. It is skipped when no executable is configured.
			GitExecutable.setupEnvironment(rootPath, environment);
		}
	}

	@Nullable
	private ExternalFileCompareRule selectTool(FsPath left, FsPath right, ShellScope conflictHandler) {
		final String leftName = left.getName();
		final String rightName = right.getName();
		if (settings.isEnabled()) {
			// The LinkedHashSet removes a rule that matches both names and keeps first-match order
			// for the dialog.
			final LinkedHashSet<ExternalFileCompareRule> matchingTools = new LinkedHashSet<>();
			matchingTools.addAll(toolRegistry.toolsMatching(leftName));
			matchingTools.addAll(toolRegistry.toolsMatching(rightName));
			// Exactly one match is returned without asking. Zero or several matches open the
			// selection dialog, which shows an empty list in the zero case.
			if (matchingTools.size() == 1) {
				return (ExternalFileCompareRule) CollectionUtils.getOnlyElement(matchingTools);
			}

			DiffToolSelectionDialog dialog = (DiffToolSelectionDialog) BlockingLoader.getResult(() -> {
				return new DiffToolSelectionDialog(this, conflictHandler, matchingTools);
			});

			// A null dialog gives null, and selectedTool is only set by the dialog's
			// hasChildShells.
			return dialog != null ? dialog.selectedTool : null;
		} else {
			final ExternalFileCompareRule toolLeft = toolRegistry.findTool(leftName);
			final ExternalFileCompareRule toolRight = toolRegistry.findTool(rightName);
			// Disabled selection uses per-name rules. If both names resolve to equivalent rules,
			// the left one is used, otherwise the rule found for the empty name.
			return ExternalFileCompareRule.isEquivalent(toolLeft, toolRight) ? toolLeft : toolRegistry.findTool("");
		}
	}

	private void startTool(ExternalTool externalTool, Map variables, @Nullable Long awaitTimeout, @Nullable Runnable succeedAction, ShellScope conflictHandler) {
		// Timeout and succeedAction must be both set (asynchronous with a completion callback) or
		// both null (synchronous).
		Assertions.assertTrue((awaitTimeout != null) == (succeedAction != null));

		final Path directory = resolveOutputPath(variables);
		final ToolContext context = externalTools.getToolScope();
		final Map vars = new HashMap();
		vars.putAll(context.getVariables());
		vars.putAll(variables);
		final Consumer<Map> environmentModifier = environment -> addEnvironment(environment);

		Executor executor = executors.getExecutor();
		Runnable anon = () -> {
			try {
				// The title and working directory are passed through unchanged, and the directory
				// may be null.
				externalTool.getFileStarter().start(CollectionUtils.asFunction(vars), environmentModifier, awaitTimeout, context.getTitle(), directory);
			} catch (FileNotFoundException e) {
				final String message = e.getMessage();
				// Launch failures are only shown as deferred warnings, not rethrown. The return
				// still passes through finally, so succeedAction runs after a failure as well.
				MessageDialogs.showWarningLater("sgFileCompareInvokerFailedNoFile", "Open", "'" + externalTool.getFileStarter().getCommand() + "' could not be invoked.", message, false, conflictHandler, ComponentKind.dialogFutherInformation);
				return;
			} catch (IOException e) {
				final String message = e.getMessage();
				MessageDialogs.showWarningLater("sgFileCompareInvokerFailedIO", "Open", "'" + externalTool.getFileStarter().getCommand() + "' could not be invoked.", message, false, conflictHandler, ComponentKind.dialogFutherInformation);
				return;
			} finally {
				if (succeedAction != null) {
					succeedAction.run();
				}
			}
		};
		// With a timeout the launch runs on the executor. Without one it runs on the current
		// thread.
		if (awaitTimeout != null) {
			executor.execute(anon);
		} else {
			anon.run();
		}
	}

	private void addFileMacros(TaskContext side, Map variables) throws InvalidFsPathException {
		final Path file = side.getPath();
		// Encoding comes from a text support created with both flags set, the same setting resolve
		// uses for the merge side.
		final String encoding = createTextFileSupport(side, true, true).getEncoding();
		ExternalTool.filePath.put(PathUtils.getAbsolutePath(file), variables);
		ExternalTool.fileName.put(PathUtils.getName(file), variables);
		ExternalTool.fileUri.put(file.toUri().toASCIIString(), variables);
		ExternalTool.encoding.put(encoding, variables);
		// The root path of the side's repository.
		final Path repositoryRootPath = side.getLocation().getRootPath();
		// resolveOutputPath reads this variable first when choosing the tool's working directory.
		ExternalTool.repositoryRootPath.put(PathUtils.getAbsolutePath(repositoryRootPath), variables);
	}

	// Wraps an entry's save target together with its parent side, if it has both.
	private CompareSideInput resolveEntry(CompareSideInput fileEntry) {
		final SaveTarget textSupport = fileEntry.getComparator();
		final TaskContext parentEntry = fileEntry.getParent();
		if (textSupport != null && parentEntry != null) {
			final ProjectTrackingWriter saver = new ProjectTrackingWriter(textSupport, parentEntry);
			// The rebuilt entry takes the original's right path as its path and the tracking
			// writer as its save target. Every other field is copied.
			return CompareSideInput.createFromPath(fileEntry.getRepository(), fileEntry.getTitle(), fileEntry.getRightPath(), fileEntry.getDisplayName(), saver, fileEntry.getOptions(), fileEntry.getContent(), fileEntry.getParent());
		} else {
			return fileEntry;
		}
	}

	private boolean confirmOpenIdentical(CompareSideInput left, CompareSideInput right, boolean openIdentical, ShellScope conflictHandler) {
		final ContentStreamSource stream1 = left.getContent();
		final ContentStreamSource stream2 = right.getContent();
		// Without content for either side no identity check is possible, and the compare opens.
		if (stream1 == null || stream2 == null) {
			return true;
		}
		try {
			// First pass ignores CRLF/LF differences. Any difference there means real changes, so
			// the compare opens without asking.
			if (!contentsEqual(true /*crLf*/, stream1, stream2)) {
				return true;
			} else if (!openIdentical) {
				return false;
			}

			final String titleMessage;
			final String itemKey;
			// The second, raw pass only picks the message. For "a\r\nb" against "a\nb" the first
			// pass finds them equal and this one does not, so the line-ending message and key are
			// used.
			if (contentsEqual(false /*crLf*/, stream1, stream2)) {
				titleMessage = "Both file contents are byte-wise equal.";
				itemKey = "compare.binaryEqual";
			} else {
				titleMessage = "Both file contents are equal except of line-endings (EOL).";
				itemKey = "compare.contentEqual";
			}
			if (!MessageDialogs.askUnlessDisabled("sgFileCompareNoChanges", "File Compare", "Open the file compare though no changes will be shown?", titleMessage + "\nTo see the file contents anyway, click 'Open'.", "Open", uiSettings.getConfirmationStore(), itemKey, conflictHandler)) {
				return false;
			}
		} catch (IOException | GitException e) {
			// Read errors are logged and the compare opens anyway.
			LOG.info("IO/error comparing binary files " + stream1 + " and " + stream2 + ": " + e.getLocalizedMessage());
		}

		return true;
	}

	private static boolean contentsEqual(boolean normalizeCrLf, ContentStreamSource input1, ContentStreamSource input2) throws IOException, GitException {
		// The first source's stream stays open while the second is read, and both are wrapped the
		// same way before comparing. Each call reads both sources again.
		return (Boolean) input1.apply(stream1 -> (Boolean) input2.apply(ContentStreamSource.fromReader(stream2 -> FileUtils2.streamsEqual(wrapStream(stream1, normalizeCrLf), wrapStream(stream2, normalizeCrLf)))));
	}

	@NotNull
	private static InputStream wrapStream(InputStream stream, boolean normalizeCrLf) {
		// Normalization is applied to each stream separately, so CRLF and LF endings compare as
		// equal.
		return (normalizeCrLf ? new CrLfNormalizingInputStream(stream) : stream);
	}

	// Working directory: nearest existing directory of the repository root or, failing that, of the file.
	@Nullable
	private static Path resolveOutputPath(Map vars) {
		final Path repositoryRootPath = PathUtils.toPathOrNull((String) vars.get(ExternalTool.repositoryRootPath.getKey()));
		if (repositoryRootPath != null) {
			return FileUtils2.findExistingDirectoryAncestor(repositoryRootPath);
		} else {
			final Path filePath = PathUtils.toPathOrNull((String) vars.get(ExternalTool.filePath.getKey()));
			if (filePath != null) {
				return FileUtils2.findExistingDirectoryAncestor(filePath);
			} else {
				// Neither variable set: no working directory is given.
				return null;
			}
		}
	}
}
