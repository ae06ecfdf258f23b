/*
 * Maps each line index on one side of a diff to a line index on the other side, using the chunks
 * in ascending order. Lines between chunks shift one to one, and lines inside a chunk are scaled
 * onto the chunk's other range.
 */
package norterex;

import java.util.List;

class LineMapping {
    private final int[] offsets;

    public LineMapping(final List<Chunk> chunks, final int size) {
        // size is the number of lines on the first side, so map(i) is valid for 0 <= i < size.
        offsets = new int[size];

        int i0 = 0;
        int i1 = 0;
        for (Chunk chunk : chunks) {
            final int start1 = chunk.getStart1();
            final int end1 = chunk.getEnd1();
            final int start2 = chunk.getStart2();
            final int end2 = chunk.getEnd2();

            while (i0 < start1) {
                Assertions.assertTrue(i1 < start2);
                offsets[i0] = i1;
                i0++;
                i1++;
            }

            Assertions.assertTrue(i1 >= start2);
            for (int i = start1; i <= end1; i++) {
                double percentage = end1 > start1
                    ? ((double) (i - start1)) / (end1 - start1)
                    : 0;
                final int position = Math.max(0, Math.min(end2, start2 + (int) Math.rint(percentage * (end2 - start2))));
                offsets[i] = position;
            }
            i0 = end1 + 1;
            i1 = end2 + 1;
        }

        // Lines after the last chunk keep the shift that chunk left; with no chunks, every line
        // maps to itself.
        while (i0 < offsets.length) {
            offsets[i0] = i1;
            i0++;
            i1++;
        }

        for (int i = 1; i < offsets.length; i++) {
            Assertions.assertTrue(offsets[i - 1] <= offsets[i]);
        }
    }

    public int map(final int i) {
        return offsets[i];
    }
}
