/*
 * Finds the programs Windows associates with a file's extension and passes each usable command
 * line, as an argument list, to addCommand. discover checks four registry places in turn: the
 * user's chosen ProgId, the class verbs under HKEY_CLASSES_ROOT, OpenWithProgids edit commands,
 * and per-user classes. Each place fails quietly on registry errors. Titles and command lines are
 * remembered in two sets that persist across discover calls, so a repeat in either skips the
 * command.
 */
package norterex;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.Win32Exception;
import com.sun.jna.platform.win32.WinReg;

import java.nio.file.Path;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ShellCommandFinder {
  private final Set seenProgIds;
  private final Set seenCommands;
  private final Path file;

  protected abstract void addCommand(String title, String commandLine, List args);

  protected ShellCommandFinder(@NotNull Path file) {
    seenProgIds = new HashSet<>();
    seenCommands = new HashSet<>();
    this.file = file;
  }

  public final void discover() {
    String fileName = PathUtils.getName(file);
    int index = fileName.lastIndexOf('.');
    // Names with no dot, or a dot only at the start, have no extension; e.g. report.txt gives
    // .txt.
    if (index <= 0) {
      return;
    }

    String suffix = fileName.substring(index);

    try {
      String progId = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, "SOFTWARE\\Microsoft\\Windows\\CurrentVersion\\Explorer\\FileExts\\" + suffix + "\\UserChoice", "ProgId");
      // Only ProgIds containing Applications\ are tried, and only for their open command.
      if (progId.contains("Applications\\")) {
        tryCommand("Open", WinReg.HKEY_CLASSES_ROOT, progId + "\\shell\\open\\command");
      }
    } catch (Win32Exception e) {
    }

    try {
      String className = Advapi32Util.registryGetStringValue(WinReg.HKEY_CLASSES_ROOT, suffix, "");
      // Class names containing a backslash are skipped.
      if (!className.contains("\\")) {
        scanKeys(WinReg.HKEY_CLASSES_ROOT, className + "\\shell");
      }
    } catch (Win32Exception ignored) {
    }

    try {
      Map values = Advapi32Util.registryGetValues(WinReg.HKEY_CLASSES_ROOT, suffix + "\\OpenWithProgids");
      for (Iterator iterator = values.entrySet().iterator(); iterator.hasNext();) {
        Map.Entry value = (Map.Entry)iterator.next();
        String progId = ((String)value.getKey()).trim();

        if (progId.isEmpty()) {
          continue;
        }
        if (progId.contains("\\")) {
          continue;
        }
        if (!(value.getValue() instanceof String)) {
          continue;
        }

        String data = (String)value.getValue();
        // Only ProgIds with blank data are tried, and the loop stops at the first edit command
        // that is accepted.
        if (data.isBlank() &&
            tryCommand("Edit", WinReg.HKEY_CLASSES_ROOT, progId + "\\shell\\edit\\command")) {
          break;
        }
      }
    } catch (Win32Exception ignored) {
    }

    try {
      String className = Advapi32Util.registryGetStringValue(WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + suffix, "");
      if (!className.contains("\\")) {
        scanKeys(WinReg.HKEY_CURRENT_USER, "Software\\Classes\\" + className + "\\shell");
      }
    } catch (Win32Exception ignored) {
    }
  }

  @Nullable
  protected String resolveKeyCommand(String value) {
    return null;
  }

  protected boolean acceptsVerb(String name) {
    // The open verb is left out by default, in any letter case.
    return !name.equalsIgnoreCase("open");
  }

  private void scanKeys(WinReg.HKEY key, String path) {
    String[] names;
    try {
      names = Advapi32Util.registryGetKeys(key, path);
    } catch (Win32Exception e) {
      return;
    }

    for (String name : names) {
      if (!acceptsVerb(name)) {
        continue;
      }

      String title;
      try {
        title = Advapi32Util.registryGetStringValue(key, path + "\\" + name, "");
      } catch (Win32Exception e) {
        // No default value for the verb: let subclasses supply a title.
        title = resolveKeyCommand(name);
      }
      // Titles beginning with @ are skipped.
      if (title != null && !title.startsWith("@")) {
        tryCommand(title, key, path + "\\" + name + "\\command");
      }
    }
  }

  private boolean tryCommand(String title, WinReg.HKEY key, String path) {
    try {
      String commandLine = Advapi32Util.registryGetStringValue(key, path, "");
      commandLine = expandCommand(commandLine);

      if (commandLine == null) {
        return false;
      }
      // The title is recorded even when the command turns out to be a repeat, because add runs
      // before the second check.
      if (!seenProgIds.add(title) || !seenCommands.add(commandLine)) {
        return false;
      }

      List args = VariableTemplate.splitArguments(commandLine, null, null);
      if (args.isEmpty()) {
        return false;
      }

      // The file itself is the program, so run it through the command interpreter.
      if (args.getFirst().equals("%1")) {
        args.add(0, "cmd.exe");
        args.add(1, "/k");
      }
      CollectionUtils.removeLastIf(args, (Predicate<String>)content -> content.equals("%*"));

      // The file placeholder is %1, or %V if there is no %1.
      int fileArg = args.indexOf("%1");
      if (fileArg < 0) {
        fileArg = args.indexOf("%V");
      }
      // The placeholder must follow at least one argument, the program; at index 0 or when absent
      // the command is rejected.
      if (fileArg < 1) {
        return false;
      }

      args.set(fileArg, file.toString());
      MnemonicText mtext = new MnemonicText();
      mtext.parseLabel(title);
      addCommand(mtext.getText(), commandLine, args);
      return true;
    } catch (Win32Exception | java.text.ParseException e) {
      return false;
    }
  }

  @Nullable
  private String expandCommand(String commandLine) {
    commandLine = expandEnvVars(commandLine);
    if (commandLine == null) {
      return null;
    }
    return quoteExecutable(commandLine);
  }

  @Nullable
  private String expandEnvVars(String commandLine) {
    // Only a leading %NAME% is expanded, e.g. %SystemRoot%\notepad.exe %1 with SystemRoot set to
    // C:\Windows becomes C:\Windows\notepad.exe %1; an unclosed or unset variable drops the
    // command.
    if (commandLine.startsWith("%")) {
      int end = commandLine.indexOf('%', 1);
      if (end < 0) {
        return null;
      }

      String userTemp = System.getenv(commandLine.substring(1, end));
      if (userTemp == null) {
        return null;
      }

      commandLine = userTemp + commandLine.substring(end + 1);
    }
    return commandLine;
  }

  @NotNull
  private String quoteExecutable(String commandLine) {
    if (!commandLine.startsWith("\"")) {
      String lowerCommand = commandLine.toLowerCase(Locale.ROOT);
      // Locale.ROOT lowercasing keeps the length, so indexes found in the lowercase copy apply to
      // the original.
      Assertions.assertTrue(lowerCommand.length() == commandLine.length());

      int index = lowerCommand.indexOf(".exe ");
      int spaceIndex = commandLine.indexOf(' ');
      // An unquoted path with a space before .exe gets quoted, e.g. C:\Program Files\app.exe %1
      // becomes "C:\Program Files\app.exe" %1; with no ".exe " found, index is -1 and the line is
      // unchanged.
      if (spaceIndex > 1 && spaceIndex < index) {
        String program = commandLine.substring(0, index + 4);
        String args = commandLine.substring(index + 4);
        commandLine = "\"" + program + "\"" + args;
      }
    }

    return commandLine;
  }
}
