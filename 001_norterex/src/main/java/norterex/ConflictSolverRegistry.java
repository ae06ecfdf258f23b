/*
 * Keeps the ordered list of DiffToolRule entries in memory and mirrors it to the "conflictSolvers"
 * preferences group. On the first run, when that group did not exist yet, one default rule is
 * written; otherwise the stored rules are loaded.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ConflictSolverRegistry{

    private final List<DiffToolRule> solvers;

    private final PrefsGroup solverStore;

    public ConflictSolverRegistry( PrefsNode parent ){
        solvers=new ArrayList<>();
        // The check must come before getOrAddGroup, which creates the group and would hide the
        // first run.
        boolean isInitRun=parent.findGroup("conflictSolvers")==null;
        solverStore=parent.getOrAddGroup("conflictSolvers");
        if( isInitRun ){
            setSolvers(Collections.singletonList(new DiffToolRule()));
        } else{
            solvers.addAll(solverStore.readAll(( node )->DiffToolRule.load(node)));
        }
    }

    public List<DiffToolRule> getSolvers(){
        return Collections.unmodifiableList(solvers);
    }

    public void setSolvers( List<DiffToolRule> solvers ){
        CollectionUtils.replaceContents(this.solvers,solvers);
        solverStore.writeAll(solvers,( rule, group )->((DiffToolRule)rule).save(group));
    }

    /**
     * Returns the first rule in list order that matches the case-normalised name. With no match,
     * or an empty list, it returns a new default rule, which is not stored.
     */
    public @NotNull DiffToolRule findSolver( @NotNull String compareFile ){
        String caseSafeName=FileNames.toCaseSafe(compareFile);
        for(DiffToolRule solver : solvers){
            if(solver.matchesFile(caseSafeName)){
                return solver;
            }
        }
        return new DiffToolRule();
    }
}
