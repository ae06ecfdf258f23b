/*
 * Choice field that shows commit refs as text: HEAD appears as "<remote head>" and every other ref
 * as its name without the remote part. formatItem casts each item to CommitRef3, so only such refs
 * may be put in its list.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

class RefCombo extends ChoiceField
{	
	RefCombo(SubmodulePathPanel outer, String label, Composite parent)
	{
		super(label, parent);
	}

	@NotNull
	protected String formatRef(@NotNull CommitRef3 ref)
	{
		if(ref == null)
		throwNullCheck(0);
				if(ref.isHead())
		{
			return "<remote head>";
		}
		// A null name fails with IllegalStateException through check id 1, because this method
		// promises a non-null result.
		String s = ref.getNameWithoutRemote();
		if(s == null)
		throwNullCheck(1);
				return s;
	}

	@Override
	@NotNull
	protected String formatItem(@NotNull Object item)
	{
		return formatRef((CommitRef3)item);
	}
	
	/**
	 * Id 1 gives an IllegalStateException whose message has no argument. Every other id gives an
	 * IllegalArgumentException naming argument 0.
	 */
	private static void throwNullCheck(int parameter)
	{
		String message;
		switch(parameter)
		{
			default:
				message = "Argument %s for @NotNull parameter must not be null";
				break;

			case 1: // '\001'
				message = "@NotNull method must not return null";
				break;
		}
		Object parameters[];
		switch(parameter)
		{
			default:
				parameters = new Object[1];
				break;

			case 1: // '\001'
				parameters = new Object[0];
				break;
		}
		switch(parameter)
		{
			case 1: // '\001'
				break;

			default:
				parameters[0] = "0";
				break;
		}
		String description = String.format(message, parameters);
		RuntimeException exception;
		switch(parameter)
		{
			default:
				exception = new IllegalArgumentException(description);
				break;

			case 1: // '\001'
				exception = new IllegalStateException(description);
				break;
		}
		throw exception;
	}
}
