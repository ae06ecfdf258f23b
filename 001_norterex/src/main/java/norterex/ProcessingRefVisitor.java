/*
 * Forwards every loose ref, other ref and symbolic alias that a walk reports to one RefProcessor,
 * and drops bare names.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProcessingRefVisitor implements RefVisitor {
    final RefProcessor processor;

    ProcessingRefVisitor(final RefFileStore refStore2, final RefProcessor _processor) {
        this.processor = _processor;
    }

    @Override
    public void visitLooseRef(final @NotNull PackedRef _ref) {
        processor.processRef(_ref);
    }

    @Override
    public void visitRef(final @NotNull PackedRef _ref) {
        processor.processRef(_ref);
    }

    @Override
    public void visitAlias(final @NotNull RefAlias _alias) {
        processor.processRef(_alias);
    }

    /**
     * A name carries no ref object, so nothing reaches the processor.
     */
    @Override
    public void visitName(final @NotNull String _name) {
    }
}
