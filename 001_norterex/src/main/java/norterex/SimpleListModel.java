/*
 * Generic subinterface of EditableModel declaring nothing; SimpleListPanel takes it as its
 * factory.
 */
package norterex;

public interface SimpleListModel<T> extends EditableModel<T> {
}
