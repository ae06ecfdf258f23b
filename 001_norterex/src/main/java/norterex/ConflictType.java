/*
 * Fixed set of merge conflict kinds. Each kind is a shared instance that pairs a readable
 * description, returned by toString, with an integer code, returned by getCode. The constructor is
 * private, so no other instances exist and callers can compare kinds with ==. The codes follow no
 * declaration order, and no two kinds share one.
 */
package norterex;

/**
 * Describes a conflict on a file during merge.
 */
public final class ConflictType {

	 public static final ConflictType BOTH_ADDED = new ConflictType("Both added", 9);

	 public static final ConflictType ADDED_BY_US = new ConflictType("Added by us", 6);

	 public static final ConflictType ADDED_BY_THEM = new ConflictType("Added by them", 7);

	 public static final ConflictType BOTH_DELETED = new ConflictType("Both deleted", 1);

	 public static final ConflictType DELETED_BY_THEM = new ConflictType("Deleted by them", 10);

	 public static final ConflictType DELETED_BY_US = new ConflictType("Deleted by us", 8);

	 public static final ConflictType BOTH_MODIFIED = new ConflictType("Both modified", 0);

    private final String description;
    private final int code;

    private ConflictType(String description, int code) {

        this.description = description;
        this.code = code;
    }

    @Override
    public String toString() {
        return description;
    }

    public int getCode() {
        return code;
    }

}
