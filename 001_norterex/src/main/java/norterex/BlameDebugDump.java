/*
 * Writes a debugging snapshot of a blame computation to disk, but only when the
 * "blame.debug.output" system property names an existing directory. dump builds a RefGraph from
 * the supplied map anchored at the blame's root commit and creates a new temporary directory
 * inside the output directory. Into it go a "_graph" text rendering of the commits (writeGraph),
 * an "_overview" of the blame nodes walked from the root position (writeOverview), and one
 * "nodes…" file per graph commit with that commit's line entries (writeCommitLines). Numeric
 * columns are sized from the decimal digit counts of the largest values, so the rows of each file
 * line up. Any IOException is logged rather than thrown, so debugging never breaks the caller.
 */
package norterex;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlameDebugDump {
  private static final Logger2 logger = Log.getLogger("blame.debug");
  @Nullable
  private static final Path outputDir;

  static {
    // Read once during class initialisation because outputDir is static final, so setting the
    // property later has no effect in this JVM. An unset property leaves outputDir null, which
    // turns dumping off.
    String output = SystemProperties.getString("blame.debug.output", (String) null);
    outputDir = output != null ? Paths.get(output) : null;
  }

  public static void dump(BlameBuilder blame, Map graph) {
    // With no configured directory, dump returns before any graph or file work is done.
    if (outputDir == null)
      return;
    // A missing path, or one that is not a directory, is only warned about, because
    // createTempDirectory below would fail there.
    if (!Files.isDirectory(outputDir)) {
      logger.warn("Output directory '" + outputDir + "' does not exist.");
      return;
    }

    try {
      final WorkflowPath anchor = blame.getRootCommit();
      final CheckoutParams root = anchor.getTarget();
      final RefGraph refGraph = RefGraph.build(graph, anchor);

      // The root file's name is used as the prefix, and createTempDirectory adds a unique suffix,
      // so repeated dumps of the same file never overwrite each other.
      Path tempDir = Files.createTempDirectory(outputDir, root.getPath().getName());
      List commits;

      try (final BufferedWriter writer = Files.newBufferedWriter(tempDir.resolve("_graph"))) {
        // Passes no branch state, shows node type names and hides unreachable commits. The
        // returned list is in printed order, so node file i matches the i-th commit in "_graph".
        commits = writeGraph(refGraph, new PrintWriter(writer), null, true, false);
      }

      try (final BufferedWriter writer = Files.newBufferedWriter(tempDir.resolve("_overview"))) {
        writeOverview(blame, new PrintWriter(writer), false);
      }

      // Writes one file per commit, named "nodes" plus the index padded to five characters with
      // '0', a dot and the short commit id, so the files sort in graph order.
      for (int i = 0; i < commits.size(); i++) {
        final LogCommitEntry entry = (LogCommitEntry) commits.get(i);
        final CheckoutParams checkout = entry.getRefs();

        try (final BufferedWriter writer = Files.newBufferedWriter(tempDir.resolve("nodes" + StringUtils.padEndAt(String.valueOf(i), 5, 0, '0') + "." + ObjectIds.toShortString(checkout.getCommitId())))) {
          // The index and position counts are passed so that every node file uses the same column
          // widths.
          writeCommitLines(blame.requirePosition(checkout), blame.getIndexCount(), blame.getPositionCount(), new PrintWriter(writer), false);
        }
      }
    } catch (IOException e) {
      // A failure stops any remaining files from being written; the temporary directory and the
      // files already written stay on disk.
      logger.error(e.getMessage(), e);
    }
  }

  /**
   * Lists the commits for the given state, renders them as text with the full hex commit id as one
   * column and a scope/decoration string as the other, and prints them. It returns that same list
   * so callers can follow the printed order.
   */
  public static List writeGraph(@NotNull RefGraph refGraph, @NotNull PrintWriter writer, @Nullable BranchSelectionState state, boolean author, boolean unreachable) {
    List commits = refGraph.list(state, unreachable);
    GraphTextRenderer.print(GraphTextRenderer.render(commits, new TreeNodeAdapter(), (Function<LogCommitEntry, String>) (checkout) -> {
      return checkout.getRefs().getCommitId().toHexString();
    }, (Function<LogCommitEntry, String>) (checkout) -> {
      CommitScope type = checkout.getGraphInfo();
      String prefix;

      // A one-character marker shows how the commit takes part: "S" selected, "h" history, "."
      // auxiliary, and nothing for any other scope.
      if (type == CommitScope.selected) {
        prefix = "S";
      } else if (type == CommitScope.history) {
        prefix = "h";
      } else if (type == CommitScope.auxiliary) {
        prefix = ".";
      } else {
        prefix = "";
      }

      // Despite the flag's name, this appends the node type's name, not an author.
      String authorText = author ? " " + checkout.getNodeType().getName() : "";
      String refs = describeDecorations(checkout);

      return prefix + authorText + refs;
    }, true, true, true), writer, false);

    return commits;
  }

  /**
   * Walks the blame nodes in sections. A FIFO queue starts with the root position's ref, and each
   * dequeued ref opens a "=== Root" section that follows the chain of getParentOf(false) nodes.
   * Children found along the way are queued as roots of later sections, and the encountered set
   * skips refs already printed.
   */
  public static void writeOverview(@NotNull BlameBuilder blame, @NotNull PrintWriter writer, boolean showText) {
    List<CheckoutParams> pending = new ArrayList<>();
    pending.add(blame.getRootPosition().getRef());

    Set<CheckoutParams> encountered = new HashSet<>();
    int maxLength = 0;

    // A first pass over all commits finds the largest node size, which sets the width of the
    // line-number column.
    for (CheckoutParams checkout : (List<CheckoutParams>) blame.getCommitOrder()) {
      BlameNode node = blame.requirePosition(checkout);
      maxLength = Math.max(maxLength, node.size());
    }

    // The digit count comes from log10 plus one, for example a largest size of 250 gives (int)
    // 2.39 + 1 = 3 columns.
    int maxSize = (int) Math.log10(maxLength) + 1;
    int abbrev = (int) Math.log10(blame.getIndexCount()) + 1;
    int maxSpace = (int) Math.log10(blame.getPositionCount()) + 1;

    boolean first = true;

    while (pending.size() > 0) {
      // Taking from the front makes the queue FIFO, so sections appear in the order their roots
      // were discovered.
      CheckoutParams root = pending.removeFirst();
      if (!encountered.add(root))
        continue;

      // Separates sections with a blank line, but not before the first one.
      if (!first)
        writer.println("");
      else
        first = false;

      writer.println("=== Root   " + getRefLabel(root) + " ===");

      BlameNode next;

      // next is assigned at the end of the body, before this update runs, so the chain ends as
      // soon as a node has no parent.
      for (CheckoutParams commit = root; commit != null; commit = next != null ? next.getModelRoot() : null) {
        // Marking chain members here means a later queue entry for one of them is skipped at the
        // encountered check above.
        encountered.add(commit);

        BlameNode node = blame.requirePosition(commit);
        List<BlameNode> children = node.getChildrenView();
        List<CheckoutParams> childRoots = new ArrayList<>();

        for (BlameNode child : children) {
          childRoots.add(child.getModelRoot());
        }

        pending.addAll(childRoots);

        BlameNode sibling = node.getSibling();
        StringBuilder header = new StringBuilder();

        header.append("=== Commit [");
        header.append(node.getIndex());
        header.append("] ");
        header.append(getRefLabel(commit));

        // The path is added only when this commit's file path differs from the section root's
        // path.
        if (!Objects.equals(commit.getPath(), root.getPath())) {
          header.append(" (");
          header.append(commit.getPath().toRelativeString());
          header.append(")");
        }

        if (sibling != null) {
          header.append(" (merged into ");
          header.append(getRefLabel(sibling.getModelRoot()));
          header.append(")");
        }

        if (childRoots.size() > 0) {
          header.append(" (merging ");
          // Printed through List.toString, so child refs appear in CheckoutParams' own string form
          // rather than as short labels.
          header.append(childRoots);
          header.append(")");
        }

        if (node.isFlagged()) {
          header.append(" binary");
        }

        if (!node.isEnabled()) {
          header.append(" invalid");
        }

        header.append(" ===");
        writer.println(header.toString());

        // dump passes false here, so "_overview" holds only headers; per-line detail goes into the
        // node files.
        if (showText) {
          List<BlameEntry> entries = node.getEntriesView();

          for (int i = 0; i < entries.size(); i++) {
            BlameEntry entry = entries.get(i);

            BlameEntry p1 = entry.getPrimaryPreviousFromNode();
            BlameEntry p2 = entry.getPrimaryPreviousToNode();
            BlameNode pn = entry.getPrimaryPreviousNodes();

            BlameEntry origin = entry.getOriginatingNode();
            BlameNode on = entry.getOriginatingNodes();

            // An entry that originates from itself gets a blank origin column instead of pointing
            // at itself.
            if (origin == entry) {
              origin = null;
              on = null;
            }

            BlameEntry current = entry.getOriginatingPreviousFromNode();
            BlameEntry current2 = entry.getOriginatingPreviousToNode();
            BlameNode currentNode = entry.getOriginatingPreviousNodes();

            // Originating-previous references that are the same objects as the primary-previous
            // ones are blanked so they are not shown twice.
            if (current == p1)
              current = null;

            if (current2 == p2)
              current2 = null;

            StringBuilder line = new StringBuilder();
            line.append(StringUtils.padEndAt(String.valueOf(i + 1), maxSize, 0, ' '));
            line.append(" [");
            line.append(StringUtils.padEndAt(String.valueOf(entry.getUniqueIndex()), abbrev, 0, ' '));
            line.append("] ");
            line.append(getRefLabel(entry.getCommit().getKey()));
            line.append(" ");
            line.append(formatRef(p1, pn, "p", abbrev, maxSpace));
            line.append(" ");
            // The second primary column is filled only when the "to" entry differs from the "from"
            // entry.
            line.append(formatRef(p1 != p2 ? p2 : null, pn, "p", abbrev, maxSpace));
            line.append(" ");
            line.append(formatRef(origin, on, "o", abbrev, maxSpace));
            line.append(" ");
            line.append(formatRef(current, currentNode, "c", abbrev, maxSpace));
            line.append(" ");
            line.append(formatRef(current2 != current ? current2 : null, currentNode, "c", abbrev, maxSpace));
            line.append(" ");
            line.append(new String(entry.getContent(), StandardCharsets.UTF_8));
            writer.println(line.toString());
          }
        }

        next = node.getParentOf(false);
      }
    }
  }

  /**
   * Prints one row per entry of a single node: the 1-based line number, the unique index, the
   * entry's commit label, an optional content hash, and five reference columns from appendRef.
   * size and maxSpace are the blame-wide index and position counts, so columns match across node
   * files.
   */
  private static void writeCommitLines(@NotNull BlameNode commit, int size, int maxSpace, @NotNull PrintWriter writer, boolean showText) {
    int maxSize = (int) Math.log10(commit.size()) + 1;
    int abbrev = (int) Math.log10(size) + 1;
    int max = (int) Math.log10(maxSpace) + 1;

    List<BlameEntry> entries = commit.getEntriesView();

    for (int i = 0; i < entries.size(); i++) {
      BlameEntry entry = entries.get(i);

      BlameEntry p1 = entry.getPrimaryPreviousFromNode();
      BlameEntry p2 = entry.getPrimaryPreviousToNode();
      BlameNode pn = entry.getPrimaryPreviousNodes();

      BlameEntry origin = entry.getOriginatingNode();
      BlameNode on = entry.getOriginatingNodes();

      if (origin == entry) {
        origin = null;
        on = null;
      }

      BlameEntry current = entry.getOriginatingPreviousFromNode();
      BlameEntry current2 = entry.getOriginatingPreviousToNode();
      BlameNode currentNode = entry.getOriginatingPreviousNodes();

      if (current == p1)
        current = null;

      if (current2 == p2)
        current2 = null;

      StringBuilder line = new StringBuilder();
      String text = new String(entry.getContent(), StandardCharsets.UTF_8);
      line.append(StringUtils.padEndAt(String.valueOf(i + 1), maxSize, 0, ' '));
      line.append(" [");
      line.append(StringUtils.padEndAt(String.valueOf(entry.getUniqueIndex()), abbrev, 0, ' '));
      line.append("] ");
      line.append(getRefLabel(entry.getCommit().getKey()));
      if (!showText) {
        // When the text itself is left out, the upper-case hex of the content's hash, padded to
        // ten characters with '0', still lets matching lines be spotted across files.
        line.append(" ").append(StringUtils.padEndAt(Integer.toHexString(Math.abs(text.hashCode())).toUpperCase(), 10, 0, '0'));
      }
      line.append(" ");
      line.append(appendRef(p1, pn, "p", abbrev, max));
      line.append(" ");
      line.append(appendRef(p1 != p2 ? p2 : null, pn, "p", abbrev, max));
      line.append(" ");
      line.append(appendRef(origin, on, "o", abbrev, max));
      line.append(" ");
      line.append(appendRef(current, currentNode, "c", abbrev, max));
      line.append(" ");
      line.append(appendRef(current2 != current ? current2 : null, currentNode, "c", abbrev, max));
      if (showText) {
        line.append(" ");
        line.append(text);
      }
      writer.println(line);
    }
  }

  @NotNull
  private static String getRefLabel(@Nullable CheckoutParams id) {
    // A null ref becomes blanks of the short-id length, so the label column keeps its width.
    if (id == null) {
      return StringUtils.padEnd("", ObjectIds.shortIdLength, ' ');
    } else {
      return ObjectIds.toShortString(id.getCommitId());
    }
  }

  /**
   * Each column is prefix + entry index + "/" + node index, padded to 1 + abbrev + 1 + maxSpace.
   * For example, with abbrev 3 and maxSpace 2 the width is 7 and "p12/4" gets two trailing spaces.
   * A non-null ref requires a non-null node.
   */
  private static String formatRef(@Nullable BlameEntry ref, @Nullable BlameNode node, @NotNull String prefix, int abbrev, int maxSpace) {
    return ref == null ? StringUtils.padEndAt("", 1 + abbrev + 1 + maxSpace, 0, ' ') : StringUtils.padEndAt(prefix + ref.getUniqueIndex() + "/" + Assertions.requireNotNull(node).getIndex(), 1 + abbrev + 1 + maxSpace, 0, ' ');
  }

  /**
   * Like formatRef but longer: it names both the entry's commit and the node's model root by short
   * id, with their indices in brackets.
   */
  private static String appendRef(@Nullable BlameEntry ref, @Nullable BlameNode node, @NotNull String prefix, int abbrev, int maxSpace) {
    Assertions.assertTrue(prefix.length() < 10);
    // width of "commit[line]/commit[index]"
    int len = ObjectIds.shortIdLength + 1 + abbrev + 1 + 1 + ObjectIds.shortIdLength + 1 + maxSpace + 1;
    return ref == null ? StringUtils.padEndAt("", len, 0, ' ') : StringUtils.padEndAt(getRefLabel(ref.getCommit().getKey()) + "[" + ref.getUniqueIndex() + "]/" + getRefLabel(Assertions.requireNotNull(node).getModelRoot()) + "[" + Assertions.requireNotNull(node).getIndex() + "]", len, 0, ' ');
  }

  private static String describeDecorations(@NotNull LogCommitEntry checkout) {
    StringBuilder refs = new StringBuilder();

    // remote refs without signature come first
    for (RefDiff row : (List<RefDiff>) checkout.getChildren2()) {
      GraphRefLabel localRef = row.getLocalRef();
      if (localRef != null && localRef.getSignatureType() == null && localRef.isRemote()) {
        GraphRefLabel ref = Assertions.requireNotNull(localRef);
        refs.append("[");
        appendFlag(ref, refs);
        refs.append(row.getLocalName());
        refs.append("]");
      }
    }

    // This second pass skips the unsigned remote local refs already emitted. Signed refs open with
    // "<" but still close with "]".
    for (RefDiff row : (List<RefDiff>) checkout.getChildren2()) {
      GraphRefLabel localRef = row.getLocalRef();
      if (localRef != null) {
        SignatureType signatureType = localRef.getSignatureType();

        if (signatureType == null && localRef.isRemote()) {
          continue;
        }

        GraphRefLabel ref = Assertions.requireNotNull(localRef);

        refs.append(signatureType != null ? "<" : "[");
        appendFlag(ref, refs);
        refs.append(row.getLocalName());
        refs.append("]");
        continue;
      }

      // Rows with no local ref show the remote name, the base name, or "base % remote" when both
      // exist; any other combination throws BugException.
      if (row.isRemoteOnly()) {
        refs.append("[");
        appendFlag(Assertions.requireNotNull(row.getRemoteRef()), refs);
        refs.append(row.getRemoteName());
        refs.append("]");
      } else if (row.isBaseOnly()) {
        refs.append("[");
        refs.append(row.getBaseName());
        refs.append("]");
      } else {
        if (!row.isRemoteAndBase())
          throw new BugException();

        refs.append("[");
        appendFlag(Assertions.requireNotNull(row.getRemoteRef()), refs);
        refs.append(row.getBaseName());
        refs.append(" % ");
        refs.append(row.getRemoteName());
        refs.append("]");
      }
    }

    // The leading space separates decorations from the marker and type text; an empty builder
    // yields "" so nothing is added.
    return refs.isEmpty() ? "" : " " + refs.toString().trim();
  }

  private static void appendFlag(@NotNull GraphRefLabel ref, @NotNull StringBuilder s) {
    // Marks remote refs with "*" inside the bracket, for example "[*origin/main]".
    if (ref.isRemote())
      s.append("*");
  }

}
