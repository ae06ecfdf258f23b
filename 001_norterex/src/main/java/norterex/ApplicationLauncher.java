package norterex;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;
import joptsimple.OptionSpec;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Base of the program's main classes: parses the command line and hands the options to execute.
 */
public abstract class ApplicationLauncher extends AppStartup {
	@NotNull
	private final String[] args;
	/**
	 * Both are set during run; printHelp and hasHelpOption need run to have reached them first.
	 */
	private OptionParser parser;
	private OptionSpec helpOption;

	protected ApplicationLauncher(@NotNull String prefix, @NotNull String[] args) {
		super(prefix);
		this.args = args;
	}

	/**
	 * Parses the command line and executes it; an invalid command line prints the help and exits
	 * with 1.
	 */
	public final void run() {
		// A new parser on each run; printHelp uses the latest one.
		parser = new OptionParser();
		configureOptions(parser);
		OptionSet options;
		try {
			options = parser.parse(args);
		} catch (OptionException e) {
			System.err.println(e.getMessage());
			printHelp();
			// Not reached after exit, but it lets the compiler treat options as assigned below.
			System.exit(1);
			return;
		}
		execute(options);
	}

	/**
	 * Subclasses add their options after calling this, which adds the help option.
	 */
	protected void configureOptions(@NotNull OptionParser parser) {
		// forHelp lets the help option pass parsing even when required options are missing. An
		// override that skips this call leaves helpOption null.
		helpOption = parser.acceptsAll(List.of("h", "help", "?"), "show this help").forHelp();
	}

	protected abstract void execute(@NotNull OptionSet options);

	protected final boolean hasHelpOption(@NotNull OptionSet options) {
		return options.has(helpOption);
	}

	/**
	 * Only usable once run has created the parser.
	 */
	protected final void printHelp() {
		try {
			parser.printHelpOn(System.out);
		} catch (IOException e) {
			Log.getLogger("startup").error(e.getMessage(), e);
		}
	}

	/**
	 * Called once the display exists; subclasses adjust the low-level properties after calling
	 * this, which logs the display's resolution they may depend on.
	 */
	protected void configurePreferences(@NotNull SystemPropertyStore preferences, @NotNull Display display) {
		Log.getLogger("startup").info("display: dpi=" + display.getDPI());
	}

	/**
	 * Logs the system properties, sorted by name.
	 */
	protected final void logSystemProperties() {
		Logger2 log = Log.getLogger("startup");
		// Copied into a TreeMap so the keys come out sorted.
		for (Map.Entry entry : (Iterable<Map.Entry>) new TreeMap(System.getProperties()).entrySet()) {
			log.info(entry.getKey() + "=" + entry.getValue());
		}
	}
}
