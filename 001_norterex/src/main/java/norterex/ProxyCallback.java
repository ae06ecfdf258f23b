/*
 * Sits between a delegate processor and the final sink: plain text goes through the owner's bug id
 * linkifier, and links go directly to the sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ProxyCallback implements LinkSink
{
    final LinkifierSink handler;
    final LinkSink callback;
    final LinkingIssueHandler owner;
    
    ProxyCallback(final LinkingIssueHandler ownerRef, final LinkifierSink callback, final LinkSink callback2) {
        this.owner = ownerRef;
        this.handler = callback;
        this.callback = callback2;
    }
    
    // Plain text is scanned for bug ids; existing links are passed through unchanged
    @Override
    public void appendText(@NotNull final String text) {
        // The handler writes the linkifier's plain and linked pieces back into the same final
        // sink.
        this.owner.linker.linkify(text, this.handler);
    }
    
    @Override
    public void appendLink(@NotNull final String text, @NotNull final String url) {
        this.callback.appendLink(text, url);
    }
}
