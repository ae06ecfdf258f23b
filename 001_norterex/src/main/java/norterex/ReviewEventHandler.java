/*
 * Describes a merge request as a pull-request item registered under GitLabTerms.GITLAB; describe
 * writes the merge request through ChangeLinkDescriber into the sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ReviewEventHandler extends PullRequestItemBase {
	public ReviewEventHandler(MergeRequestSpec mergeRequest, LinkCreator linkHandler) {
		super(mergeRequest, linkHandler, GitLabTerms.GITLAB);
		this.mergeRequest = mergeRequest;
	}

	@Override
	public void describe(@NotNull ValueSink sw, @NotNull DateFormatFactory irf) {
		if (sw == null) {
			$$$reportNull$$$0(0);
		}

		if (irf == null) {
			$$$reportNull$$$0(1);
		}

		// The date format factory is only null-checked; the output depends on the merge request
		// alone.
		ChangeLinkDescriber.describeLink(this.mergeRequest, sw);
	}

	private final MergeRequestSpec mergeRequest;

	/**
	 * Index 1 names irf; any other index reports argument 0.
	 */
	private static void $$$reportNull$$$0(int i) {
		String format = "Argument %s for @NotNull parameter must not be null";
		Object[] array = new Object[1];
		switch (i) {
			default:
				array[0] = "0";
				break;
			case 1:
				array[0] = "1";
				break;
		}
		String value = String.format(format, array);
		throw new IllegalArgumentException(value);
	}
}
