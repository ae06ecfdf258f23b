/*
 * Verification requested by verify=; ldap makes requests include environment data.
 */
package norterex;

enum VerificationMethod {
    none,
    ldap
}
