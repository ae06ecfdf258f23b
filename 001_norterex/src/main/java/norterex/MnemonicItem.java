/*
 * Base for text-bearing widgets that can take a mnemonic. Subclasses only read and write the text.
 * This class parses the text through MnemonicText, splits it into letter-and-digit tokens, and on
 * assign writes the label back with the chosen letter marked. The factories return null for text
 * with no tokens, so such widgets never reach the assigner.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class MnemonicItem {
    @NotNull
    protected abstract String getText();

    protected abstract void setText(@NotNull String label);

    @Nullable
    public static MnemonicItem fromButton(Button button) {
        ButtonMnemonicItem item = new ButtonMnemonicItem(button);
        boolean shouldValidate = true;
        int style = button.getStyle();
        // Style bits 32 or 16 turn off addAll for the tokens; other buttons, and all labels and
        // menu items, pass true.
        if ((style & 32) != 0) {
            shouldValidate = false;
        } else if ((style & 16) != 0) {
            shouldValidate = false;
        }

        return filterValid(item, shouldValidate);
    }

    @Nullable
    public static MnemonicItem fromLabel(Label label) {
        return filterValid(new LabelTextBridge(label), true);
    }

    @Nullable
    public static MnemonicItem fromMenuItem(MenuItem menuItem) {
        return filterValid(new MenuItemText(menuItem), true);
    }

    /**
     * Holds the parsed text and the mnemonic, and is shared by tokenize, getMnemonicIndex and
     * assign.
     */
    private final MnemonicText builder;
    private final List tokens;

    protected MnemonicItem() {
        this.builder = new MnemonicText();
        this.tokens = new ArrayList(3);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        Iterator tokenIterator = this.tokens.iterator();

        while(tokenIterator.hasNext()) {
            UpperCaseToken token = (UpperCaseToken)tokenIterator.next();
            if (s.length() > 0) {
                s.append(", ");
            }

            s.append('(');
            s.append(token);
            s.append(')');
        }

        return s.toString();
    }

    public final int getMnemonicIndex() {
        return this.builder.getMnemonic();
    }

    public final List getTokens() {
        // Read-only view; the token order changes only through sortTokens.
        return Collections.unmodifiableList(this.tokens);
    }

    public final void assign(char mnemonicChar, int index) {
        this.builder.setMnemonic(mnemonicChar);
        this.builder.setMnemonicIndex(index);
        // The text is rebuilt after both the character and its index are set, so the widget shows
        // the new mnemonic.
        this.setText(this.builder.getLabel());
    }

    public final void sortTokens(Comparator comparator) {
        this.tokens.sort(comparator);
    }

    protected boolean tokenize(boolean addAll) {
        this.builder.parseLabel(this.getText());
        // replaceNonAlnum swaps every other character for a space, so lengths and offsets match
        // the parsed text. Example: "Save as" gives tokens at 0 and 5.
        String text = this.replaceNonAlnum(this.builder.getText());
        int start = 0;
        int i = 0;

        while(i < text.length()) {
            if (!isSeparator(text.charAt(i))) {
                ++i;
                // At the last character, i moves past the end and falls through, so the final
                // token is closed without a trailing separator.
                if (i < text.length()) {
                    continue;
                }
            }

            // start equals i after a leading separator or a run of separators, so no empty token
            // is made.
            if (start < i) {
                this.tokens.add(new UpperCaseToken(text.substring(start, i), start, addAll));
            }

            ++i;
            start = i;
        }

        this.filterTokens();
        return this.tokens.size() > 0;
    }

    private String replaceNonAlnum(String s) {
        StringBuilder sb = new StringBuilder(s.length());

        for(int i = 0; i < s.length(); ++i) {
            char ch = s.charAt(i);
            sb.append(this.isTokenChar(ch) ? ch : ' ');
        }

        return sb.toString();
    }

    private boolean isTokenChar(char ch) {
        if (ch >= '0' && ch <= '9') {
            return true;
        } else {
            ch = Character.toLowerCase(ch);
            return ch >= 'a' && ch <= 'z';
        }
    }

    // moves tokens that are not valid starts behind the others and drops stop words among them
    private void filterTokens() {
        List filtered = new ArrayList(this.tokens.size());
        UpperCaseToken token;
        Iterator it = this.tokens.iterator();

        while(it.hasNext()) {
            token = (UpperCaseToken)it.next();
            // Valid starts stay in place. The others move behind them, except "AND", which is
            // dropped.
            if (!token.isValidStart()) {
                if (this.isStopWord(token.getUpperText())) {
                    it.remove();
                } else {
                    filtered.add(token);
                    it.remove();
                }
            }
        }

        // Orders the moved tokens by whether their text is one character long, via
        // Comparators.compareNullable; List.sort is stable, so ties keep their order.
        filtered.sort((Comparator<UpperCaseToken>) (lhs, rhs) -> {
            boolean lhsSingle = lhs.getUpperText().length() == 1;
            boolean rhsSingle = rhs.getUpperText().length() == 1;
            return Comparators.compareNullable(lhsSingle, rhsSingle);
        });
        this.tokens.addAll(filtered);
    }

    private boolean isStopWord(String s) {
        return "AND".equals(s);
    }

    @Nullable
    private static MnemonicItem filterValid(@NotNull MnemonicItem item, boolean addAll) {
        if (item == null) {
            reportNullViolation(0);
        }

        // Returns null when tokenizing finds no token.
        return item.tokenize(addAll) ? item : null;
    }

    private static boolean isSeparator(char ch) {
        // '-' and '/' never reach here after replaceNonAlnum, so in practice only spaces split
        // tokens.
        return ch == ' ' || ch == '-' || ch == '/';
    }

    private static void reportNullViolation(int n) {
        String fmt = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[]{"0"};
        String msg = String.format(fmt, args);
        IllegalArgumentException ex = new IllegalArgumentException(msg);
        throw ex;
    }
}
