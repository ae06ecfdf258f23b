/*
 * Wraps a ModificationsPopulator as a StoppableTask for OriginUpdater's serial queue. It reuses
 * the populator's name and clears the updater's in-progress key when the run ends, whether it
 * completes, is cancelled or throws.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class OriginUpdateTask implements StoppableTask {

    final OriginUpdater updater;
    final ModificationsPopulator populator;

    OriginUpdateTask( OriginUpdater updater, ModificationsPopulator populator ) {
        this.updater = updater;
        this.populator = populator;
    }

    @Override
    public String getName() {
        return this.populator.getName();
    }

    @Override
    public void run2( @NotNull Flag flag ) throws CancelledException4 {
        try {
            this.populator.run2( flag );
        } finally {
            // Takes the updater's lock, matching the synchronized reads and writes of lastKey in
            // OriginUpdater.update.
            synchronized ( this.updater ) {
                this.updater.lastKey = null;
            }
        }
    }
}
