/*
 * Resolves reference text to a link target by its first character. A "#" reference becomes a
 * selectCommit link, an "@" reference is looked up in the user list, and anything else yields
 * null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Transforms simple user and commit references into links.
 */
public class ReviewLinkCreator implements LinkCreator {
    @NotNull
    private final ReviewUserList userDirectory;

    public ReviewLinkCreator(@NotNull ReviewUserList userDirectory) {
        if (userDirectory == null) {
            $$$reportNull$$$0(0);
        }
        this.userDirectory = userDirectory;
    }

    @Nullable
    @Override
    public String createLink(@NotNull String link) {
        if (link == null) {
            $$$reportNull$$$0(1);
        }
        if (link.startsWith("#")) {
            return "norterex://selectCommit?" + link.substring(1);
        }
        if (link.startsWith("@")) {
            // An unknown login gives null. A known user with a contact returns the contact itself,
            // otherwise a mailto link built from the login.
            ReviewUser user = this.userDirectory.findUser(link.substring(1));
            if (user == null) {
                return null;
            }
            String contact = user.getContact();
            if (contact != null) {
                return contact;
            }
            return "norterex://mailto?" + user.getLogin();
        }
        return null;
    }

    private static /* synthetic */ void $$$reportNull$$$0(int index) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
}
