/*
 * Treats each link string as a URL. Activation opens it through BrowserLauncher, the description
 * is the link itself, and the context menu offers opening as the default plus copying the URL.
 */
package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UrlLinkAction implements StateStore {
	@Override
	public void setValue(@NotNull String link, @Nullable Object value) {
		// The boolean result is ignored; a missing browser is only logged by BrowserLauncher.
		BrowserLauncher.open(link);
	}

	@Override
	@Nullable
	public String getValue(@NotNull String link) {
		return link;
	}

	@Override
	public void setValueWithMenu(@NotNull final String link, @Nullable Object value, @NotNull MenuBuilder mgr, @NotNull Control ctl) {
		mgr.addDefault(new OpenLinkTask(this,"Open in Browser", link));
		mgr.add(new CopyTextTask(this,"Copy URL", link));
	}
}
