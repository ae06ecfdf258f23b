/*
 * Base for a layout component with exactly two perspectives, "main" and "review", whose layouts
 * persist in a PerspectivePreferences store. Subclasses build each page, and createPerspective
 * picks the builder by name. loadLayout registers the stored layout, and activatePerspective
 * writes the serialized layout back under the same key. onShow records the shown name as the
 * default, and initTabs starts from that saved default, so the last shown tab comes back on the
 * next start.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public abstract class MainReviewTabs extends LayoutComponent {
    /**
     * Builds the store that the constructor expects from a module node and a key prefix.
     */
    public static PerspectivePreferences createStore(String prefix, PrefsNode moduleNode) {
        return new PrefixedPreferences(moduleNode, prefix);
    }

    private final PerspectivePreferences pageStore;

    protected abstract LayoutNode createMainPage();

    protected abstract LayoutNode createReviewPage();

    protected MainReviewTabs(Composite parent, @NotNull PerspectivePreferences pageStore) {
        super(parent);
        this.pageStore = pageStore;
    }

    @NotNull
    @Override
    protected LayoutNode createPerspective(@NotNull String perspectiveName) {
        switch (perspectiveName) {
            case "main":
                return createMainPage();
            case "review":
                return createReviewPage();
            default:
                // Only the two names passed in initTabs are valid; any other name reaching here is
                // treated as a program error.
                throw new BugException(perspectiveName);
        }
    }

    @Override
    protected void loadLayout(@NotNull String perspectiveName) {
        registerLayout(perspectiveName, pageStore.get(perspectiveName));
    }

    @Override
    protected void activatePerspective(@NotNull String perspectiveName) {
        // Names other than the two known perspectives are ignored, so nothing is stored for them.
        if ("main".equals(perspectiveName)) {
            pageStore.put("main", serializePerspective(perspectiveName));
        } else if ("review".equals(perspectiveName)) {
            pageStore.put("review", serializePerspective(perspectiveName));
        }
    }

    @Override
    protected void onShow(@NotNull String perspectiveName) {
        pageStore.setDefaultLayout(perspectiveName);
    }

    public void initTabs() {
        showPerspective(
                pageStore.getDefaultLayout(),
                "main",
                "review"
        );
    }
}
