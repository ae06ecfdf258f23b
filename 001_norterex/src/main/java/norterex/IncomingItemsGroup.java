package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Group row and summary for incoming items; the summary shows the group's count in dark orange.
 */
final class IncomingItemsGroup extends RefTextSource {
	private final ChangeGroup group;

	public IncomingItemsGroup( @NotNull final ChangeGroup group ) {
		this.group = group;
	}

	@Override
	public void addRows( @NotNull final List rows, @NotNull final DateFormatFactory format ) {
		rows.add( BranchNode.createGroupNode( group.getKind(), "Incoming " + group.getNoun() + "(s)" ) );
	}

	@Override
	public void addSummary( @NotNull final ValueSink content ) {
		content.setValue( " (incoming " + group.getCount() + ")", new ColorValue( Colors.DARK_ORANGE ) );
	}
}
