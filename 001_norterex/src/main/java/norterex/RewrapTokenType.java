/*
 * The kinds of token that CommitMessageRewrapper splits each wrapped line into.
 */
package norterex;

enum RewrapTokenType {
    bullet,
    indent,
    word;

}
