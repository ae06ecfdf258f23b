/*
 * Holds a caption and whether its first letter may be lowercased. For example, "Merge source ..."
 * becomes "merge source ..." on request, while branch-name captions keep their case.
 */
package norterex;

class SideLabel {
    private final String text;
    private final boolean lowercaseFirst;

    public SideLabel( String text, boolean lowercaseFirst) {
        this.text = text;
        this.lowercaseFirst = lowercaseFirst;
    }

    public String getText(boolean lowercase) {
        return lowercase && this.lowercaseFirst && this.text.length() >= 1 ? Character.toLowerCase(this.text.charAt(0)) + this.text.substring(1) : this.text;
    }
}
