/*
 * Adds the flag's Boolean hash to value, then multiplies by multiplier.
 */
package unnamed;

public abstract class HashCombiner implements Callback1 {
   public static int combineHash(boolean flag, int value, int multiplier) {
      return (Boolean.hashCode(flag) + value) * multiplier;
   }
}
