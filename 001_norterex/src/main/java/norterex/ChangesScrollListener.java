/*
 * Stores an int pair in TextDisplaySettings through the superclass, then pushes each new value to
 * the owner's unified, left and right views. The first value is applied as tab width and the
 * second as margin.
 */
package norterex;

class ChangesScrollListener extends IntPairWrapper {
    final DiffPanel owner;

    ChangesScrollListener(DiffPanel owner, TextDisplaySettings settings) {
        super(settings);
        this.owner = owner;
    }

    @Override
    public void setFirstInt(int first) {
        super.setFirstInt(first);
        owner.unifiedView.setTabWidth(first);
        owner.leftView.setTabWidth(first);
        owner.rightView.setTabWidth(first);
    }

    @Override
    public void setSecondInt(int second) {
        super.setSecondInt(second);
        owner.unifiedView.setMargin(second);
        owner.leftView.setMargin(second);
        owner.rightView.setMargin(second);
    }
}
