package norterex;

/**
 * Button action that runs the wrapped action and can return focus to the match view afterwards.
 */
class PopupRefreshTask extends Action {
    final Action action;
    final LineTextEditor view;
    final BlameMatchPopup popup;

    PopupRefreshTask(BlameMatchPopup popup, String name, Action action, LineTextEditor view) {
        this.popup = popup;
        this.action = action;
        this.view = view;
        super(name);
    }

    @Override
    protected void execute() {
        // Read before run, because running the action may move focus and reset the flag.
        boolean isClicked = popup.clickedInside;
        action.run();
        // hand the focus back to the match view if it had it before
        if (isClicked)
            WidgetUtils.restoreFocus(view.getTextWidget());
    }
}
