/*
 * Adapts the application object to the EditorContext interface that editor components use. Each
 * getter reads the matching field or settings chain from context when it is called and does not
 * cache it, so it returns whatever the application holds at that moment.
 */
package com.miratra.norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

import norterex.EditorContext;
import norterex.EditorFactory;
import norterex.FrameManager;
import norterex.ManagerProvider;
import norterex.CompareEditorMenuBar;
import norterex.TextDisplaySettings;
import norterex.SearchSettingsHolder;
import norterex.Preferences;

class ComponentProvider implements EditorContext {
    final NorteRexApplication context;

    ComponentProvider(NorteRexApplication context) {
        this.context = context;
    }

    @Override
    public CompareEditorMenuBar getFileOptions() {
        return context.menuBuilder.getStashes();
    }

    @Override
    public ManagerProvider getManagerProvider() {
        return context.managerProvider;
    }

    @Override
    public EditorFactory getThemes() {
        return context.editorFactory;
    }

    @Override
    public FrameManager getParentPane() {
        return context.frameManager;
    }

    /**
     * Returns the same editorFactory object that getThemes returns, seen here through its
     * SearchSettingsHolder type.
     */
    @Override
    public SearchSettingsHolder getFileIo() {
        return context.editorFactory;
    }

    @Override
    public Preferences getPreferences() {
        // Goes through the project's hooks on every call, so the project must already be set on
        // context.
        return context.project.getHooks().getTreeState();
    }

    @NotNull
    @Override
    public TextDisplaySettings getTextCache() {
        // Walks project settings, then default view settings, then text settings. Each step has to
        // return non-null for the @NotNull contract to hold.
        return context.project.getSettings().getDefaultViewSettings().getSettings().getTextSettings();
    }

    @Override
    public Executor getExecutor() {
        return context.executor;
    }

}
