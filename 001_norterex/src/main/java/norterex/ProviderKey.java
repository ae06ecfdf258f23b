package norterex;

import java.util.Objects;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies one stored secret of a hosting provider account: the provider (owner), the account id
 * and the name of the setting.
 */
public final class ProviderKey {
    @NotNull
    final String owner;
    @NotNull
    final UUID id;
    /**
     * name has no getter but takes part in equals and hashCode.
     */
    @NotNull
    final String name;

    public ProviderKey(@NotNull String owner, @NotNull UUID id, @NotNull String name) {
        this.owner = owner;
        this.id = id;
        this.name = name;
    }

    @NotNull
    public String getOwner() {
        return owner;
    }

    @NotNull
    public UUID getId() {
        return id;
    }

    @Override
    public int hashCode() {
        // Uses all three fields like equals, so keys differing only in name stay apart in a map.
        return Objects.hash(owner, id, name);
    }

    @Override
    public boolean equals(Object obj) {
        // Exact class check; as the class is final, this behaves like instanceof.
        if (obj == null || obj.getClass() != ProviderKey.class) {
            return false;
        }
        final ProviderKey other = (ProviderKey) obj;
        return owner.equals(other.owner) && id.equals(other.id) && name.equals(other.name);
    }
}
