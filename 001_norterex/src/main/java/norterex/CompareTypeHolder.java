/*
 * Get and set access to the currently chosen compare type.
 */
package norterex;

public interface CompareTypeHolder {
    CompareType getCompareType();
    void setCompareType(CompareType compareType);
}
