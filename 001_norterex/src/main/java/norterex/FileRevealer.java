/*
 * Picks, per instance, a command template that shows a file in the platform's file manager, then
 * runs it for a given path. The constructor chooses the template from the operating system. On
 * Linux it also looks at the desktop session and at which file manager binaries exist. reveal
 * fills the ${...} placeholders, splits the result into arguments and starts the process without
 * waiting for it. Directories can use a separate template, and subclasses decide how start
 * failures are reported through onError.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * This class provides platform-dependent commands which allow to reveal a file
 * in the default platform file manager.
 */
public abstract class FileRevealer {
	private static final Logger2 log = Log.getLogger("sc.application.revealInFinder");

	private final String command;
	/**
	 * Template for directory targets; it falls back to command when no directory-specific one was
	 * chosen.
	 */
	private final String selectCommand;
	private final String managerName;

	/**
	 * Called only when starting the process fails, after the failure is logged; command-line parse
	 * errors are logged but never reach it.
	 */
	protected abstract void onError(IOException ex, Path path);

	protected FileRevealer() {
		String command = null;
		String selectCommand = null;
		String managerName = "File Manager";

		if (Platform2.isWindows()) {
			command = "explorer.exe /select, ${filePath}";
			managerName = "Windows Explorer";
		} else if (Platform2.isMacOs()) {
			command = "/usr/bin/open --reveal ${filePath}";
			managerName = "Finder";
		} else if (Platform2.isLinux()) {
			// The D-Bus route needs dbus-send and an XDG_CURRENT_DESKTOP value, lowercased, that
			// names a listed desktop. An unset variable becomes an empty string, matches nothing
			// and falls through to the binary probes.
			if (PathUtils.isRegularFile(Paths.get("/usr/bin/dbus-send"))) {
				String session = StringUtils.trimToEmpty(System.getenv("XDG_CURRENT_DESKTOP")).toLowerCase(Locale.ROOT);

				if (session.contains("xfce")) {
					command = "/usr/bin/dbus-send --type=method_call --dest=org.xfce.Thunar "
							+ "/org/xfce/FileManager org.xfce.FileManager.DisplayFolderAndSelect "
							+ "string:${fileDir} string:${fileName} string: string:";
				} else if (session.contains("budgie") || session.contains("gnome") ||
						session.contains("kde") || session.contains("mate")) {
					// ShowItems selects an item inside its folder, while ShowFolders opens a
					// folder itself, hence a separate directory template.
					command = "/usr/bin/dbus-send --type=method_call --dest=org.freedesktop.FileManager1 "
							+ "/org/freedesktop/FileManager1 org.freedesktop.FileManager1.ShowItems "
							+ "array:string:${fileUri} string:";
					selectCommand = "/usr/bin/dbus-send --type=method_call --dest=org.freedesktop.FileManager1 "
							+ "/org/freedesktop/FileManager1 org.freedesktop.FileManager1.ShowFolders "
							+ "array:string:${fileUri} string:";
				}
			}

			// With no D-Bus command chosen, the first existing binary in this order wins. nautilus
			// is the fallback even if it is absent.
			if (command == null) {
				if (PathUtils.isRegularFile(Paths.get("/usr/bin/dolphin"))) {
					command = "/usr/bin/dolphin --select -- ${fileUri}";
					managerName = "Dolphin";
				} else if (PathUtils.isRegularFile(Paths.get("/usr/bin/nemo"))) {
					command = "/usr/bin/nemo ${fileUri}";
					managerName = "Nemo";
				} else if (PathUtils.isRegularFile(Paths.get("/usr/bin/dde-file-manager"))) {
					command = "/usr/bin/dde-file-manager ${fileUri}";
					managerName = "Deepin File Manager";
				} else if (PathUtils.isRegularFile(Paths.get("/usr/bin/pcmanfm"))) {
					command = "/usr/bin/pcmanfm ${filePath}";
					managerName = "LXDE File Manager";
				} else if (PathUtils.isRegularFile(Paths.get("/usr/bin/pcmanfm-qt"))) {
					command = "/usr/bin/pcmanfm-qt ${filePath}";
					managerName = "LXQT File Manager";
				} else {
					command = "/usr/bin/nautilus ${fileUri}";
					managerName = "Files (Nautilus)";
				}
			}
		}

		this.command = command;
		this.selectCommand = selectCommand != null ? selectCommand : command;
		this.managerName = managerName;
	}

	public final void reveal(@NotNull Path path) {
		// reveal needs a supported platform; on others both templates are null and these checks
		// fail.
		Assertions.requireNotNull(this.command);
		Assertions.requireNotNull(this.selectCommand);

		Path n = path.normalize().toAbsolutePath();

		Map<String, String> parameters = new HashMap<>();
		parameters.put("filePath", n.toString());
		parameters.put("fileUri", n.toUri().toASCIIString());

		String cmd = this.command;
		// A directory gets itself as fileDir and "." as fileName and uses the directory template.
		// A file gets its parent: /tmp/a.txt yields fileDir /tmp and fileName a.txt.
		if (PathUtils.isDirectory(n)) {
			parameters.put("fileDir", n.toString());
			parameters.put("fileName", ".");
			cmd = this.selectCommand;
		} else {
			parameters.put("fileDir", n.getParent().toString());
			parameters.put("fileName", n.getFileName().toString());
		}

		String[] commandLine;
		try {
			// Placeholder names resolve through the parameters map while the template is split
			// into arguments.
			List<String> s = VariableTemplate.splitArguments(cmd, parameters::get, null);
			commandLine = s.toArray(new String[]{});
		} catch (ParseException ex) {
			log.error("Error parsing command line: " + cmd);
			return;
		}

		StringBuilder e = new StringBuilder();
		e.append("Executing command:");
		for (String commandArgument : commandLine) {
			e.append("\n");
			e.append(commandArgument);
		}
		log.info(e.toString());

		try {
			// Output and error are inherited and the process is not waited for, so reveal returns
			// as soon as it starts.
			ProcessBuilder p = new ProcessBuilder(commandLine);
			p.redirectError(ProcessBuilder.Redirect.INHERIT);
			p.redirectOutput(ProcessBuilder.Redirect.INHERIT);
			p.start();
		} catch (IOException ex1) {
			log.error("Error revealing '" + n.toString() + "'", ex1);
			this.onError(ex1, n);
		}
	}

	/**
	 * False on platforms other than Windows, macOS and Linux, where the constructor leaves the
	 * command null.
	 */
	public boolean isSupported() {
		return this.command != null;
	}

	public String getManagerName() {
		return this.managerName;
	}

}
