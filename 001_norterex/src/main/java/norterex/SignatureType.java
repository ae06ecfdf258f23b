/*
 * Two lowercase constants, plain and signed, returned by GraphRefLabel.getSignatureType.
 */
package norterex;

public enum SignatureType {
    plain,
    signed
}
