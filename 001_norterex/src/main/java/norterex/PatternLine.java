/*
 * Immutable holder for one raw text line of an ignore file.
 */
package norterex;

final class PatternLine {

    private final String text;

    public PatternLine(String text){
       this.text = text;
    }

    public String getText() {
        return text;
    }
}
