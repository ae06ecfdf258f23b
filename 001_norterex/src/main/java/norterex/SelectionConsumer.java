/*
 * Each accept adds the presenter's popup controller action to the given menu.
 */
package norterex;

import java.util.function.Consumer;

class SelectionConsumer implements Consumer<MenuBuilder> {

    final AiCommitMessageManager presenter;

    SelectionConsumer(AiCommitMessageManager presenter) {
        this.presenter = presenter;
    }

    @Override
    public void accept(MenuBuilder menu) {
        menu.add(presenter.popupController.createAction());
    }
}
