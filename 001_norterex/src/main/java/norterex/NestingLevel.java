/*
 * NestingLevel is an immutable integer depth. ROOT is zero, deeper adds one, and deeperOf and the
 * two comparison methods order levels by that integer alone.
 */
package norterex;

public class NestingLevel {

    public static final NestingLevel ROOT = new NestingLevel(0);

    public static NestingLevel deeper(NestingLevel current) {
        return new NestingLevel(current.level + 1);
    }

    public static NestingLevel deeperOf(NestingLevel first, NestingLevel second) {
        // On a tie the first argument is returned. This matters to callers that compare levels by
        // identity: deeperOf(a, b) with equal levels yields a itself.
        return first.level >= second.level ? first : second;
    }

    private final int level;

    private NestingLevel(int level) {
        this.level = level;
    }

    public String toString() {
        return String.valueOf(this.level);
    }

    public boolean isDeeperThan(NestingLevel other) {
        return this.level > other.level;
    }

    public boolean isNotDeeperThan(NestingLevel other) {
        return this.level <= other.level;
    }
}
