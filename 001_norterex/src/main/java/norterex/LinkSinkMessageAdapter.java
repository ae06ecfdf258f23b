/*
 * Adapts a LinkSink to the LinkifierSink interface: plain text goes to appendText, and text with
 * an action URL goes to appendLink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LinkSinkMessageAdapter implements LinkifierSink
{
    final LinkSink target;
    
    LinkSinkMessageAdapter(final LinkingIssueHandler handlerRef, final LinkSink target) {
        this.target = target;
    }
    
    @Override
    public void show(@NotNull final String text) {
        this.target.appendText(text);
    }
    
    @Override
    public void showWithAction(@NotNull final String text, @NotNull final String url) {
        this.target.appendLink(text, url);
    }
}
