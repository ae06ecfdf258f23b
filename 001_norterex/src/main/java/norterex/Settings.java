package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Issue link (bugtraq) settings of a repository: one entry per configured link. Each entry is
 * shown as a link template and, for linkifying messages, serves as a group of link patterns.
 */
public final class Settings {
	private static final String SECTION = "bugtraq";

	private final List entries;

	public Settings(@NotNull List entries) {
		this.entries = Collections.unmodifiableList(new ArrayList(entries));
	}

	/**
	 * Reads the bugtraq sections, the unnamed one and the named ones, from the repository
	 * configuration and the optional .gitbugtraq file; a key set in the repository configuration
	 * wins over the file. An entry needs a url and an id regex and may be switched off with
	 * enabled=false. Returns null when no entry is configured.
	 */
	@Nullable
	public static Settings of(@NotNull Resolver config, @Nullable Resolver fileConfig) throws IOException {
		try {
			final Set names = new LinkedHashSet();
			names.add(null);
			names.addAll(config.lookupAll(SECTION));
			if (fileConfig != null) {
				names.addAll(fileConfig.lookupAll(SECTION));
			}

			final List entries = new ArrayList();
			for (Object name : names) {
				final ProjectTemplate entry = readEntry((String)name, config, fileConfig);
				if (entry != null) {
					entries.add(entry);
				}
			}
			return entries.isEmpty() ? null : new Settings(entries);
		}
		catch (ResolveException e) {
			throw new IOException(e);
		}
	}

	@Nullable
	private static ProjectTemplate readEntry(@Nullable String name, @NotNull Resolver config, @Nullable Resolver fileConfig) throws ResolveException, WrappedIOException {
		final String url = getValue(name, "url", config, fileConfig);
		final String idRegex = getValue(name, "logIdRegex", config, fileConfig);
		if (url == null || idRegex == null || "false".equalsIgnoreCase(getValue(name, "enabled", config, fileConfig))) {
			return null;
		}

		final String projectsValue = getValue(name, "projects", config, fileConfig);
		List projects = null;
		if (projectsValue != null) {
			projects = new ArrayList();
			for (String project : Arrays.asList(projectsValue.split(","))) {
				project = project.trim();
				if (!project.isEmpty()) {
					projects.add(project);
				}
			}
		}
		return new ProjectTemplate(url, idRegex,
				getValue(name, "logLinkRegex", config, fileConfig),
				getValue(name, "logFilterRegex", config, fileConfig),
				getValue(name, "logLinkText", config, fileConfig),
				projects);
	}

	@Nullable
	private static String getValue(@Nullable String name, @NotNull String key, @NotNull Resolver config, @Nullable Resolver fileConfig) throws ResolveException {
		final String value = config.resolve(SECTION, name, key);
		if (value != null || fileConfig == null) {
			return value;
		}
		return fileConfig.resolve(SECTION, name, key);
	}

	@NotNull
	public List getLinkTemplates() {
		return entries;
	}

	@NotNull
	public List getGroups() {
		return entries;
	}
}
