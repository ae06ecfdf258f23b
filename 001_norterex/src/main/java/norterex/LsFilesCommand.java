/*
 * Runs git ls-files in the command's repository and turns each reported path into an FsPath,
 * returning the raw list that a collector fills.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LsFilesCommand extends PathCommand {
    public LsFilesCommand(@NotNull RepoPaths dirAccess, @NotNull GitCommandRunner gitContext) {
        super(dirAccess, gitContext);
    }

    public List listUnmerged(boolean noProgress) throws GitException {
        CommandLine cmd = new CommandLine("ls-files");
        // --unmerged is added only when noProgress is true; otherwise plain ls-files lists index
        // paths, and the collector still keeps each path once.
        if (noProgress) {
            cmd.add("--unmerged");
        }

        ArrayList result = new ArrayList();
        UnmergedFilesCollector collector = new UnmergedFilesCollector(this, result);
        this.run(cmd, collector);
        return result;
    }

    public List listUntracked() throws GitException {
        CommandLine cmd = new CommandLine("ls-files");
        // --others together with --exclude-standard lists untracked files that the standard
        // exclude rules do not ignore.
        cmd.add("--others");
        cmd.add("--exclude-standard");
        ArrayList result = new ArrayList();
        UntrackedFilesCollector collector = new UntrackedFilesCollector(this, result);
        this.run(cmd, collector);
        return result;
    }
}
