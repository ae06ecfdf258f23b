/*
 * Adds bug id links to text processed by a delegate processor. Newlines in the input are
 * normalized first. The delegate's output then goes through a ProxyCallback, which linkifies its
 * plain text with the configured settings and passes its links straight to the output sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class LinkingIssueHandler implements LinkProcessor
{
    final BugIdLinkifier linker;
    private final LinkProcessor delegate;
    
    public LinkingIssueHandler(@NotNull final Settings config, final LinkProcessor delegate) {
        this.linker = new BugIdLinkifier(config);
        this.delegate = delegate;
    }
    
    @Override
    public void process(@NotNull final String input, @NotNull final LinkSink output) {
        final String newInput = StringUtils.normalizeNewlines(input);
        final LinkSinkMessageAdapter callback = new LinkSinkMessageAdapter(this, output);
        this.delegate.process(newInput, new ProxyCallback(this, callback, output));
    }
}
