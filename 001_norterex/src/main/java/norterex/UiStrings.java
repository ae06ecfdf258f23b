/*
 * Fixed English labels and titles for dialogs, with macOS variants for the ellipsis and the back
 * and next buttons, plus helpers that append an ellipsis or shorten a path for display.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public final class UiStrings {
	/**
	 * macOS uses the single ellipsis character and other platforms three dots; both are fixed when
	 * the class loads.
	 */
	public static final String ellipsis = Platform2.isMacOs() ? "\u2026" : "...";
	private static final String spacedEllipsis = Platform2.isMacOs() ? " \u2026" : " ...";

	public static String okLabel() {
		return "OK";
	}

	public static String cancelLabel() {
		return "Cancel";
	}

	public static String closeLabel() {
		return "Close";
	}

	public static String backLabel() {
		return Platform2.isMacOs() ? "Go Back" : "< Back";
	}

	public static String nextLabel() {
		return Platform2.isMacOs() ? "Continue" : "Next >";
	}

	public static String finishLabel() {
		return "Finish";
	}

	public static String inputValidationTitle() {
		return "Input Validation";
	}

	public static String selectDirectoryTitle() {
		return "Select Directory";
	}

	public static String openFileTitle() {
		return "Open File";
	}

	@NotNull
	public static String saveFileTitle() {
		return "Save File";
	}

	public static String selectFileTitle() {
		return "Select File";
	}

	public static String invalidFieldMessage(String fieldName) {
		return "The text in field '" + fieldName + "' is not valid.";
	}

	public static String addLabel() {
		return "Add";
	}

	public static String deleteLabel() {
		return "Delete";
	}

	public static String removeLabel() {
		return "Remove";
	}

	public static String moveUpLabel() {
		return "Move Up";
	}

	public static String moveDownLabel() {
		return "Move Down";
	}

	public static String editLabel() {
		return "Edit";
	}

	/**
	 * Trims first, so " Open " becomes "Open..." outside macOS; the spaced variant gives "Open
	 * ...".
	 */
	public static String ellipsize(String label) {
		return label.trim() + ellipsis;
	}

	public static String ellipsizeSpaced(String label) {
		return label.trim() + spacedEllipsis;
	}

	public static String configureProxyTitle() {
		return "Configure Proxy";
	}

	public static String noProxyLabel() {
		return "Don't use a proxy";
	}

	public static String autoDetectProxyLabel() {
		return "Auto-detect the system proxy";
	}

	public static String manualProxyLabel() {
		return "Use following proxy";
	}

	public static String hostLabel() {
		return "Host";
	}

	public static String portLabel() {
		return "Port";
	}

	public static String proxyAuthLabel() {
		return "Proxy requires authentication";
	}

	public static String usernameLabel() {
		return "Username";
	}

	public static String passwordLabel() {
		return "Password";
	}

	/**
	 * Shows only the file name when the absolute path is over 20 characters and the name is not
	 * empty: "/var/data/reports/q1.txt" (24 characters) gives "q1.txt", while "/tmp/a.txt" stays
	 * whole.
	 */
	public static String displayPath(Path path) {
		String pathStr = PathUtils.getAbsolutePath(path);
		String fileName = PathUtils.getName(path);
		return fileName.length() > 0 && pathStr.length() > 20 ? fileName : pathStr;
	}
}
