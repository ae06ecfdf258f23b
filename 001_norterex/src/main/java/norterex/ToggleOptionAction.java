package norterex;

class ToggleOptionAction extends Action {
   private final BlameModel model;
   private final DiffPreferences host;

   /**
    * The checked state follows the model through its options-changed event.
    */
   public ToggleOptionAction(BlameModel model, DiffPreferences host) {
      this.model = model;
      this.host = host;
      this.setCheckable(true);
      this.setChecked(model.isOptionSet());
      model.getEvents().register(set -> this.setChecked(this.model.isOptionSet()), new String[]{"model-options-changed"});
   }

   @Override
   protected void execute() {
      // Inverts the model's option and passes the new value on to the preferences.
      boolean checked = !this.model.isOptionSet();
      this.model.setOptionSet(checked);
      this.host.setExtendLineToBlock(checked);
   }
}
