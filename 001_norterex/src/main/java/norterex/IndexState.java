/*
 * Holds editor lines with an encoding factory and a line separator, and turns them into bytes for
 * the index. The constructor probes the encoding once to set asciiCompatible. The index writer
 * checks that flag before its mixed line-ending check and before any LF-to-CRLF conversion.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 A wrapper around the internal representation of the index state in 
 {@link IndexEditorPresenter}.
 */
public final class IndexState {

    @NotNull
    private final TextLines index;

    @NotNull  
    private final WriterFactory encoding;

    @NotNull
    private final LineSeparator writeOptions;

    /** True if CRLF written with the encoding contains no zero bytes */
    final boolean asciiCompatible;

    public IndexState(@NotNull TextLines index, @NotNull WriterFactory encoding, @NotNull LineSeparator writeOptions) {

        this.index = index;
        this.encoding = encoding;
        this.writeOptions = writeOptions;

        // Encodes a single CRLF and looks for zero bytes. A UTF-8 writer yields 0D 0A and counts
        // as compatible, while a UTF-16 writer yields zero bytes and does not. A writer failure
        // also counts as incompatible.
        boolean asciiCompatible = true;
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final Writer writer = encoding.createWriter(out);
            writer.write("\r\n");
            writer.flush();

            final byte[] result = out.toByteArray();
            for (byte b : result) {
                if (b == 0) {
                    asciiCompatible = false;
                    break;
                }
            }
        } 
        catch (IOException ex) {
            asciiCompatible = false;
        }

        this.asciiCompatible = asciiCompatible;
    }

    final byte[] toBytes() throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (final Writer writer = new BufferedWriter(encoding.createWriter(out))) {

            JoinWriter.writeJoined(index, writer, writeOptions);

        } catch (CharacterCodingException ex) {

            IndexEntryWriter.log.warn("Failed to convert Index content to bytes with default/detected encoding;"
                                  + " trying with UTF-8");

            // A fresh stream drops any bytes the failed encoding wrote before the UTF-8 retry. An
            // error during the retry propagates to the caller.
            out = new ByteArrayOutputStream();
            try (final Writer writer = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8))) {

                JoinWriter.writeJoined(index, writer, writeOptions);
            }
        }

        return out.toByteArray();
    }
}
