/*
 * Holds a growable grid of characters as a list of lines, each a list of Character, that
 * GraphTextRenderer draws into and then turns into a rectangular array. Reading or writing a cell
 * first appends empty lines and spaces until that index exists, so callers never index out of
 * range.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class CharCanvas {
    final List rows = new ArrayList();

    CharCanvas() {
    }

    /**
     * Reading grows the grid too, which is how mergeLayers extends the target layer to cover each
     * color layer's cells; the first index is the line, the second the position in it.
     */
    protected char charAt(int i, int i2) {
        while (this.rows.size() <= i) {
            this.rows.add(new ArrayList());
        }
        List list = (List) this.rows.get(i);
        while (list.size() <= i2) {
            list.add(' ');
        }
        return ((Character) list.get(i2)).charValue();
    }

    protected void put(int i, int i2, char... cArr) {
        while (this.rows.size() <= i) {
            this.rows.add(new ArrayList());
        }
        List list = (List) this.rows.get(i);
        while (list.size() <= (i2 + cArr.length) - 1) {
            list.add(' ');
        }
        for (char c : cArr) {
            list.set(i2, Character.valueOf(c));
            i2++;
        }
    }

    /**
     * Shorter lines are padded with spaces to the longest line's length.
     */
    protected char[][] toGrid() {
        int i = 0;
        for (List list : (List<List>) this.rows) {
            i = Math.max(i, list.size());
        }
        char[][] cArr = new char[this.rows.size()][i];
        for (int i2 = 0; i2 < cArr.length; i2++) {
            List<Character> list2 = (List) this.rows.get(i2);
            for (int i3 = 0; i3 < cArr[i2].length; i3++) {
                Character valueOf = i3 < list2.size() ? list2.get(i3) : ' ';
                cArr[i2][i3] = valueOf.charValue();
            }
        }
        return cArr;
    }
}
