/*
 * Factory that builds RevisionKey diff requests on top of AbstractDiffNodeFactory. Its create
 * methods return new factories of this type, and the rebuild override turns a generic DiffRequest
 * back into a RevisionKey with changed comparison options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DiffNodeFactory extends AbstractDiffNodeFactory {
  public DiffNodeFactory(@NotNull ComparisonSide artifact, @NotNull TextconvContentFactory editable, int kind) {
    super(artifact, editable, kind);
  }

  @NotNull
  protected RevisionKey rebuild(@NotNull RevisionKey repository, @NotNull TextComparisonOptions format, @NotNull TextComparisonOptions histories, boolean sources, boolean baseName, @Nullable String log, @NotNull WriterFactory separator, @NotNull WriterFactory editable, @Nullable LineSeparator charset, @Nullable LineSeparator axis, @NotNull LineEndingType margins, @NotNull LineEndingType label) {
    // Only the two comparison option arguments are taken from the parameters. Location, ref name,
    // editability, title, labels, paths, provider and binary flag are all copied from the existing
    // request, and the remaining parameters are ignored.
    return new RevisionKey(repository.key.getLocation(), repository.key.getRefName(), format, histories, repository.leftEditable, repository.rightEditable, repository.title, repository.leftRevision, repository.rightRevision, repository.leftLabel, repository.rightLabel, repository.leftPath, repository.rightPath, repository.oldName, repository.newName, repository.baseName, repository.provider, repository.binary);
  }

  @NotNull
  protected DiffNodeFactory create(@NotNull ComparisonSide title, int owner, @NotNull TextconvContentFactory label) {
    return new DiffNodeFactory(title, label, owner);
  }

  @Override
  @NotNull
  protected AbstractDiffNodeFactory create(@NotNull ComparisonSide side, int kind, @NotNull ChangesModel factory) {
    // Narrows the model by a cast, so any ChangesModel that is not a TextconvContentFactory fails
    // with ClassCastException.
    return create(side, kind, (TextconvContentFactory) factory);
  }

  @Override
  @NotNull
  protected DiffRequest rebuild(@NotNull DiffRequest request, @NotNull TextComparisonOptions leftOptions, @NotNull TextComparisonOptions rightOptions, boolean leftEditable, boolean rightEditable, @Nullable String title, @NotNull WriterFactory leftWriter, @NotNull WriterFactory rightWriter, @Nullable LineSeparator leftSeparator, @Nullable LineSeparator rightSeparator, @NotNull LineEndingType leftEndingType, @NotNull LineEndingType rightEndingType) {
    // The cast assumes that every request reaching this factory is a RevisionKey; any other
    // request fails with ClassCastException.
    return rebuild((RevisionKey) request, leftOptions, rightOptions, leftEditable, rightEditable, title, leftWriter, rightWriter, leftSeparator, rightSeparator, leftEndingType, rightEndingType);
  }
}
