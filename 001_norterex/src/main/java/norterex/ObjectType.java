/*
 * The four Git object kinds, each with a numeric code from 1 to 4 and a lowercase label.
 */
package norterex;

public enum ObjectType {
	commit(1, "commit"),
	tree(2, "tree"),
	blob(3, "blob"),
	tag(4, "tag");

	/**
	 * Lookup by code; an unknown code such as 0 or 5 throws a LocalizedException that carries the
	 * code as text.
	 */
	public static ObjectType fromCode(int code) {
		if (code == commit.typeCode) {
			return commit;
		}
		if (code == tree.typeCode) {
			return tree;
		}
		if (code == blob.typeCode) {
			return blob;
		}
		if (code == tag.typeCode) {
			return tag;
		}
		throw new LocalizedException(String.valueOf(code));
	}

	ObjectType(int typeCode, String label) {
		this.typeCode = typeCode;
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}

	private final int typeCode;

	private final String label;
}
