/*
 * Turns command-line style key=value arguments into an external diff or merge tool rule in the app
 * settings. parseArgs collects type, pattern, command and parameters into fields, later arguments
 * overwriting earlier ones; apply then adds a rule for type diff or merge and clears the fields,
 * so each apply consumes one collected set. A rule identical to an existing one is not added
 * twice.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import norterex.AppModel;
import norterex.CompareSettings;
import norterex.ConflictSolverPreferences;
import norterex.DiffToolRule;
import norterex.ExternalFileCompareRule;

public final class ToolArgumentParser {
	private String type;
	private String pattern;
	private String command;
	private String parameters;

	public void parseArgs(final List args) {
		for (final Iterator it = args.iterator(); it.hasNext(); ) {
			final String arg = (String) it.next();
			parseArg(arg);
		}
	}

	public void apply(final AppModel model) {
		try {
			if ("diff".equals(type)) {
				// Both command and parameters are required; without them nothing is added, though
				// the finally block still clears the fields.
				if (command == null || parameters == null) {
					return;
				}

				// A missing pattern defaults to *.
				if (pattern == null) {
					pattern = "*";
				}
				addDiffRule(pattern, command, parameters, model);
			} else if ("merge".equals(type)) {
				if (command == null || parameters == null) {
					return;
				}

				if (pattern == null) {
					pattern = "*";
				}
				addMergeRule(pattern, command, parameters, model);
			}
		} finally {
			type = null;
			pattern = null;
			command = null;
			parameters = null;
		}
	}

	private void addDiffRule(final String pattern, final String command, final String parameters, final AppModel model) {
		final CompareSettings compareSettings = model.getSettings().getActionSettings().getCompareSettings();
		// Works on a copy and writes it back through setTools, so the stored list only changes
		// when a rule is actually added.
		final List rules = new ArrayList(compareSettings.getTools());

		for (final Iterator it = rules.iterator(); it.hasNext(); ) {
			final ExternalFileCompareRule rule = (ExternalFileCompareRule) it.next();
			// A duplicate needs the same pattern, two-way mode, command and parameters; differing
			// in any one of them adds a new rule.
			if (Objects.equals(rule.getFilePattern(), pattern) &&
			    rule.isTwoWayCompare() &&
			    Objects.equals(rule.getCommand().getCommand(), command) &&
			    Objects.equals(rule.getCommand().getParameters(), parameters)) {
				return;
			}
		}

		final ExternalFileCompareRule rule = new ExternalFileCompareRule();
		rule.setFilePattern(pattern);
		rule.useTwoWayCompare();
		rule.getCommand().setCommand(command);
		rule.getCommand().setParameters(parameters);
		// The new rule goes first in the list.
		rules.add(0, rule);
		compareSettings.setTools(rules);
	}

	private void addMergeRule(final String pattern, final String command, final String parameters, final AppModel model) {
		final ConflictSolverPreferences conflictSolverSettings = model.getSettings().getActionSettings().getConflictSolverSettings();
		final List rules = new ArrayList(conflictSolverSettings.getSolvers());

		for (final Iterator it = rules.iterator(); it.hasNext(); ) {
			final DiffToolRule rule = (DiffToolRule) it.next();
			if (Objects.equals(rule.getFilePattern(), pattern) &&
			    rule.isUseExternal() &&
			    Objects.equals(rule.getCommand().getCommand(), command) &&
			    Objects.equals(rule.getCommand().getParameters(), parameters)) {
				return;
			}
		}

		final DiffToolRule rule = new DiffToolRule();
		rule.setFilePattern(pattern);
		rule.setUseExternal(true);
		rule.getCommand().setCommand(command);
		rule.getCommand().setParameters(parameters);
		rules.add(0, rule);
		conflictSolverSettings.setSolvers(rules);
	}

	private void parseArg(final String arg) {
		String value;

		// Prefixes are tried in this order and the first match wins; pattern=*.txt sets pattern to
		// *.txt, and type= sets type to an empty string, which apply ignores.
		if ((value = valueAfter("type=", arg)) != null) {
			type = value;
		} else if ((value = valueAfter("pattern=", arg)) != null) {
			pattern = value;
		} else if ((value = valueAfter("command=", arg)) != null) {
			command = value;
		} else if ((value = valueAfter("parameters=", arg)) != null) {
			parameters = value;
		} else {
			// Unknown arguments are only reported, not rejected, and parsing carries on.
			System.err.println("Unsupported argument: " + arg);
		}
	}

	@Nullable
	private String valueAfter(final String substring, final String arg) {
		if (arg.startsWith(substring)) {
			return arg.substring(substring.length());
		}
		return null;
	}
}
