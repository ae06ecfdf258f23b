/*
 * Fixed user-facing strings for the clone feature, including the text that explains the credential
 * helper option.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CloneTexts {

	public static String getCloneTitle() {
		// The title form is ellipsized, while getCloneName returns the bare "Clone".
		return UiStrings.ellipsize("Clone");
	}

	public static String getCloneName() {
		return "Clone";
	}

	public static String getCredentialHelperLabel() {
		return "Configure NorteRex as credential helper (for repository authentication)";
	}

	@NotNull
	public static String getCredentialHelperQuestion() {
		return "Do you want to configure NorteRex as credential helper?";
	}

	@NotNull
	public static String getCredentialHelperDescription() {
		// The text marks emphasis with asterisks and code with backticks, and writes each path
		// slash as a backslash-escaped slash, so it is meant for a renderer that understands that
		// markup.
		return "If selected, NorteRex will be set as `credential.helper` in the `.git\\/config` of newly cloned repositories that are cloned directly from a configured Hosting Provider. Executing remote Git commands (e.g. *pull* or *push*) in the terminal or a shell script will then use the credentials known to NorteRex.\n" +
				"\n" +
				"This repository setting will only affect new clones and takes precedence over any `credential.helper` configuration in your user `~\\/.gitconfig`.\n" +
				"\n" +
				"For already cloned repositories the setting *Use NorteRex as credential helper* can be changed in *Repository | Settings*.\n" +
				"\n" +
				"*When to select?*\n" +
				"If you solely use NorteRex as your GUI client and you use Git from the command line, we suggest selecting this option. It will simplify the authentication process when accessing platforms like GitHub.\n" +
				"\n" +
				"*When not to set?*\n" +
				"If you also use other GUI clients, adding this configuration may disrupt the authentication of these tools and should be avoided.\n" +
				"\n" +
				"If you do not use Git on command line or other GUI clients, selecting this option serves no purpose and is not recommended.";
	}
}
