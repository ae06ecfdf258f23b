package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * File column of the dictionary table: the file name, followed by its directory in the auxiliary
 * color.
 */
final class DictionaryFileLabelProvider extends TableColumn<SpellDictionaryEntry> {
    public DictionaryFileLabelProvider() {
        super(SpellCheckStrings.getDictionaryFileHeader());
        // Long entries are shortened in the middle, so both the start and the end stay visible.
        setElider(TextElider.middleElider);
    }

    @Override
    protected void renderCell(@NotNull SpellDictionaryEntry item, @NotNull StyledTextSink sink) {
        Path path = item.getPath();
        sink.getLogger(PathUtils.getName(path));
        Path directory = path.getParent();
        // A bare file name has no parent, and then only the name is shown.
        if (directory != null) {
            sink.getLogger(" ");
            sink.setValue("(" + PathUtils.getAbsolutePath(directory) + ")", new ColorValue("table.auxiliary.foregroundDark"));
        }
    }

    /**
     * Orders by the full path in natural order.
     */
    @Override
    public int compare(@NotNull SpellDictionaryEntry first, @NotNull SpellDictionaryEntry second, boolean descending) {
        // Compares absolute paths, so entries of one directory sort together, in natural order
        // within the directory.
        int result = Comparators.naturalCompare(PathUtils.getAbsolutePath(first.getPath()), PathUtils.getAbsolutePath(second.getPath()));
        return Comparators.applyDirection(result, descending);
    }
}
