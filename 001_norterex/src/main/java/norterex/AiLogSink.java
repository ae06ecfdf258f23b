/*
 * Runs a writer against a new log file for each call, or against a discarding stream when logging
 * is off.
 */
package norterex;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AiLogSink {
    /**
     * The timestamp runs from year to millisecond, so file names sort by creation time.
     */
    private static final DateTimeFormatter timestampFormat = DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS");

    @Nullable
    private final AppPaths logDirectory;

    @NotNull
    private final String name;

    public AiLogSink(@Nullable AppPaths logDirectory, @NotNull String name) {
        this.logDirectory = logDirectory;
        this.name = name;
    }

    @SneakyThrows
    public void withStream(IoConsumer<OutputStream> consumer) {
        if (this.logDirectory != null) {
            // createTempFile adds a random part, so two calls in the same millisecond with the
            // same name still get separate files, named ai-timestamp-name-random.log, in the
            // settings directory.
            Path logFile = Files.createTempFile(
                    this.logDirectory.getSettingsPath(),
                    "ai-" + timestampFormat.format(LocalDateTime.now()) + "-" + this.name + "-",
                    ".log"
            );

            // The file stream is closed whether the consumer returns or throws.
            try (OutputStream output = Files.newOutputStream(logFile)) {
                DelegatingOutputStream teeOut = new DelegatingOutputStream(output);
                consumer.accept(teeOut);
            }
        } else {
            consumer.accept(NullOutputStream.NULL);
        }

    }
}
