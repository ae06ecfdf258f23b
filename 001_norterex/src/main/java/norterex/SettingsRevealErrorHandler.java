/*
 * Revealer for the settings directory whose onError hook shows a deferred warning in the about
 * dialog's scope. The warning names the file manager reported by getManagerName and asks the user
 * to open the directory manually.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

class SettingsRevealErrorHandler extends FileRevealer {

	final AboutTab aboutTab;

	SettingsRevealErrorHandler(AboutTab aboutTab) {
		this.aboutTab = aboutTab;
	}
	@Override
	protected void onError(IOException e, Path path) {
		MessageDialogs.showWarningLater("scAboutDialogSettingsRevealFailed", aboutTab.getTitle(), "Could not reveal the settings directory in the " + getManagerName() + ".",
				"Please open it manually.", false, aboutTab.getScope(), new ComponentKind[0]);
	}
}
