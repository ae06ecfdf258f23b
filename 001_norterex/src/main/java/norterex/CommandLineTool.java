/*
 * Base class for command-line entry points: subclasses add options in configureOptions and act on
 * the parsed result in execute. parseAndExecute runs configure, parse and execute in that order on
 * one shared parser. On a parse error it prints the message and the help text, and the process
 * exits with -1. Any other exception prints a stack trace and also exits with -1. The raw
 * arguments are kept as an unmodifiable list for logging and filtering.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import joptsimple.OptionException;
import joptsimple.OptionParser;
import joptsimple.OptionSet;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public abstract class CommandLineTool extends AppStartup {

    private final OptionParser parser;
    private final List arguments;

    protected abstract void execute(@NotNull OptionSet options);

    protected CommandLineTool(@NotNull String appId, @NotNull String[] args) {
        super(appId);
        arguments = Collections.unmodifiableList(Arrays.asList(args));
        parser = new OptionParser();
    }

    /**
     * Registers ? and help as aliases of one flag, which hasHelpOption checks; an override that
     * does not call super drops them.
     */
    protected void configureOptions(@NotNull OptionParser parser) {
        parser.acceptsAll(Arrays.asList("?", "help"), "show this help");
    }

    public final void parseAndExecute() {
        try {
            configureOptions(parser);

            OptionSet options;
            try {
                options = parser.parse(getFilteredArguments());
            } catch (OptionException ex) {
                System.err.println("error parsing command line arguments: " + ex.getMessage());
                printHelp();
                // Rethrown so the outer catch exits with -1 without also printing a stack trace.
                throw ex;
            }

            execute(options);
        } catch (OptionException ex) {
            System.exit(-1);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    protected final boolean hasHelpOption(OptionSet options) {
        return options.has("?") || options.has("help");
    }

    protected final void printHelp() {
        try {
            parser.printHelpOn(System.out);
        } catch (IOException e) {
            // ignore
        }
    }

    protected final void logArguments() {
        final Logger2 log = Log.getLogger("sc.command.line.parameters");
        log.info(arguments.size() + " command line parameters:");
        for (Object argument : arguments) {
            log.info(" '" + (String) argument + "'");
        }
    }

    /**
     * Copies current toolkit and platform flags into the property store under fixed keys; the
     * display is used only for the button alignment query.
     */
    protected void configurePreferences(SystemPropertyStore j, Display display) {
        j.setStringProperty("toolbar.popupSymbol", Toolbar.POPUP_SYMBOL);
        j.setBooleanProperty("dialog.buttonsRightAligned", ButtonPanel.isRightAligned(display));
        j.setBooleanProperty("ui.dpiAutoScaling", WidgetUtils.dpiScalingDisabled);
        j.setBooleanProperty("ui.tablelike.useImageBuffer", AbstractTable.defaultDeviceZoom);
        j.setBooleanProperty("controls.keypadCrShouldTriggerDefaultButton", WidgetFactory.nativeLayout);
        j.setBooleanProperty("networking.https.useSystemCAs", isWindows);
    }

    /**
     * Works on a copy because the stored list is unmodifiable, so iterator.remove would fail on
     * it; on macOS the arguments ["-psn_0_1", "-v"] become ["-v"].
     */
    private String[] getFilteredArguments() {
        List array = new ArrayList(arguments);

        // on macOS, filter out arguments starting with "-psn_"
        if (Platform2.isMacOs()) {
            Iterator iterator = array.iterator();
            while (iterator.hasNext()) {
                String arg = (String) iterator.next();
                if (arg.startsWith("-psn_"))
                    iterator.remove();
            }
        }

        return (String[]) array.toArray(new String[array.size()]);
    }
}
