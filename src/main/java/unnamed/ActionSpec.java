/*
 * Holds a label and a click callback in final fields, with equality, hashing and string form over
 * both, so two specs with equal labels and equal callbacks compare and hash alike.
 */
package unnamed;

public final class ActionSpec {
   public final String label;
   public final Callback onClick;

   public ActionSpec(String label, Callback onClick) {
      this.label = label;
      this.onClick = onClick;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof ActionSpec) {
            ActionSpec spec = (ActionSpec) other;
            if (!this.label.equals(spec.label) || !this.onClick.equals(spec.onClick)) {
               return false;
            }

            return true;
         }

         return false;
      }

      return true;
   }

   @Override
   public final int hashCode() {
      // Label hash times 31 plus callback hash: a label hash of 2 and a callback hash of 5 give
      // 67.
      int labelHash = this.label.hashCode() * 31;
      return this.onClick.hashCode() + labelHash;
   }

   @Override
   public final String toString() {
      return "ActionSpec(label=" + this.label + ", onClick=" + this.onClick + ")";
   }
}
