/*
 * Derives the origin of one blame line as a Pair2 of an origin, possibly null, and a Boolean. The
 * Boolean is FALSE only while the blame structure is unfinished, and TRUE in every other result,
 * including those without an origin. createLinesMatch first tries a creation match, where the
 * line's originating entry lies under a key other than ref's. It then falls back to an in-place
 * match built from the line's primary previous entries. That match can be widened to the run of
 * neighbours sharing the line's block key, and moved to the oldest ancestor that still holds the
 * previous block unchanged.
 */
package norterex;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinesMatchCreator {
	private static final Logger2 LOG = Log.getLogger("deepgit.model.origin.inplace");

	/**
	 * Null arguments throw IllegalArgumentException via throwNullViolation. The result is (null,
	 * FALSE) when the builder is unfinished. It is (null, TRUE) when the line has no originating
	 * key or no usable previous entries. optimizeCreationOrigins only affects lines that are not
	 * removed.
	 */
	@NotNull
	public static Pair2 createLinesMatch(@NotNull BlameEntry line, @NotNull RepositoryRef ref, @NotNull BlameBuilder builder, boolean extendsLineToBlock, boolean optimizeCreationOrigins) {
		if(line == null) {
			throwNullViolation(0);
		}

		if(ref == null) {
			throwNullViolation(1);
		}

		if(builder == null) {
			throwNullViolation(2);
		}

		LOG.debug(() -> "createLinesMatch for " + ref.getKey() + ":" + line.getNodes().indexOfEntry(line));
		if(!builder.isFinished()) {
			LOG.debug(() -> "createLinesMatch: structureNotFinished");
			return new Pair2(null, Boolean.FALSE);
		} else {
			// The node list for ref's key is needed by both strategies below.
			BlameNode node = builder.requirePosition(ref.getKey());
			RepositoryRef origin = line.getOriginatingCommit();
			CheckoutParams key = origin != null ? origin.getKey() : null;
			if(key == null) {
				LOG.debug(() -> "createLinesMatch: originatingCommitPath == null");
				return new Pair2(null, Boolean.TRUE);
			}

			// Only logs, and only at debug level. Result building does not depend on it.
			debugOutput(line, node);
			FsPath path = key.getPath();
			Sha1Digest commit = key.getCommitId();
			// A creation match, when found, takes priority over any in-place match.
			Pair2 found = findCreationMatch(ref, builder, extendsLineToBlock, line, node);
			if(found != null) {
				LOG.debug(() -> "createLinesMatch: creationMatchTuple=" + found);
				if(found == null) {
					throwNullViolation(3);
				}

				return found;
			}

			DiffExtension extension = extendToBlock(line, node, extendsLineToBlock);
			if(extension == null) {
				LOG.debug(() -> "createLinesMatch: ext == null");
				return new Pair2(null, Boolean.TRUE);
			}

			BlameNode previousNodes = extension.previousNodes;
			boolean removed = line.getRemovedIn() != null;
			BlameRange currentRange = new BlameRange(path, commit, extension.currentStart, extension.currentEnd, extension.currentLine);
			Sha1Digest previousOid = previousNodes.getModelRoot().getCommitId();
			FsPath previousPath = previousNodes.getModelRoot().getPath();
			BlameRange previousRange;
			// A removed line maps to an empty previous range. Start, end and line are asserted
			// equal, and the end is set one below the start. Example: start = end = line = 7 gives
			// a previous range of 7..6.
			if(removed) {
				Assertions.assertTrue(extension.previousStart == extension.previousEnd && extension.previousStart == extension.previousLine);
				previousRange = new BlameRange(previousPath, previousOid, extension.previousStart, extension.previousEnd - 1, extension.previousLine);
			} else {
				previousRange = new BlameRange(previousPath, previousOid, extension.previousStart, extension.previousEnd, extension.previousLine);
			}

			if(!removed && optimizeCreationOrigins) {
				int previousSize = extension.previousEnd - extension.previousStart + 1;
				BlameEntry previousNode = previousNodes.getEntry(extension.previousStart);
				LOG.debug(() -> "createLinesMatch: optimization (previousSize=" + previousSize + ", previousNode=" + previousNode + ")");
				int optimizedStart = extension.previousStart;
				int optimizedLine = extension.previousLine;
				CheckoutParams optimizedKey = new CheckoutParams(previousOid, previousPath);
				// walk up the parents as long as they still contain the whole previous block unchanged
				for(BlameNode candidate = previousNodes.getParentOf(true); candidate != null; candidate = candidate.getParentOf(true)) {
					int index = candidate.indexOfEntry(previousNode);
					// This bound keeps the inner getEntry calls in range. A missing entry, or one
					// too close to the end, ends the walk.
					if(index != -1 && index + previousSize <= candidate.size()) {
						boolean allContained = true;
						for(int offset = 0; offset < previousSize; offset++) {
							// != compares entry identity, not line text.
							if(candidate.getEntry(index + offset) != previousNodes.getEntry(extension.previousStart + offset)) {
								allContained = false;
								break;
							}
						}

						// The first mismatch ends the walk, keeping the last ancestor that matched
						// completely.
						if(!allContained) {
							LOG.debug(() -> "createLinesMatch: !allPreviousNodesContained");
							break;
						}

						optimizedStart = index;
						optimizedLine = index + (extension.previousLine - extension.previousStart);
						optimizedKey = candidate.getModelRoot();
						LOG.debug(() -> "createLinesMatch: optimization step");
					} else {
						LOG.debug(() -> "createLinesMatch: optimization beginning reached");
						break;
					}
				}

				// The range is inclusive. With no matching ancestor it equals the original
				// previous block in the previous nodes' own commit.
				BlameRange previousOriginatingBlock = new BlameRange(optimizedKey.getPath(), optimizedKey.getCommitId(), optimizedStart, optimizedStart + previousSize - 1, optimizedLine);
				LOG.debug(() -> "createLinesMatch: previousOriginatingBlock=" + previousOriginatingBlock);
				// Here the moved block is the second argument and the direct previous range is the
				// third. In the branch below, the third argument is null and the removed flag is
				// passed.
				return new Pair2(BlameLineOrigin.inPlace(currentRange, previousOriginatingBlock, previousRange, false), Boolean.TRUE);
			} else {
				Pair2 result = new Pair2(BlameLineOrigin.inPlace(currentRange, previousRange, null, removed), Boolean.TRUE);
				LOG.debug(() -> "createLinesMatch: removed=" + removed + ", optimizeCreationOrigins=" + optimizeCreationOrigins + ", tupe=" + result);
				if(result == null) {
					throwNullViolation(4);
				}

				return result;
			}
		}
	}

	/**
	 * Returns null, so the caller tries an in-place match, in five cases: the node list is
	 * flagged, the line is not in it, the line has no originating entry, that entry's key equals
	 * ref's key, or the originating node list is flagged. Otherwise the result pairs the current
	 * line, or its block, with the originating entry, or its block.
	 */
	@Nullable
	private static Pair2 findCreationMatch(RepositoryRef ref, BlameBuilder builder, boolean extendsLineToBlock, BlameEntry line, BlameNode node) {
		if(node.isFlagged()) {
			return null;
		} else {
			int lineIndex = node.indexOfEntry(line);
			if(lineIndex < 0) {
				return null;
			} else {
				BlameEntry creationEntry = line.getOriginatingNode();
				if(creationEntry == null) {
					return null;
				} else {
					CheckoutParams creationKey = Assertions.requireNotNull(creationEntry.getCommit()).getKey();
					CheckoutParams key = ref.getKey();
					// A line created under the very key being viewed has no separate creation
					// origin.
					if(creationKey.equals(key)) {
						return null;
					} else {
						BlameNode creationNode = builder.requirePosition(creationKey);
						if(creationNode.isFlagged()) {
							return null;
						} else {
							int creationIndex = creationNode.indexOfEntry(creationEntry);
							Assertions.assertTrue(creationIndex >= 0);
							FsPath path = creationKey.getPath();
							Sha1Digest commit = creationKey.getCommitId();
							// Without block extension, both ranges are single lines. Example:
							// lineIndex 5 and creationIndex 2 give 5..5 and 2..2.
							if(!extendsLineToBlock) {
								return new Pair2(BlameLineOrigin.creation(new BlameRange(key.getPath(), key.getCommitId(), lineIndex, lineIndex, lineIndex), new BlameRange(path, commit, creationIndex, creationIndex, creationIndex)), Boolean.TRUE);
							} else {
								// Each side is widened separately within its own node list, so the
								// two blocks may differ in length.
								Pair lineBounds = findBlockBounds(line, node);
								Pair creationBounds = findBlockBounds(creationEntry, creationNode);
								return new Pair2(BlameLineOrigin.creation(new BlameRange(key.getPath(), key.getCommitId(), ((Integer)lineBounds.first).intValue(), ((Integer)lineBounds.second).intValue(), lineIndex), new BlameRange(path, commit, ((Integer)creationBounds.first).intValue(), ((Integer)creationBounds.second).intValue(), creationIndex)), Boolean.TRUE);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Widens lineIndex to the maximal run of adjacent entries with the same block key, returning
	 * inclusive bounds. The line must be present and its block key non-null. Example: keys at 3..6
	 * equal K and the line is at 4, giving (3, 6). A line with no matching neighbours gives
	 * (lineIndex, lineIndex).
	 */
	@NotNull
	private static Pair findBlockBounds(BlameEntry line, BlameNode node) {
		int lineIndex = node.indexOfEntry(line);
		Assertions.assertTrue(lineIndex >= 0);
		CheckoutParams key = Assertions.requireNotNull(line.getBlockKey());

		int start;
		for(start = lineIndex; start > 0 && Objects.equals(key, node.getEntry(start - 1).getBlockKey()); --start) {
		}

		int end;
		for(end = lineIndex; end < node.size() - 1 && Objects.equals(key, node.getEntry(end + 1).getBlockKey()); ++end) {
		}

		return new Pair(start, end);
	}

	/**
	 * Computes the current and previous index ranges for an in-place match from the line's primary
	 * previous from and to entries. Returns null if the node list is flagged, the line is missing,
	 * or the previous information is missing or flagged. With extendsLineToBlock set, the current
	 * range grows over neighbours that share the block key and whose previous-from entry lies in
	 * the same previous node list. The previous range then grows to cover those indexes.
	 */
	@Nullable
	private static DiffExtension extendToBlock(BlameEntry line, BlameNode node, boolean extendsLineToBlock) {
		LOG.debug(() -> "extend (extendsLineToBlock=" + extendsLineToBlock + ")");
		if(node.isFlagged()) {
			LOG.debug(() -> "extend: binary");
			return null;
		} else {
			int lineIndex = node.indexOfEntry(line);
			if(lineIndex < 0) {
				LOG.debug(() -> "extend: currentLineIndex < 0");
				return null;
			} else {
				BlameEntry fromEntry = line.getPrimaryPreviousFromNode();
				BlameEntry toEntry = line.getPrimaryPreviousToNode();
				BlameNode previousNodes = line.getPrimaryPreviousNodes();
				if(fromEntry != null && toEntry != null && previousNodes != null && !previousNodes.isFlagged()) {
					CheckoutParams key = Assertions.requireNotNull(line.getBlockKey());
					int fromIndex = previousNodes.indexOfEntry(fromEntry);
					int toIndex = previousNodes.indexOfEntry(toEntry);
					Assertions.assertTrue(fromIndex >= 0);
					Assertions.assertTrue(toIndex >= 0);
					Assertions.assertTrue(toIndex >= fromIndex);
					LOG.debug(() -> "extend: previousFromLineIndex=" + fromIndex);
					LOG.debug(() -> "extend: previousToLineIndex=" + toIndex);
					int currentStartIndex = lineIndex;
					int previousStartIndex = fromIndex;
					if(extendsLineToBlock) {
						LOG.debug(() -> "extend: start");

						// Growth stops at the first neighbour with a different key, no
						// previous-from entry, or one outside previousNodes.
						while(currentStartIndex > 0) {
							BlameEntry neighbour = node.getEntry(currentStartIndex - 1);
							if(!Objects.equals(key, neighbour.getBlockKey())) {
								LOG.debug(() -> "extend: !equals");
								break;
							}

							BlameEntry neighbourPrevious = neighbour.getPrimaryPreviousFromNode();
							if(neighbourPrevious == null) {
								LOG.debug(() -> "extend: previousNode == null");
								break;
							}

							int previousIndex = previousNodes.indexOfEntry(neighbourPrevious);
							if(previousIndex == -1) {
								LOG.warn("Invalid start index");
								break;
							}

							--currentStartIndex;
							// Example: from index 10 and a neighbour's previous index 8 give
							// previousStartIndex 8, while a neighbour's index 12 leaves it at 10.
							previousStartIndex = Math.min(previousStartIndex, previousIndex);
							LOG.debug(() -> "extend: start decreased");
						}

						final int finalCurrentStartIndex = currentStartIndex;
						final int finalPreviousStartIndex = previousStartIndex;
						LOG.debug(() -> "extend: final currentStartIndex=" + finalCurrentStartIndex + ",previousStartIndex=" + finalPreviousStartIndex);
					}

					int currentEndIndex = lineIndex;
					int previousEndIndex = toIndex;
					if(extendsLineToBlock) {
						LOG.debug(() -> "extend: end");

						// The end side also uses each neighbour's previous-from entry, and keeps
						// the largest index seen.
						while(currentEndIndex < node.size() - 1) {
							BlameEntry neighbour = node.getEntry(currentEndIndex + 1);
							if(!Objects.equals(key, neighbour.getBlockKey())) {
								LOG.debug(() -> "extend: !equals");
								break;
							}

							BlameEntry neighbourPrevious = neighbour.getPrimaryPreviousFromNode();
							if(neighbourPrevious == null) {
								LOG.debug(() -> "extend: previousNode == null");
								break;
							}

							int previousIndex = previousNodes.indexOfEntry(neighbourPrevious);
							if(previousIndex == -1) {
								LOG.warn("Invalid start index");
								break;
							}

							previousEndIndex = Math.max(previousEndIndex, previousIndex);
							++currentEndIndex;
							LOG.debug(() -> "extend: end increased");
						}

						int finalCurrentEndIndex = currentEndIndex;
						int finalPreviousEndIndex = previousEndIndex;
						LOG.debug(() -> "extend: final currentEndIndex=" + finalCurrentEndIndex + ", previousEndIndex=" + finalPreviousEndIndex);
					}

					// previousLine starts at the from entry, skips blank entries and stops at
					// toIndex at the latest, so it stays within from..to. Example: from 4 and to
					// 7, with 4 and 5 blank, gives 6.
					int previousLine = fromIndex;
					final int finalPreviousLine = previousLine;
					LOG.debug(() -> "extend: previousLineIndex=" + finalPreviousLine);

					while(previousLine < toIndex && isEmptyLine(previousNodes.getEntry(previousLine))) {
						++previousLine;
						LOG.debug(() -> "extend: empty line");
					}

					DiffExtension ext = new DiffExtension(currentStartIndex, currentEndIndex, lineIndex, previousStartIndex, previousEndIndex, previousLine, previousNodes);
					LOG.debug(() -> "extend: result=" + ext);
					return ext;
				} else {
					LOG.debug(() -> "extend: no nodes");
					return null;
				}
			}
		}
	}

	/**
	 * The entry's text is decoded as UTF-8 whatever charset the builder uses.
	 */
	private static boolean isEmptyLine(BlameEntry line) {
		return StringUtils.isBlank(line.getText(StandardCharsets.UTF_8));
	}

	/**
	 * Runs only with debug logging on. For the run of entries around the line sharing its block
	 * key, it logs one row per entry: index, commit, shortened text with tabs shown as \t, and
	 * originating index, which is -1 when unknown. Each row is followed by rows for every previous
	 * entry from its from index to its to index.
	 */
	private static void debugOutput(BlameEntry line, BlameNode node) {
		if(LOG.isDebugEnabled()) {
			if(node.isFlagged()) {
				LOG.debug("debugOutput: nodes are binary");
			} else {
				int lineIndex = node.indexOfEntry(line);
				if(lineIndex < 0) {
					LOG.debug("debugOutput: currentLineIndex < 0");
				} else {
					BlameEntry fromEntry = line.getPrimaryPreviousFromNode();
					BlameEntry toEntry = line.getPrimaryPreviousToNode();
					BlameNode previousNodes = line.getPrimaryPreviousNodes();
					if(fromEntry != null && toEntry != null && previousNodes != null && !previousNodes.isFlagged()) {
						CheckoutParams key = Assertions.requireNotNull(line.getBlockKey());

						int start;
						for(start = lineIndex; start > 0 && Objects.equals(key, node.getEntry(start - 1).getBlockKey()); --start) {
						}

						int end;
						for(end = lineIndex; end < node.size() - 1 && Objects.equals(key, node.getEntry(end + 1).getBlockKey()); ++end) {
						}

						for(int i = start; i <= end; ++i) {
							BlameEntry entry = node.getEntry(i);
							StringBuilder prefixB = new StringBuilder();
							prefixB.append(StringUtils.padEndAt(String.valueOf(i), 6, 0, ' '));
							prefixB.append(" ");
							prefixB.append(ObjectIds.toDisplayString(Assertions.requireNotNull(entry.getCommit()).getKey().getCommitId()));
							prefixB.append(" ");
							prefixB.append(StringUtils.substringPadded(entry.getText(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
							BlameEntry entryOther = entry.getOriginatingNode();
							BlameNode entryNode = entry.getOriginatingNodes();
							int entryIndex = entryOther != null && entryNode != null ? entryNode.indexOfEntry(entryOther) : -1;
							prefixB.append(" ");
							prefixB.append(StringUtils.padEndAt(String.valueOf(entryIndex), 6, 0, ' '));
							String prefix = prefixB.toString();
							BlameEntry from = entry.getPrimaryPreviousFromNode();
							BlameEntry to = entry.getPrimaryPreviousToNode();
							BlameNode fromNodes = entry.getPrimaryPreviousNodes();
							if(from != null && to != null && fromNodes != null) {
								int fromIdx = fromNodes.indexOfEntry(from);
								int toIdx = fromNodes.indexOfEntry(to);
								boolean first = true;

								for(int idx = fromIdx; idx <= toIdx; ++idx) {
									BlameEntry idxE = fromNodes.getEntry(idx);
									StringBuilder b = new StringBuilder();
									// Only the first previous row carries the prefix. Later rows
									// are padded with spaces of the same width so they line up
									// under it.
									b.append(first ? prefix : StringUtils.padEnd("", prefix.length(), ' '));
									b.append(" ");
									b.append(ObjectIds.toDisplayString(Assertions.requireNotNull(fromNodes.getModel()).getKey().getCommitId()));
									b.append(" ");
									b.append(StringUtils.padEndAt(String.valueOf(idx), 6, 0, ' '));
									b.append(" ");
									b.append(ObjectIds.toDisplayString(Assertions.requireNotNull(idxE.getCommit()).getKey().getCommitId()));
									b.append(" ");
									b.append(StringUtils.substringPadded(idxE.getText(StandardCharsets.UTF_8).replace("\t", "\\t"), 0, 20));
									LOG.debug(b.toString());
									first = false;
								}
							} else {
								LOG.debug(prefix.toString());
							}
						}
					} else {
						LOG.debug("debugOutput: no nodes");
					}
				}
			}

		}
	}

	/**
	 * Codes 1 and 2 name that argument and throw IllegalArgumentException. Codes 3 and 4 report a
	 * null return and throw IllegalStateException. Any other code, including 0, is reported as
	 * argument 0.
	 */
	private static void throwNullViolation(int i) {
		String parString;
		switch(i) {
			case 3:
			case 4:
				parString = "@NotNull method must not return null";
				break;
			default:
				parString = "Argument %s for @NotNull parameter must not be null";
		}

		Object[] args;
		switch(i) {
			case 3:
			case 4:
				args = new Object[0];
				break;
			default:
				args = new Object[1];
		}

		switch(i) {
			case 1:
				args[0] = "1";
				break;
			case 2:
				args[0] = "2";
				break;
			case 3:
			case 4:
				break;
			default:
				args[0] = "0";
		}

		String exceptionText = String.format(parString, args);
		RuntimeException exceptionClass;
		switch(i) {
			case 3:
			case 4:
				exceptionClass = new IllegalStateException(exceptionText);
				break;
			default:
				exceptionClass = new IllegalArgumentException(exceptionText);
		}

		throw exceptionClass;
	}
}
