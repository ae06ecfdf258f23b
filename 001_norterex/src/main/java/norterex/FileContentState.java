package norterex;

import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads file content by its BOM, and without one as UTF-8 when it decodes as such, otherwise in
 * the platform charset.
 */
class FileContentState extends TextReaderFactory {

    FileContentState() {
        // This reader serves only the last case above, content without a BOM that does not decode
        // as UTF-8.
        super(in -> new InputStreamReader(in, Charset.defaultCharset()));
    }
}
