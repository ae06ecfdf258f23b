/*
 * Collects the graph's edges as Segment objects. drawEdge closes the previous Segment, opens a new
 * one and hands it to the GraphStyle, which calls back into drawPoint, moveTo and readPosition to
 * build the path. Those three therefore need a prior drawEdge. takePaths closes the open Segment
 * and returns the accumulated list itself, so later edges keep adding to that same list.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;

final class DrawContext implements EdgePainter {
  private final List segments = new ArrayList();
  private final GC gc;
  private final GraphStyle edgeRouter;
  private final boolean reversed;
  private final boolean dashed;
  private Segment currentPath;

  public DrawContext(GC gc, GraphStyle edgeRouter, boolean reversed, boolean dashed) {
    this.gc = gc;
    this.edgeRouter = edgeRouter;
    this.reversed = reversed;
    this.dashed = dashed;
  }

  @Override
  public void drawPoint(@NotNull PathSegment segment, @NotNull NodeGrid grid) {
    SegmentType segmentType = segment.getType();
    if (segmentType == SegmentType.LINE) {
      Point nodePosition = grid.toPoint(segment.getColumn(), segment.getRow(), segment.getMode());
      this.currentPath.getPath().lineTo((float)nodePosition.x, (float)nodePosition.y);
    } else if (segmentType == SegmentType.CURVE) {
      Point nodePosition = grid.toPoint(segment.getColumn(), segment.getRow(), segment.getMode());
      float[] point = new float[2];
      readPosition(point);
      float x1 = point[0];
      float y1 = point[1];
      float x2 = (float)nodePosition.x;
      float y2 = (float)nodePosition.y;
      // Curves only run downward on screen, and a vertical one becomes a plain line.
      Assertions.assertTrue(y1 < y2);
      if (x1 == x2) {
        this.currentPath.getPath().lineTo(x2, y2);
        return;
      }

      // The bend is drawn as a rounded corner, a straight diagonal and another rounded corner.
      float xSign = Math.signum(x2 - x1);
      float ySign = Math.signum(y2 - y1);
      float width = Math.abs(x2 - x1);
      float height = Math.abs(y2 - y1);
      float cornerCoeff = Math.abs(height / width);
      Point cornerPoint = grid.toPoint(segment.getColumn(), segment.getRow() + 1, segment.getMode());
      // The corner size is the smaller of two values, each divided by 2.5: the horizontal offset
      // to the same column on the next row, and the vertical span.
      float cornerRadius = Math.min((cornerPoint.x - x2) / 2.5F, height / 2.5F);
      float curveParam = 0.8F;
      // For a hypothetical cornerRadius of 10 from (0,0) to (20,40): the slope is 2 and xEdgeDiff
      // is 0.8*10/2 = 4. The inner diagonal then runs from (4,10) to (16,30) with slope 20/12,
      // shallower than 2 as asserted next.
      float xEdgeDiff = curveParam * cornerRadius / cornerCoeff;
      float farX1 = x1;
      float farY1 = y1;
      x1 += xSign * xEdgeDiff;
      y1 += ySign * cornerRadius;
      float farX2 = x2;
      float farY2 = y2;
      x2 -= xSign * xEdgeDiff;
      y2 -= ySign * cornerRadius;
      float curveCoeff = Math.abs((y2 - y1) / (x2 - x1));
      Assertions.assertTrue(curveCoeff < cornerCoeff);
      float cx1 = farX1;
      // Each corner vertex is where the inner diagonal, extended, meets the vertical through the
      // outer end. Both control points lie 30% of the way from that vertex toward the ends of that
      // corner.
      float cy1 = y1 - xEdgeDiff * curveCoeff;
      float c1x = cx1 + 0.3F * (farX1 - cx1);
      float c1y = cy1 + 0.3F * (farY1 - cy1);
      float c2x = cx1 + 0.3F * (x1 - cx1);
      float c2y = cy1 + 0.3F * (y1 - cy1);
      float cx2 = farX2;
      float cy2 = y2 + xEdgeDiff * curveCoeff;
      float c3x = cx2 + 0.3F * (x2 - cx2);
      float c3y = cy2 + 0.3F * (y2 - cy2);
      float c4x = cx2 + 0.3F * (farX2 - cx2);
      float c4y = cy2 + 0.3F * (farY2 - cy2);
      this.currentPath.getPath().cubicTo(c1x, c1y, c2x, c2y, x1, y1);
      this.currentPath.getPath().lineTo(x2, y2);
      this.currentPath.getPath().cubicTo(c3x, c3y, c4x, c4y, farX2, farY2);
    } else if (segmentType == SegmentType.JUMP) {
      Point nodePosition = grid.toPoint(segment.getColumn(), segment.getRow(), segment.getMode());
      this.moveTo((float)nodePosition.x, (float)nodePosition.y);
    } else if (segmentType == SegmentType.ARROW_UP || segmentType == SegmentType.ARROW_DOWN) {
      // The arrow shrinks by half the line width and is made even so arrowSize/2 is exact and the
      // triangle symmetric; spacing 24 with width 3 gives 8 - 1 = 7, then 6.
      int arrowSize = Math.max(4, grid.getSpacing() / 3) - this.currentPath.getLineWidth() / 2;
      if (arrowSize % 2 != 0) {
        arrowSize--;
      }

      Point nodePosition = grid.toPoint(segment.getColumn(), segment.getRow(), segment.getMode());
      // Screen y grows downward, so a base above the tip (negative offset) makes the arrow point
      // down.
      int ySign = segmentType == SegmentType.ARROW_DOWN ? -arrowSize : arrowSize;
      this.currentPath.addTriangle(nodePosition.x - arrowSize / 2, nodePosition.y + ySign, nodePosition.x, nodePosition.y, nodePosition.x + arrowSize / 2, nodePosition.y + ySign);
    }
  }

  @Override
  public void drawEdge(GraphEdge edge, List points) {
    this.takePaths();
    this.currentPath = new Segment(this.gc);
    this.edgeRouter.paint(edge, points, this.reversed, this.dashed, this.currentPath);
  }

  @Override
  public void readPosition(float[] point) {
    this.currentPath.getPath().getCurrentPoint(point);
    // Truncated to whole pixels so the x1 == x2 test compares like values with the integer grid
    // points.
    point[0] = (float)((int)point[0]);
    point[1] = (float)((int)point[1]);
  }

  @Override
  public void moveTo(float x, float y) {
    this.currentPath.getPath().moveTo(x, y);
  }

  /**
   * currentPath is null afterwards, so further drawing calls need a new drawEdge first.
   */
  public List takePaths() {
    if (this.currentPath != null) {
      this.segments.add(this.currentPath);
      this.currentPath = null;
    }

    return this.segments;
  }
}
