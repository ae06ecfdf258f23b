/*
 * Gives the fixed English texts shown by the file compare settings: variable labels, mode
 * captions, the pattern field label and its error, and the table hint. The two external mode
 * captions go through LabelFactory.withColon, while every other text is returned as written.
 * FileComparatorsPage shows toolSearchHint above its table, and FileCompareRuleDialog raises
 * filePatternRequiredMessage when the pattern is empty.
 */
package norterex;

public final class FileCompareStrings {
    public static String rightFileLabel() {
        return "Right File";
    }

    public static String leftFileLabel() {
        return "Left File";
    }

    public static String baseFileLabel() {
        return "Base File";
    }

    public static String leftEncodingLabel() {
        return "Left Encoding";
    }

    public static String rightEncodingLabel() {
        return "Right Encoding";
    }

    public static String baseEncodingLabel() {
        return "Base Encoding";
    }

    public static String externalDiffToolLabel() {
        return LabelFactory.withColon("External diff tool");
    }

    public static String externalViewerLabel() {
        return LabelFactory.withColon("External viewer (invoked for both compared files)");
    }

    public static String builtInCompareLabel() {
        return "Built-in file compare";
    }

    public static String filePatternLabel() {
        return "File Pattern";
    }

    public static String filePatternRequiredMessage() {
        return "Please enter a file pattern (e.g. *.txt, *.java).";
    }

    /**
     * The top-to-bottom search described here is the list-order walk in
     * FileComparators.toolsMatching.
     */
    public static String toolSearchHint() {
        return "When comparing files, this list is searched from top to bottom"
            + " to find a matching diff tool."
            + " If none is found, the built-in file compare is used for text files.";
    }

    public static String diffToolsTitle() {
        return "Diff Tools";
    }

    public static String leftTitleLabel() {
        return "Left Title";
    }

    public static String rightTitleLabel() {
        return "Right Title";
    }

    public static String baseTitleLabel() {
        return "Base Title";
    }

    public static String fileLabel() {
        return "File";
    }
}
