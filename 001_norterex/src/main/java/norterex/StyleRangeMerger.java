/*
 * Adapts IntervalMerger to SWT styles. StyleRange objects and override objects become IntRange
 * intervals, and each emitted span becomes a StyleRange added to the owner's ranges. It shares the
 * owner's template, ranges and current fields, and joins a span to current only when it starts
 * exactly where current ends.
 */
package norterex;

import org.eclipse.swt.custom.StyleRange;
import org.jetbrains.annotations.Nullable;

class StyleRangeMerger extends IntervalMerger {

    final StyleRangeApplier owner;

    StyleRangeMerger(StyleRangeApplier source) {
        owner = source;
    }

    /**
     * The end is exclusive: start 10 and length 4 give the interval 10 to 14.
     */
    protected IntRange toRange(StyleRange styleRange) {
        return new IntRange(styleRange.start, styleRange.start + styleRange.length);
    }

    @Override
    protected IntRange secondRange(Object obj) {
        return owner.createRange(obj);
    }

    /**
     * Drops spans whose final style is similar to the template. A span that directly follows
     * current with a similar style extends current instead of being added: current 0 length 5 and
     * a similar span from 5 to 8 become current 0 length 8.
     */
    protected void appendRange(@Nullable StyleRange baseStyle, @Nullable Object override, int start, int end) {
        StyleRange range = new StyleRange();
        range.start = start;
        range.length = end - start;

        // 如果存在 baseStyle，则复制背景色和前景色
        if (baseStyle != null) {
            range.background = baseStyle.background;
            range.foreground = baseStyle.foreground;
        }

        // 应用覆盖的样式
        owner.applyRange(range, override);

        // 如果与模板样式相似，则不添加
        if (range.similarTo(owner.template)) {
            return;
        }

        // 如果当前样式存在，并且可以合并，则合并
        if (owner.current != null) {
            int end2 = owner.current.start + owner.current.length;
            if (end2 == range.start && owner.current.similarTo(range)) {
                owner.current.length += range.length;
                return;
            }
        }

        // 否则，将范围添加到集合中并将其设置为当前样式
        owner.ranges.add(range);
        owner.current = range;
    }

    @Override
    protected void emitSpan(@Nullable Object first, @Nullable Object second, int start, int end) {
        appendRange((StyleRange) first, second, start, end);
    }

    @Override
    protected IntRange firstRange(Object obj) {
        return toRange((StyleRange) obj);
    }
}
