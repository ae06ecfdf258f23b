/*
 * Defines the window's command identifiers and builds its menus from them. The static populateMenu
 * gives each command a display name, an optional category and sometimes an accelerator in a
 * NameMapping. Each instance holds one ShortcutRegistry that every create*Menu method passes to
 * addActionItem, so the File, View, Change and Window menus all register into the same registry.
 * addBinding attaches the MenuBarModel to a frame's shell together with the handlers that frame
 * registers, and the builders are protected so subclasses choose which menus to assemble.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class MenuFactory {
    /**
     * Each command is created once from its string id, so naming in populateMenu and the menu
     * items refer to the same objects.
     */
    public static final ActionEvent aboutCommand = ActionEvent.of("dgAbout");
    public static final ActionEvent licenseCommand = ActionEvent.of("dgLicenseAgreement");
    public static final ActionEvent openCommand = ActionEvent.of("dgOpen");
    public static final ActionEvent configureRefGroupsCommand = ActionEvent.of("dgConfigureRefGroups");
    public static final ActionEvent resetHelpCommand = ActionEvent.of("dgResetInlineHelp");
    public static final ActionEvent registerCommand = ActionEvent.of("dgRegister");
    public static final ActionEvent setFilterSelectionCommand = ActionEvent.of("dgFilterSetSelection");
    public static final ActionEvent addFilterSelectionCommand = ActionEvent.of("dgFilterAddSelection");
    public static final ActionEvent resetFilterCommand = ActionEvent.of("dgFilterReset");
    public static final ActionEvent goBackCommand = ActionEvent.of("dbBack");
    public static final ActionEvent goForwardCommand = ActionEvent.of("dgForward");
    public static final ActionEvent followRenamesCommand = ActionEvent.of("dgFollowRenames");
    public static final ActionEvent followMergesCommand = ActionEvent.of("dgFollowInsignificantMerges");
    public static final ActionEvent showAtRefsCommand = ActionEvent.of("dgShowAtRefs");
    public static final ActionEvent showOnRefsCommand = ActionEvent.of("dgShowOnRefs");
    public static final ActionEvent extendLinesCommand = ActionEvent.of("dgExtendLineToBlock");
    public static final ActionEvent optimizeOriginsCommand = ActionEvent.of("dgOptimizeCreationOrigins");
    public static final ActionEvent ignoreWhitespaceCommand = ActionEvent.of("dgIgnoreWhitespaceOnlyChanges");
    public static final ActionEvent showLinePrefixesCommand = ActionEvent.of("dgShowLinePrefixes");
    public static final ActionEvent highlightBlameCommand = ActionEvent.of("dgHighlightBlameChanges");
    public static final ActionEvent highlightOriginCommand = ActionEvent.of("dgHighlightOriginChanges");
    public static final ActionEvent horizontalLayoutCommand = ActionEvent.of("dgWindowHorizontalLayout");
    public static final ActionEvent verticalLayoutCommand = ActionEvent.of("dgWindowVerticalLayout");
    public static final ActionEvent viewToolbarCommand = ActionEvent.of("dgViewToolbar");
    public static final ActionEvent logPerspectiveCommand = ActionEvent.of("dgPerspectiveCommit");
    public static final ActionEvent diffPerspectiveCommand = ActionEvent.of("dgPerspectiveHistory");
    public static final ActionEvent blamePerspectiveCommand = ActionEvent.of("dgPerspectiveBlameSimple");
    public static final ActionEvent blameOriginPerspectiveCommand = ActionEvent.of("dgPerspectiveBlameOrigin");
    public static final ActionEvent originsPerspectiveCommand = ActionEvent.of("dgPerspectiveOrigins");
    public static final ActionEvent lineHistoryCommand = ActionEvent.of("dgToggleLineHistory");
    public static final ActionEvent setEncodingCommand = ActionEvent.of("dgSetEncoding");
    public static final ActionEvent newWindowCommand = ActionEvent.of("windowNew");
    /**
     * Private: these two are named only when contextId is null and placed only in the Window menu
     * built here.
     */
    private static final ActionEvent hideViewCommand = ActionEvent.of("windowHideView");
    private static final ActionEvent maximizeRestoreCommand = ActionEvent.of("windowMaximizeRestore");

    /**
     * With a null contextId the call also registers the global entries: copy, search, navigation
     * and goto-line accelerators, new window, the window menu, maximize and hide. With a non-null
     * contextId those are skipped and each shared entry is tagged with that id as its category;
     * reset help, register, license and about never get a category.
     */
    public static void populateMenu(@Nullable String contextId, NameMapping nameMapping) {
        if (contextId == null) {
            EditorActions.addCopyAccelerator(nameMapping);
            EditorActions.addSearchAccelerators(false, nameMapping);
        }
        nameMapping.add(setFilterSelectionCommand, "Set Selection as Filter").setCategory(contextId);
        nameMapping.add(addFilterSelectionCommand, "Add Selection to Filter").setCategory(contextId);
        nameMapping.add(resetFilterCommand, "Reset Filter").setCategory(contextId);
        nameMapping.add(viewToolbarCommand, "Show Toolbar").setCategory(contextId);
        // Accelerators are a modifier value followed by a key code, passed straight to
        // setAccelerator.
        nameMapping.add(goBackCommand, "Go Back").setCategory(contextId).setAccelerator(65536, 16777219);
        nameMapping.add(goForwardCommand, "Go Forward").setCategory(contextId).setAccelerator(65536, 16777220);
        // The modifier comes from ShortcutKeys.primaryModifier rather than a fixed value.
        nameMapping.add(followRenamesCommand, "Follow Renames").setCategory(contextId).setAccelerator(ShortcutKeys.primaryModifier, 82);
        nameMapping.add(followMergesCommand, "Follow Insignificant Merges (experimental)").setCategory(contextId);
        nameMapping.add(ignoreWhitespaceCommand, "Ignore Whitespace Changes").setCategory(contextId).setAccelerator(ShortcutKeys.primaryModifier, 73);
        nameMapping.add(extendLinesCommand, "Extend Lines to Blocks").setCategory(contextId).setAccelerator(ShortcutKeys.primaryModifier, 66);
        nameMapping.add(optimizeOriginsCommand, "Optimize 'Appeared Here' Origins").setCategory(contextId);
        nameMapping.add(highlightBlameCommand, "Highlight Changes of Current Blame Commit").setCategory(contextId);
        nameMapping.add(highlightOriginCommand, "Highlight Changes of Current Origin Commit").setCategory(contextId);
        nameMapping.add(showLinePrefixesCommand, "Show Line Prefixes").setCategory(contextId);
        nameMapping.add(showAtRefsCommand, "Show At Refs").setCategory(contextId);
        nameMapping.add(showOnRefsCommand, "Show On Refs").setCategory(contextId);
        // The ref-groups label comes from TagGroupingNames and the encoding label goes through
        // UiStrings.ellipsize, unlike the literal names around them.
        nameMapping.add(configureRefGroupsCommand, TagGroupingNames.getEncodedName()).setCategory(contextId);
        nameMapping.add(setEncodingCommand, UiStrings.ellipsize("Encoding")).setCategory(contextId);
        // Entries in this global-only block carry no category.
        if (contextId == null) {
            CompareActions.registerNavigationActions(null, nameMapping);
            EditorActions.addGotoLineAccelerator(null, nameMapping);
            nameMapping.add(newWindowCommand, "New Window").setAccelerator(ShortcutKeys.primaryModifier, 78);
            BaseWindow.addWindowMenu(nameMapping);
            nameMapping.add(maximizeRestoreCommand, "Maximize View");
            nameMapping.add(hideViewCommand, "Hide View");
        }
        nameMapping.add(logPerspectiveCommand, "Log Perspective").setCategory(contextId);
        nameMapping.add(diffPerspectiveCommand, "Diff Perspective").setCategory(contextId);
        nameMapping.add(blamePerspectiveCommand, "Blame Perspective").setCategory(contextId);
        nameMapping.add(blameOriginPerspectiveCommand, "Blame+Origins Perspective").setCategory(contextId);
        nameMapping.add(originsPerspectiveCommand, "Origins Perspective").setCategory(contextId);
        nameMapping.add(lineHistoryCommand, "Line History").setCategory(contextId);
        nameMapping.add(horizontalLayoutCommand, "Horizontal Blame + Origins Layout").setCategory(contextId);
        nameMapping.add(verticalLayoutCommand, "Vertical Blame + Origins Layout").setCategory(contextId);
        nameMapping.add(resetHelpCommand, "Reshow All Inline Help");
        nameMapping.add(registerCommand, RegistrationTexts.getRegisterLabel());
        // License and about are not registered at all on macOS.
        if (!Platform2.isMacOs()) {
            nameMapping.add(licenseCommand, "License Agreement");
            nameMapping.add(aboutCommand, "About DeepGit");
        }
    }

    /**
     * One registry per instance: every menu this instance builds adds its actions here, and
     * getActionManager exposes it to callers.
     */
    private final ShortcutRegistry actionManager;
    /**
     * Menu bar model that addBinding attaches to a shell; subclasses reach it via getKeyBindings.
     */
    private final MenuBarModel keyBindings;

    protected MenuFactory() {
        this.actionManager = new ShortcutRegistry();
        this.keyBindings = new MenuBarModel();
    }

    public final ShortcutRegistry getActionManager() {
        return this.actionManager;
    }

    protected final MenuBarModel getKeyBindings() {
        return this.keyBindings;
    }

    /**
     * Builds a fresh HandlerRegistry on each call, lets the frame register its windows into it,
     * then attaches the menu bar to the frame's shell with both registries.
     */
    public final void addBinding(ActionRegistry actionRegistry, FrameWindow frame) {
        HandlerRegistry handlerRegistry = new HandlerRegistry();
        frame.registerWindows(handlerRegistry);
        this.keyBindings.attachToShell(actionRegistry, handlerRegistry, frame.getShell());
    }

    /**
     * File menu: copy, then search actions, then the three filter commands, split by separators;
     * the title comes from Flags.getFileLabel.
     */
    protected final MenuModel createFileMenu(ActionNamer actionNamer) {
        MenuModel menu2 = new MenuModel(Flags.getFileLabel());
        EditorActions.registerCopy(menu2, this.actionManager, actionNamer);
        menu2.addSeparator();
        EditorActions.registerSearchActions(menu2, false, this.actionManager, actionNamer);
        menu2.addSeparator();
        menu2.addActionItem(setFilterSelectionCommand, actionNamer, this.actionManager);
        menu2.addActionItem(addFilterSelectionCommand, actionNamer, this.actionManager);
        menu2.addActionItem(resetFilterCommand, actionNamer, this.actionManager);
        return menu2;
    }

    /**
     * View menu in this order: toolbar, back and forward, follow and whitespace options, line and
     * origin options, highlighting, syntax and line prefixes, refs, encoding and full screen, then
     * shared view actions.
     */
    protected final MenuModel createViewMenu(ActionNamer actionNamer) {
        MenuModel menu2 = new MenuModel("View");
        menu2.addActionItem(viewToolbarCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        // Back and Forward get an icon, a short label and a tooltip besides their menu name.
        menu2.addActionItem(goBackCommand, actionNamer, this.actionManager)
                .setIconAndText(IconCache.getBackIcon(), "Back", UiStrings.ellipsize("Go back to previous blame"));
        menu2.addActionItem(goForwardCommand, actionNamer, this.actionManager)
                .setIconAndText(IconCache.getForwardIcon(), "Forward", UiStrings.ellipsize("Go forward to next blame"));
        menu2.addSeparator();
        menu2.addActionItem(followRenamesCommand, actionNamer, this.actionManager);
        menu2.addActionItem(followMergesCommand, actionNamer, this.actionManager);
        menu2.addActionItem(ignoreWhitespaceCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        menu2.addSeparator();
        menu2.addActionItem(extendLinesCommand, actionNamer, this.actionManager);
        menu2.addActionItem(optimizeOriginsCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        menu2.addActionItem(highlightBlameCommand, actionNamer, this.actionManager);
        menu2.addActionItem(highlightOriginCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        EditorActions.registerSyntaxAndLineNumbers(menu2, this.actionManager, actionNamer);
        menu2.addActionItem(showLinePrefixesCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        menu2.addActionItem(showAtRefsCommand, actionNamer, this.actionManager);
        menu2.addActionItem(showOnRefsCommand, actionNamer, this.actionManager);
        menu2.addActionItem(configureRefGroupsCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        menu2.addActionItem(setEncodingCommand, actionNamer, this.actionManager);
        BaseWindow.addFullScreenItem(menu2, this.actionManager, actionNamer);
        menu2.addSeparator();
        EditorActions.registerViewActions(menu2, this.actionManager, actionNamer);
        return menu2;
    }

    /**
     * Change menu: previous and next change with icons, short labels and tooltips, then goto line.
     */
    protected final MenuModel createChangeMenu(ActionNamer actionNamer) {
        MenuModel menu2 = new MenuModel(Flags.getChangeMenuTitle());
        ActionBuilder previousDiff = menu2.addActionItem(CompareActions.previousDiff, actionNamer, this.actionManager);
        previousDiff.setIconAndText(ComparePreviewImages.getPreviousDiffImage(), "Prev. Change", "Go to previous change in current view.");
        ActionBuilder nextDiff = menu2.addActionItem(CompareActions.nextDiff, actionNamer, this.actionManager);
        nextDiff.setIconAndText(ComparePreviewImages.getNextDiffImage(), "Next Change", "Go to next change in current view.");
        menu2.addSeparator();
        EditorActions.registerGotoLine(menu2, this.actionManager, actionNamer);
        return menu2;
    }

    /**
     * With addNewWindow the New Window item and a separator come first; then window buttons, the
     * five perspective items, line history, the horizontal and vertical layout items, maximize and
     * hide, and finally the "windows" id.
     */
    protected final MenuModel createWindowMenu(boolean addNewWindow, ActionNamer actionNamer) {
        MenuModel menu2 = new MenuModel("Window");
        if (addNewWindow) {
            menu2.addActionItem(newWindowCommand, actionNamer, this.actionManager);
            menu2.addSeparator();
        }
        BaseWindow.addWindowButtons(menu2, this.actionManager, actionNamer);
        // Every perspective uses the blame icon except Origins, which uses the compare icon.
        ActionBuilder logMode = menu2.addActionItem(logPerspectiveCommand, actionNamer, this.actionManager);
        logMode.setIconAndText(IconCache.getBlameIcon(), "Log", "Investigate Log.");
        ActionBuilder historyMode = menu2.addActionItem(diffPerspectiveCommand, actionNamer, this.actionManager);
        historyMode.setIconAndText(IconCache.getBlameIcon(), "Diff", "Investigate Diff between file's revisions.");
        ActionBuilder blameMode = menu2.addActionItem(blamePerspectiveCommand, actionNamer, this.actionManager);
        blameMode.setIconAndText(IconCache.getBlameIcon(), "Blame", "Find where the line originates from in simple cases when there are no alternative Origins.");
        ActionBuilder blameOriginsMode = menu2.addActionItem(blameOriginPerspectiveCommand, actionNamer, this.actionManager);
        blameOriginsMode.setIconAndText(IconCache.getBlameIcon(), "Blame+Origins", "Find where the line originates from in cases where you need to choose from one of possible Origins.");
        ActionBuilder originsMode = menu2.addActionItem(originsPerspectiveCommand, actionNamer, this.actionManager);
        originsMode.setIconAndText(IconCache.getCompareIcon(), "Origins", "Find out what else happened where the line originates from.");
        menu2.addSeparator();
        menu2.addActionItem(lineHistoryCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        menu2.addActionItem(horizontalLayoutCommand, actionNamer, this.actionManager);
        menu2.addActionItem(verticalLayoutCommand, actionNamer, this.actionManager);
        menu2.addSeparator();
        menu2.addActionItem(maximizeRestoreCommand, actionNamer, this.actionManager);
        menu2.addActionItem(hideViewCommand, actionNamer, this.actionManager);
        menu2.addId("windows");
        return menu2;
    }

    /**
     * Adds one action item bound to this instance's registry and returns its builder for the
     * caller to set up further.
     */
    @NotNull
    protected final ActionBuilder createItem(@NotNull MenuModel menu2, @NotNull ActionEvent actionEvent, @NotNull ActionNamer actionNamer) {
        ActionBuilder actionBuilder = menu2.addActionItem(actionEvent, actionNamer, this.actionManager);
        return actionBuilder;
    }
}
