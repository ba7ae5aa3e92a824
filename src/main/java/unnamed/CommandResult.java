/*
 * Holds one command outcome as a success flag and a message, with equality and hashing over both
 * fields.
 */
package unnamed;

public final class CommandResult {
   public final boolean ok;
   public final String message;

   /**
    * The message comes before the flag here, the reverse of the field order.
    */
   public CommandResult(String message, boolean ok) {
      this.ok = ok;
      this.message = message;
   }

   @Override
   public final String toString() {
      return "TermuxCommandResult(ok=" + this.ok + ", message=" + this.message + ")";
   }

   @Override
   public final int hashCode() {
      // Flag hash times 31 plus message hash; Boolean.hashCode is 1231 for true and 1237 for
      // false.
      int okHash = Boolean.hashCode(this.ok) * 31;
      return this.message.hashCode() + okHash;
   }

   @Override
   public final boolean equals(Object other) {
      if (this != other) {
         if (other instanceof CommandResult) {
            CommandResult result = (CommandResult) other;
            if (this.ok == result.ok && this.message.equals(result.message)) {
               return true;
            }
         }
         return false;
      }
      return true;
   }
}
