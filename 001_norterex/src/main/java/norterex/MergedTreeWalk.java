/*
 * Walks several trees in step, yielding one path at a time together with each tree's entry at that
 * path. Each tree gets its own TreeEntryWalker. next() advances the walkers that held the last
 * path, picks the smallest current entry across all walkers, and marks in matched which walkers
 * hold that same entry. The accessors read the chosen walker (currentIndex) and the matched flags,
 * so they are meaningful only after next() returns true.
 */
package norterex;

import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergedTreeWalk implements TreeWalk {
  private final ObjectReader reader;
  private final Sha1Digest[] treeIds;
  private final TreeEntryWalker[] walkers;
  /**
   * matched[i] is true when walker i sits on the entry chosen by the last next(); unmatched trees
   * report MISSING and a null id.
   */
  private final boolean[] matched;
  /**
   * With strict and more than one tree, an entry that has the same id and type in every tree is
   * skipped, and such a subtree is stepped over without being read.
   */
  private final boolean strict;
  private final boolean checkPaths;
  private final VoidAction action;
  /**
   * -1 before the first next(), -2 once every walker is finished, otherwise the index of the
   * walker holding the chosen entry.
   */
  private int currentIndex;

  public MergedTreeWalk(@NotNull Sha1Digest[] treeIds, @NotNull ObjectReader reader, boolean strict, boolean checkPaths, VoidAction action) {
    // Each walker starts with a default initial capacity of 16.
    this(treeIds, reader, strict, checkPaths, 16, action);
  }

  MergedTreeWalk(@NotNull Sha1Digest[] treeIds, @NotNull ObjectReader reader, boolean strict, boolean checkPaths, int initialCapacity, VoidAction action) {
    this.currentIndex = -1;
    this.treeIds = treeIds;
    this.reader = reader;
    this.walkers = new TreeEntryWalker[treeIds.length];
    this.matched = new boolean[treeIds.length];
    this.strict = strict;
    this.checkPaths = checkPaths;
    this.action = action;

    for (int i = 0; i < treeIds.length; ++i) {
      // Every tree id must be non-null.
      Assertions.assertTrue(treeIds[i] != null);
      this.walkers[i] = new TreeEntryWalker(initialCapacity);
    }

  }

  @Override
  public boolean next() throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {
    // The action runs once per next() call, before any tree is read.
    this.action.run();
    // On the first call every root tree is loaded and every walker is marked matched, so the loop
    // below advances all of them.
    if (this.currentIndex == -1) {
      for (int i = 0; i < this.walkers.length; ++i) {
        Assertions.assertTrue(this.walkers[i].isRoot());
        RawObjectLoader loader = (RawObjectLoader) this.reader.read(this.treeIds[i], ObjectType.tree);
        this.walkers[i].enterDirectory(loader);
        this.matched[i] = true;
      }

      this.currentIndex = 0;
    }

    // Starting at 1 means matched walkers left on a directory by the previous result are descended
    // into.
    int changed = 1;
    while (this.currentIndex >= 0) {
      for (int i = 0; i < this.walkers.length; ++i) {
        TreeEntryWalker walker = this.walkers[i];
        if (this.matched[i]) {
          // Descends only after a pass that counted as a change; in strict mode a directory that
          // was identical everywhere is not read.
          if (walker.isTree() && changed != 0) {
            Sha1Digest id = Assertions.requireNotNull(walker.getObjectId());
            RawObjectLoader loader = (RawObjectLoader) this.reader.read(id, ObjectType.tree);
            walker.enterDirectory(loader);
          }

          // Pops exhausted directories until the walker has an entry or exitDirectory returns
          // false.
          while (!walker.hasNext() && walker.exitDirectory()) {
          }
        }
      }

      // Strict walks over several trees start from no change and let the comparisons below prove
      // otherwise; any other walk treats every position as changed.
      changed = (this.strict && this.walkers.length != 1 ? 0 : 1);
      boolean hasAllRoots = true;
      this.currentIndex = -2;

      // Pick the walker with the smallest current entry; walkers on the same entry stay matched.
      for (int i = 0; i < this.walkers.length; ++i) {
        TreeEntryWalker walker = this.walkers[i];
        if (walker.isFinished()) {
          this.matched[i] = false;
          hasAllRoots = false;
        } else if (this.currentIndex < 0) {
          this.currentIndex = i;
          this.matched[i] = true;
        } else {
          TreeEntryWalker other = this.walkers[this.currentIndex];
          int cmp = TreeEntryWalker.compareEntries(walker, other, Math.min(walker.getDepth(), other.getDepth()));
          // A strictly smaller entry takes over; earlier walkers keep stale matched flags until
          // they are cleared below.
          if (cmp < 0) {
            Assertions.assertTrue(other.getDepth() <= walker.getDepth());
            this.currentIndex = i;
            this.matched[i] = true;
            changed = 1;
          } else if (cmp > 0) {
            // This walker is past the chosen entry, so it sits out this position.
            Assertions.assertTrue(other.getDepth() >= walker.getDepth());
            this.matched[i] = false;
            changed = 1;
          } else {
            // Same path: the walker stays matched and counts as a change only if id or mode
            // differs. Example: a.txt with id X in one tree and Y in the other sets changed to 1.
            Assertions.assertTrue(other.getDepth() == walker.getDepth());
            this.matched[i] = true;
            changed |= (!Objects.equals(other.getObjectId(), walker.getObjectId()) || other.getEntryType() != walker.getEntryType() ? 1 : 0);
          }
        }
      }

      // A finished walker means the path is absent from at least one tree, which always counts as
      // a change.
      changed |= (hasAllRoots ? 0 : 1);
      if (changed != 0) {
        int lastFileIndex;
        // Every walker before currentIndex held a larger entry than the winner, so its matched
        // flag is cleared.
        if (this.currentIndex > 0) {
          for (lastFileIndex = 0; lastFileIndex < this.currentIndex; ++lastFileIndex) {
            this.matched[lastFileIndex] = false;
          }
        }

        lastFileIndex = -1;

        // Returns only when some matched entry is not a directory; if all matched entries are
        // directories, the loop repeats and descends into them.
        for (int i = 0; i < this.walkers.length; ++i) {
          if (this.matched[i] && this.walkers[i].getEntryType() != GitFileMode.TREE) {
            lastFileIndex = i;
          }
        }

        this.verifyPaths();
        if (lastFileIndex >= 0) {
          return true;
        }
      } else {
        // No change means every tree held the same entry, so the first walker was chosen; looping
        // again skips it.
        Assertions.assertTrue(this.currentIndex == 0);
      }
    }
    return false;

  }

  @Override
  public byte[] getPathBytes() {
    // Valid only after next() returned true; otherwise currentIndex is negative and the array
    // access fails.
    return this.walkers[this.currentIndex].getPathBytes();
  }

  @Override
  public String getPathName() {
    return this.walkers[this.currentIndex].getPathName();
  }

  @NotNull
  @Override
  public FsPath resolvePath(PathDecoder pathDecoder) {
    return this.walkers[this.currentIndex].resolvePath(pathDecoder);
  }

  @Nullable
  @Override
  public Sha1Digest getObjectId(int i) {
    // Null for trees that lack the current path.
    return this.matched[i] ? this.walkers[i].getObjectId() : null;
  }

  @Override
  public int getSubtreeCount() {
    return this.walkers.length;
  }

  @NotNull
  @Override
  public GitFileMode getMode(int i) {
    GitFileMode type = this.matched[i] ? this.walkers[i].getEntryType() : GitFileMode.MISSING;
    return type;
  }

  @Override
  public boolean isSameEntry(int i, int j) {
    // Two absent entries count as the same; a present and an absent entry differ.
    if (!this.matched[i] && !this.matched[j]) {
      return true;
    } else if (this.matched[i] != this.matched[j]) {
      return false;
    } else if (i == j) {
      return true;
    } else {
      int depth1 = this.walkers[i].getDepth();
      int depth2 = this.walkers[j].getDepth();
      // Two present entries are compared with compareEntryIds, each at its own walker's depth.
      return TreeEntryWalker.compareEntryIds(this.walkers[i], depth1, this.walkers[j], depth2) == 0;
    }
  }

  /**
   * Runs after each selection when checkPaths is set: every matched, unfinished walker must report
   * the same path bytes and the same FsPath.
   */
  private void verifyPaths() {
    if (this.checkPaths) {
      byte[] path = null;
      FsPath pathName = null;

      for (int i = 0; i < this.walkers.length; ++i) {
        TreeEntryWalker walker = this.walkers[i];
        if (!walker.isFinished()) {
          byte[] newNameBytes = walker.getPathBytes();
          if (this.matched[i]) {
            if (path == null) {
              path = newNameBytes;
              pathName = FsPath.fromPath(walker.getPathName());
            } else {
              Assertions.assertTrue(Arrays.equals(path, walker.getPathBytes()));
              Assertions.assertTrue(Objects.equals(pathName, FsPath.fromPath(walker.getPathName())));
            }
          }
        }
      }

      if (path != null) {
        for (TreeEntryWalker walker : this.walkers) {
          if (!walker.isFinished()) {
            FsPath newPathName = FsPath.fromPath(walker.getPathName());
            // For a walker outside the chosen path's parent, its path resolved against that parent
            // must start with a component whose name does not sort before the chosen name.
            if (!newPathName.requireParent().isUnderOrSame(pathName.requireParent())) {
              FsPath relativePath = Assertions.requireNotNull(newPathName.tryResolve(pathName.requireParent()));
              Assertions.assertTrue(pathName.getName().compareTo(Assertions.requireNotNull(relativePath.getTopLevel()).getName()) <= 0);
            }
          }
        }
      }
    }
  }
}
