/*
 * Holds the file search pattern and the theme name read from a preferences node, and writes each
 * change straight back to that node. The theme-changed flag is stored as well, so it stays set
 * across loads until takeThemeChanged reads and clears it.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class AppearanceSettings implements TreeStateFactory {
	private final PrefsNode settings;

	private FileSearchPattern fileSearchPattern;
	
	@Nullable
	private String theme;
	private boolean themeChanged;
	
	public AppearanceSettings(PrefsNode settings) {
		this.settings = settings;
		
		this.fileSearchPattern = FileSearchPattern.load("fileSearchPatternType", settings);
		
		// A missing key yields "auto", while a stored empty string means no theme; null is written
		// as an empty string, so it reads back as null.
		this.theme = StringUtils.emptyToNull(settings.getString("theme", "auto"));
		this.themeChanged = settings.getBoolean("themeChanged", false);
		
		settings.remove("useBackgroundColorInFileTable");
	}

	@Override
	public PatternFactory createState(boolean editMode) {
		return FileSearchPattern.createState(editMode, fileSearchPattern);
	}

	public FileSearchPattern getFileSearchPattern() {
		return fileSearchPattern;
	}
	
	public void setFileSearchPattern(FileSearchPattern fileSearchPattern) {
		this.fileSearchPattern = fileSearchPattern;
		
		fileSearchPattern.store("fileSearchPatternType", settings);
	}

	@Nullable
	public String getTheme() {
		return this.theme;
	}

	public void setTheme(@Nullable String themeName) {
		// The flag is only raised here. With theme "dark", setTheme("light") sets it, and a later
		// setTheme("dark") leaves it true.
		this.themeChanged |= !Objects.equals(this.theme, themeName);
		this.theme = themeName;
		
		settings.putString("theme", StringUtils.nullToEmpty(themeName));
		settings.putBoolean("themeChanged", this.themeChanged);
	}

	public boolean takeThemeChanged() {
		boolean result = themeChanged;
		themeChanged = false;
		
		settings.putBoolean("themeChanged", themeChanged);
		return result;
	}
}
