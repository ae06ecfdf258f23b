/*
 * Immutable pair of a RewrapTokenType and its text, made by CommitMessageRewrapper.tokenizeLine
 * and read by appendTokens; toString labels it by type and throws BugException for a null type.
 */
package norterex;

class RewrapToken {
    final RewrapTokenType type;
    final String text;

    public RewrapToken(RewrapTokenType type, String text) {
        this.type = type;
        this.text = text;
    }

    @Override
    public String toString() {
        if (this.type == RewrapTokenType.bullet) {
            return "bullet: '" + this.text + "'";
        }
        if (this.type == RewrapTokenType.indent) {
            return "indent: '" + this.text + "'";
        }
        if (this.type == RewrapTokenType.word) {
            return "word: '" + this.text + "'";
        }
        throw new BugException();
    }
}
