/*
 * Picks a distinct mnemonic letter for each registered button, label or menu item. Items whose
 * text already carries a mnemonic only reserve that letter. The rest are tokenized, their tokens
 * are sorted, and assign runs the stages in order. First, a single-word EXIT item gets X. Next, a
 * letter that starts only one item's first token goes to that item. Last, repeated passes take the
 * first free letter of each remaining item until a pass finds none. Child assigners run
 * afterwards, starting from every letter the parent has used.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MnemonicAssigner {
    /**
     * Read once, when the class loads, from the "mnemonics" system property, defaulting to on
     * except on macOS; when false, assign changes nothing.
     */
    private static final boolean mnemonicsEnabled = SystemProperties.getBoolean("mnemonics", !Platform2.isMacOs());
    /**
     * Items still waiting for a letter; an item leaves the list once it gets one.
     */
    private final List items;
    /**
     * Letters already taken, both preset ones and ones chosen here, so that no two items share
     * one.
     */
    private final Set usedChars;
    private final List children;
    private final boolean isChild;
    private final boolean autoAssign;

    public static MnemonicAssigner create() {
        // Neither automatic nor a child: the caller adds items and then calls assign once.
        return new MnemonicAssigner(false, false);
    }

    public static MnemonicAssigner createChild() {
        // Passes true as autoAssign and false as isChild, so the result reruns assignment after
        // every added item and may be assigned directly.
        return new MnemonicAssigner(true, false);
    }

    private MnemonicAssigner(boolean autoAssign, boolean isChild) {
        this.items = new ArrayList();
        this.usedChars = new HashSet();
        this.children = new ArrayList(2);
        this.autoAssign = autoAssign;
        this.isChild = isChild;
    }

    public void addButton(@NotNull Button button) {
        if (button == null) {
            reportNullViolation(0);
        }

        this.addItem(MnemonicItem.fromButton(button));
    }

    public void addLabel(@NotNull Label label) {
        if (label == null) {
            reportNullViolation(1);
        }

        this.addItem(MnemonicItem.fromLabel(label));
    }

    public void addMenuItem(@NotNull MenuItem item) {
        if (item == null) {
            reportNullViolation(2);
        }

        this.addItem(MnemonicItem.fromMenuItem(item));
    }

    public MnemonicAssigner addChild() {
        // Allowed only on an assigner that does not auto-assign. The child is flagged as a child,
        // so only this parent's layout runs it, after the parent's letters are fixed.
        Assertions.assertTrue(!this.autoAssign);
        MnemonicAssigner assigner = new MnemonicAssigner(false, true);
        this.children.add(assigner);
        return assigner;
    }

    /** Same as {@link #create()}, under the names some dialogs use. */
    public static MnemonicAssigner newAssigner() {
        return create();
    }

    public static MnemonicAssigner createDefault() {
        return create();
    }

    /** Same as {@link #addChild()}, under the names some dialogs use. */
    public MnemonicAssigner createAssigner() {
        return this.addChild();
    }

    public MnemonicAssigner createNested() {
        return this.addChild();
    }

    /** Same as {@link #addButton(Button)}, under the names some dialogs use. */
    public void track(@NotNull Button button) {
        this.addButton(button);
    }

    public void add(@NotNull Button button) {
        this.addButton(button);
    }

    public void registerControl(@NotNull Button button) {
        this.addButton(button);
    }

    public void assign() {
        // A child refuses a direct call with BugException; with mnemonics disabled, nothing is
        // changed.
        if (this.isChild) {
            throw new BugException("will be invoked by the parent");
        } else if (mnemonicsEnabled) {
            this.layout();
        }
    }

    private void addItem(@Nullable MnemonicItem item) {
        // A null item is ignored; the factories return null for text with no tokens. A positive
        // mnemonic value means the text already names its letter, so that letter is only reserved
        // and the item is not queued.
        if (item != null) {
            int mnemonicChar = item.getMnemonicIndex();
            if (mnemonicChar > 0) {
                this.usedChars.add((char)mnemonicChar);
            } else {
                this.items.add(item);
            }

            // On an auto-assigning assigner, each add reruns the whole layout over the items still
            // waiting.
            if (this.autoAssign) {
                this.assign();
            }

        }
    }

    private void sortItems() {
        // Tokens are compared by the IgnoreWordFilter key first, then by occurrence counts across
        // all waiting items. The first token after sorting is the one assignFirstChars reads.
        Comparator comparator = ChainedComparator.of(new IgnoreWordFilter(this), new CountComparator(this, this.buildCharCounts()));
        Iterator itemIterator = this.items.iterator();

        while(itemIterator.hasNext()) {
            MnemonicItem item = (MnemonicItem)itemIterator.next();
            item.sortTokens(comparator);
        }

    }

    private Map buildCharCounts() {
        // Counts each token's upper-case text over all waiting items; e.g. "Save" and "Save All"
        // give SAVE 2 and ALL 1.
        Map tokenCounts = CustomHashMap.newEqualsMap();
        Iterator itemIterator = this.items.iterator();

        while(itemIterator.hasNext()) {
            MnemonicItem item = (MnemonicItem)itemIterator.next();
            Iterator tokenIterator = item.getTokens().iterator();

            while(tokenIterator.hasNext()) {
                UpperCaseToken token = (UpperCaseToken)tokenIterator.next();
                String key = token.getUpperText();
                IntCounter intCounter = (IntCounter)tokenCounts.get(key);
                if (intCounter != null) {
                    intCounter.increment();
                } else {
                    tokenCounts.put(key, new IntCounter(1));
                }
            }
        }

        return tokenCounts;
    }

    private void layout() {
        // Order matters: tokens must be sorted before first letters are read, and the EXIT choice
        // runs before any other stage can take X.
        this.sortItems();
        this.assignExitMnemonics();
        this.assignFirstChars();

        // Each pass gives letters to some items. The loop stops when a pass assigns nothing, which
        // includes the case where no items remain.
        while(this.assignRemaining()) {
        }

        Iterator childIterator = this.children.iterator();

        while(childIterator.hasNext()) {
            MnemonicAssigner child = (MnemonicAssigner)childIterator.next();
            // Copying the parent's letters before the child lays out keeps the child's items from
            // reusing them.
            child.usedChars.addAll(this.usedChars);
            child.layout();
        }

    }

    private void assignExitMnemonics() {
        // Iterates over a copy because assignChar removes items from the list during the loop.
        Iterator itemIterator = (new ArrayList(this.items)).iterator();

        while(true) {
            while(true) {
                MnemonicItem item;
                do {
                    if (!itemIterator.hasNext()) {
                        return;
                    }

                    item = (MnemonicItem)itemIterator.next();
                } while(item.getTokens().size() != 1);

                // X sits at index 1 of "EXIT", which becomes the mnemonic index.
                this.assignIfMatches(((UpperCaseToken)item.getTokens().getFirst()).getUpperText(), "EXIT", 'X', item);
            }
        }
    }

    private void assignIfMatches(String token, String upperText, char mnemonicChar, MnemonicItem item) {
        // assignPos is where mnemonicChar sits in upperText. The item gets the letter only if the
        // token equals upperText exactly and the letter is still free.
        int assignPos = upperText.indexOf(mnemonicChar);
        Assertions.assertTrue(assignPos >= 0);
        if (token.equals(upperText) && !this.usedChars.contains(mnemonicChar)) {
            this.assignChar(mnemonicChar, assignPos, item);
        }

    }

    // gives an item its first letter when no other item starts with the same letter
    private void assignFirstChars() {
        // Groups items by the first letter of their first token, skipping items with no tokens,
        // empty text or a taken letter. Example: "Open", "Options" and "Save" put two items under
        // O and one under S, so only Save gets a letter here.
        MultiMap charToItem = MultiMap.newSetMultimap();
        Iterator itemIterator = this.items.iterator();

        while(itemIterator.hasNext()) {
            MnemonicItem item = (MnemonicItem)itemIterator.next();
            List tokens = item.getTokens();
            if (tokens.isEmpty()) {
                continue;
            }

            String s = ((UpperCaseToken)tokens.getFirst()).getUpperText();
            if (s.isEmpty()) {
                continue;
            }

            char ch = s.charAt(0);
            if (this.usedChars.contains(ch)) {
                continue;
            }

            charToItem.put(Character.valueOf(ch), item);
        }

        Iterator charIterator = charToItem.keys().iterator();

        while(charIterator.hasNext()) {
            Character ch = (Character)charIterator.next();
            Set withSameFirst = charToItem.get(ch);
            if (withSameFirst.size() != 1) {
                continue;
            }

            MnemonicItem item = (MnemonicItem)withSameFirst.iterator().next();
            UpperCaseToken token = (UpperCaseToken)item.getTokens().getFirst();
            String s = token.getUpperText();
            Assertions.assertTrue(s.length() > 0);
            Assertions.assertTrue(s.charAt(0) == ch.charValue());
            // The token's start index is where its first letter sits in the item's text.
            this.assignChar(ch.charValue(), token.getIndex(), item);
        }
    }

    private void assignChar(char mnemonicChar, int index, MnemonicItem item) {
        // Marks the letter used and drops the item, so later stages skip it.
        item.assign(mnemonicChar, index);
        this.usedChars.add(mnemonicChar);
        this.items.remove(item);
    }

    private boolean assignRemaining() {
        boolean assigned = false;
        Iterator it = this.items.iterator();

        while(it.hasNext()) {
            MnemonicItem item = (MnemonicItem)it.next();
            // pickMnemonic assigns on the item itself and returns the letter, or null when none is
            // free. The iterator's remove keeps the list consistent during the loop.
            Character chosenChar = this.pickMnemonic(item, this.usedChars);
            if (chosenChar != null) {
                this.usedChars.add(chosenChar);
                it.remove();
                assigned = true;
            }
        }

        return assigned;
    }

    @Nullable
    private Character pickMnemonic(MnemonicItem item, Set used) {
        // maxLength bounds the scan below, which reads column by column across the tokens.
        int maxLength = 0;

        for(Iterator tokenIterator = item.getTokens().iterator(); tokenIterator.hasNext(); ) {
            UpperCaseToken token = (UpperCaseToken)tokenIterator.next();
            maxLength = Math.max(maxLength, token.getUpperText().length());
        }

        // Insertion order ranks the candidates: first letters of all tokens, then second letters,
        // and so on. For SAVE and ALL this gives S, A, L, V, E, since A and L repeat.
        Map charAndToken = new LinkedHashMap();

        for(int charLen = 0; charLen < maxLength; ++charLen) {
            Iterator tokenIterator = item.getTokens().iterator();

            while(tokenIterator.hasNext()) {
                UpperCaseToken token = (UpperCaseToken)tokenIterator.next();
                String upperText = token.getUpperText();
                if (charLen < upperText.length()) {
                    char ch = upperText.charAt(charLen);
                    if (isAllowedChar(ch) && !used.contains(ch) && !charAndToken.containsKey(ch)) {
                        charAndToken.put(ch, token);
                    }
                }
            }
        }

        // a 'G' that is not at the start of its token is only used as a last resort
        UpperCaseToken gToken = (UpperCaseToken)charAndToken.get('G');
        // gToken is found at the lowest column, so if it does not start with G, no token of the
        // item does. Removing and re-inserting the entry moves G to the end of the order.
        if (gToken != null && !gToken.getUpperText().startsWith("G")) {
            charAndToken.remove('G');
            charAndToken.put('G', gToken);
        }

        Iterator entryIterator = charAndToken.entrySet().iterator();

        while(entryIterator.hasNext()) {
            Map.Entry charToToken = (Map.Entry)entryIterator.next();
            Character key = (Character)charToToken.getKey();
            if (used.contains(key)) {
                continue;
            }

            UpperCaseToken token2 = (UpperCaseToken)charToToken.getValue();
            // indexOf finds the first occurrence, which is the one met first in the scan. Adding
            // the token's start gives the position in the whole text; e.g. L in ALL starting at 5
            // gives 6.
            int charIndex = token2.getUpperText().indexOf(key.charValue());
            item.assign(key.charValue(), token2.getIndex() + charIndex);
            return key;
        }

        return null;
    }

    private static boolean isAllowedChar(char mnemonic) {
        // Only digits, A to Z, and Ä, Ö, Ü can be chosen.
        return mnemonic >= '0' && mnemonic <= '9' || mnemonic >= 'A' && mnemonic <= 'Z' || mnemonic == 'Ä' || mnemonic == 'Ö' || mnemonic == 'Ü';
    }

    private static void reportNullViolation(int n) {
        // The message always names argument 0, whatever n is.
        String fmt = "Argument %s for @NotNull parameter must not be null";
        Object[] args = new Object[]{"0"};
        String msg = String.format(fmt, args);
        IllegalArgumentException ex = new IllegalArgumentException(msg);
        throw ex;
    }
}
