package norterex;

import java.nio.charset.Charset;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame frame of a blame window; its context menu offers the file and the repository log of
 * the selected checkout.
 */
final class BlameFrameView extends BlameFrame {
    final BlameView4 blameView;
    private final BlameHost app;

    BlameFrameView(@NotNull BlameView4 blameView, @NotNull ApplicationContext context, @Nullable Charset charset, @NotNull ShellScope host, @NotNull BlameHost app) {
        super(context, charset, host);
        this.blameView = blameView;
        this.app = app;
    }

    @Override
    protected FileRevisionMenuContributor createSelectionHandler() {
        return (menu, params) -> {
            menu.add(new FileLogAction(this, "Open File Log", params, app));
            menu.add(new RepositoryLogAction(this, "Open Repository Log", params, app));
        };
    }
}
