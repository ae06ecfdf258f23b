/*
 * Adapts a StringTokenizer to the raw Iterator interface: hasNext and next pass through to the
 * tokenizer, each token comes back as a String, and remove is unsupported.
 */
package norterex;

import java.util.Iterator;
import java.util.StringTokenizer;

class TokenIterator implements Iterator {

    final StringTokenizer tokenizer;

    TokenIterator(StringTokenizer tokenizer) {
        this.tokenizer=tokenizer;
    }

    public boolean hasNext() {
        return tokenizer.hasMoreTokens();
    }

    /**
     * Past the last token, StringTokenizer throws NoSuchElementException, as the Iterator contract
     * for next requires.
     */
    public String nextToken() {
        return tokenizer.nextToken();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    public Object next() {
        return nextToken();
    }
}
