package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class NamedItemChoiceField extends ChoiceField
{
	NamedItemChoiceField( BranchListOwner owner, String any, Composite parent )
	{
		super( any, parent );
	}

	protected @NotNull String formatItem( @NotNull DisplayNamedRef item )
	{
		return item.getDisplayName();
	}

	/**
	 * Items reach this overload untyped; each is cast to DisplayNamedRef, so any other item type fails
	 * with a ClassCastException.
	 */
	@Override
	protected @NotNull String formatItem( @NotNull Object item )
	{
		return formatItem( (DisplayNamedRef) item );
	}
}
