package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Row and summary for a branch with incoming requests of the provider's kind; the summary names
 * them in dark orange, like "(incoming pull requests)".
 */
final class IncomingItemsGroup extends RefTextSource {
	private final ChangeGroup group;

	public IncomingItemsGroup( @NotNull final ChangeGroup group ) {
		this.group = group;
	}

	@Override
	public void addRows( @NotNull final List rows, @NotNull final DateFormatFactory format ) {
		rows.add( CommitInfoBase.createRow( "Incoming " + group.getNoun() + "(s)", group.getLabel() ) );
	}

	@Override
	public void addSummary( @NotNull final ValueSink content ) {
		content.setValue( " (incoming " + group.getName() + ")", new ColorValue( Colors.DARK_ORANGE ) );
	}
}
