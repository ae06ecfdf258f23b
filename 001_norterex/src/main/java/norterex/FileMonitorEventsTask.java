/*
 * Writes the recent file monitor events to the "sc.file.monitor.debug" logger, one line per event
 * after a banner line.
 */
package norterex;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class FileMonitorEventsTask extends Action {
	@Override
	protected void execute() {
		List<FileEvent> events = FileEvent.recentEvents();
		debugLog.info(" ========================================== File Monitor Events ========================================== ");
		for (FileEvent event : events) {
			// Each line is time as HH:mm:ss.SSS, sequence, kind name right-padded with spaces to
			// 10 characters, and path, joined by " - ".
			debugLog.info(timeFormat.format(event.timestamp()) + " - "
					+ event.sequence() + " - " + StringUtils.padEnd(event.kind().getName(), 10, ' ') + " - " + event.path());
		}
	}

	private static final Logger2 debugLog = Log.getLogger("sc.file.monitor.debug");
	private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");
}
