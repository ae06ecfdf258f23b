/*
 * Bitbucket provider info that adds an account name, which may be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface BitbucketAccount extends ProviderInfo {

    @Nullable
    String getAccount();

}
