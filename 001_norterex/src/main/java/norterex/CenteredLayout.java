/*
 * Alternate layout behind buildAlternatePanel. It places the other, cancel and affirmation groups,
 * with a gap before or after the affirmation group depending on alignment, and never places
 * dangerous controls or the main component.
 */
package norterex;

class CenteredLayout extends ButtonRowLayout {
    final ButtonPanel panel3;

    CenteredLayout(final ButtonPanel buttonPanel) {
        super(buttonPanel);
        this.panel3 = buttonPanel;
    }

    @Override
    public void layout(final LayoutBuilder2 builder) {
        if (this.panel3.useRightAlignment()) {
            this.layoutControls(this.panel3.otherControls, builder);
            this.layoutControls(this.panel3.cancelControls, builder);
            // In right-aligned order the affirmation group comes last.
            this.addGap();
            this.layoutControls(this.panel3.affirmationControls, builder);
        }
        else {
            this.layoutControls(this.panel3.affirmationControls, builder);
            this.addGap();
            this.layoutControls(this.panel3.cancelControls, builder);
            this.layoutControls(this.panel3.otherControls, builder);
        }
    }
}
