/*
 * Lookup that gives an editor window its shared services: menu bar, theme factory, parent pane,
 * preferences, text display settings and an executor.
 */
package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public interface EditorContext {
    CompareEditorMenuBar getFileOptions();
    ManagerProvider getManagerProvider();
    EditorFactory getThemes();
    FrameManager getParentPane();
    SearchSettingsHolder getFileIo();
    Preferences getPreferences();
    @NotNull
    TextDisplaySettings getTextCache();
    Executor getExecutor();
}
