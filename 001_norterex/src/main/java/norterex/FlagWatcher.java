package norterex;

class FlagWatcher extends Action {
  final ObservableFlag flag;

  FlagWatcher(ObservableFlag flag) {
    this.flag = flag;
  }

  @Override
  protected boolean shouldTrigger() {
    return super.shouldTrigger() && flag.isPending();
  }

  @Override
  protected void onTrigger() {
    this.flag.raise();
  }
}
