/*
 * Callback whose single run method may throw IOException.
 */
package norterex;

import java.io.IOException;

public interface IoTask
{
	void run() throws IOException;
}
