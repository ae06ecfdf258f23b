/*
 * Contract reporting whether something is available and which label to show for it.
 */
package norterex;

public interface ReportInfo {
	boolean isAvailable();
	String getLabel();
}
