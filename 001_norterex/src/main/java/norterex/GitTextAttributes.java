/*
 * Value object for a path's text, filter, ident and working-tree-encoding settings. equals and
 * hashCode cover all four fields, null-aware through Objects, so instances with the same settings
 * behave as equal map keys. Three of the fields are public and mutable, and changing one alters
 * the hash, so an instance should stay unchanged while it is stored in a hash-based collection.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class GitTextAttributes {

    @Nullable
    public AttributeState text;
    @Nullable
    public String filter;
    public boolean ident;
    @Nullable
    public final String workingTreeEncoding;

    public GitTextAttributes(@Nullable AttributeState text, @Nullable String filter, boolean ident, @Nullable String workingTreeEncoding) {
        this.text = text;
        this.filter = filter;
        this.ident = ident;
        this.workingTreeEncoding = workingTreeEncoding;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof GitTextAttributes) {
            GitTextAttributes other = (GitTextAttributes) obj;
            return Objects.equals(this.text, other.text) && Objects.equals(this.filter, other.filter) && this.ident == other.ident && Objects.equals(this.workingTreeEncoding, other.workingTreeEncoding);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.text, this.filter, Boolean.valueOf(this.ident), this.workingTreeEncoding);
    }

    @Override
    public String toString() {
        return "(text=" + this.text + ";filter=" + this.filter + ";ident=" + this.ident + ";workingTreeEncoding=" + this.workingTreeEncoding + ")";
    }
}
