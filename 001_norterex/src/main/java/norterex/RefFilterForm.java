/*
 * Turns the search field's state into the ref filter model's predicate. Each time the search
 * control applies its state, the regex flag is persisted and a matching predicate is set on the
 * RefFilter.
 */
package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefFilterForm extends ManagedSearchControl {
  final Preferences settings;
  final RefFilter model;

  RefFilterForm(RefTreePanel owner, SearchField filterManager, ControlState refsTree, PopupMenuExtender sortMenuFiller, Preferences settings, RefFilter model) {
    super(filterManager, refsTree, sortMenuFiller);
    this.settings = settings;
    this.model = model;
  }

  @Override
  protected void applyState(@Nullable String filter, boolean regexp, boolean followRenamesAndCopies, @NotNull ControlState treeWidget) {
    // RefTreePanel reads this same key at construction to restore the regex toggle.
    settings.putBoolean("std.refsForm.regEx", regexp);
    // A null filter clears the predicate. With regex on, the text compiles through
    // RegexPatternFactory; otherwise it becomes a case-insensitive contains match.
    Predicate pattern = filter == null ? null :
        regexp ? new RegexPatternFactory(Boolean.TRUE).createPattern(filter) :
            IgnoreCasePatternFactory.IGNORE_CASE_CONTAINS.createPattern(filter);
    model.setFilter(pattern);
  }
}
