package norterex;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tool variables of the current installation: the Git executable, the Git installation and the
 * NorteRex installation; values are read from the settings on every call.
 */
final class GitEnvironmentProperties implements ToolContext {
  private final GlobalSettings settings;
  private final AppPaths paths;

  GitEnvironmentProperties(@NotNull GlobalSettings settings, @NotNull AppPaths paths) {
    this.settings = settings;
    this.paths = paths;
  }

  /**
   * A variable whose path is unknown, e.g. while no Git executable is configured, is left out.
   */
  @NotNull
  @Override
  public Map getVariables() {
    // A LinkedHashMap keeps the variables in the order they are put.
    Map<String, String> variables = new LinkedHashMap<>();
    Path executable = settings.getGitSettings().getExecutable();
    if (executable != null) {
      variables.put(ToolRegistry.GIT_EXECUTABLE.getName(), PathUtils.getAbsolutePath(executable));
      // The executable lives in the "bin" or "cmd" directory below the installation.
      Path binDir = executable.getParent();
      // An executable at a file system root has no grandparent, and GIT_DIR is then left out.
      Path gitDir = binDir != null ? binDir.getParent() : null;
      if (gitDir != null) {
        variables.put(ToolRegistry.GIT_DIR.getName(), PathUtils.getAbsolutePath(gitDir));
      }
    }
    // On macOS the installation is the application bundle.
    Path macAppDir = paths.getMacAppDir();
    // Put unconditionally, unlike the Git variables above.
    variables.put(ToolRegistry.SMART_GIT_DIR.getName(), PathUtils.getAbsolutePath(macAppDir != null ? macAppDir : paths.getInstallDir()));
    return variables;
  }

  @NotNull
  @Override
  public Collection getSelectedFiles() {
    return List.of(ToolRegistry.GIT_EXECUTABLE, ToolRegistry.GIT_DIR, ToolRegistry.SMART_GIT_DIR);
  }

  /**
   * The directory of the Git executable, which tools get on their PATH; null while no executable
   * is configured.
   */
  @Nullable
  @Override
  public String getTitle() {
    Path executable = settings.getGitSettings().getExecutable();
    Path binDir = executable != null ? executable.getParent() : null;
    // An executable at a file system root has no parent, which gives null as well.
    return binDir != null ? PathUtils.getAbsolutePath(binDir) : null;
  }
}
