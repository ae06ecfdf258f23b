/*
 * Holds the three panes of a merge and the block structure that links them. Each pane gets a
 * DocumentView and a MergeSideBlocks. Sides A and B each hold an EQUAL ResultView whose result is
 * one shared EQUAL LinkedBlock on side C, and that block links back to both. setContents clears
 * all three sides and rebuilds this linkage. It then loads each pane with one ChangeFlagNode per
 * line pointing at its side's block, and records which sides were supplied and which language side
 * C uses.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeModel {
   private final MergeEditorPane paneA;
   private final MergeEditorPane paneB;
   private final MergeEditorPane paneC;
   private final DocumentView textA;
   private final DocumentView textB;
   private final DocumentView textC;
   private final MergeSideBlocks sideA;
   private final MergeSideBlocks sideB;
   private final MergeSideBlocks sideC;
   /**
    * Set by setContents: true when that side's lines were supplied, even if the list was empty.
    */
   private boolean hasSideA;
   private boolean hasSideB;
   private boolean hasSideC;
   /**
    * Language of side C, Language.None until setContents runs; BlockMerger reads it as the
    * comparison mode.
    */
   private Language mode;

   public MergeModel(@NotNull MergeEditorPane paneA, @NotNull MergeEditorPane paneB, @NotNull MergeEditorPane paneC) {
      this.mode = Language.None;
      this.paneA = paneA;
      this.paneB = paneB;
      this.paneC = paneC;
      this.textA = new DocumentView(paneA);
      this.textB = new DocumentView(paneB);
      this.textC = new DocumentView(paneC);
      this.sideA = new MergeSideBlocks(this);
      this.sideB = new MergeSideBlocks(this);
      this.sideC = new MergeSideBlocks(this);
      // Builds the same linkage that setContents rebuilds, giving the sides an EQUAL block
      // structure before any content is set.
      ResultView styleA = new ResultView(this.sideA, DiffBlockType.EQUAL);
      ResultView styleB = new ResultView(this.sideB, DiffBlockType.EQUAL);
      LinkedBlock linkedBlock = new LinkedBlock(this.sideC, DiffBlockType.EQUAL);
      styleA.setResult(linkedBlock);
      styleB.setResult(linkedBlock);
      linkedBlock.setLinks(styleA, styleB);
   }

   @NotNull
   public MergeSideBlocks getSideA() {
      return this.sideA;
   }

   public boolean hasSideA() {
      return this.hasSideA;
   }

   @NotNull
   public MergeSideBlocks getSideB() {
      return this.sideB;
   }

   public boolean hasSideB() {
      return this.hasSideB;
   }

   @NotNull
   public MergeSideBlocks getSideC() {
      return this.sideC;
   }

   public boolean hasSideC() {
      return this.hasSideC;
   }

   public void setContents(
      @Nullable List<String> linesA,
      @Nullable List<String> linesB,
      @Nullable List<String> linesC,
      @NotNull Language modeA,
      @NotNull Language modeB,
      @NotNull Language modeC
   ) {
      LogHelper.log();
      this.hasSideA = linesA != null;
      this.hasSideB = linesB != null;
      this.hasSideC = linesC != null;
      // Each side is cleared before its new block is created.
      this.sideA.clear();
      this.sideC.clear();
      this.sideB.clear();
      DiffBlockType type = DiffBlockType.EQUAL;
      ResultView styleA = new ResultView(this.sideA, type);
      ResultView styleB = new ResultView(this.sideB, type);
      LinkedBlock styleC = new LinkedBlock(this.sideC, type);
      styleA.setResult(styleC);
      styleB.setResult(styleC);
      styleC.setLinks(styleA, styleB);
      configurePane(styleA, this.paneA, linesA, modeA);
      configurePane(styleB, this.paneB, linesB, modeB);
      configurePane(styleC, this.paneC, linesC, modeC);
      // Only side C's language is kept; modeA and modeB apply only to their own panes.
      this.mode = modeC;
   }

   @NotNull
   public DocumentView getTextA() {
      return this.textA;
   }

   @NotNull
   public DocumentView getTextB() {
      return this.textB;
   }

   @NotNull
   public DocumentView getTextC() {
      return this.textC;
   }

   @NotNull
   public Language getMode() {
      return this.mode;
   }

   public boolean isAnyDisposed() {
      return this.paneA.isDisposed() || this.paneB.isDisposed() || this.paneC.isDisposed();
   }

   private static void configurePane(
      @NotNull MergeBlock side, @NotNull MergeEditorPane pane, @Nullable List<String> lines, @NotNull Language mode
   ) {
      // For non-empty input the pane becomes editable, and each line gets its own ChangeFlagNode,
      // all pointing to the same side block.
      if (lines != null && lines.size() != 0) {
         pane.setEditable(true);
         List<String> contents = new ArrayList<>(lines.size());
         List<ChangeFlagNode> flags = new ArrayList<>(lines.size());

         for (String line : lines) {
            contents.add(line);
            flags.add(new ChangeFlagNode(side));
         }

         pane.setContent(contents, false, flags, null, mode);
      } else {
         // Null or empty input still gives the pane one empty row with a node, so every pane has
         // at least one row. The pane stays editable only when an empty list, not null, was given.
         pane.setContent(Collections.singletonList(""), false, Collections.singletonList(new ChangeFlagNode(side)), null, mode);
         pane.setEditable(lines != null);
      }
   }
}
