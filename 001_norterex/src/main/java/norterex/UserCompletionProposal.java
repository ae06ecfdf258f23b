/*
 * Completion entry that carries the user it came from. With flags 0 it renders only its text.
 * Otherwise it passes to the sink's getLogger calls " ... ", the user's name and, when the login
 * is non-empty, " <login>"; name "N" with login "n" gives " ... N <n>".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class UserCompletionProposal extends CompletionItem {

    final @NotNull ReviewUser user;

    UserCompletionProposal(AssigneeCompletionProvider provider, String text, ReviewUser user) {
        super(text);
        this.user = user;
    }

    @Override
    public void appendTo(int flags, @NotNull StyledTextSink sink) {
        if (flags == 0) {
            super.appendTo(flags, sink);
        } else {
            sink.setForeground(new ColorValue(16));
            sink.getLogger(" ... ");
            sink.getLogger(this.user.getName());
            String login = this.user.getLogin();
            if (login.length() > 0) {
                sink.getLogger(" <");
                sink.getLogger(login);
                sink.getLogger(">");
            }
        }
    }
}
