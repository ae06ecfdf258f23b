package norterex;

import java.io.IOException;
import java.io.Reader;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The lines of one side of a file comparison. When the content cannot be compared as text (binary,
 * above the size limit, or not readable), the lines hold a single text that tells why, and
 * {@link #isFileInfoPresent()} is true.
 */
public final class FileComparisonDetails {
  private final List lines;
  private final boolean fileInfoPresent;
  private final boolean readFailed;
  private final boolean sourceAvailable;
  private final LineEndingType contentStatus;

  /**
   * Without a source the side is empty. A binary detection, a size above sizeLimit (0 for none) or
   * a read failure gives the file info line instead of the content; with failOnError a read failure
   * is thrown instead.
   *
   * @param lineEnding the separator that every line gets; null to keep the ones read
   */
  @NotNull
  public static FileComparisonDetails loadComparison(@NotNull ReaderFactory readerFactory, @Nullable InputStreamSource source,
                                                     @Nullable LineEndingType lineEnding, @Nullable BinaryDetection binary,
                                                     boolean failOnError, int sizeLimit, @NotNull Flag cancelFlag)
      throws IOException, CancelledIOException {
    if (source == null) {
      return new FileComparisonDetails(Collections.emptyList(), false, false, false, LineEndingType.UNKNOWN);
    }

    if (binary != null) {
      String detail = binary.toString();
      String info = detail.isEmpty() ? "The file is binary." : "The file is binary: " + detail + ".";
      return createFileInfo(info, false);
    }

    try {
      if (sizeLimit > 0) {
        // Reads one byte more than allowed, so that a longer file shows at once.
        int size = (Integer) source.consumeWith(stream -> stream.readNBytes(sizeLimit + 1).length);
        if (size > sizeLimit) {
          return createFileInfo(EditorStrings.fileSizeExceedsLimit(sizeLimit), false);
        }
      }

      LineCollector collector = (LineCollector) source.consumeWith(stream -> {
        Reader reader = CancellableReader.wrap(readerFactory.createReader(stream), cancelFlag::isRaised);
        return new LineCollector(reader, lineEnding, null);
      });
      return new FileComparisonDetails(collector.getLines(), false, false, true, collector.getLineEnding());
    } catch (CancelledIOException e) {
      throw e;
    } catch (IOException e) {
      if (failOnError) {
        throw e;
      }
      return createFileInfo("The file could not be read: " + e.getMessage(), true);
    }
  }

  /**
   * Reads the lines of the source, with their separators, and appends them to result.
   */
  public static void appendFileDetails(@NotNull ReaderFactory readerFactory, @NotNull List result, @NotNull InputStreamSource source)
      throws IOException {
    source.consumeWith(stream -> {
      LineCollector collector = new LineCollector(readerFactory.createReader(stream), null, null);
      result.addAll(collector.getLines());
      return null;
    });
  }

  @NotNull
  private static FileComparisonDetails createFileInfo(@NotNull String info, boolean readFailed) {
    return new FileComparisonDetails(Collections.singletonList(info), true, readFailed, true, LineEndingType.UNKNOWN);
  }

  private FileComparisonDetails(@NotNull List lines, boolean fileInfoPresent, boolean readFailed, boolean sourceAvailable,
                                @NotNull LineEndingType contentStatus) {
    this.lines = lines;
    this.fileInfoPresent = fileInfoPresent;
    this.readFailed = readFailed;
    this.sourceAvailable = sourceAvailable;
    this.contentStatus = contentStatus;
  }

  @NotNull
  public List getLines() {
    return lines;
  }

  /**
   * True when the lines tell about the file instead of holding its content.
   */
  public boolean isFileInfoPresent() {
    return fileInfoPresent;
  }

  public boolean isReadFailed() {
    return readFailed;
  }

  public boolean isSourceAvailable() {
    return sourceAvailable;
  }

  /**
   * The line endings that the content uses; MIXED when it uses several.
   */
  @NotNull
  public LineEndingType getContentStatus() {
    return contentStatus;
  }
}
