/*
 * Mutable git argument list whose first entry is the subcommand name. create appends values after
 * that name and prepend inserts before it, so create("bisect", "start") followed by prepend("-c",
 * "x=y") gives -c, x=y, bisect, start.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CommandLine {
	private final List args;
	private final String name;

	@NotNull
	public static CommandLine create(String name, String... values) {
		CommandLine commandLine = new CommandLine(name);
		commandLine.args.addAll(Arrays.asList(values));
		return commandLine;
	}

	public CommandLine(@NotNull String name) {
		this.name = name;
		this.args = new ArrayList();
		this.args.add(name);
	}

	private CommandLine(List args, String name) {
		this.args = args;
		this.name = name;
	}

	public void prepend(String... values) {
		this.args.addAll(0, Arrays.asList(values));
	}

	public void add(@NotNull String arg) {
		this.args.add(arg);
	}

	public void addAll(@NotNull List list) {
		this.args.addAll(list);
	}
	
	@NotNull
	public String getName() {
		return this.name;
	}
	
	/**
	 * This is a read-only view, so later add or prepend calls show through it.
	 */
	@NotNull
	public List getArgs() {
		return Collections.unmodifiableList(this.args);
	}

	/**
	 * The copy gets its own list, so later changes to one do not affect the other.
	 */
	public CommandLine copy() {
		return new CommandLine(new ArrayList(this.args), this.name);
	}
}
