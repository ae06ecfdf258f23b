/*
 * Static getters for the fixed English column headers; each call returns the same string literal.
 */
package norterex;

public final class ColumnTitles {
    public static String getId() {
        return "ID";
    }
    
    public static String getAuthor() {
        return "Author";
    }
    
    public static String getDate() {
        return "Date";
    }
    
    public static String getCommitter() {
        return "Committer";
    }
    
    public static String getCommitDate() {
        return "Commit Date";
    }
}
