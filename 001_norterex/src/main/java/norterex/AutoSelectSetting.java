/*
 * Contract for reading and flipping a boolean auto-select flag.
 */
package norterex;

public interface AutoSelectSetting {
    boolean isAutoSelect();
    void setAutoSelect(boolean autoSelect);
}
