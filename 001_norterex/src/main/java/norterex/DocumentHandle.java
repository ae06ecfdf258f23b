/*
 * Wraps one LineRange, fixed at construction, as the document a DiffRange may refer to.
 */
package norterex;

public class DocumentHandle {
	private final LineRange document;

	public DocumentHandle(LineRange document) {
		this.document = document;
	}
}
