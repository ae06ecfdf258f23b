/*
 * Decides which change entries a file view shows and gathers them from a change tree. classify
 * maps an entry's index state, work tree state, flag, lock outcome and link to a Visibility under
 * the view options. buildFileTree walks the tree through collectNodes, putting visible entries in
 * one collection and non-ignored entries in another while counting each hidden kind. It also
 * records, per repository root, the display prefix of each keyed node. isIncludedForScope is a
 * separate static test on a FileStatus.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class VisibilityResolver {

    private static final BooleanProperty alwaysIncludeIgnoredPref = new AlwaysIncludeIgnoredProp();

    /**
     * The order of tests decides the result. MISSING is included in every case. Then, unless
     * includeMeta is set, a view without unchanged files rejects everything else before the
     * untracked, ignored and skipped options are consulted. Any other status is included.
     */
    public static boolean isIncludedForScope(@NotNull FileStatus fileStatus, @NotNull FileKindFilter view, boolean includeMeta) {
        if (fileStatus == null) {
            $$$reportNull$$$0(0);
        }

        if (view == null) {
            $$$reportNull$$$0(1);
        }

        if (fileStatus == FileStatus.MISSING) {
            return true;
        } else if (!includeMeta && !view.isUnchanged()) {
            return false;
        } else if (fileStatus == FileStatus.UNTRACKED) {
            return view.isUnversioned();
        } else if (fileStatus == FileStatus.IGNORED) {
            return view.isIgnored();
        } else if (fileStatus == FileStatus.SKIPPED) {
            return view.isSkipped();
        } else {
            return true;
        }
    }

    /**
     * View options consulted by classify; showIgnored is queried only for untracked entries the
     * view hides.
     */
    private final FileKindFilter viewOptions;
    private final BooleanSupplier                showIgnored;

    public VisibilityResolver(FileKindFilter opts, BooleanSupplier showIgnored) {
        viewOptions = opts;
        this.showIgnored = showIgnored;
    }

    @NotNull
    protected Visibility resolveVisibility(@NotNull DetailedEntry n, @Nullable Object parent) {
        if (n == null) {
            $$$reportNull$$$0(2);
        }

        Visibility vis = classify(n.getKeyRef(), n.getNameRef(), n.getStatus(), n.getLockOutcome(), n.getLink());

        if (vis == null) {
            $$$reportNull$$$0(3);
        }

        return vis;
    }

    @NotNull
    Visibility classify(@Nullable IndexStatus keyRef, @Nullable WorkTreeFileStatus status, @Nullable WorkingTreeStatus flags, @NotNull LockOutcome lockOutcome, @Nullable Target link) {
        if (lockOutcome == null) {
            $$$reportNull$$$0(4);
        }

        // Unchanged-file hiding applies only to entries with no index state or an UNCHANGED one,
        // whose lock state severity is not a warning, and only when the view hides unchanged
        // files. A warning-level lock leaves them to the later tests.
        if ((keyRef == null || keyRef == IndexStatus.UNCHANGED) && lockOutcome.getState().severity != ReportSeverity.warning && !viewOptions.isUnchanged()) {
            if (WorkTreeFileStatus.isUnchangedState(status) && !WorkTreeFileStatus.ASSUMED_STATES.contains(status)) {
                Visibility result = Visibility.invisible_unchanged;
                if (result == null) {
                    $$$reportNull$$$0(5);
                }

                return result;
            }

            // INACTIVE is excluded here and left to the later tests, where a view hiding ignored
            // files classes it as ignored.
            if (WorkingTreeStatus.isNonDisplayed(flags, false) && flags != WorkingTreeStatus.INACTIVE) {
                Visibility result = Visibility.invisible_unchanged;
                if (result == null) {
                    $$$reportNull$$$0(6);
                }

                return result;
            }
        }

        // Assumed-unchanged entries with an UNCHANGED index state are hidden unless the view shows
        // unchanged or assumed-unchanged files.
        if (!viewOptions.isUnchangedAssumed() && !viewOptions.isUnchanged() && keyRef == IndexStatus.UNCHANGED && WorkTreeFileStatus.ASSUMED_STATES.contains(status)) {
            Visibility result = Visibility.invisible_unchanged;
            if (result == null) {
                $$$reportNull$$$0(7);
            }

            return result;
        } else {
            // Untracked entries without an index state, and nested roots whatever their state, are
            // hidden when the view hides unversioned files. Example: an untracked file reaching
            // this test becomes invisible_unchanged when showIgnored is false and
            // invisible_modified when it is true. A NESTED_ROOT is always invisible_modified.
            if (!viewOptions.isUnversioned() && (keyRef == null && status == WorkTreeFileStatus.UNTRACKED || flags == WorkingTreeStatus.NESTED_ROOT)) {
                Visibility result = !this.showIgnored.getAsBoolean() && flags != WorkingTreeStatus.NESTED_ROOT ? Visibility.invisible_unchanged : Visibility.invisible_modified;
                if (result == null) {
                    $$$reportNull$$$0(8);
                }

                return result;
            } else {
                if (!viewOptions.isIgnored()) {
                    // A staged index state wins over IGNORED or INACTIVE, so such entries continue
                    // past this block.
                    boolean unchanged = keyRef == null || keyRef == IndexStatus.UNCHANGED;
                    if (status == WorkTreeFileStatus.IGNORED && unchanged) {
                        Visibility result = Visibility.invisible_ignored;
                        if (result == null) {
                            $$$reportNull$$$0(9);
                        }

                        return result;
                    }

                    if (flags == WorkingTreeStatus.INACTIVE && unchanged) {
                        Visibility result = Visibility.invisible_ignored;
                        if (result == null) {
                            $$$reportNull$$$0(10);
                        }

                        return result;
                    }
                }

                // With rename sources hidden and a recursive link, a local link end is hidden when
                // IndexStatus.isUnchangedOrMissing accepts its index state. A non-local end is
                // hidden when its work tree state is absent, missing, ignored or
                // untracked-or-ignored.
                if (!viewOptions.isRenameSources() && link != null && link.isRecursive()) {
                    boolean destination = link.isLocal();
                    if (destination && IndexStatus.isUnchangedOrMissing(keyRef, true)) {
                        Visibility result = Visibility.invisible_unchanged;
                        if (result == null) {
                            $$$reportNull$$$0(11);
                        }

                        return result;
                    }

                    if (!destination && (status == null || status == WorkTreeFileStatus.MISSING || status == WorkTreeFileStatus.IGNORED || WorkTreeFileStatus.isUntrackedOrIgnored(status))) {
                        Visibility result = Visibility.invisible_unchanged;
                        if (result == null) {
                            $$$reportNull$$$0(12);
                        }

                        return result;
                    }
                }

                // With skipped files hidden, a SKIPPED work tree state or flag hides the entry as
                // unchanged.
                if (!viewOptions.isSkipped()) {
                    if (status == WorkTreeFileStatus.SKIPPED) {
                        Visibility result = Visibility.invisible_unchanged;
                        if (result == null) {
                            $$$reportNull$$$0(13);
                        }

                        return result;
                    }

                    if (flags == WorkingTreeStatus.SKIPPED) {
                        Visibility result = Visibility.invisible_unchanged;
                        if (result == null) {
                            $$$reportNull$$$0(14);
                        }

                        return result;
                    }
                }

                Visibility result = Visibility.visible;
                if (result == null) {
                    $$$reportNull$$$0(15);
                }

                return result;
            }
        }
    }

    @Nullable
    public HiddenFilesInfo buildFileTree(ChangeTreeNode root, Collection fileRef, Collection allEntriesRef, boolean recursive, Map relRoots) {
        relRoots.clear();
        if (root == null) return null;
        IntCounter hiddenChangedFileCount = new IntCounter();
        IntCounter hiddenUnchangedFileCount = new IntCounter();
        IntCounter hiddenIgnoredFileCount = new IntCounter();
        this.collectNodes(root, root.getKey(), "", fileRef, allEntriesRef, recursive, hiddenChangedFileCount, hiddenUnchangedFileCount, hiddenIgnoredFileCount, relRoots);
        return HiddenFilesInfo.of(hiddenChangedFileCount.getValue(), hiddenUnchangedFileCount.getValue(), hiddenIgnoredFileCount.getValue());
    }

    /**
     * A node's entries are processed before any of its children, and children only when recursive
     * is true; below the root the recursion always passes true.
     */
    private void collectNodes(ChangeTreeNode node, @Nullable Object parent, String prefix, Collection fileRef, Collection allEntriesRef, boolean recursive, IntCounter hiddenChangedFileCount, IntCounter hiddenUnchangedFileCount, IntCounter hiddenIgnoredFileCount, Map cachedFileNameToRootMap) {
        Object key = node.getKey();
        RepoPaths file = node.getFile();
        if (key != null && file != null) {
            // One inner map is kept per root path and created on first use; a later node with the
            // same path overwrites the stored prefix.
            Map relRoots = (Map) cachedFileNameToRootMap.computeIfAbsent(file.getRootPath(), (o) -> new HashMap());
            relRoots.put(node.getPath(), prefix);
        }

        Iterator iterator = node.getEntries().iterator();

        while (true) {
            DetailedEntry change;
            Visibility vis;
            // Ignored entries loop back here: they are counted, added to allEntriesRef only when
            // the setting is on, and never reach fileRef.
            do {
                if (!iterator.hasNext()) {
                    if (recursive) {
                        iterator = node.getChildren().iterator();

                        while (iterator.hasNext()) {
                            ChangeTreeNode child = (ChangeTreeNode) iterator.next();
                            String propertySuffix = "";
                            // Under a keyed node, a child's prefix is this prefix joined by "/"
                            // with the child's path name. Under an unkeyed node, it is the child's
                            // link name in brackets, so a link named lib gives "[lib]", or an
                            // empty string when there is no link.
                            if (key != null) {
                                propertySuffix = StringUtils.joinNonEmpty(prefix, "/", Assertions.requireNotNull(child.getPath()).getName());
                            } else {
                                RepositoryListEntry link = child.getLinkInfo();
                                if (link != null) {
                                    propertySuffix = "[" + link.getName() + "]";
                                }
                            }

                            this.collectNodes(child, parent, propertySuffix, fileRef, allEntriesRef, true, hiddenChangedFileCount, hiddenUnchangedFileCount, hiddenIgnoredFileCount, cachedFileNameToRootMap);
                        }
                    }

                    return;
                }

                change = (DetailedEntry) iterator.next();
                vis = this.resolveVisibility(change, parent);
                if (vis == Visibility.invisible_ignored) {
                    hiddenIgnoredFileCount.increment();
                    if (alwaysIncludeIgnoredPref.getValueSynchronized()) {
                        allEntriesRef.add(change);
                    }
                }
            } while (vis == Visibility.invisible_ignored);

            // Every non-ignored entry lands in allEntriesRef, and only visible ones also go to
            // fileRef; each hidden kind increments its own counter.
            if (vis == Visibility.invisible_unchanged) {
                hiddenUnchangedFileCount.increment();
            } else if (vis == Visibility.invisible_modified) {
                hiddenChangedFileCount.increment();
            } else {
                Assertions.assertTrue(vis == Visibility.visible);
                fileRef.add(change);
            }

            allEntriesRef.add(change);
        }
    }

    /**
     * Indexes 3 and 5 to 15 are null returns and throw IllegalStateException. Indexes 0, 1, 2 and
     * 4 are null arguments and throw IllegalArgumentException naming the parameter position.
     */
    private static void $$$reportNull$$$0(int index) {
        String format;
        switch (index) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                format = "@NotNull method must not return null";
                break;
            default:
                format = "Argument %s for @NotNull parameter must not be null";
                break;
        }

        int argCount;
        switch (index) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                argCount = 0;
                break;
            default:
                argCount = 1;
                break;
        }

        Object[] args = new Object[argCount];
        switch (index) {
            case 1:
                args[0] = "1";
                break;
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                break;
            case 4:
                args[0] = "3";
                break;
            default:
                args[0] = "0";
                break;
        }

        String message = String.format(format, args);
        RuntimeException exception;
        switch (index) {
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                exception = new IllegalStateException(message);
                break;
            default:
                exception = new IllegalArgumentException(message);
                break;
        }

        throw exception;
    }
}
