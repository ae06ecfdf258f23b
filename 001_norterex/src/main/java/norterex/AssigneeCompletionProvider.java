/*
 * Supplies assignee completions for a text field. tokenStart finds where the name being typed
 * begins, just after the last semicolon, comma or space. findCandidates then proposes every alias
 * of every registered user that starts with the given text, one UserCompletionProposal per
 * matching alias. Without a user registry nothing is ever proposed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

class AssigneeCompletionProvider extends AbstractPathCompleter {

    final @Nullable ReviewUserList userRegistry;

    AssigneeCompletionProvider(@Nullable ReviewUserList userRegistry) {
        this.userRegistry = userRegistry;
    }

    @Override
    protected void addDefaultProvider(ControlState scheme) {
        this.addProvider(0, false, scheme);
        this.addProvider(1, false, scheme);
    }

    @Override
    protected @Nullable NullablePair findCandidates(String content) {
        // A null registry yields no candidates, the same result as no match.
        if (this.userRegistry == null) {
            return null;
        } else {
            String lookup = content.trim();
            List matches = new ArrayList();
            Iterator userIterator = this.userRegistry.getUsers().iterator();

            while(userIterator.hasNext()) {
                ReviewUser user = (ReviewUser)userIterator.next();
                Iterator aliasIterator = user.getAliases().iterator();

                while(aliasIterator.hasNext()) {
                    String candidate = (String)aliasIterator.next();
                    // The prefix test is case-sensitive, and an empty lookup matches every alias.
                    if (candidate.startsWith(lookup)) {
                        matches.add(new UserCompletionProposal(this, candidate, user));
                    }
                }
            }

            // When nothing matches, the result is null rather than an empty pair.
            return matches.size() > 0 ? new NullablePair(matches, null) : null;
        }
    }

    @Override
    protected int tokenStart(String typed) {
        int pos;
        // Walks back from the end to the nearest separator. For "ann, bo" the scan stops at the
        // space and returns 5, so the token is "bo". With no separator it returns 0.
        for(pos = typed.length(); pos > 0 && ";, ".indexOf(typed.charAt(pos - 1)) < 0; --pos) {
        }

        return pos;
    }
}
