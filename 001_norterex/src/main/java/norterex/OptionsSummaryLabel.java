package norterex;

class OptionsSummaryLabel extends SummaryWriter {
  final DiffOptionsPanel panel;

  OptionsSummaryLabel(DiffOptionsPanel panel) {
    this.panel = panel;
  }

  @Override
  protected void writeSummary(String summary) {
    // keep the text until the label has been created
    if (panel.textSink == null) {
      panel.pendingText = summary;
    } else {
      panel.textSink.setText(summary);
    }
  }
}
