/*
 * Line source that maps every index to itself. It captures both side lengths from the sequence at
 * construction. Its line arrays come from SequenceDiffer.createStates, sized by those two lengths,
 * and later changes to the sequence do not affect them.
 */
package norterex;

public final class IdentityLineSource implements LineSource {

    private final int firstCount;

    private final int secondCount;

    public IdentityLineSource(Sequence sequence) {
        firstCount = sequence.getLength1();
        secondCount = sequence.getLength2();
    }

    // implementation of LineSource

    @Override
    public String[] getFirstLines() {
        return SequenceDiffer.createStates(firstCount);
    }

    @Override
    public String[] getSecondLines() {
        return SequenceDiffer.createStates(secondCount);
    }

    @Override
    public int mapFirstIndex(int i) {
        return i;
    }

    @Override
    public int mapSecondIndex(int i) {
        return i;
    }

}
