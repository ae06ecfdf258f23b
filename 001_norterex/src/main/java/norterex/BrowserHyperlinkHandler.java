/*
 * Opens a clicked link in the browser when the link object is a String and silently ignores any
 * other type. It also shares one UrlLinkAction instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BrowserHyperlinkHandler implements HyperlinkListener {
	@Override
	public void hyperlinkClicked(@NotNull Object link) {
		if (link instanceof String) {
			String firstLink=(String)link;
			BrowserLauncher.open(firstLink);
		}
	}

	public static final StateStore LINK_ACTION=new UrlLinkAction();
}
