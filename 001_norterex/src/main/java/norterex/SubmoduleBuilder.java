/*
 * Mutable per-section holder that Submodules.load fills before creating each Submodule; active
 * starts true.
 */
package norterex;

class SubmoduleBuilder {
    final String name;
    String url;
    boolean inConfig;
    boolean active = true;
    String configUrl;
    String ignore;
    String update;
    Boolean changed;

    public SubmoduleBuilder(String name) {
        this.name = name;
    }
}
