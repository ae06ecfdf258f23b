/*
 * Contract of four parameterless tree commands for expanding, collapsing, and selecting at either
 * end.
 */
package norterex;

public interface NodeActionListener {
    void expandAll();

    void collapseAll();

    void selectFirst();

    void selectLast();
}
