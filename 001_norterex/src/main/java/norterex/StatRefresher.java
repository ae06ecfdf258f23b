/*
 * Throttled job that redraws its StatLog's view under the pending lock, skipping the redraw while
 * the view is hidden.
 */
package norterex;

class StatRefresher extends ThrottledJob
    {
        final StatLog owner;

        StatRefresher(StatLog owner, int delay, boolean keepCalling, DisposalCondition disposalCondition) {
            super(delay, keepCalling, disposalCondition);
            this.owner = owner;
        }

        @Override
        protected void doRun()
		{
			synchronized (owner.pending)
			{
				if (!owner.logView.isVisible())
					return;

				owner.refreshView();
			}
		}
    }
