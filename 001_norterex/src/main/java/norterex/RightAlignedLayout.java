/*
 * Default layout behind buildPanel. It always starts with the other controls, then orders the
 * remaining groups by alignment. The main component, or a gap of 24 in its place, separates the
 * leading controls from the buttons.
 */
package norterex;

class RightAlignedLayout extends ButtonRowLayout {
    final ButtonPanel panel2;

    RightAlignedLayout(final ButtonPanel buttonPanel) {
        super(buttonPanel);
        this.panel2 = buttonPanel;
    }

    @Override
    public void layout(final LayoutBuilder2 builder) {
        if (this.panel2.useRightAlignment()) {
            this.layoutControls(this.panel2.otherControls, builder);
            this.layoutControls(this.panel2.dangerousControls, builder);
            this.layoutMainControl(builder);
            this.layoutControls(this.panel2.cancelControls, builder);
            // Right-aligned rows end with the affirmation group; the other order ends with cancel.
            this.layoutControls(this.panel2.affirmationControls, builder);
        }
        else {
            this.layoutControls(this.panel2.otherControls, builder);
            this.layoutMainControl(builder);
            this.layoutControls(this.panel2.affirmationControls, builder);
            this.layoutControls(this.panel2.dangerousControls, builder);
            this.layoutControls(this.panel2.cancelControls, builder);
        }
    }
}
