/*
 * Common base of every tree node. It lets a visitor dispatch on the node kind and gives each node
 * a weight for either axis.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class Measurable {
	protected Measurable() {
	}

	abstract void accept(@NotNull NodeVisitor visitor);

	protected abstract int getWeight(boolean horizontal);
}
