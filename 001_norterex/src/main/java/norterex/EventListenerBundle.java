package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the small button rows beside the blame and origin headers: the blame row holds the
 * navigator action, when there is one, and both rows hold a button that opens the popup menu at
 * their view.
 */
final class EventListenerBundle {
    @Nullable
    private final Action navigatorAction;
    @NotNull
    private final PopupMenuFiller popupMenuFiller;
    @NotNull
    private final BlameView5 blameView;
    @NotNull
    private final BlameView3 originView;

    EventListenerBundle(@Nullable Action navigatorAction, @NotNull MenuFactory menuFactory, @NotNull PopupMenuFiller popupMenuFiller,
                        @NotNull BlameView5 blameView, @NotNull BlameView3 originView, @NotNull NavigationHistory3 logView) {
        this.navigatorAction = navigatorAction;
        this.popupMenuFiller = popupMenuFiller;
        this.blameView = blameView;
        this.originView = originView;
    }

    @NotNull
    public Control createBlameControl(@NotNull Composite parent) {
        Action menuAction = createMenuAction(this.blameView);
        return this.navigatorAction != null
                ? PanelBuilder.ofItems(parent, this.navigatorAction, menuAction)
                : PanelBuilder.ofItems(parent, menuAction);
    }

    @NotNull
    public Control createOriginControl(@NotNull Composite parent) {
        return PanelBuilder.ofItems(parent, createMenuAction(this.originView));
    }

    @NotNull
    private Action createMenuAction(@NotNull EditorPanelBase view) {
        Action action = new Action() {
            @Override
            protected void execute() {
                PopupMenus.showMenuFactory(view.getComposite(), popupMenuFiller);
            }
        };
        action.setToolTipText("Show menu");
        return action;
    }
}
