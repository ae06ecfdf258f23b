/*
 * Builds the conflict solver's menu bar model and keyboard shortcuts, then binds them to a window.
 * The constructor fills one MenuBarModel with five menus (file, edit, view, go to and window) and
 * then prunes it. Every item is registered against the same ShortcutRegistry, which getDecorator
 * also hands out. Call register afterwards, once per window, to attach the prebuilt menus and a
 * fresh handler registry to that window's shell. The public ActionEvent constants identify the
 * conflict-specific actions, which are added alongside the shared compare and editor actions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ConflictActions{

    /**
     * Each constant is built once from a fixed id string, and the menu builders below attach these
     * same instances.
     */
    public static final ActionEvent openBase
        =ActionEvent.of("file-open-base");

    public static final ActionEvent save
        =ActionEvent.of("file-save");

    public static final ActionEvent layoutAll
        =ActionEvent.of("view-layout-all");

    public static final ActionEvent layoutLeftRightAboveMerge
        =ActionEvent.of("view-layout-left-right-above-merge");

    public static final ActionEvent layoutLeftMerge
        =ActionEvent.of("view-layout-left-merge");

    public static final ActionEvent layoutRightMerge
        =ActionEvent.of("view-layout-right-merge");

    public static final ActionEvent gotoPreviousConflict
        =ActionEvent.of("goto-previous-conflict");

    public static final ActionEvent gotoNextConflict
        =ActionEvent.of("goto-next-conflict");

    /**
     * Serves both as the ActionRegistrar that every builder registers shortcuts with and, through
     * getDecorator, as the ActionDecorator given to callers, so ShortcutRegistry is both types.
     */
    private final ShortcutRegistry shortcuts=
        new ShortcutRegistry();

    /**
     * Holds the five menus in constructor order; it is filled once and reused by every register
     * call.
     */
    private final MenuBarModel menuBuilder=new MenuBarModel();

    /**
     * isBase only changes the view menu's labels and descriptions. Field initializers have already
     * created shortcuts and menuBuilder when this body runs, so the builders can use them.
     */
    public ConflictActions( boolean isBase, ActionNamer i18n ){
        menuBuilder.register(buildFileMenu(shortcuts,i18n));
        menuBuilder.register(buildCompareMenu(shortcuts,i18n));
        menuBuilder.register(buildLayoutMenu(isBase,shortcuts,i18n));
        menuBuilder.register(buildNavigationMenu(shortcuts,i18n));
        menuBuilder.register(buildWindowMenu(shortcuts,i18n));
        // Runs once, after all five menus are registered, so it works on the complete bar.
        menuBuilder.prune();
    }

    public ActionDecorator getDecorator(){
        return shortcuts;
    }

    /**
     * Each call creates a new HandlerRegistry, lets the window add its entries to it, and then
     * binds the shared menu model and those handlers to the window's shell; the menus are not
     * rebuilt per window.
     */
    public void register( ActionRegistry registry, FrameWindow window ){
        HandlerRegistry actionHandlers=new HandlerRegistry();
        window.registerWindows(actionHandlers);
        menuBuilder.attachToShell(registry,actionHandlers,window.getShell());
    }

    /**
     * In each builder the parameter shortcuts shadows the field, and the constructor passes the
     * field in, so both names refer to the same registry.
     */
    private @NotNull MenuModel buildFileMenu(
            ActionRegistrar shortcuts,
            ActionNamer i18n ){
        MenuModel menu=new MenuModel(ConflictSolverTexts.getFileMenu());

        menu.addActionItem(openBase,i18n,shortcuts).
            setIconAndText(
                ThreeWayMergeImages.getSolverBaseIcon(),
                "Base Changes",
                "Open the left and right changes from the common base file.");

        menu.addActionItem(save,i18n,shortcuts).
            setIconAndText(CompareImages.getSaveImage(),SaveStrings.getSaveName(),SaveStrings.getSaveDescription());
        menu.addSeparator();

        BaseWindow.addCloseItem(menu,shortcuts,i18n);
        return menu;
    }

    private @NotNull MenuModel buildCompareMenu(
            ActionRegistrar shortcuts,
            ActionNamer i18n ){
        MenuModel menu=new MenuModel(ConflictSolverTexts.getEditMenu());
        EditorActions.registerEditActions(menu,shortcuts,i18n);
        menu.addSeparator();
        EditorActions.registerSearchActions(menu,true,shortcuts,i18n);
        menu.addSeparator();
        // The four take items differ only in which side is applied and in what order: left, right,
        // left then right, and right then left.
        menu.addActionItem(CompareActions.takeLeft,i18n,shortcuts).setIconAndText(
            CompareIcons.getTakeLeftIcon(),
            ConflictLabels.takeLeftLabel(),
            ConflictLabels.takeLeftDescription());

        menu.addActionItem(CompareActions.takeRight,i18n,shortcuts).setIconAndText(
            CompareIcons.getTakeRightIcon(),
            ConflictLabels.takeRightLabel(),
            ConflictLabels.takeRightDescription());

        menu.addActionItem(CompareActions.takeLeftRight,i18n,shortcuts).setIconAndText(
            CompareIcons.getTakeLeftRightIcon(),
            ConflictLabels.takeLeftRightLabel(),
            ConflictLabels.takeLeftThenRightDescription());

        menu.addActionItem(CompareActions.takeRightLeft,i18n,shortcuts).setIconAndText(
            CompareIcons.getTakeRightLeftIcon(),
            ConflictLabels.takeRightLeftLabel(),
            ConflictLabels.takeRightThenLeftDescription());
        return menu;
    }

    /**
     * Every label and description of the four layout items depends on isBase, so the same action
     * ids read differently for the two values.
     */
    private @NotNull MenuModel buildLayoutMenu(
            boolean isBase,
            ActionRegistrar shortcuts,
            ActionNamer i18n ){
        MenuModel menu=new MenuModel(ConflictSolverTexts.getViewMenu());

        // The layout items are added with a label string where other items use the namer.
        menu.addActionItemWithLabel(layoutAll,ConflictLabels.allLabel(),shortcuts).
            setIconAndText(
                ThreeWayMergeImages.getAllLayoutIcon(),
                ConflictLabels.allLabel(),
                ConflictLabels.leftBaseRightDescription(
                    isBase));

        // The label used to register the item and the text set on it afterwards come from
        // different ConflictLabels calls (leftBaseLabel and leftPlusBaseLabel), both chosen by the
        // same isBase.
        menu.addActionItemWithLabel(layoutLeftMerge,ConflictLabels.leftBaseLabel(isBase),shortcuts).
            setIconAndText(
                ThreeWayMergeImages.getLeftMergeIcon(),
                ConflictLabels.leftPlusBaseLabel(isBase),
                ConflictLabels.leftBaseDescription(
                    isBase));

        menu.addActionItemWithLabel(layoutRightMerge,ConflictLabels.baseRightLabel(isBase),shortcuts).
            setIconAndText(
                ThreeWayMergeImages.getMergeRightIcon(),
                ConflictLabels.basePlusRightLabel(isBase),
                ConflictLabels.baseRightDescription(
                    isBase));

        menu.addActionItemWithLabel(layoutLeftRightAboveMerge,ConflictLabels.leftRightAboveBaseLabel(
            isBase),
            shortcuts).
                setIconAndText(
                    ThreeWayMergeImages.getLeftRightAboveMergeIcon(),
                    ConflictLabels.baseBelowLabel(
                        isBase),
                    ConflictLabels.leftRightAboveDescription(
                        isBase));

        menu.addSeparator();
        CompareActions.addWhitespaceActions(menu,shortcuts,i18n);
        menu.addSeparator();
        BaseWindow.addFullScreenItem(menu,shortcuts,i18n);

        EditorActions.registerSyntaxAndLineNumbers(menu,shortcuts,i18n);
        menu.addSeparator();
        EditorActions.registerViewActions(menu,shortcuts,i18n);

        return menu;
    }

    private @NotNull MenuModel buildNavigationMenu(
            ActionRegistrar shortcuts,
            ActionNamer i18n ){
        MenuModel menu=new MenuModel(ConflictSolverTexts.getGoToMenu());
        CompareActions.addNavigationActions(menu,shortcuts,i18n);
        menu.addSeparator();

        // Conflict navigation sits between the general compare navigation and go-to-line, with
        // separators on both sides; its icons and texts come from ThreeWayMergeImages and
        // ConflictSolverTexts.
        menu.addActionItem(gotoPreviousConflict,i18n,shortcuts).setIconAndText(
            ThreeWayMergeImages.getPreviousIcon(),
            ConflictSolverTexts.getPrevConflictLabel(),
            ConflictSolverTexts.getPreviousConflictDescription());

        menu.addActionItem(gotoNextConflict,i18n,shortcuts).setIconAndText(
            ThreeWayMergeImages.getNextIcon(),
            ConflictSolverTexts.getNextConflictLabel(),
            ConflictSolverTexts.getNextConflictDescription());

        menu.addSeparator();
        EditorActions.registerGotoLine(menu,shortcuts,i18n);
        return menu;
    }

    private @NotNull MenuModel buildWindowMenu(
            ActionRegistrar shortcuts,
            ActionNamer i18n ){
        MenuModel menu=new MenuModel(ConflictSolverTexts.getWindowMenu());
        BaseWindow.addWindowButtons(menu,shortcuts,i18n);
        menu.addId("windows");
        return menu;
    }
}
