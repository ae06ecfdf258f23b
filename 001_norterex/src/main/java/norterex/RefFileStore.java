/*
 * Reads git refs from files under a git directory and a common directory and combines them with
 * packed refs from PackedRefsPathReader. Lookups go through scanRef or visitRefs into readRefFile,
 * which classifies one file as a concrete ref, a symbolic alias or an unparsable name and reports
 * it to a RefVisitor. readAllRefs merges packed, loose and top-level refs, later sources
 * overriding earlier ones, then links aliases to their targets; resolveRef follows one alias chain
 * on demand, and readReflog parses a ref's log file. Every file read shares one buffer, so an
 * instance must not be used by several threads at once.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static norterex.Assertions.assertNotNull;
import static norterex.Assertions.assertTrue;
import static norterex.CollectionUtils.binarySearchBy;

public class RefFileStore implements AutoCloseable {
  private static final @NotNull Logger2 log = Log.getLogger("norterex.core.refs");
  private static final @NotNull BooleanProperty followSymlinksSetting = new FollowSymlinksSetting();
  /**
   * Extra top-level names that readAllRefs scans alongside HEAD, filled from loadRootRefNames.
   */
  public static final @NotNull List<String> rootRefNames;




  private final @NotNull Path gitDir;
  private final @NotNull Path commonDir;
  private final @NotNull PackedRefsPathReader packedRefReader;
  /**
   * readRefFile makes a single read into this buffer, so bytes beyond 4 KiB, or beyond what that
   * one read returns, are never examined.
   */
  private final byte[] readBuffer = new byte[1024 * 4];


  static {
    // Computed once at class initialization, so a later change to the option is not seen by this
    // class.
    List<String> lr = loadRootRefNames();
    rootRefNames = List.copyOf(lr);
  }




  public RefFileStore(
      final @NotNull Path gitDir, final @NotNull Path commonDir, final @NotNull PackedRefsPathReader packedRefReader) {
    this.gitDir = gitDir;
    this.commonDir = commonDir;
    this.packedRefReader = packedRefReader;
  }


  @Override
  public void close() {

  }

  /**
   * Loose refs override packed refs of the same name, and HEAD plus the extra top-level refs
   * override both; shadowed names are then dropped. Aliases are linked in memory first, and only
   * those whose target is absent get another attempt from files. Any IOException becomes
   * RepositoryException.
   */
  public @NotNull RefTable readAllRefs() throws RepositoryException {
    try {
      List<PackedRef> allPackedRefs = new ArrayList<>();
      List<String> allShadowedRefNames = new ArrayList<>();
      List<RefAlias> symbolicRefs = new ArrayList<>();
      List<RefAlias> linkedSymbolicRefs = new ArrayList<>();
      List<RefAlias> symbolicRefsToResolve = new ArrayList<>();
      List<RefAlias> brokenRefs = new ArrayList<>();
      List<PackedRef> looseRefs = new ArrayList<>();

      // Walks every packed ref and the whole refs/ tree; the visitor distributes each entry among
      // the lists passed here.
      visitRefs("", true, new ListRefVisitor(this, allPackedRefs, looseRefs, symbolicRefs, allShadowedRefNames));

      // mergeRefLists needs both of its inputs sorted by name.
      looseRefs.sort(Comparator.comparing(Ref::getName));


      List<PackedRef> headRefs = new ArrayList<>();

      // HEAD lies outside refs/, so the directory walk never reaches it and it is read directly.
      scanRef("HEAD", headRefs, symbolicRefs, allShadowedRefNames);

      for (String rootRefName : rootRefNames)
        scanRef(rootRefName, headRefs, symbolicRefs, allShadowedRefNames);

      headRefs.sort(Comparator.comparing(Ref::getName));


      // For example, a packed refs/heads/a with id 1 and a loose refs/heads/a with id 2 leave only
      // the loose entry; a top-level entry of the same name would in turn replace either.
      List<PackedRef> allRefs = mergeRefLists(allPackedRefs, looseRefs);

      allRefs = mergeRefLists(allRefs, headRefs);
      // Exclusion runs after merging, so an entry with a shadowed name is dropped whichever source
      // it came from.
      allRefs = excludeRefs(allRefs, allShadowedRefNames);


      // Aliases whose target is neither in allRefs nor among linked aliases go to
      // symbolicRefsToResolve rather than straight to brokenRefs.
      linkRefs(allRefs, symbolicRefs, linkedSymbolicRefs, symbolicRefsToResolve);
      resolveSymbolicRefs(linkedSymbolicRefs, symbolicRefsToResolve, brokenRefs);

      // Concrete refs come first, then linked aliases in name order; the two counts are the list
      // sizes from before merging.
      return new RefTable(
          CollectionUtils.concat(allRefs, linkedSymbolicRefs), allShadowedRefNames,
          brokenRefs, allPackedRefs.size(), looseRefs.size());
    } catch (IOException e) {
      throw new RepositoryException(e);
    }
  }


  /**
   * Public form of visitRefs that hands each entry to the processor through ProcessingRefVisitor;
   * namePrefix must satisfy the same assertion.
   */
  public void walkRefs(final @NotNull String namePrefix, final boolean checkIsChanged, final @NotNull RefProcessor processor) {
    visitRefs(namePrefix, checkIsChanged, new ProcessingRefVisitor(this, processor));
  }

  @SneakyThrows
  private void visitRefs(@NotNull String namePrefix, boolean checkIsChanged, @NotNull RefVisitor refVisitor) {
    // For example "refs/heads/" passes, while "refs/heads" and "heads/" fail the assertion.
    assertTrue(namePrefix.isEmpty() || namePrefix.startsWith("refs/") && namePrefix.endsWith("/"));

    try {
      PackedRefs packedRefs = this.packedRefReader.readPackedRefs(this.gitDir, checkIsChanged);



      // An empty prefix lets every packed ref through.
      for (PackedRef ref : packedRefs.getRefs()) {
        if (ref.getName().startsWith(namePrefix)) {
          refVisitor.visitLooseRef(ref);
        }
      }

      // Unparsed packed entries are reported regardless of namePrefix.
      for (String otherName : packedRefs.getUnparsed()) {
        refVisitor.visitName(otherName);
      }


      // An empty prefix walks the whole refs/ directory, otherwise only the subdirectory named by
      // the prefix.
      String name = namePrefix.isEmpty() ? "refs/" : namePrefix;

      List<CacheKey> locs = new ArrayList<>();
      // With a separate common directory both refs trees are walked, tagged false for the git
      // directory and true for the common one; a shared directory is walked once with a null tag.
      if (!Objects.equals(this.gitDir, this.commonDir)) {
        locs.add(new CacheKey(this.gitDir.resolve(name), this.gitDir, false));
        locs.add(new CacheKey(this.commonDir.resolve(name), this.commonDir, true));
      } else {
        locs.add(new CacheKey(this.gitDir.resolve(name), this.gitDir, null));
      }

      // A location without the directory is skipped, and the other one is still walked.
      for (CacheKey<Path, Path, Boolean> loc : locs) {
        try {
          Path dir = assertNotNull(loc.first);
          Path root = assertNotNull(loc.second);
          Boolean isPerRepoRef = loc.third;

          List<RefWalkTarget> cached = null;
          // If the link-following walk throws FileSystemLoopException, the warning is logged and
          // cached stays null, which triggers a second walk without FOLLOW_LINKS; with the setting
          // off only that second walk runs.
          if (followSymlinksSetting.getValueSynchronized()) {
            try {
              cached = walkRefFiles(dir, Collections.singleton(FileVisitOption.FOLLOW_LINKS), root, isPerRepoRef);
            } catch (FileSystemLoopException e) {
              log.warn("File system loop: " + e.getMessage());
            }
          }
          if (cached == null) {
            cached = walkRefFiles(dir, Collections.emptySet(), root, isPerRepoRef);
          }

          // Files are read only after the walk has finished, in the order the collector recorded
          // them.
          for (RefWalkTarget target : cached) {
            readRefFile(target.name, target.path, refVisitor);
          }
        } catch (NoSuchFileException ignored) {
        }
      }

    } catch (IOException e) {
      throw new GitConfigException(e);
    }
  }

  /**
   * Each alias is resolved by reading files along its target chain; on success it is linked with
   * no target ref but the final id and inserted in name order, otherwise it is recorded as broken.
   * A fresh seen set per alias keeps cycle detection separate between aliases.
   */
  private void resolveSymbolicRefs(
      List<RefAlias> allSymbolicRefs, List<RefAlias> symbolicRefsToResolve, List<RefAlias> brokenRefs) throws IOException {
    for (Iterator<RefAlias> it = symbolicRefsToResolve.iterator(); it.hasNext();) {
      final RefAlias ref = it.next();
      final Sha1Digest id = resolveToId(ref.getTargetName(), new HashSet<>());
      if (id == null) brokenRefs.add(ref);
      else {
        ref.link(null, id);
        insertSymbolicRef(ref, allSymbolicRefs);
      }
    }
  }

  @Nullable
  private Sha1Digest resolveToId(String refNameText, Set<String> seen) throws IOException {
    while (seen.add(refNameText)) {
      List<PackedRef> refs = new ArrayList<>();
      List<RefAlias> aliases = new ArrayList<>();
      scanRef(refNameText, refs, aliases, new ArrayList<>());
      if (refs.size() == 1) return refs.get(0).getObjectId();
      if (aliases.size() != 1) return null;
      refNameText = aliases.get(0).getTargetName();
    }
    return null;
  }

  /**
   * Reads at most one ref file and sorts its content into the three lists through
   * FilteringRefVisitor. A name that is not a valid path, or not a regular file, adds nothing,
   * which callers treat as missing.
   */
  private void scanRef(@NotNull String refNameText, @NotNull List<PackedRef> refs,
                       @NotNull List<RefAlias> aliases, @NotNull List<String> other)
      throws IOException {


    Path filePath;

    try {
      if (refNameText.startsWith("refs/")) {
        filePath = this.gitDir.resolve(refNameText);
      } else {
        filePath = this.commonDir.resolve(refNameText);
      }
    } catch (InvalidPathException e) {
      return;
    }

    if (Files.isRegularFile(filePath)) readRefFile(refNameText, filePath, new FilteringRefVisitor(this, refs, aliases, other));
  }

  /**
   * An empty file makes the read return -1, which fails every length check and ends in visitName.
   */
  private void readRefFile(@NotNull String refNameText, @NotNull Path filePath, @NotNull RefVisitor refVisitor) throws IOException {


    try (
        InputStream in = Files.newInputStream(filePath)) {
      int n = in.read(this.readBuffer, 0, this.readBuffer.length);


      // a file starting with "ref:" holds a symbolic ref
      if (n >= 5 && this.readBuffer[0] == 114 && this.readBuffer[1] == 101 && this.readBuffer[2] == 102 &&
          this.readBuffer[3] == 58) {
        // Leading and trailing whitespace around the target is skipped, so "ref: refs/heads/main"
        // plus a newline yields the span p to q covering refs/heads/main.
        int p = 4;

        while (p < n && Character.isWhitespace(this.readBuffer[p])) ++p;

        int q = n;

        while (q > p && Character.isWhitespace(this.readBuffer[q - 1])) --q;

        // A prefix with nothing after it is reported as an unparsable name, not as an alias with
        // an empty target.
        if (q == p) {
          refVisitor.visitName(refNameText);
        } else {
          String targetName = GitTextUtils.decodeUtf8(this.readBuffer, p, q);
          refVisitor.visitAlias(new RefAlias(refNameText, targetName));
        }
      } else {
        // The first 40 bytes must parse as an id and be the whole content or be followed by
        // whitespace: an id plus newline gives a ref, while an id followed by a letter, fewer than
        // 40 bytes or an unparsable id gives visitName.
        if (n >= 40) {
          try {
            Sha1Digest id = Sha1Digest.read(this.readBuffer, 0);
            if (id == null) {
              refVisitor.visitName(refNameText);
            } else {
              PackedRef ref = PackedRef.create(refNameText, id, false);
              if (n < 41 || Character.isWhitespace(this.readBuffer[40])) {
                refVisitor.visitRef(ref);
              } else {
                refVisitor.visitName(refNameText);
              }
            }
            return;
          } catch (InvalidObjectIdException e) {
            refVisitor.visitName(refNameText);
            return;
          }
        }

        refVisitor.visitName(refNameText);
      }
    }
  }

  /**
   * Returns the outermost alias with every link set, or the concrete ref itself when the name is
   * not an alias. When no file gives a ref or alias, packed refs are re-read with checkIsChanged
   * set and searched by exact name; a present but unparsable file returns null without that
   * search.
   */
  @Nullable
  @SneakyThrows
  public Ref resolveRef(@NotNull String refNameText) {
    try {
      LinkedList<RefAlias> aliasPath = null;
      Set<String> seenRefNames = null;

      while (true) {
        List<PackedRef> refs = new ArrayList<>();
        List<RefAlias> aliases = new ArrayList<>();
        List<String> other = new ArrayList<>();
        scanRef(refNameText, refs, aliases, other);
        // scanRef reads a single file, so each list holds at most one entry.
        assertTrue(refs.size() <= 1 && aliases.size() <= 1 && other.size() <= 1);


        if (refs.size() == 1) return chainSymbolicRefs(refs.get(0), aliasPath);

        if (aliases.size() != 1) {
          if (other.size() == 1) return null;
          PackedRefs packedRefs = this.packedRefReader.readPackedRefs(this.gitDir, true);
          other.addAll(packedRefs.getUnparsed());

          for (PackedRef ref : packedRefs.getRefs()) {
            if (ref.getName().equals(refNameText)) return chainSymbolicRefs(ref, aliasPath);
          }

          return null;
        }


        RefAlias alias = aliases.get(0);
        String refName = alias.getTargetName();
        // Alias bookkeeping is created only once an alias is met, so a direct ref returns with
        // aliasPath null and passes through unchanged.
        if (seenRefNames == null) {
          seenRefNames = new HashSet<>();
          aliasPath = new LinkedList<>();
        }

        // Only target names are recorded, not the starting name, so A to B to A stops when B
        // repeats.
        if (!seenRefNames.add(refName)) return null;

        refNameText = refName;

        aliasPath.add(alias);
      }
    } catch (IOException e) {
      throw new GitConfigException(e);
    }
  }

  /**
   * Reads only the named file: returns a CommitRef3 built from the alias target when that file is
   * a symbolic ref, and null for concrete, unparsable or missing refs.
   */
  @Nullable
  public CommitRef3 resolveRefId(@NotNull String refNameText) throws RepositoryException {
    try {
      List<RefAlias> aliases = new ArrayList<>();
      scanRef(refNameText, new ArrayList<>(), aliases, new ArrayList<>());
      return aliases.size() != 1 ? null : CommitRef3.fromName(aliases.get(0).getTargetName());
    } catch (IOException e) {
      throw new RepositoryException(e);
    }
  }

  @Nullable
  public Pair<List<ReflogRecord>, List<String>> readReflog(@NotNull String refNameText, boolean withDate) {
    Path filePath;
    // The log lies under logs/ in the same directory scanRef would use for the ref itself.
    if (refNameText.startsWith("refs/")) {
      filePath = this.gitDir.resolve("logs/").resolve(refNameText);
    } else {
      filePath = this.commonDir.resolve("logs/").resolve(refNameText);
    }

    if (!Files.isRegularFile(filePath)) return null;
    List<ReflogRecord> records = new ArrayList<>();
    List<String> errors = new ArrayList<>();

    try {
      byte[] data = Files.readAllBytes(filePath);
      int p = GitTextUtils.findPreviousLine(data, data.length);

      while (p >= 0) {
        p = GitTextUtils.findPreviousLine(data, p);

        try {
          records.add(parseReflogEntry(data, p < 0 ? 0 : p + 2, withDate));
        } catch (GitConfigException e) {
          errors.add(filePath.toString() + ": " + e.getMessage());
        }
      }

      return new Pair<>(records, errors);
    } catch (IOException e) {
      return new Pair<>(Collections.emptyList(), errors);
    }
  }

  /**
   * Splits the comma-separated option value, trims each name and drops any containing '/', so "A ,
   * B/C" yields [A].
   */
  private static @NotNull List<String> loadRootRefNames() {
    AdditionalTopLevelRefsOption option = new AdditionalTopLevelRefsOption();
    String str = StringUtils.nullToEmpty(option.getValue());
    String[] names = str.split(",");
    return
        Arrays.stream(names)
        .map(s -> s.trim())
        .filter(s -> !s.contains("/"))
        .collect(Collectors.toList());
  }

  /**
   * Walks without a depth limit; the collector appends one target per accepted file, and
   * walkOptions decide whether links are followed.
   */
  private static @NotNull List<RefWalkTarget> walkRefFiles(
      Path dir, Set<FileVisitOption> walkOptions, Path repoPath, @Nullable Boolean isPerRepoRef) throws IOException {
    List<RefWalkTarget> targets = new ArrayList<>();
    Files.walkFileTree(dir, walkOptions, Integer.MAX_VALUE, new RepoFileCollector(repoPath, isPerRepoRef, targets));
    return targets;
  }

  static Boolean isPerRepoRef(@NotNull String refName) {
    return
        refName.startsWith("refs/worktree/") ||
        refName.startsWith("refs/bisect/") ||
        refName.startsWith("refs/rewritten/");
  }

  @Nullable
  private static Ref chainSymbolicRefs(@Nullable Ref finalRef, @Nullable LinkedList<RefAlias> aliases) {
    if (finalRef == null || aliases == null) return finalRef;
    Ref currentTarget = finalRef;

    while (aliases.size() > 0) {
      RefAlias alias = aliases.removeLast();
      alias.link(currentTarget, finalRef.getObjectId());
      currentTarget = alias;
    }

    return currentTarget;
  }

  /**
   * Links aliases against sorted in-memory lists in repeated passes, so a chain gains at least one
   * level per pass; a pass that links nothing ends the loop, and leftovers, such as cycles or
   * dangling targets, go to brokenRefs sorted by name. packedRefs must be sorted by name for the
   * binary search.
   */
  private static void linkRefs(
      List<PackedRef> packedRefs, List<RefAlias> aliases, List<RefAlias> allSymbolicRefs,
      List<RefAlias> brokenRefs) {
    Set<RefAlias> aliasesToResolve = new HashSet<>(aliases);

    while (aliasesToResolve.size() > 0) {
      boolean somethingChanged = false;

      // Iterates over a copy because linked aliases are removed from the set inside the loop.
      for (RefAlias alias : new HashSet<>(aliasesToResolve)) {
        String targetName = alias.getTargetName();
        int parentIndex = binarySearchBy(packedRefs, s -> s.getName().compareTo(targetName));
        if (parentIndex >= 0) {
          PackedRef parent = packedRefs.get(parentIndex);
          alias.link(parent, parent.getObjectId());
          insertSymbolicRef(alias, allSymbolicRefs);
          aliasesToResolve.remove(alias);
          somethingChanged = true;
        } else {
          // An alias whose target is a linked alias takes the id that alias already received from
          // its own target.
          int symbolicRefIndex = binarySearchBy(allSymbolicRefs, s -> s.getName().compareTo(targetName));
          if (symbolicRefIndex >= 0) {
            RefAlias parent = allSymbolicRefs.get(symbolicRefIndex);
            alias.link(parent, parent.getObjectId());
            insertSymbolicRef(alias, allSymbolicRefs);
            aliasesToResolve.remove(alias);
            somethingChanged = true;
          }
        }
      }

      if (!somethingChanged) break;
    }

    brokenRefs.addAll(CollectionUtils.sortedCopy(aliasesToResolve, Comparator.comparing(Ref::getName)));
  }

  /**
   * Keeps allSymbolicRefs sorted and free of duplicate names; a negative search result encodes the
   * insertion point as -(index+1), so -3 inserts at index 2.
   */
  private static void insertSymbolicRef(
      final @NotNull RefAlias ref, final @NotNull List<RefAlias> allSymbolicRefs) {
    int sr = binarySearchBy(allSymbolicRefs, s -> s.getName().compareTo(ref.getName()));
    assertTrue(sr < 0);
    allSymbolicRefs.add(-(sr + 1), ref);
  }

  // both lists are sorted by name; on equal names the entry from b wins
  private static List<PackedRef> mergeRefLists(List<PackedRef> a, List<PackedRef> b) {
    List<PackedRef> packedRefs = new ArrayList<>(a.size() + b.size());
    int i = 0;

    int j;
    int cmp;
    // i walks b and j walks a, so da comes from b and db from a. Example: a=[refs/a, refs/c] and
    // b=[refs/c] give refs/a from a, then the b copy of refs/c.
    for (j = 0; j < a.size() && i < b.size();) {
      PackedRef da = b.get(i);
      PackedRef db = a.get(j);
      cmp = da.getName().compareTo(db.getName());
      if (cmp < 0) {
        packedRefs.add(da);
        ++i;
      } else if (cmp > 0) {
        packedRefs.add(db);
        ++j;
      } else {
        packedRefs.add(da);
        ++i;
        ++j;
      }
    }

    // At most one of these tails is non-empty once the loop ends.
    packedRefs.addAll(a.subList(j, a.size()));
    packedRefs.addAll(b.subList(i, b.size()));
    return packedRefs;
  }

  /**
   * Returns the input list itself when nothing is excluded, otherwise a filtered copy in the same
   * order.
   */
  private static List<PackedRef> excludeRefs(List<PackedRef> refs, List<String> excludeRefNames) {
    if (excludeRefNames.isEmpty()) return refs;
    Set<String> excludedNames = new HashSet<>(excludeRefNames);
    List<PackedRef> result = new ArrayList<>(refs.size());
    for (PackedRef ref : refs)
      if (!excludedNames.contains(ref.getName())) result.add(ref);
    return result;
  }

  /**
   * Expects an old id, a space, a new id, a space, the identity, then an optional tab-introduced
   * comment, each id taking 40 bytes. The identity is parsed only when withDate is set, otherwise
   * createDate stays -1. The record receives the new id before the old one.
   */
  private static ReflogRecord parseReflogEntry(byte[] data, int p, boolean withDate) throws GitConfigException {
    Sha1Digest oldId = ObjectIds.fromRawBytesAt(data, p);
    p += 40;
    // The reported position is one past the byte that failed, since p has already advanced.
    if (data[p++] != ' ') throw new GitConfigException("Invalid reflog entry at position " + p);
    Sha1Digest newId = ObjectIds.fromRawBytesAt(data, p);
    p += 40;
    if (data[p++] != ' ') throw new GitConfigException("Invalid reflog entry at position " + p);
    PersonIdent2 ident = null;
    long createDate = -1L;
    if (withDate) {
      ident = GitTextUtils.parseIdent(data, p);
      createDate = ident.getWhen().getTime();
    }

    int pTab = GitTextUtils.findChar(data, p, '\t');
    String comment;
    // No tab before the end of the data gives an empty comment.
    if (pTab >= data.length) {
      comment = "";
    } else {
      int pEolOrEof = GitTextUtils.findLineEnd(data, pTab);
      comment = pEolOrEof > pTab ? GitTextUtils.decodeUtf8(data, pTab, pEolOrEof - 1) : "";
    }

    return new ReflogRecord(newId, oldId, comment, createDate);
  }
}
