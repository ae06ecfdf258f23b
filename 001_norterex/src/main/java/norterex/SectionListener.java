/*
 * Receives one callback per section type when that section becomes active.
 */
package norterex;

public interface SectionListener {
    void onChangesSection(ChangesSection changesSection);
    void onTimeSection(TimeSection timeSection);
    void onAuthorSection(AuthorSection authorSection);
}
