/*
 * Holds, in final fields, the nine collaborators that ConflictSolverWindow reads instead of taking
 * them one by one: the marker policy, confirmation handler, document set, actions, dialog factory,
 * layout settings, search context, editor settings and option store. The window uses all nine
 * getters.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ConflictSolverSettings{

    private final StringMatcherPolicy policy;

    private final ConfirmationHandler confirmation;

    private final CompareSettingsHolder documentSet;

    private final ManagerProvider dialogFactory;

    /**
     * Returned by getLayoutSettings; the window reads the editor layout from it when building the
     * editor and writes the layout back when it closes.
     */
    private final LayoutSettings windowListener;

    private final SearchSettingsHolder fileContext;

    private final TextSearchSupport editorSettings;

    private final ConflictActions actions;

    private final OptionStore preferences;

    /**
     * Arguments are stored as given, so every caller of the getters shares the same objects.
     */
    public ConflictSolverSettings(
            @NotNull StringMatcherPolicy policy,
            @NotNull ConfirmationHandler confirmation,
            @NotNull CompareSettingsHolder documentSet,
            @NotNull ConflictActions actions,
            @NotNull ManagerProvider dialogFactory,
            @NotNull LayoutSettings windowListener,
            @NotNull SearchSettingsHolder fileContext,
            @NotNull TextSearchSupport editorSettings,
            @NotNull OptionStore preferences ){
        this.policy=policy;
        this.confirmation=confirmation;
        this.documentSet=documentSet;
        this.actions=actions;
        this.dialogFactory=dialogFactory;
        this.windowListener=windowListener;
        this.fileContext=fileContext;
        this.editorSettings=editorSettings;
        this.preferences=preferences;
    }

    public @NotNull StringMatcherPolicy getPolicy(){
        return policy;
    }

    public @NotNull ConfirmationHandler getConfirmation(){
        return confirmation;
    }

    public @NotNull CompareSettingsHolder getDocumentSet(){
        return documentSet;
    }

    public @NotNull ConflictActions getActions(){
        return actions;
    }

    public @NotNull ManagerProvider getDialogFactory(){
        return dialogFactory;
    }

    public @NotNull LayoutSettings getLayoutSettings(){
        return windowListener;
    }

    public @NotNull SearchSettingsHolder getFileContext(){
        return fileContext;
    }

    public @NotNull TextSearchSupport getEditorSettings(){
        return editorSettings;
    }

    public @NotNull OptionStore getPreferences(){
        return preferences;
    }
}
