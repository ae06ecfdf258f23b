/*
 * Names five hosting services; each constant is its own lowercase name.
 */
package norterex;

public enum HostingService
{
    github,
    gitlab,
    bitbucket,
    azure,
    stasha
}
