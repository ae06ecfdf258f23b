/*
 * Shows a commit ID as a shortened hex string, and sizes its column to fit the widest possible
 * short ID.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

class AuthorColumnSizer extends ObjectCellRenderer
{
	AuthorColumnSizer(AuthorColumn auid)
	{
	}

	@Override
	protected int measureWidth(GC gc)
	{
		int result = 0;
		// Digit widths can differ by font, so each of the sixteen hex digits is repeated to the
		// short ID length, from "00…0" to "ff…f", and the widest extent is kept.
		for (int i = 0; i < 16; i++)
		{
			String text = StringUtils.padEnd( "", ObjectIds.shortIdLength, Integer.toHexString( i ).charAt( 0 ) );
			Point size = gc.stringExtent( text );
			result = Math.max( result, size.x );
		}
		return result;
	}

	protected String getAuthorText(Sha1Digest id)
	{
		String name = id.toHexString();
		return ObjectIds.shorten( name );
	}

	/**
	 * Any value other than a Sha1Digest fails the cast.
	 */
	@Override
	protected String formatValue(Object value)
	{
		return getAuthorText( (Sha1Digest)value );
	}
}
