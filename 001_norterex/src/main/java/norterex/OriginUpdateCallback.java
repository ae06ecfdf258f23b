/*
 * Listener for the ModificationsPopulator run that OriginUpdater starts. It forwards progress to
 * the BlameModel and, on completion, stores the diffs and comparison under the captured key and
 * path. The RowLayout is passed only when the calculator is an OriginDetector.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Applies detected origins to the blame model.
 */
class OriginUpdateCallback implements ComparisonListener {

    final ChangeCalculator calculator;
    final CommitKey key;
    final CheckoutParams path;
    final OriginUpdater updater;

    OriginUpdateCallback( OriginUpdater updater, ChangeCalculator calculator, CommitKey key, CheckoutParams path ) {
        this.updater = updater;
        this.calculator = calculator;
        this.key = key;
        this.path = path;
    }

    @Override
    public void onBegin() {
        // Each run reports progress starting from zero.
        this.updater.context.reportProgress( 0 );
    }

    @Override
    public void onProgress( int value ) {
        BlameModel.flushUiTasks();
        this.updater.context.reportProgress( value );
    }

    @Override
    public void onComplete( @NotNull List diffs, @NotNull List comparison ) {
        BlameModel.flushUiTasks();
        // Other calculators, such as OriginUpdater's creation lambda, carry no RowLayout, so null
        // is stored.
        RowLayout similar = this.calculator instanceof OriginDetector
            ? ((OriginDetector)this.calculator).getSimilarity()
            : null;
        this.updater.context.setLinesMatch( this.key, this.path, comparison, diffs, similar );
    }
}
