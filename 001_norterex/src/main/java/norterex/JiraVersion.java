/*
 * Immutable value for one JIRA version holding id, name, description and position, with equality
 * over all four fields. equals and hashCode call methods on the three strings, so none of them may
 * be null when those are used. toString shows "name (description)", and hashCode XORs the four
 * field hashes.
 */
package norterex;

public class JiraVersion {
    private final String id;
    private final String name;
    private final String description;
    private final int position;

    public JiraVersion(final String id, final String name, final String description, final int position) {
        super();
        this.id = id;
        this.name = name;
        this.description = description;
        this.position = position;
    }

    @Override
    public String toString() {
        return this.name + " (" + this.description + ")";
    }

    @Override
    public int hashCode() {
        return this.id.hashCode() ^ this.name.hashCode() ^ this.description.hashCode() ^ this.position;
    }

    @Override
    public boolean equals(final Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        else {

            JiraVersion that = (JiraVersion) other;
            return this.id.equals(that.id) && this.name.equals(that.name) && this.description.equals(that.description) && that.position == this.position;
        }
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }

    public int getPosition() {
        return this.position;
    }
}
