/*
 * Keeps the lines of one ignore file in memory, together with the line separator the file was read
 * with, so the file can be edited and written back. load reads the file, or starts with no lines
 * if it does not exist. addPattern and removeDuplicates change the line list, and save rewrites
 * the whole file from that list.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class GitIgnoreFile {

    private final Path file;
    private final List lines;
    private final LineSeparator lineSeparator;

    private GitIgnoreFile(Path file, List lines, LineSeparator lineSeparator) {
        this.file = file;
        this.lines = lines;
        this.lineSeparator = lineSeparator;
    }

    public static GitIgnoreFile load(Path file) throws IOException {
        // A missing file is not an error: it yields an empty line list and the system separator.
        if (!Files.exists(file)) {
            return new GitIgnoreFile(file, new ArrayList(), LineSeparator.SYSTEM);
        }
        List lines = new ArrayList();
        // The detector sits under the buffered reader so that, once reading is done, it can report
        // which line ending the file used.
        LineEndingDetector stream = new LineEndingDetector(PathUtils.openStreamReader(file, false));
        BufferedReader reader = new BufferedReader(stream);
        try {
            String line = reader.readLine();
            while (line != null) {
                lines.add(new PatternLine(line));

                line = reader.readLine();
            }
        } finally {
            reader.close();
        }
        // Falls back to the system separator when the detector gives none.
        LineSeparator lineEnding = stream.getLineEnding().supplyLineSeparatorWriter();
        if (lineEnding == null) {
            lineEnding = LineSeparator.SYSTEM;
        }
        return new GitIgnoreFile(file, lines, lineEnding);
    }

    public void addPattern(IgnoreRule pattern) {
        lines.add(new PatternLine(IgnoreRule.patternOf(pattern)));
    }

    public void removeDuplicates() {
        Set added = new HashSet();
        List newLines = new ArrayList();
        for (PatternLine line : (List<PatternLine>) lines) {
            String content = StringUtils.trimToEmpty(line.getText());
            // Blank lines and comment lines are always kept, even when repeated. Patterns are
            // compared after trimming, and the first occurrence wins, so 'a.log' followed by '
            // a.log ' keeps only the first.
            if ("".equals(content) || content.startsWith("#")) {
                newLines.add(line);
                continue;
            }
            if (added.add(content)) {
                newLines.add(line);
            }
        }
        // The final list is refilled in place rather than replaced.
        lines.clear();
        lines.addAll(newLines);
    }

    public void save() throws IOException {
        Writer writer = PathUtils.openWriter(file);
        try {
            for (PatternLine line : (List<PatternLine>) lines) {
                String content = line.getText();
                final String content2 = (Platform2.isMacOs()) ?
                        TextNormalizer.decomposeExceptIdeographs(content) :
                        content;
                writer.write(content2);
                // Every line gets a separator after it, including the last one.
                lineSeparator.write(writer);
            }
        } finally {
            writer.close();
        }
    }

}
