/*
 * One candidate site and whether its match was specific to the URL; urlCheckSuccess is stored as
 * urlSpecific.
 */
package norterex;

public class SiteMatch<S> {

    public final S site;
    public final boolean urlSpecific;

    public SiteMatch(S site, boolean urlCheckSuccess) {
        this.site = site;
        this.urlSpecific = urlCheckSuccess;
    }

    @Override
    public String toString() {
        return "(site=" + site + ";urlSpecific=" + urlSpecific + ")";
    }

}
