/*
 * Supplies attributes from a file on disk. Each getContent call parses the file again and maps its
 * keys through the macros, while the LFS answer is computed once and cached. isLoaded returns
 * false, which lets the stack pop these layers.
 */
package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class FileContentSource implements ContentSource {
    final Path file;
    final AttributeMacros filters;
    /**
     * Null until isLfsPointer first runs. If reading the file fails, false is cached.
     */
    private Boolean lfsCache;

    FileContentSource(Path file, AttributeMacros filters) {
        this.file = file;
        this.filters = filters;
    }

    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public boolean isLfsPointer() {
        if (this.lfsCache != null) {
            return this.lfsCache;
        } else {
            this.lfsCache = isLfsPointerFile(this.file);
            return this.lfsCache;
        }
    }

    @Override
    public PathFilter getContent(boolean resolve) throws IOException {
        try (InputStream in = Files.newInputStream(this.file)) {
            // There is no caching here, because each AttributesLayer wraps this source in
            // CachedContent.
            PathFilter raw = AttributeParser.parse(in, resolve, null);
            return PathFilter.mapKeys(raw, this.filters);
        }
    }

    private static boolean isLfsPointerFile(Path file) {
        try {
            // cheap text check before parsing the file
            String content = Files.readString(file, StandardCharsets.UTF_8);
            // Both words must appear somewhere in the text. For example, a file whose only filter
            // is filter=crlf is rejected without parsing. A match leads to a full parse, which
            // makes the final decision.
            if (!content.contains("filter") || !content.contains("lfs")) {
                return false;
            } else {
                try (InputStream in = Files.newInputStream(file)) {
                    return AttributeParser.parse(in, false, null).contains(AttributeLoader.LFS_FILTER);
                }
            }
        } catch (IOException e) {
            AttributesStack.LOG.warn(e.getMessage());
            return false;
        }
    }
}
