/*
 * Kinds of denial: denied for HTTP 403, other for the rate-limit case.
 */
package norterex;

public enum LicenseErrorType {
    denied,
    other
}
