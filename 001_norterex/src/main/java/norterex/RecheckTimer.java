/*
 * A throttled job that reruns the highlighter's spell check; delay, busy rescheduling and widget
 * pass unchanged to ThrottledJob.
 */
package norterex;

import org.eclipse.swt.widgets.Control;

class RecheckTimer extends ThrottledJob {

	final SpellCheckHighlighter checker;

	RecheckTimer(SpellCheckHighlighter checker, int delayMillis, boolean rescheduleOnBusy, Control widget) {
		super(delayMillis, rescheduleOnBusy, widget);
		this.checker = checker;
	}

	@Override
	protected void doRun() {
		checker.recheck();
	}

}
