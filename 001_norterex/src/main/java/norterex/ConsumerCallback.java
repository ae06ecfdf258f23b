/*
 * Completion callback from DialogTask.load: resetCache hands the task's currentItem, as it is at
 * that moment, to the consumer.
 */
package norterex;

import java.util.function.Consumer;

class ConsumerCallback extends OptionHandler2 {
	final Consumer callback;
	final DialogTask owner;

	ConsumerCallback( DialogTask owner, Consumer callback ) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	protected void resetCache() {
		this.callback.accept( this.owner.currentItem );
	}
}
