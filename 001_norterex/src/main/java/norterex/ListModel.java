/*
 * Subinterface of EditableModel declaring nothing; ListEditorPanel takes it as its factory.
 */
package norterex;

public interface ListModel extends EditableModel {
}
