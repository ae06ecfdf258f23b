/*
 * Describes one file-compare rule: a comma-separated file-name pattern, a compare kind (0 none, 1
 * two-way, 2 three-way) and the external command to run, all stored in and read from a preferences
 * node. The static factories fill a token map with ToolVariable values for files, encodings and
 * titles. They return an ExternalToolAction that later calls ExternalCommand.run, using that map
 * as the substitution function. The ToolVariable constants are built in the static block at the
 * end and name the variables a compare command's parameters may use.
 */
package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalFileCompareRule {
    public static final ToolVariable leftFileVariable;
    public static final ToolVariable rightFileVariable;
    public static final ToolVariable baseFileVariable;
    public static final ToolVariable leftEncodingVariable;
    public static final ToolVariable rightEncodingVariable;
    public static final ToolVariable baseEncodingVariable;
    public static final ToolVariable leftTitleVariable;
    public static final ToolVariable rightTitleVariable;
    public static final ToolVariable baseTitleVariable;
    public static final ToolVariable fileVariable;

    /**
     * Writes into the caller's tokens map, not a copy, and the returned action reads that same map
     * when executed, so later changes to the map are seen at run time. Base values are added only
     * when basePath is non-null, and then baseEncoding and baseTitle must be non-null as well. The
     * action runs without waiting, in the current working directory.
     */
    public static ExternalToolAction createThreeWayCompare(@NotNull ExternalFileCompareRule settings, @NotNull Path leftPath, @NotNull String leftEncoding, @NotNull String leftTitle, @NotNull Path rightPath, @NotNull String rightEncoding, @NotNull String rightTitle, @Nullable Path basePath, @Nullable String baseEncoding, @Nullable String baseTitle, @NotNull ShellScope shellScope, Map tokens, @Nullable Consumer environCustomizer) {
        ExternalCommand command = settings.getCommand();
        leftFileVariable.put(PathUtils.getAbsolutePath(leftPath), tokens);
        leftEncodingVariable.put(leftEncoding, tokens);
        leftTitleVariable.put(leftTitle, tokens);
        rightFileVariable.put(PathUtils.getAbsolutePath(rightPath), tokens);
        rightEncodingVariable.put(rightEncoding, tokens);
        rightTitleVariable.put(rightTitle, tokens);
        if (basePath != null) {
            baseFileVariable.put(PathUtils.getAbsolutePath(basePath), tokens);
            baseEncodingVariable.put(Assertions.requireNotNull(baseEncoding), tokens);
            baseTitleVariable.put(Assertions.requireNotNull(baseTitle), tokens);
        }

        return () -> {
            // run reports a failure as a dialog titled "External File Compare" and returns false;
            // that result is discarded here.
            command.run(CollectionUtils.asFunction(tokens), false, "External File Compare", null, environCustomizer, shellScope);
        };
    }

    public static ExternalToolAction createSingleFileCompare(@NotNull ExternalFileCompareRule settings, @NotNull Path file, @NotNull ShellScope shellScope) {
        ExternalCommand command = settings.getCommand();
        // A fresh map holding only the file variable's value.
        Map<String, String> tokens = new HashMap<>();
        fileVariable.put(PathUtils.getAbsolutePath(file), tokens);
        return () -> {
            command.run(CollectionUtils.asFunction(tokens), false, "External File Compare", null, null, shellScope);
        };
    }

    @Nullable
    public static ExternalFileCompareRule load(PrefsNode node) {
        // A missing compareType reads as -1 and a missing pattern as null; either one makes the
        // rule unloadable. The command child may still be absent, which leaves command null until
        // getCommand creates an empty one.
        String filePattern = node.getString("filePattern", null);
        int compareType = node.getInt("compareType", -1);
        if (filePattern != null && RangeUtils.isInRange(0L, compareType, 2L)) {
            ExternalCommand command = ExternalCommand.load("externalFileCompare", node);
            return new ExternalFileCompareRule(filePattern, compareType, command);
        } else {
            return null;
        }
    }

    /**
     * Rules of different kinds are never equivalent. For rules of the same kind, commands are
     * compared only when that kind is 1 or 2; two no-compare rules are equivalent whatever their
     * commands.
     */
    public static boolean isEquivalent(@NotNull ExternalFileCompareRule first, @NotNull ExternalFileCompareRule second) {
        if (first.compareType != second.compareType) {
            return false;
        } else {
            return !first.isTwoWayCompare() && !second.isThreeWayCompare() ? true : Objects.equals(first.getCommand(), second.getCommand());
        }
    }

    private String filePattern;
    private int compareType;
    @Nullable
    private ExternalCommand command;

    private ExternalFileCompareRule(String filePattern, int compareType, @Nullable ExternalCommand command) {
        this.filePattern = "*";
        this.filePattern = filePattern;
        this.compareType = compareType;
        this.command = command;
    }

    /**
     * Starts with a match-all pattern, kind 0 and no command.
     */
    public ExternalFileCompareRule() {
        this.filePattern = "*";
    }

    public void save(PrefsNode node) {
        node.putString("filePattern", this.filePattern);
        node.putInt("compareType", this.compareType);
        // getCommand always returns a command, so the externalFileCompare child is written even
        // when none was loaded.
        this.getCommand().save(node.getOrAddChild("externalFileCompare"));
    }

    /**
     * Creates and keeps an empty command on the first call, so the result is never null.
     */
    public ExternalCommand getCommand() {
        if (this.command == null) {
            this.command = new ExternalCommand();
        }

        return this.command;
    }

    public boolean isNoCompare() {
        return this.compareType == 0;
    }

    public boolean isTwoWayCompare() {
        return this.compareType == 1;
    }

    public boolean isThreeWayCompare() {
        return this.compareType == 2;
    }

    public void useNoCompare() {
        this.compareType = 0;
    }

    public void useTwoWayCompare() {
        this.compareType = 1;
    }

    public void useThreeWayCompare() {
        this.compareType = 2;
    }

    public String getFilePattern() {
        return this.filePattern;
    }

    public void setFilePattern(String filePattern) {
        this.filePattern = filePattern;
    }

    public boolean matches(String fileName) {
        // The pattern list is rebuilt on each call, so setFilePattern takes effect at once;
        // patterns are comma-separated, as in "*.txt,*.html".
        DelimitedPatternList patternList = new DelimitedPatternList(FileNames.toCaseSafe(this.filePattern), ',');
        return patternList.matches(fileName);
    }

    static {
        leftFileVariable = new ToolVariable("leftFile", FileCompareStrings.leftFileLabel());
        rightFileVariable = new ToolVariable("rightFile", FileCompareStrings.rightFileLabel());
        baseFileVariable = new ToolVariable("baseFile", FileCompareStrings.baseFileLabel());
        leftEncodingVariable = new ToolVariable("leftEncoding", FileCompareStrings.leftEncodingLabel());
        rightEncodingVariable = new ToolVariable("rightEncoding", FileCompareStrings.rightEncodingLabel());
        baseEncodingVariable = new ToolVariable("baseEncoding", FileCompareStrings.baseEncodingLabel());
        leftTitleVariable = new ToolVariable("leftTitle", FileCompareStrings.leftTitleLabel());
        rightTitleVariable = new ToolVariable("rightTitle", FileCompareStrings.rightTitleLabel());
        baseTitleVariable = new ToolVariable("baseTitle", FileCompareStrings.baseTitleLabel());
        fileVariable = new ToolVariable("file", FileCompareStrings.fileLabel());
    }
}
