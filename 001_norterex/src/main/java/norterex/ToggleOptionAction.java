/*
 * A checkable action that mirrors the model's extend-line-to-block option. It flips the option in
 * both the model and the diff preferences, and it resets its checked state on each
 * model-options-changed event.
 */
package norterex;

class ToggleOptionAction extends Action {
   private final BlameModel model;
   private final DiffPreferences host;

   public ToggleOptionAction(BlameModel model, DiffPreferences host) {
      this.model = model;
      this.host = host;
      this.setSelectable(true);
      this.setSelected(model.isExtendLineToBlock());
      model.getEvents().register(set -> this.setSelected(this.model.isExtendLineToBlock()), new String[]{"model-options-changed"});
   }

   @Override
   protected void execute() {
      boolean checked = !this.model.isExtendLineToBlock();
      this.model.setExtendLineToBlock(checked);
      this.host.setExtendLineToBlock(checked);
   }
}
