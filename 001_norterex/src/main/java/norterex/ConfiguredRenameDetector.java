/*
 * Wraps a SimilarityUtil rename detector, which is built from a supplied content source and
 * configuration. initialize must run before any other instance method, because it creates the
 * detector and fetches the preparation action. It reads diff.renameLimit from the config with a
 * default of 400, applies the limit and minimum score, and loads sources. After that, every other
 * instance method delegates to the detector, and each detect call first runs the preparation
 * action. registerSettings pushes the two size options into SimilarityUtil statically.
 */
package norterex;

import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

public class ConfiguredRenameDetector {
    @NotNull
    private final Supplier sourceSupplier;
    @NotNull
    private final WritableConfig config;
    private final int renameLimit;
    private final int minScore;
    @NotNull
    private final Supplier cacheSupplier;

    private SimilarityUtil detector;
    private VoidAction preparer;

    public static void registerSettings() {
        SimilarityUtil.registerFileSizeLimit(new RenameFileSizeLimitOption().getValue());
        SimilarityUtil.registerMatrixSize(new RenameMatrixSizeOption().getValue());
    }

    /**
     * Returns SimilarityRenameDetector.similarity of the two relative path strings, so the result
     * is a path similarity score and not an ordering.
     */
    public static int compareByPath(final @NotNull FsPath _fileA, final @NotNull FsPath _fileB) {
        return SimilarityRenameDetector.similarity(_fileA.toRelativeString(), _fileB.toRelativeString());
    }

    public ConfiguredRenameDetector(final @NotNull Supplier _sourceSupplier, final @NotNull WritableConfig _config, final int _renameLimit, final int _minScore, final @NotNull Supplier _cacheSupplier) {
        this.sourceSupplier = _sourceSupplier;
        this.config = _config;
        this.renameLimit = _renameLimit;
        this.minScore = _minScore;
        this.cacheSupplier = _cacheSupplier;
    }

    public void initialize() throws SourceException {
        final var source = (BlobContentSource) sourceSupplier.get();
        // The config value diff.renameLimit, or 400 when it is absent, goes to the constructor;
        // the limit applied next is a separate setting.
        detector = new SimilarityUtil(config.getInt("diff", null, "renameLimit", 400), source);
        // A limit of zero or more is applied as given, so 0 sets 0, while -1 sets 50.
        if (renameLimit >= 0) {
            detector.setLimit(renameLimit);
        } else {
            //No explicit limit given: use the built-in default.
            detector.setLimit(50);
        }
        // A negative score keeps the built-in default similarity.
        if (minScore >= 0) {
            detector.setSimilarity(minScore);
        }
        // The preparer is only fetched here; it runs at the start of each detect call.
        preparer = (VoidAction) cacheSupplier.get();
        detector.loadSources();
    }

    public void addChange(final FileEntry4 _files) {
        detector.addChange(_files);
    }

    public void addChanges(final List _files) {
        detector.addChanges(_files);
    }

    public boolean isComplete() {
        return detector.isComplete();
    }

    public int countChanges() {
        return detector.countChanges();
    }

    /**
     * At most this many additions or deletions are compared by content.
     */
    public void setLimit(final int _limit) {
        detector.setLimit(_limit);
    }

    public void setSimilarity(final int _similarity) {
        detector.setSimilarity(_similarity);
    }

    public List detect(final Defaults _monitor) throws IOException, GitException {
        // Throws if initialize has not run, since preparer and detector are assigned only there.
        preparer.run();
        return detector.detect(_monitor);
    }

    public List detect(final BlobAccessPair _filter, final Defaults _monitor) throws IOException, GitException {
        preparer.run();
        return detector.detect(_filter, _monitor);
    }
}
