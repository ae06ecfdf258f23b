/*
 * Links in a singly linked chain of commit states, where a link pointing to itself ends the chain;
 * the sentinel's null state marks an end that has no commit.
 */
package norterex;

import java.util.Objects;

class CommitLink {
	final CommitState node;
	CommitLink next;

	public static CommitLink createSentinel() {
		CommitLink commitLink = new CommitLink(null);
		commitLink.next = commitLink;
		return commitLink;
	}

	public CommitLink(CommitState commitState) {
		this.node = commitState;
		this.next = this;
	}

	@Override
	public String toString() {
		CommitState nextNode = this.next.node;
		String str = (Objects.equals(nextNode, this.node)) ? ""
			: (this.node.id + " --> ");
		str += (nextNode != null) ? nextNode.id : "<null>";
		return str;
	}
}
