package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface EdgePainter {
	/**
	 * Draw the given edge using this painter.
	 * @param obstacles The start vertex followed by the vertices blocking the edge
	 */
	void drawEdge(final GraphEdge edge, final List obstacles);

	void drawPoint(@NotNull final PathSegment point, @NotNull final NodeGrid nodeGrid);

	/**
	 * Writes the current pen position into point[0] and point[1].
	 */
	void readPosition(final float[] point);

	void moveTo(final float x, final float y);
}
