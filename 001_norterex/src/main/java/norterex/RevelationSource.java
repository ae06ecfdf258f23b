/*
 * Graph item exposing two optional person identities, primary and secondary.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface RevelationSource extends GraphItem {
    @Nullable
    PersonIdent2 getPrimary();
    
    @Nullable
    PersonIdent2 getSecondary();
}
