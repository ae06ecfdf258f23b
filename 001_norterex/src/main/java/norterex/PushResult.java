package norterex;

import java.util.List;
import java.util.Set;

/**
 * Result of a push, split by ref name into pushed and rejected.
 */
public interface PushResult {

 Set<CommitRef3> getPushedRefNames();

 /**
  * Returns malformed or rejected refs names, that need to be updated locally before pushing them again.
  */
 Set<CommitRef3> getRejectedRefNames();

 List<String> getRefUpdates();

 String getOutput();
}
