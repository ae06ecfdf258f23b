package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads/writes with correct encoding.
 *
 */
public final class TextFileSupport implements ReaderWriterFactory
{
  /**
   * Shared by all static helpers; load problems are logged here instead of being thrown.
   */
  private static final Logger2 logger = Log.getLogger("norterex.text.support");

  /**
   * Fallback when git config sets no gui encoding or cannot be loaded.
   */
  private static final String defaultEncoding = SystemProperties.fileEncoding;

  /**
   * Determines the original encoding and git working tree encoding.
   *
   * @param context the repository context
   * @return a pair of encodings (gui encoding, working tree encoding)
   */
  @NotNull
  public static NullablePair<String, String> determineEncoding(@NotNull TaskContext context,
                                               @NotNull ConfigContext configContext)
  {
    String workingTreeEncoding = null;

    // A config that cannot be loaded is null here, not an error.
    GitConfig config = loadConfig(context.getLocation().getRootPath(), configContext);
    try
    {
      GitAttributes attributes = loadAttributes(context, configContext, config);
      if (attributes != null)
      {
        GitTextAttributes attributeSet = attributes.getAttributes(context.getRefName());
        if (attributeSet.workingTreeEncoding != null)
        {
          workingTreeEncoding = attributeSet.workingTreeEncoding;
        }
      }
    }
    catch (IOException e)
    {
      // An attributes read failure only loses the working tree encoding; the gui or default
      // encoding is still returned.
      logger.warn(e.getMessage());
    }

    String guiEncoding = null;
    if (config != null)
    {
      guiEncoding = config.getValue(ConfigKey.GUI_ENCODING);
    }
    // The first value is never null, because the default encoding replaces a missing gui encoding.
    // The second may be null.
    return guiEncoding != null ? new NullablePair<>(guiEncoding, workingTreeEncoding) : new NullablePair<>(defaultEncoding, workingTreeEncoding);
  }

  /**
   * Returns a text file for the repository and line ending configuration.
   * In addition, the git working tree encoding (.gitattributes)
   * and gui encoding (git config) will be determined to be sure to
   * correctly read/write the text content.
   *
   * @param context                a git context
   * @param useAttributeLineEndings {@code true} uses lineSeparators defined using <tt>.gitattributes</tt>
   * if available. If set to {@code false}, attributes will be ignored and default or user defined defaults
   * for <tt>lineSeparators</tt> or <tt>eolChar</tt> will be used.
   * @param preferGit              {@code true} prefers git working tree encoding if available.
   *                               {@code false} uses gui encoding/ default encoding.
   * @return a corresponding {@link TextFileSupport}
   */
  public static TextFileSupport open(@NotNull TaskContext context,
                                     boolean useAttributeLineEndings,
                                     boolean preferGit,
                                     @NotNull ConfigContext configContext)
  {
    LineEndingType lineSeparators = null;
    try
    {
      // A read failure is logged and treated like a missing setting, so open never throws for line
      // endings.
      lineSeparators = determineLineSeparators(context, useAttributeLineEndings, configContext);
    }
    catch (IOException e)
    {
      logger.error(e.getMessage());
  }
    if (lineSeparators == null)
    {
      // Binary files (text unset) and unknown settings both fall back to system line endings here.
      lineSeparators = LineEndingType.SYSTEM;
    }

    NullablePair<String, String> encodings = determineEncoding(context, configContext);
    // The working tree encoding wins only when preferGit is set and .gitattributes gives one. For
    // example, preferGit with gui encoding A and working tree encoding B gives B; without
    // preferGit it gives A.
    String encoding = preferGit && encodings.second != null ? encodings.second : encodings.first;

    Charset charset = FileUtils2.charsetForName(encoding, logger);
    // REPORT makes malformed input fail on decode instead of being replaced silently.
    CharsetStreamFactory readerWriter = new CharsetStreamFactory(charset, LineSeparator.parseOrNull(lineSeparators.getSeparatorString()), CodingErrorAction.REPORT);
    return new TextFileSupport(encoding, readerWriter);
  }

  /**
   * Determines line separator mode.
   *
   * @param context                a git context
   * @param useAttributeLineEndings {@code true} uses lineSeparators defined using <tt>.gitattributes</tt>
   * if available. If set to {@code false}, attributes will be ignored and default or user defined defaults
   * for <tt>lineSeparators</tt> or <tt>eolChar</tt> will be used.
   * @return the line separator mode
   */
  @Nullable
  public static LineEndingType determineLineSeparators(TaskContext context,
                                             boolean useAttributeLineEndings,
                                             @NotNull ConfigContext configContext)
      throws IOException
  {
    // Reads the current working tree file as the content to sniff.
    return determineLineSeparatorsForContent(context, InputStreamSource.fromPath(TaskContext.requirePath(context)), useAttributeLineEndings, configContext);
  }

  /**
   * Determines line separator mode.
   *
   * @param context                the repository context
   * @param useAttributeLineEndings {@code true} uses lineSeparators defined using <tt>.gitattributes</tt>
   * if available. If set to {@code false}, attributes will be ignored and default or user defined defaults
   * for <tt>lineSeparators</tt> or <tt>eolChar</tt> will be used.
   * @param content the raw content
   * @return the line separator mode
   */
  @Nullable
  public static LineEndingType determineLineSeparatorsForContent(@NotNull TaskContext context,
                                              @NotNull InputStreamSource content,
                                              boolean useAttributeLineEndings,
                                              @NotNull ConfigContext configContext)
      throws IOException
  {
    logger.debug("determine line separators for " + context + " (content=" + content + ")");
    GitConfig config = loadConfig(context.getLocation().getRootPath(), configContext);
    // With attribute line endings off, only core config decides.
    GitAttributes attributes = useAttributeLineEndings ? loadAttributes(context, configContext, config) : null;
    return detectLineSeparators(context.getRefName(), content, attributes, config);
  }

  /**
   * Determines line separator mode.
   *
   * @param path       the file path
   * @param content    the raw blob content
   * @param attributes git attribute set for the path
   * @param config     git configuration
   * @return the line separator mode
   */
  @Nullable
  public static LineEndingType detectLineSeparators(@NotNull final FsPath path,
                                          @NotNull InputStreamSource content,
                                          @Nullable GitAttributes attributes,
                                          @Nullable GitConfig config) throws IOException
  {
    logger.debug("determine line separators for " + content + " (path=" + path + ")");
    LineEndingType lineSeparators = null;
    // An explicit eol attribute wins over every other setting, including core.autocrlf.
    if (attributes != null)
    {
      String eol = attributes.getEol(path);
      logger.debug(" ... eol = " + eol);
      if ("lf".equals(eol))
      {
        return LineEndingType.UNIX;
      }
      if ("crlf".equals(eol))
      {
        return LineEndingType.WINDOWS;
      }

      AttributeState text = attributes.getAttributes(path).text;
      logger.debug(" ... text = " + text);
      if (text != null)
      {
        // text unset marks the file as not text, so no line ending conversion applies.
        if (text == AttributeState.FALSE)
        {
          return null;
        }
        // A text attribute without eol uses core.eol, and system line endings when that is missing
        // or not lf/crlf.
        if (config != null)
        {
          String s = config.getEol();
          if ("lf".equals(s))
          {
            lineSeparators = LineEndingType.UNIX;
          }
          else if ("crlf".equals(s))
          {
            lineSeparators = LineEndingType.WINDOWS;
          }
          else
          {
            lineSeparators = LineEndingType.SYSTEM;
          }
        }
        else
        {
          lineSeparators = LineEndingType.SYSTEM;
        }
      }
      logger.debug(" ... attributes lineSeparators = " + lineSeparators);
    }

    // Without config, the result comes only from attributes and may be null.
    if (config == null)
    {
      logger.debug(" ... config = null");
      return lineSeparators;
    }
    AutoCrlfMode autoCrlf = config.getLineEndings();
    logger.debug(" ... autoCrlf = " + autoCrlf);
    // autocrlf=true forces CRLF even over a text-attribute derived value.
    if (autoCrlf == AutoCrlfMode.TRUE)
    {
      return LineEndingType.WINDOWS;
    }
    // autocrlf=input keeps whatever endings the content already has, so the file is parsed to
    // detect them.
    if (autoCrlf == AutoCrlfMode.INPUT)
    {
      ParsedDocument parse;
      try
      {
        // UTF-8 is enough here because only line breaks are inspected.
        parse = ParsedDocument.parse(content, stream -> new InputStreamReader(stream, StandardCharsets.UTF_8), null, null, Flag.NONE);
      }
      catch (NoSuchFileException ignored)
      {
        // A missing file has no line endings to detect.
        return null;
      }
      catch (CancelledException4 e)
      {
        // No cancel source is passed, so cancellation is not expected here.
        throw new BugException(e);
      }
      LineEndingType input = parse.getMetadata();
      logger.debug(" ... input = " + input);
      return input;
    }

    logger.debug(" ... final lineSeparators = " + lineSeparators);
    return lineSeparators;
  }

  /**
   * Returns the diff textconv command for the path, or null.
   */
  @Nullable
  public static String getTextconvCommand(@NotNull TaskContext context, @NotNull ConfigContext configContext) throws IOException
  {
    GitConfig config = loadConfig(context.getLocation().getRootPath(), configContext);
    GitAttributes attributes = loadAttributes(context, configContext, config);
    return findTextconvCommand(context.getRefName(), attributes, config);
  }

  /**
   * Returns how the blob should be handled based on its git attributes.
   *
   * @param path the file path
   * @param repository the repository context
   * @return the file status handling
   */
  @Nullable
  public static FailureHandling getTextStatus(@NotNull FsPath path, @NotNull Repository6 repository)
      throws IOException
  {
    Path workingTreeDirectory = repository.getDirectory();
    GitConfig gitConfig = loadConfig(workingTreeDirectory, repository.getFileSystem());
    GitAttributes attributes =
        loadAttributesFromPath(workingTreeDirectory, path, gitConfig, repository.getFileSystem());
    if (attributes == null)
    {
      return null;
    }

    // A null status means attributes do not decide handling for this path.
    FailureHandling status = attributes.getTextStatus(path);
    if (status == null)
    {
      return null;
    }
    // Look up the index entry of the path in the stages one after another.
    PathCommit iEntry = GitCatFilter.lookupIndexEntry(path, ConflictStage.FULLY_MERGED, repository);
    if (iEntry == null)
    {
      iEntry = GitCatFilter.lookupIndexEntry(path, ConflictStage.OURS, repository);
    }
    if (iEntry == null)
    {
      iEntry = GitCatFilter.lookupIndexEntry(path, ConflictStage.THEIRS, repository);
    }
    if (iEntry == null)
    {
      iEntry = GitCatFilter.lookupIndexEntry(path, ConflictStage.BASE, repository);
    }
    // A path with no index entry in any stage gets the default handling, not the attribute status.
    if (iEntry == null)
    {
      return FailureHandling.expected;
    }
    // The attribute status is used only when the entry's blob is an LFS pointer.
    if (!StatusScanner2.isLfsPointer(iEntry.getCommit(), repository.getHandle()))
    {
      return FailureHandling.expected;
    }
    return status;
  }

  @NotNull private final String encoding;
  @NotNull private final ReaderWriterFactory delegate;

  /**
   * When set, this overrides the separator given by the delegate.
   */
  @Nullable private LineSeparator lineSeparatorWriter;

  private TextFileSupport(@NotNull String encoding, @NotNull ReaderWriterFactory delegate)
  {
    this.encoding = encoding;
    this.delegate = delegate;
  }

  @Override
  @NotNull
  public Reader createReader(@NotNull InputStream inputStream) throws IOException
  {
    return delegate.createReader(inputStream);
  }

  @Override
  @NotNull
  public Writer createWriter(@NotNull OutputStream outputStream) throws IOException
  {
    return delegate.createWriter(outputStream);
  }

  @Override
  public LineSeparator supplyLineSeparatorWriter()
  {
    return lineSeparatorWriter != null ? lineSeparatorWriter : delegate.supplyLineSeparatorWriter();
  }

  @NotNull
  public String getEncoding()
  {
    return encoding;
  }

  public void setLineSeparatorWriter(@Nullable LineSeparator lineSeparatorWriter)
  {
    this.lineSeparatorWriter = lineSeparatorWriter;
  }


  @Nullable
  private static GitConfig loadConfig(Path repositoryPath, ConfigContext configContext)
  {
    GitConfig gitConfig = null;
    try
    {
      // forPath throws GitException undeclared; this keeps the catch clause valid
      if (false) throw (GitException) null;
      // Config errors are swallowed; callers treat a null config as "no settings".
      gitConfig = GitConfig.forPath(repositoryPath, configContext);
    }
    catch (GitException e)
    {
      // ignore
    }
    return gitConfig;
  }

  @Nullable
  private static GitAttributes loadAttributes(@NotNull TaskContext context,
                                                @NotNull ConfigContext configContext,
                                                @Nullable GitConfig config)
  {
    return loadAttributesFromPath(context.getLocation().getRootPath(), context.getRefName(), config, configContext);
  }

  @Nullable
  private static GitAttributes loadAttributesFromPath(@NotNull Path workingTreeDirectory,
                                                           @NotNull FsPath path,
                                                           @Nullable GitConfig config,
                                                           @NotNull ConfigContext configContext)
  {
    try
    {
      // Without config, matching is case sensitive and no effective config is passed.
      return GitAttributes.load(workingTreeDirectory, path,
                   config != null && config.isIgnoreCase(),
                   config != null ? config.getEffectiveConfig() : null, configContext);
    }
    catch (GitException e)
    {
      logger.warn(e.getMessage());
    }
    return null;
  }

  /**
   * Returns null when there are no attributes, no diff driver for the path, or no config.
   */
  @Nullable
  private static String findTextconvCommand(@NotNull FsPath path,
                                            @Nullable GitAttributes attributes,
                                            @Nullable GitConfig config)
      throws IOException
  {
    if (attributes == null)
    {
      return null;
    }
    String diffMethod = attributes.getDiff(path);
    if (diffMethod == null)
    {
      return null;
    }
    if (config == null)
    {
      return null;
    }
    return config.getEffectiveConfig().getValue("diff", diffMethod, "textconv");

  }
}
