/*
 * Class loader whose getResource always returns null, so it supplies no resources.
 */
package norterex;

import java.net.URL;

import org.jetbrains.annotations.Nullable;

class NoResourceClassLoader extends ClassLoader
{
	NoResourceClassLoader()
	{
	}

	@Override
	@Nullable
	public URL getResource(String name)
	{
		return null;
	}
}
