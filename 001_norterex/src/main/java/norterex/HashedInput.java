/*
 * Sequence whose line ids on both sides stay below getSymbolCount.
 */
package norterex;

public interface HashedInput extends Sequence {
    int getSymbolCount();

    int getFirstHash(int index);

    int getSecondHash(int index);

}
