/*
 * Three-valued attribute setting; GitBlobHasher treats TRUE as forcing text handling and FALSE as
 * turning conversion off.
 */
package norterex;

public enum AttributeState {
    TRUE,
    FALSE,
    AUTO
}
