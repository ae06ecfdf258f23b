package norterex;

/**
 * A stream copier with an extra finish step.
 */
public interface CopyHandler extends StreamCopier2 {
	void finish();
}
