/*
 * Confirmation list for the clean operation that picks an icon per entry; paths ending in a slash
 * get the folder-style image, all others the file icon.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CleanConfirmDialog extends ListDialog {

	CleanConfirmDialog(CleanTask task,
					   List list,
					   String preferenceKey,
					   String title,
					   String label,
					   String comment,
					   String okText,
					   ShellScope shellScope) {
		super(list, preferenceKey, title, label, comment, okText, shellScope);
	}

	@Override
	protected PaintableImage imageFor(@NotNull final String file) {
		// Git lists directories with a trailing slash, e.g. "build/", which takes the first
		// branch.
		return file.endsWith("/") ?
				IconVariant.NORMAL.image(false, false)
				:
				RepoStateIcon.ICON_SLOT_B.getIcon();
	}
}
