/*
 * Represents a repository found on disk. It pairs the directory shown to the user with the
 * repository path used to spot duplicates. addCandidate merges a new find into a candidate list
 * and an optional selection, keeping one entry per repository path. buildRepositoryNodes and
 * attachRepositories sort the candidates, reuse the locator entries that already exist and drop
 * those candidates from the list. They then add the rest as flat entries with path-based labels or
 * as entries nested under group nodes, and bump each new entry as recently used.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FoundRepository {
    public final Path directory;
    public final Path repositoryPath;
    private final long sortOrder;
    public final String displayName;

    public FoundRepository(@NotNull Path directory, @NotNull Path repositoryPath, long sortOrder) {
        this.directory = directory;
        this.repositoryPath = repositoryPath;
        this.sortOrder = sortOrder;
        // Computed once from the directory; compareByDepth counts its separators, so it also
        // decides which of two duplicates survives.
        displayName = PathFormatter.create().toDisplayString(directory);
    }

    @Override
    public String toString() {
        return displayName;
    }

    /**
     * Returns true when the candidate was added. If an entry with the same repository path exists,
     * the candidate is dropped when it shows the same directory or is not strictly shallower;
     * otherwise it replaces that entry. A replacement inherits the old entry's selection, an entry
     * with no duplicate is selected outright, and a null selection is left alone.
     */
    public static boolean addCandidate(
        FoundRepository candidate,
        List<FoundRepository> candidates,
        @Nullable Set<FoundRepository> selection
    ) {
        FoundRepository equalFiles = findByPath(candidate.repositoryPath, candidates);
        if (equalFiles != null) {
            if (Objects.equals(equalFiles.directory, candidate.directory)) {
                return false;
            }
            // Example: a candidate a/b/c loses to an existing a/b because it has more separators;
            // with equal counts the shorter display name wins, and a tie keeps the existing entry.
            if (compareByDepth(candidate, equalFiles) >= 0) {
                return false;
            }
            candidates.remove(equalFiles);
        }
        candidates.add(candidate);
        if (selection != null && (equalFiles == null || selection.remove(equalFiles))) {
            selection.add(candidate);
        }
        return true;
    }

    /**
     * Returns the locator entries for every candidate, both reused and new, all computed inside
     * locator.computeChecked; afterwards the list holds only the candidates that needed new
     * entries.
     */
    public static Set<RepositoryListEntry> buildRepositoryNodes(List<FoundRepository> candidates, RepositoryLocator locator) {
        candidates.sort((x, y) -> Comparators.compareLongs(x.sortOrder, y.sortOrder));
        return (Set<RepositoryListEntry>) locator.computeChecked(() -> {
            Map<FoundRepository, RepositoryListEntry> assigned;
            int group;
            Set<RepositoryListEntry> resultNodes;
            resultNodes = new HashSet<>();
            assigned = new HashMap<>();

        // Known directories reuse their entry and leave the list, so the labelling rounds below
        // see only new candidates.
        for (Iterator<FoundRepository> it = candidates.iterator(); it.hasNext();) {
                FoundRepository candidate = it.next();
                RepositoryListEntry repository = locator.findRepository(candidate.directory);
                if (repository != null) {
                    assigned.put(candidate, repository);
                    it.remove();
                    resultNodes.add(repository);
                }
            }

            // Up to three rounds: round 0 labels by the last path segment, round 1 by the last two
            // and round 2 by the last three.
            final int maxPrefix = 2;

            // Labels use more trailing path segments per round until they are unique.
            for (group = 0; group <= maxPrefix; group++) {
                Map<String, List<FoundRepository>> grouped = new HashMap<>();
                for (FoundRepository candidate : candidates) {
                    RepositoryListEntry existingNode = assigned.get(candidate);
                    if (existingNode != null) {
                        continue;
                    }
                    String path = FileUtils2.removeTrailingSeparator(PathUtils.getAbsolutePath(candidate.directory));
                    path = path.replace(File.separatorChar, '/');

                    // Example in round 1: /home/u/src/app has its last slash at 11, stepping back
                    // one slash gives 7, so the raw label is src/app and the shown label is src -
                    // app. A path without a slash keeps its whole text.
                    int truncated = path.lastIndexOf('/');
                    if (truncated > 0) {
                        for (int i = 0; i < group; i++) {
                            int previous = path.lastIndexOf('/', truncated - 1);
                            if (previous < 0) {
                                break;
                            }
                            truncated = previous;
                        }
                    }
                    String rawLabel = truncated >= 0 ? path.substring(truncated + 1) : path;
                    String label = StringUtils.replaceAll(rawLabel, "/", " - ");
                    List<FoundRepository> bucket = grouped.computeIfAbsent(label, k -> new ArrayList<>());
                    bucket.add(candidate);
                }

                for (Iterator<Map.Entry<String, List<FoundRepository>>> itGroups = grouped.entrySet().iterator(); itGroups.hasNext();) {
                    Map.Entry<String, List<FoundRepository>> currGroup = itGroups.next();
                    String path = currGroup.getKey();
                    List<FoundRepository> bucket = currGroup.getValue();
                    // A label shared by several candidates waits for the next, longer round; in
                    // the last round every remaining group is placed, even if its label is still
                    // shared.
                    if (group < maxPrefix && bucket.size() > 1) {
                        continue;
                    }

                    // Removing each placed group lets the emptiness check below end the rounds
                    // early once every label is unique.
                    itGroups.remove();
                    for (FoundRepository candidate : bucket) {
                        // Each new entry is created under its label and then moved into the group
                        // node that the locator resolves for its directory.
                        ExpandableNode node = locator.resolveGroup(candidate.directory, null, null);
                        RepositoryListEntry repository = locator.addRepository(path, candidate.directory);
                        locator.moveRepository(repository, node);
                        assigned.put(candidate, repository);
                    }
                }

                if (grouped.isEmpty()) {
                    break;
                }
            }

        for (FoundRepository candidate : candidates) {
                RepositoryListEntry repository = assigned.get(candidate);
                if (repository == null) {
                    continue;
                }

                locator.bumpRecentlyUsed(Collections.singleton(repository));
                resultNodes.add(repository);
            }
            return resultNodes;
        });
    }

    /**
     * Attaches candidates as a tree inside locator.runReadOnly. Existing entries are reused first,
     * and the remaining candidates are grouped by parent directory. When those parents differ,
     * group nodes nested like the file system are created; with a single parent the candidates are
     * added flat under their own names.
     */
    public static void attachRepositories(RepositoryLocator locator, List<FoundRepository> candidates) {
        candidates.sort((x, y) -> Comparators.compareLongs(x.sortOrder, y.sortOrder));
        locator.runReadOnly(() -> {
            Map<FoundRepository, RepositoryListEntry> nodesAssigned = new HashMap<>();

            for (Iterator<FoundRepository> it = candidates.iterator(); it.hasNext();) {
                FoundRepository candidate = it.next();
                RepositoryListEntry node = locator.findRepository(candidate.directory);
                if (node != null) {
                    nodesAssigned.put(candidate, node);
                    it.remove();
                }
            }

            Map<Path, List<FoundRepository>> candidatesByParent = new HashMap<>();
            for (FoundRepository candidate : candidates) {
                Path parent = candidate.directory.getParent();
                List<FoundRepository> parentCandidates = candidatesByParent.get(parent);
                if (parentCandidates == null) {
                    parentCandidates = new ArrayList<>();
                    candidatesByParent.put(parent, parentCandidates);
                }
                parentCandidates.add(candidate);
            }

            // Example: /a/x and /a/y share parent /a and are added flat, while /a/x and /b/y get
            // group nodes. An empty list also lands here and adds nothing.
            if (candidatesByParent.size() != 1) {
                // Candidates whose directory has no parent are added at the top level, outside any
                // group.
                List<FoundRepository> atRoot = candidatesByParent.remove(null);
                if (atRoot != null) {
                    addNodes(atRoot, null, locator, nodesAssigned);
                }

                Map<Path, ExpandableNode> parentNodes = new HashMap<>();
                // ensureGroupNode removes each parent it handles from the map, so this loop drains
                // it; a fresh iterator is taken each pass because the call changes the map.
                while (true) {
                    Iterator<Path> it = candidatesByParent.keySet().iterator();
                    if (!it.hasNext()) {
                        break;
                    }

                    Path parent = it.next();
                    ensureGroupNode(parent, candidatesByParent, locator, parentNodes, nodesAssigned);
                }
            } else {
                for (FoundRepository newRepository : candidates) {
                    RepositoryListEntry nodeNew = locator.addRepository(PathUtils.getName(newRepository.directory), newRepository.directory);
                    nodesAssigned.put(newRepository, nodeNew);
                }
            }

            for (FoundRepository candidate : candidates) {
                RepositoryListEntry nodeNew = nodesAssigned.get(candidate);
                if (nodeNew == null) {
                    continue;
                }
                locator.bumpRecentlyUsed(Collections.singleton(nodeNew));
            }
        });
    }

    /**
     * Returns the group node for currPath after creating ancestor groups through recursion.
     * Ancestors without candidates get no node and pass their parent's node on, so groups appear
     * only for directories that hold candidates. A group with an empty name or no parent group is
     * named by its alias-replaced full path.
     */
    @Nullable
    private static ExpandableNode ensureGroupNode(
        Path currPath,
        Map<Path, List<FoundRepository>> candidatesByParent,
        RepositoryLocator locator,
        Map<Path, ExpandableNode> groupNodes,
        Map<FoundRepository, RepositoryListEntry> nodes
    ) {
        Path parentPath = currPath.getParent();
        ExpandableNode parentNode = null;
        if (parentPath != null) {
            parentNode = groupNodes.get(parentPath);
            if (parentNode == null) {
                parentNode = ensureGroupNode(parentPath, candidatesByParent, locator, groupNodes, nodes);
            }
        }

        List<FoundRepository> candidates = candidatesByParent.remove(currPath);
        if (candidates == null) {
            return parentNode;
        }

        String name = PathUtils.getName(currPath);
        if (name.isEmpty() || parentNode == null) {
            name = PathAliases.replaceAliases(currPath);
        }
        ExpandableNode node = locator.addGroup(name, parentNode);
        groupNodes.put(currPath, node);
        addNodes(candidates, node, locator, nodes);
        return node;
    }

    /**
     * Adds one entry per candidate under folderNode, which attachRepositories passes as null for
     * the top level, and records each entry in nodes.
     */
    private static void addNodes(
        List<FoundRepository> candidates,
        @Nullable ExpandableNode folderNode,
        RepositoryLocator locator,
        Map<FoundRepository, RepositoryListEntry> nodes
    ) {
        for (FoundRepository entry : candidates) {
            String name = PathUtils.getName(entry.directory);
            // When the name comes back empty, the full path text is used instead.
            if (name.isEmpty()) {
                name = entry.directory.toString();
            }
            RepositoryListEntry node = locator.addRepository(name, entry.directory, folderNode);
            nodes.put(entry, node);
        }
    }

    @Nullable
    private static FoundRepository findByPath(Path absolutePath, List<FoundRepository> candidates) {
        for (FoundRepository candidate : candidates) {
            if (Objects.equals(candidate.repositoryPath, absolutePath)) {
                return candidate;
            }
        }
        return null;
    }

    private static int compareByDepth(FoundRepository x, FoundRepository y) {
        int numSlashesX = StringUtils.countChar(x.displayName.replace("\\", "/"), '/');
        int numSlashesY = StringUtils.countChar(y.displayName.replace("\\", "/"), '/');
        if (numSlashesX != numSlashesY) {
            return Comparators.compareInts(numSlashesX, numSlashesY);
        } else {
            int lengthX = x.displayName.length();
            int lengthY = y.displayName.length();
            return Comparators.compareInts(lengthX, lengthY);
        }
    }
}
