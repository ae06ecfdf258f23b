package norterex;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParsedDocument {
  private final List lines;
  private final LineEndingType metadata;

  /**
   * Cancellation cannot happen here because the flag passed is Flag.NONE, so a CancelledException4
   * is treated as an internal bug.
   */
  public static @NotNull ParsedDocument load(@NotNull Path file, @NotNull ReaderFactory readerFactory) throws IOException {
    try {
      return parse(InputStreamSource.fromPath(file), readerFactory, null, null, Flag.NONE);
    } catch (CancelledException4 e) {
      throw new BugException();
    }
  }

  /**
   * Cancellation inside the reader is carried out of the consumer lambda and rethrown as
   * CancelledException4 after the stream is closed.
   */
  public static @NotNull ParsedDocument parse(@NotNull InputStreamSource inputSource, @NotNull ReaderFactory readerFactory, @Nullable LineEndingType preferredLineEnding, @Nullable Function progress, @NotNull Flag cancelFlag) throws IOException, CancelledException4 {
    ObjectHolder cancelledExceptionHolder2 = new ObjectHolder();
    ParsedDocument result = (ParsedDocument) inputSource.consumeWith(s -> {
      try {
        Reader r = CancellableReader.wrap(readerFactory.createReader(s), cancelFlag::isRaised);
        LineCollector lineCollector = new LineCollector(r, preferredLineEnding, progress);
        List lines = lineCollector.getLines();
        LineEndingType lineEnding = lineCollector.getLineEnding();
        return new ParsedDocument(lines, lineEnding);
      } catch (CancelledIOException e) {
        // The lambda cannot throw the checked cancellation, so it parks it in the holder and
        // returns null.
        cancelledExceptionHolder2.swapValue(e);
        return null;
      }
    });
    CancelledIOException t = (CancelledIOException) cancelledExceptionHolder2.getValue();
    // A recorded cancellation wins over the null result the lambda returned.
    if (t != null)
      throw new CancelledException4(t);
    return result;
  }

  private ParsedDocument(@NotNull List lines, @NotNull LineEndingType metadata) {
    this.lines = lines;
    this.metadata = metadata;
  }

  public @NotNull List getLines() {
    return lines;
  }

  public @NotNull LineEndingType getMetadata() {
    return metadata;
  }
}
