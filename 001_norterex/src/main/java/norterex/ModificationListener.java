/*
 * Receives whether saving should be enabled, passed as modified.
 */
package norterex;

public interface ModificationListener {

    void setSaveEnabled(boolean modified);
}
