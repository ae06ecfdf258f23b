/*
 * Keeps diff and blame display options in memory and mirrors every change into an optional
 * preferences node. Each field starts with a default, and that default is used as the fallback
 * when the node is read, so missing keys keep the value set in the field declaration. Without a
 * node the object is purely in memory, and setters only change the field.
 */
package norterex;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.jetbrains.annotations.Nullable;

public final class DiffPreferences {
    private static final Logger2 log = Log.getLogger("deepgit.preferences");

    private final PrefsNode store;

    private boolean followRenames = true;
    private boolean followInsignificantMerges = false;
    private boolean onRefsInGraph = false;

    private boolean extendLineToBlock = true;
    private boolean optimizeCreationOrigins = true;
    private boolean ignoreWhitespaceOnlyChanges = true;

    private boolean showLineNumbers = true;
    private boolean highlightBlameChanges = false;
    private boolean highlightOriginChanges = false;
    private boolean preferSimpleBlamePerspective = true;
    private boolean lineHistoryVisible = false;

    /**
     * A null encoding means the platform default charset, as getCharset shows.
     */
    @Nullable
    private String encoding;

    /**
     * Without a store every setter skips persisting, so changes last only as long as this object.
     */
    public DiffPreferences() {
        store = null;
    }

    /**
     * Every key is read once here; values written to the node later by other code are not seen.
     */
    public DiffPreferences(PrefsNode store) {
        this.store = store;
        this.followRenames = store.getBoolean("followRenames", followRenames);
        this.followInsignificantMerges = store.getBoolean("followInsignificantMerges", followInsignificantMerges);
        this.onRefsInGraph = store.getBoolean("onRefsInGraph", onRefsInGraph);

        this.extendLineToBlock = store.getBoolean("extendLineToBlock", extendLineToBlock);
        this.optimizeCreationOrigins = store.getBoolean("optimizeCreationOrigins", optimizeCreationOrigins);
        this.ignoreWhitespaceOnlyChanges = store.getBoolean("ignoreWhitespaceOnlyChanges", ignoreWhitespaceOnlyChanges);

        this.showLineNumbers = store.getBoolean("showLineNumbers", showLineNumbers);
        this.highlightBlameChanges = store.getBoolean("highlightBlameChanges", highlightBlameChanges);
        this.highlightOriginChanges = store.getBoolean("highlightOriginChanges", highlightOriginChanges);
        this.preferSimpleBlamePerspective = store.getBoolean("preferSimpleBlamePerspective", preferSimpleBlamePerspective);
        this.lineHistoryVisible = store.getBoolean("lineHistoryVisible", lineHistoryVisible);

        this.encoding = store.getString("encoding", encoding);
    }

    public boolean isFollowRenames() {
        return followRenames;
    }

    /**
     * All setters follow the same order: update the field, then write the same key to the store if
     * there is one.
     */
    public void setFollowRenames(boolean followRenames) {
        this.followRenames = followRenames;
        if (store != null)
            store.putBoolean("followRenames", followRenames);
    }

    public boolean isFollowInsignificantMerges() {
        return followInsignificantMerges;
    }

    public void setFollowInsignificantMerges(boolean followInsignificantMerges) {
        this.followInsignificantMerges = followInsignificantMerges;
        if (store != null)
            store.putBoolean("followInsignificantMerges", followInsignificantMerges);
    }

    public boolean isOnRefsInGraph() {
        return onRefsInGraph;
    }

    public void setOnRefsInGraph(boolean onRefsInGraph) {
        this.onRefsInGraph = onRefsInGraph;
        if (store != null)
            store.putBoolean("onRefsInGraph", onRefsInGraph);
    }

    public boolean isExtendLineToBlock() {
        return extendLineToBlock;
    }

    public void setExtendLineToBlock(boolean extendLineToBlock) {
        this.extendLineToBlock = extendLineToBlock;
        if (store != null)
            store.putBoolean("extendLineToBlock", extendLineToBlock);
    }

    public boolean isOptimizeCreationOrigins() {
        return optimizeCreationOrigins;
    }

    public void setOptimizeCreationOrigins(boolean optimizeCreationOrigins) {
        this.optimizeCreationOrigins = optimizeCreationOrigins;
        if (store != null)
            store.putBoolean("optimizeCreationOrigins", optimizeCreationOrigins);
    }

    public boolean isIgnoreWhitespaceOnlyChanges() {
        return ignoreWhitespaceOnlyChanges;
    }

    public void setIgnoreWhitespaceOnlyChanges(boolean ignoreWhitespaceOnlyChanges) {
        this.ignoreWhitespaceOnlyChanges = ignoreWhitespaceOnlyChanges;
        if (store != null)
            store.putBoolean("ignoreWhitespaceOnlyChanges", ignoreWhitespaceOnlyChanges);
    }

    public boolean isShowLineNumbers() {
        return showLineNumbers;
    }

    public void setShowLineNumbers(boolean showLineNumbers) {
        this.showLineNumbers = showLineNumbers;
        if (store != null)
            store.putBoolean("showLineNumbers", showLineNumbers);
    }

    public boolean isHighlightBlameChanges() {
        return highlightBlameChanges;
    }

    public void setHighlightBlameChanges(boolean highlightBlameChanges) {
        this.highlightBlameChanges = highlightBlameChanges;
        if (store != null)
            store.putBoolean("highlightBlameChanges", highlightBlameChanges);
    }

    public boolean isHighlightOriginChanges() {
        return highlightOriginChanges;
    }

    public void setHighlightOriginChanges(boolean highlightOriginChanges) {
        this.highlightOriginChanges = highlightOriginChanges;
        if (store != null)
            store.putBoolean("highlightOriginChanges", highlightOriginChanges);
    }

    public boolean isPreferSimpleBlamePerspective() {
        return preferSimpleBlamePerspective;
    }

    public void setPreferSimpleBlamePerspective(boolean preferSimpleBlamePerspective) {
        this.preferSimpleBlamePerspective = preferSimpleBlamePerspective;
        if (store != null)
            store.putBoolean("preferSimpleBlamePerspective", preferSimpleBlamePerspective);
    }

    public boolean isLineHistoryVisible() {
        return lineHistoryVisible;
    }

    public void setLineHistoryVisible(boolean lineHistoryVisible) {
        this.lineHistoryVisible = lineHistoryVisible;
        if (store != null)
            store.putBoolean("lineHistoryVisible", lineHistoryVisible);
    }

    @Nullable
    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(@Nullable String encoding) {
        this.encoding = encoding;
        // Strings go through ConfigUtils instead of a direct put on the node, since the value may
        // be null.
        if (store != null)
            ConfigUtils.putString("encoding", encoding, store);
    }

    /**
     * Resolves the stored encoding name on each call. An unknown or malformed name is logged and
     * cleared in memory only, without touching the store, so later calls on this object go
     * straight to the default charset while the bad name stays persisted.
     */
    public Charset getCharset() {
        try {
            return encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
        } catch (UnsupportedCharsetException | IllegalCharsetNameException e) {
            encoding = null;
            log.error(e.getMessage(), e);
            return Charset.defaultCharset();
        }
    }
}
