/*
 * Double-dispatch target for items: a toggle's default flag or an ActionEvent.
 */
package norterex;

public interface ItemVisitor
{
    void visitToggle(boolean isDefault);

    void visitAction(ActionEvent action);
}
