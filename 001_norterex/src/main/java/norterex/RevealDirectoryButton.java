/*
 * Button that hands a fixed directory to a FileRevealer when pressed; AboutTab passes the absolute
 * settings path here, not the alias-replaced display text.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.graphics.Image;

// "Reveal directory in file manager"
class RevealDirectoryButton extends ButtonAction {

	final FileRevealer revealer;
	final Path directory;

	RevealDirectoryButton(AboutTab aboutTab, Image image, String name, FileRevealer revealer, Path directory) {
		super(image, name);
		this.revealer = revealer;
		this.directory = directory;
	}
	@Override
	protected void onAction() {
		revealer.reveal(directory);
	}
}
