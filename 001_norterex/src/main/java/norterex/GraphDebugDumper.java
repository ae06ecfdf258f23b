/*
 * Writes text renderings of graph layout states to files for debugging. Each dump call checks, in
 * order, whether dumping is disabled, whether the output directory exists and whether the graph is
 * large enough. It then lazily creates one fresh temporary subdirectory under the output directory
 * and writes a file with the supplier's header lines followed by the rendered graph. Any directory
 * failure disables the dumper for good, and so does reaching maxDumps written dumps.
 */
package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class GraphDebugDumper {

    private static final Logger2 LOG = Log.getLogger("sc.log.graph");

    @NotNull
    private final Path outputDir;

    @NotNull
    private final String fileNamePrefix;

    @NotNull
    private final String label;

    @NotNull
    private final Supplier headerSupplier;

    /**
     * Size thresholds are checked only until the subdirectory exists; after that every dump is
     * written whatever its size.
     */
    private final int minRows;
    private final int minColumns;
    /**
     * The dump that reaches this limit is still written, so maxDumps 3 yields three files. With 0
     * or less, the first dump that passes the size check is still written and disables all later
     * ones.
     */
    private final int maxDumps;

    /**
     * Null until the first dump that passes the size thresholds, then reused for all later files
     * of this instance.
     */
    private Path subDir;
    /**
     * Nothing in this class clears this flag, so once set every later dump returns at once.
     */
    private boolean disabled;
    private int dumpCount;

    public GraphDebugDumper(
            @NotNull Path outputDir,
            @NotNull String fileNamePrefix,
            @NotNull String label,
            @NotNull Supplier headerSupplier, int minRows, int minColumns, int maxDumps) {
        this.outputDir = outputDir;
        this.fileNamePrefix = fileNamePrefix;
        this.label = label;
        this.headerSupplier = headerSupplier;
        this.minRows = minRows;
        this.minColumns = minColumns;
        this.maxDumps = maxDumps;
    }

    public void dump(String reason, List nodes, int step, LayoutContext context, int rowCount, int columnCount) {
        // Incremented before use, so the file name shows one more than the argument: a step of 4
        // is written as 5.
        ++step;

        if (disabled) {
            return;
        }
        // Checked on every call while enabled, not just the first; a missing directory disables
        // dumping.
        if (!Files.isDirectory(outputDir)) {
            LOG.error("Debug output directory '" + outputDir + "' does not exist.");
            disabled = true;
            return;
        }

        int n = nodes.size();

        // Small graphs are skipped only before the first file is written: with minRows 10, a 5-row
        // graph is dropped at first but written once the subdirectory exists.
        if (subDir == null && (rowCount < minRows || columnCount < minColumns)) {
            return;
        }

        if (subDir == null) {
            try {
                // createTempDirectory picks a new unique name starting with the prefix, so
                // separate instances or runs do not overwrite each other's dumps.
                subDir = Files.createTempDirectory(outputDir, fileNamePrefix);
            } catch (IOException e) {
                LOG.error("Creation of debug sub-output directory at '" + outputDir + "' failed.");
                disabled = true;
                return;
            }
        }

        // Counting happens before writing, so the dump that reaches the limit is still written.
        if (++dumpCount >= maxDumps) {
            disabled = true;
        }

        if (subDir == null) {
            return;
        }

        // Joins label, adjusted step, reason and node count with dots: label L, step 5, reason
        // join and 7 nodes give L.5.join.7.txt.
        Path logPath = subDir.resolve(label + "." + step + "." + reason + "." + n + ".txt");
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(logPath))) {
            out.println("=== header ===");
            for (String line : (List<String>) headerSupplier.get()) {
                out.println(line);
            }
            out.println();
            out.println();

            // The same formatter is passed for both label roles. A vertex shows its id, or ---
            // when the id is null, plus the size of its active set, and the size of its inactive
            // set only while that set still exists.
            Function printer = o -> {
                StringBuilder sb = new StringBuilder();
                if (o instanceof GraphVertex node) {
                    Object payload = node.getId();
                    sb.append(payload != null ? payload.toString() : "---");
                    // Layout info is read by casting to GraphNode3, so vertices reaching this
                    // point are expected to be of that type.
                    LayoutInfo info = ((GraphNode3) o).getLayoutInfo();
                    sb.append(" [active=");
                    sb.append(info.getActive().size());
                    if (info.hasInactive()) {
                        sb.append(", inactive=");
                        sb.append(info.getInactive().size());
                    }
                    sb.append("]");
                } else {
                    sb.append(o.toString());
                }
                return sb.toString();
            };
            GraphTextRenderer.print(GraphTextRenderer.render(nodes, context, printer, printer, true, false, false), out, true);
        } catch (IOException e) {
            // Write errors are only logged; the dump counter has already advanced, so a failed
            // write still uses up one of maxDumps.
            LOG.error(e.getMessage(), e);
        }
    }

}
