/*
 * Attaches a context menu to a spell-checked StyledText. The menu offers replacement suggestions
 * for the misspelling under the click or caret, an add-to-dictionary item, a dictionary language
 * submenu, and cut, copy and paste. The menu contents are described by a MenuFiller lambda, which
 * an optional customizer can wrap or replace before the menu is shown.
 */
package norterex;

import java.util.List;
import java.util.function.Function;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

final class SpellMenuInstaller {
    /**
     * A customizer that returns null suppresses the menu for that event.
     */
    public static void installSpellMenu(SpellCheckSupplier supplier, SpellCheckHighlighter highlighter, @Nullable Function customizer, ShellScope app) {
        StyledText text = highlighter.getText();
        Display display = text.getDisplay();
        text.addMenuDetectListener(event -> {
            MenuFiller menuBuilder = builder -> {
                try {
                    int offset;
                    // A detail of 0 (SWT.MENU_MOUSE) means a mouse trigger, whose display
                    // coordinates are mapped into the text; a keyboard trigger uses the caret.
                    if (event.detail == 0) {
                        Point click = display.map(null, text, new Point(event.x, event.y));
                        offset = text.getOffsetAtPoint(click);
                    } else {
                        offset = text.getCaretOffset();
                    }
                    // A negative offset skips the suggestions but keeps the edit actions.
                    if (offset >= 0) {
                        SpellMenuInstaller.addSuggestionItems(offset, highlighter, supplier, builder, app);
                    }
                }
                catch (Exception exception) {
                    // suggestions are optional; the edit actions below are added regardless
                }
                builder.markSeparatorNeeded();
                builder.add(new CutAction("Cut", text));
                builder.add(new StyledTextCopyAction("Copy", text));
                builder.add(new PasteAction("Paste", text));
            };
            if (customizer != null && (menuBuilder = (MenuFiller) customizer.apply(menuBuilder)) == null) {
                return;
            }
            PopupMenus.showMenuAtXY(menuBuilder, event.x, event.y, text);
        });
    }

    /**
     * Adds nothing when no spell checker is available. Suggestions and the add-to-dictionary item
     * appear only over a misspelling. The language submenu appears only when there is more than
     * one dictionary, whatever the offset.
     */
    private static void addSuggestionItems(int offset, SpellCheckHighlighter highlighter, SpellCheckSupplier supplier, MenuBuilder builder, ShellScope context) {
        Misspelling error = highlighter.findErrorAt(offset);
        SpellCheckApi spellCheck = supplier.supplySpellCheck();
        if (spellCheck == null) {
            return;
        }
        SpellChecker checker = spellCheck.asChecker();
        if (error != null) {
            StyledText text = highlighter.getText();
            String word = text.getTextRange(error.getOffset(), error.getEnd() - error.getOffset());
            List suggestions = checker.suggest(word);
            // Every suggestion replaces the misspelled range; when there are none, a disabled item
            // names the word.
            if (suggestions.size() > 0) {
                for (String suggestion : (List<String>) suggestions) {
                    builder.add(new ReplaceWordAction(text, error.getOffset(), error.getEnd(), suggestion));
                }
            } else {
                builder.addDisabledItem("No suggestion for '" + word + "'");
            }
            builder.markSeparatorNeeded();
            if (checker.hasMyWordsDictionary()) {
                builder.add(new AddToDictionaryAction(checker, highlighter, word, context));
            }
        }
        List dictionaries = checker.getSortedDictionaries();
        if (dictionaries.size() > 1) {
            builder.markSeparatorNeeded();
            MenuBuilder language = builder.addTranslatedSubmenu(SpellCheckStrings.getLanguageLabel());
            DictionaryManager manager = checker.getManager();
            // Each toggle changes the manager and then rechecks the text, so the highlighting
            // follows the new dictionary choice.
            language.add(ToggleActionFactory.create("Use Best Matching", manager.isOnlyBestOfficialUsed(), () -> {
                manager.enableOnlyBestOfficial();
                highlighter.recheck();
            }));
            language.add(ToggleActionFactory.create("Use All", manager.isUsingAllDictionaries(), () -> {
                manager.useAllDictionaries();
                highlighter.recheck();
            }));
            language.markSeparatorNeeded();
            for (SpellDictionaryEntry dictionary : (List<SpellDictionaryEntry>) dictionaries) {
                // The active dictionary is recognised by identity with the entry.
                language.add(ToggleActionFactory.create(dictionary.getName(), manager.getActiveDictionary() == dictionary, () -> {
                    manager.setActiveDictionary(dictionary);
                    highlighter.recheck();
                }));
            }
        }
    }
}
