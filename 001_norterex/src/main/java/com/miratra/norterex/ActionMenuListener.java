/*
 * Walks the menu model and makes sure every visible action id has an action in the panel's
 * registry. The debug menu is skipped unless debug menus are enabled, and restricted actions are
 * skipped. Any id with no registered action gets a disabled StubJob bound in its place.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.Action;
import norterex.ActionEvent;
import norterex.DebugFlags;
import norterex.Flags;
import norterex.MainMenuFactory;
import norterex.ManagedPanel;
import norterex.MenuModel;
import norterex.SubmenuVisitor;

class ActionMenuListener extends SubmenuVisitor {

	final MainMenuFactory context;

	final ManagedPanel menuBuilder;

	private final Set hiddenActions;

	ActionMenuListener(ContextMenuBuilder outer, MainMenuFactory context, ManagedPanel menuBuilder) {
		super();
		this.context = context;
		this.menuBuilder = menuBuilder;
		hiddenActions = context.getRestrictedActions();
	}

	@Override
	protected void visitMenu(@NotNull MenuModel menu) {
		if (!DebugFlags.isDebugMenuEnabled() && menu.getTitle().equals(Flags.getDebugMenuTitle())) {
			return;
		}

		super.visitMenu(menu);
	}

	@Override
	protected void visitAction(@NotNull ActionEvent actionId) {
		if (hiddenActions.contains(actionId)) {
			return;
		}

		Action action = menuBuilder.getActionRegistry().getAction(actionId);
		// An id with no action gets a disabled placeholder, so its menu item still exists but
		// cannot be triggered.
		if (action == null) {
			action = new StubJob(this);
			action.setEnabled(false);
			menuBuilder.bind(actionId, action);
		}
	}

}
