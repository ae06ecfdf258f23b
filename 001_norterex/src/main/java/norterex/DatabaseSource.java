/*
 * Adapts an ObjectDatabase to the ObjectReader interface: each read is forwarded unchanged to
 * openObject, so lookup order, id replacement and thrown exceptions are the database's own.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseSource implements ObjectReader {

    private final ObjectDatabase database;

    public DatabaseSource(ObjectDatabase database) {

        this.database = database;
    }

    @Override
    public @NotNull GitObject read(@NotNull Sha1Digest id, @Nullable ObjectType type) throws CorruptObjectException2, MissingObjectException2, UnexpectedTypeException {

        return database.openObject(id, type);
    }
}
