/*
 * Numbers slotA through slotQ consecutively from 0 to 16 in the static initializer. nextSlot
 * reports the first value after them.
 */
package norterex;

public final class SequenceConstants {
   private static int nextValue = 0;
   public static final int slotA;
   public static final int slotB;
   public static final int slotC;
   public static final int slotD;
   public static final int slotE;
   public static final int slotF;
   public static final int slotG;
   public static final int slotH;
   public static final int slotI;
   public static final int slotJ;
   public static final int slotK;
   public static final int slotL;
   public static final int slotM;
   public static final int slotN;
   public static final int slotO;
   public static final int slotP;
   public static final int slotQ;

   static {
      // Order matters: moving one assignment shifts later values. For example, swapping the first
      // two lines gives slotB 0 and slotA 1.
      slotA = nextValue++;
      slotB = nextValue++;
      slotC = nextValue++;
      slotD = nextValue++;
      slotE = nextValue++;
      slotF = nextValue++;
      slotG = nextValue++;
      slotH = nextValue++;
      slotI = nextValue++;
      slotJ = nextValue++;
      slotK = nextValue++;
      slotL = nextValue++;
      slotM = nextValue++;
      slotN = nextValue++;
      slotO = nextValue++;
      slotP = nextValue++;
      slotQ = nextValue++;
   }

   /**
    * Returns 17 once the class is initialized, because nextValue only advances inside the static
    * block.
    */
   public static int nextSlot() {
      return nextValue;
   }
}
