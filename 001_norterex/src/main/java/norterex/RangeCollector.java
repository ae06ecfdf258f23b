/*
 * Gathers the spans of non-blank tokens into two index lists.
 */
package norterex;

class RangeCollector implements TokenVisitor {
    RangeCollector(SkipWhitespaceFilter filter, IntList starts, IntList ends) {
        this.starts = starts;
        this.ends = ends;
    }

    final IntList starts;
    final IntList ends;

    @Override public boolean token(String input, int token, int start, int end) {
        // Blank spans are skipped and the rest appended in visit order, so starts and ends stay
        // aligned; returning true keeps the walk going.
        if (SkipWhitespaceFilter.isBlank(input, start, end)) return true;
        starts.add(start);
        ends.add(end);
        return true;
    }

}
