/*
 * Builds two-sided diff content for a file, using git's textconv, line-ending, encoding, file-mode
 * and LFS attributes. computeDiff gives updateContents a builder that calls buildDiffContent only
 * when a commit source exists. buildDiffContent optionally replaces both sides with textconv
 * output and chooses per-side line separators and charsets. It then describes mode and LFS status
 * and hands all of this to buildContents, whose callback assembles a RevisionKey. GitException
 * from the lookups is rethrown as IOException.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextconvContentFactory extends ChangesModel {
  /**
   * Read once at class load from the named system property, using the bounds and default given,
   * and handed to every side view created below.
   */
  private static final int innerChangesRecalcLimit =
      SystemProperties.getInt("changesview.innerChangesRecalcOnTheFlyLimit", 0, Integer.MAX_VALUE, 1024);

  @NotNull
  final DocumentFactory contentFactory;

  public TextconvContentFactory(@NotNull List keys,
                                @NotNull DocumentFactory contentFactory,
                                @NotNull ComparePreferences compareConfig,
                                @NotNull ActivationMode activationMode) {
    super(keys, compareConfig, activationMode);
    this.contentFactory = contentFactory;
  }

  @Override
  protected DiffOptions createSideView(@NotNull ComparisonSide side, @NotNull DiffRequest data) {
    // Creates a new factory on each call; nothing is cached per side.
    return new DiffNodeFactory(side, this, innerChangesRecalcLimit);
  }

  @NotNull
  public CommitSource getContentData(@NotNull DiffView content) {
    // Assumes the view is a TextDiffView whose data is a RevisionKey; any other view fails with a
    // ClassCastException.
    return ((RevisionKey)((TextDiffView)content).getData()).provider;
  }

  @NotNull
  public KeyLookup prepareSave(DiffView content, @NotNull ComparisonSide side) {
    log8.debug("Preparing to save contents " + content);
    return new ContentSaver(this, (TextDiffView)content, side);
  }

  boolean computeDiff(@Nullable FileSourcePair p, @Nullable CommitSource source,
                      EditSet byte2byteMapping,
                      @Nullable Language fileInfo,
                      @NotNull Flag flag,
                      Repository6 interestingRepoPaths,
                      @NotNull RepositoryClient client, boolean useGdd) throws IOException, CancelledIOException {
    // With no source, updateContents gets no builder. Otherwise building is deferred, and the flag
    // that updateContents passes to the lambda becomes buildDiffContent's useGdd argument.
    return updateContents(source != null
                              ? flag1 -> buildDiffContent(p, source, flag, interestingRepoPaths, client, contentFactory, flag1)
                              : null,
                          byte2byteMapping, fileInfo, useGdd, false, flag);
  }

  @NotNull
  private static TextLines toArgs(LineView lines) {
    // Copies each line's text by index into an array in order; an empty view gives an empty array.
    String[] linesArray = new String[lines.size()];
    int len = lines.size();
    for (int i = 0; i < len; i++) {
      linesArray[i] = lines.text(i);
    }
    TextLines q = TextLines.fromArray(linesArray);
    return q;
  }

  @Nullable
  static RevisionKey buildDiffContent(@Nullable FileSourcePair p,
                                      @NotNull CommitSource refPair,
                                      @NotNull Flag flag,
                                      Repository6 interestingRepoPaths,
                                      RepositoryClient gitExec,
                                      @NotNull DocumentFactory contentFactory,
                                      boolean useGdd)
      throws IOException, CancelledIOException {
    try {
      // the repository and attribute lookups below throw GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      RepoPaths repository = refPair.getRepository();
      FsPath commit = refPair.getRef();

      // A missing pair, or a pair with neither side present, yields no content.
      if (p == null) {
        return null;
      }

      InputStreamSource leftContent = p.leftView;
      InputStreamSource rightContent = p.rightView;
      boolean leftEditable = p.leftEditable;
      boolean rightEditable = p.rightEditable;
      if (leftContent == null && rightContent == null) {
        return null;
      }

      ChangedEvent fileContext = new ChangedEvent(repository, commit);

      ConfigContext gitConfig = gitExec.getGitExecutable().getRepositoryConfig();
      String textconvCommand = TextFileSupport.getTextconvCommand(fileContext, gitConfig);
      // The conversions are used only if every side that exists converted successfully; if either
      // fails, both sides keep their original bytes. Once used, both sides become non-editable.
      // Example: with the left side absent and the right converted, the right output is used and
      // the left stays null.
      if (textconvCommand != null) {
        log8.debug("Applying textconv '" + textconvCommand + "'");

        InputStreamSource leftTextconv = runTextconv(leftContent, commit.getName(), textconvCommand, gitExec, flag);
        InputStreamSource rightTextconv = runTextconv(rightContent, commit.getName(), textconvCommand, gitExec, flag);
        if ((leftContent == null || leftTextconv != null) && (rightContent == null || rightTextconv != null)) {
          leftContent = leftTextconv;
          rightContent = rightTextconv;
          leftEditable = rightEditable = false;
        }
      }

      LineEndingType leftEol;
      LineEndingType rightEol;
      LineEndingType expectedLineSeparators;
      LineEndingType indeterminateEol;
      // Separators are detected from the right side, or the left when the right is absent; the
      // earlier null check guarantees one exists. Hitting LimitExceededException leaves no
      // expectation.
      if (p.checkAttributes) {
        LineEndingType mostCommonEol;
        try {
          InputStreamSource content2 = rightContent != null ? rightContent : Assertions.requireNotNull(leftContent);
          mostCommonEol = TextFileSupport.determineLineSeparatorsForContent(fileContext, content2, true, interestingRepoPaths.getFileSystem());
        }
        catch (LimitExceededException e) {
          mostCommonEol = null;
        }
        // Only a WINDOWS result makes the left side read as UNIX; otherwise the left gets null,
        // while the right and the expectation take the detected value.
        leftEol = mostCommonEol == LineEndingType.WINDOWS ? LineEndingType.UNIX : null;
        rightEol = mostCommonEol;
        expectedLineSeparators = mostCommonEol;
        indeterminateEol = null;
      }
      else {
        // Without attribute checks, both sides are read as UNIX and no separator is expected.
        leftEol = LineEndingType.UNIX;
        rightEol = LineEndingType.UNIX;
        expectedLineSeparators = null;
        indeterminateEol = null;
      }

      NullablePair<@Nullable String, @Nullable String> encoding = TextFileSupport.determineEncoding(fileContext, gitConfig);
      Charset leftEncoding = FileUtils2.charsetForName(encoding.first, log8);
      ReaderFactory leftReader = in -> new InputStreamReader(in, leftEncoding);
      WriterFactory leftWriter = out -> FileUtils2.newWriter(leftEncoding, CodingErrorAction.REPORT, out);
      // The right charset falls back to the first name when no second is given; writers use
      // REPORT, so unmappable characters raise an error instead of being replaced.
      Charset rightEncoding = FileUtils2.charsetForName(encoding.second != null ? encoding.second : encoding.first, log8);
      ReaderFactory rightReader = in -> new InputStreamReader(in, rightEncoding);
      WriterFactory rightWriter = out -> FileUtils2.newWriter(rightEncoding, CodingErrorAction.REPORT, out);

      String mode = describeFileMode(fileContext, p, interestingRepoPaths);

      CharsetWriterFactory leftContentFactory = new CharsetWriterFactory(leftReader, leftWriter, CodingErrorAction.REPORT);
      CharsetWriterFactory rightContentFactory = new CharsetWriterFactory(rightReader, rightWriter, CodingErrorAction.REPORT);

      // LFS status is only looked up when attributes are checked; it is held in a holder so the
      // callback below can replace it.
      Object lfs = p.checkAttributes ? TextFileSupport.getTextStatus(commit, interestingRepoPaths) : null;
      ObjectHolder lfsHolder = new ObjectHolder(lfs);

      return (RevisionKey)buildContents(
          contentFactory, leftContentFactory, rightContentFactory, leftContentFactory, rightContentFactory,
          leftContent, rightContent, expectedLineSeparators, indeterminateEol,
          leftEol, rightEol, leftEditable, rightEditable, flag,
          (content1, content2, sourceTextFile, targetTextFile, mapping, leftWriteContent, rightWriteContent, leftFactory, rightFactory, leftDetectedEol, rightDetectedEol, leftEncoding1, rightEncoding1, conflict) -> {
            // With no status found, a pair that has a cache is reported as a handled LFS object.
            if (lfsHolder.getValue() == null && p.hasCache()) {
              lfsHolder.swapValue(FailureHandling.handled);
            }

            // A line-separator change is only described for a text target where neither side trims
            // whitespace.
            boolean showChangedLineSeparators = targetTextFile && !content1.isTrimWhitespace() && !content2.isTrimWhitespace();
            String modeChange = showChangedLineSeparators
                ? describeModeChange(leftDetectedEol, rightDetectedEol, expectedLineSeparators, p.checkAttributes)
                : null;
            String lfsChange = describeLfsStatus(lfsHolder);
            return new RevisionKey(
                repository, commit, content1, content2, sourceTextFile, targetTextFile, mapping,
                leftWriteContent, rightWriteContent, leftFactory, rightFactory, leftEncoding1, rightEncoding1,
                modeChange, mode, lfsChange, refPair, conflict);
          }, useGdd);
    }
    catch (GitException e) {
      throw new IOException(e);
    }
  }

  @Nullable
  private static String describeLfsStatus(ObjectHolder lfs) {
    // A null status gives null; expected and unexpanded get their own texts, handled and lockable
    // share one, and any other value raises BugException.
    FailureHandling status = (FailureHandling)lfs.getValue();
    if (status == null) {
      return null;
    }
    if (status == FailureHandling.expected) {
      return "should be LFS Object";
    }
    if (status == FailureHandling.unexpanded) {
      return "is unexpanded LFS Object";
    }
    if (status != FailureHandling.handled && status != FailureHandling.lockable) {
      throw new BugException();
    }
    return "LFS Object";
  }

  @Nullable
  private static InputStreamSource runTextconv(@Nullable InputStreamSource c,
                                               @NotNull String filename,
                                               @NotNull String textconv,
                                               @NotNull RepositoryClient gitExec,
                                               @NotNull Flag flag) throws IOException {
    // An absent side stays absent, so the caller can tell a missing side from a failed conversion.
    if (c == null) {
      return null;
    }

    // The command is split on single spaces into arguments, and the input temp file's absolute
    // path is appended as the last one.
    List<String> args = new ArrayList<>(Arrays.asList(textconv.split(" ")));

    Path textconvRef = gitExec.getRefs().createTempFile(filename, ".in");
    Path textconvOut = gitExec.getRefs().createTempFile(filename, ".out");

    args.add(PathUtils.getAbsolutePath(textconvRef));
    // The source bytes must be written to the input file before the command runs.
    c.consumeWith(in -> {
      try (OutputStream s = Files.newOutputStream(textconvRef)) {
        FileUtils2.copyStream(in, s);
      }
      return null;
    });

    ByteArrayOutputStream err = new ByteArrayOutputStream();
    try (OutputStream out = Files.newOutputStream(textconvOut)) {
      // Runs the command in the temp file's directory with empty stdin and collects stderr in
      // memory. The output stream closes as the method returns, before anyone reads the result
      // file. A GitException is logged and gives null, so the caller keeps the original content.
      gitExec.getGitExecutable().execute(args, textconvRef.getParent(), new OutputStreamCopier(out), err, new ByteArrayInputStream(new byte[0]), flag, OutputListener.SILENT);
      return new FileStreamSource(textconvOut);
    }
    catch (GitException e) {
      log8.error(e);
    }
    return null;
  }

  @Nullable
  private static String describeModeChange(LineEndingType left,
                                           LineEndingType right,
                                           @Nullable LineEndingType expectedEolMode,
                                           boolean showExpected) {
    // Example: with an expectation that the right side does not match, the text is "<right> -
    // expected <expected>". With no expectation, a left side that differs and is not UNKNOWN gives
    // "<left> vs. <right>". Otherwise the right value appears only when showExpected is set. An
    // empty result becomes null.
    StringBuilder buf = new StringBuilder();
    if (expectedEolMode != null) {
      if (right != expectedEolMode) {
        buf.append(right).append(" - expected ").append(expectedEolMode);
      }
      else if (showExpected) {
        buf.append(right);
      }
    }
    else {
      if (left == LineEndingType.UNKNOWN || left == right) {
        if (showExpected) {
          buf.append(right);
        }
      }
      else {
        buf.append(left).append(" vs. ").append(right);
      }
    }

    return StringUtils.trimToNull(buf.toString());
  }

  @Nullable
  private static String describeFileMode(@NotNull TaskContext path, @NotNull FileSourcePair p, @NotNull Repository6 interestingRepoPaths) throws IOException {
    // Example: a regular left side and an executable right side give "Executable - expected
    // Regular". When the sides agree or one is missing, only an executable right side is reported.
    try {
      GitFileMode left = p.leftView != null ? getFileMode(path.getRefName(), p.leftSnapshot, p.context, interestingRepoPaths) : null;
      GitFileMode right = p.rightView != null ? getFileMode(path.getRefName(), p.rightSnapshot, p.context, interestingRepoPaths) : null;
      if (left != null && right != null && left != right) {
        return modeName(right) + " - expected " + modeName(left);
      }
      else {
        return right == GitFileMode.EXECUTABLE_FILE ? modeName(right) : null;
      }
    }
    catch (GitException e) {
      throw new IOException(e);
    }
  }

  private static String modeName(GitFileMode m) {
    // Any other or null mode is shown as "?".
    return m == GitFileMode.EXECUTABLE_FILE ? "Executable" :
        m == GitFileMode.REGULAR_FILE ? "Regular" :
            m == GitFileMode.TREE ? "Directory" :
                m == GitFileMode.GITLINK ? "Gitlink" : "?";
  }

  @Nullable
  private static GitFileMode getFileMode(FsPath path, @Nullable TreeRef ref, GitCatFilter g, Repository6 interestingRepoPaths) throws GitException {
    // A snapshot side reads the mode through the cat filter, with a gitlink reported as TREE. A
    // working-tree side checks the file system: missing gives null, a directory gives TREE, and
    // otherwise the executable bit picks the mode.
    if (ref != null) {
      GitFileMode m = g.getModeOrNull(path, ref);
      return m != GitFileMode.GITLINK ? m : GitFileMode.TREE;
    }
    else {
      Path f = FileSystemUtil.resolvePath(interestingRepoPaths.getDirectory(), path);
      if (!Files.exists(f)) {
        return null;
      }
      else if (Files.isDirectory(f)) {
        return GitFileMode.TREE;
      }
      else {
        boolean x = FileSystemUtil.isExecutable(f);
        return x ? GitFileMode.EXECUTABLE_FILE : GitFileMode.REGULAR_FILE;
      }
    }
  }
}
