/*
 * Supplies a dictionary entry's name as its column text, with the name label from
 * SpellCheckStrings passed to the base class.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class DictionaryLabelProvider extends DelegatingComparator {
    public DictionaryLabelProvider() {
        super(SpellCheckStrings.getNameLabel());
    }

    public String toText(@NotNull SpellDictionaryEntry item) {
        return item.getName();
    }

    @Override
    public String toText(@NotNull Object element) {
        return this.toText((SpellDictionaryEntry) element);
    }
}
