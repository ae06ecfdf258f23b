/*
 * Supplies fixed English labels for the conflict solver's settings fields: the merged, left, right
 * and base file and title, the working directory, the encoding and the two solver kinds. Each
 * method returns the same literal on every call, with no lookup or localisation.
 */
package norterex;

public final class ConflictSolverStrings{

    public static String getExternalSolverLabel(){
        return "External Conflict Solver";
    }

    public static String getBuiltInSolverLabel(){
        return "Built-in Conflict Solver";
    }

    public static String getMergedFileLabel(){
        return "Merged File";
    }

    public static String getMergedTitleLabel(){
        return "Merged Title";
    }

    public static String getRightFileLabel(){
        return "Right File";
    }

    public static String getRightTitleLabel(){
        return "Right Title";
    }

    public static String getLeftFileLabel(){
        return "Left File";
    }

    public static String getLeftTitleLabel(){
        return "Left Title";
    }

    public static String getBaseFileLabel(){
        return "Base File";
    }

    public static String getBaseTitleLabel(){
        return "Base Title";
    }

    public static String getWorkingDirLabel(){
        return "Working Directory";
    }

    public static String getEncodingLabel(){
        return "Encoding";
    }

    /**
     * Heading for the whole list of solvers, as opposed to the two labels for the solver kinds.
     */
    public static String getConflictSolversLabel(){
        return "Conflict Solvers";
    }
}
