/*
 * Groups one runtime state, a project path, two lists of server states (zone and other) and a
 * timestamp into a single immutable value. Equality is field by field, and the lists are compared
 * element by element in order.
 */
package unnamed;

import java.util.ArrayList;

public final class ServerSnapshot {
    public final TermuxRuntimeState termux;
    public final String projectPath;
    public final ArrayList<ServerState> zone;
    public final ArrayList<ServerState> other;
    public final long updatedAt;

    public ServerSnapshot(
      TermuxRuntimeState termux,
      String projectPath,
      ArrayList<ServerState> zone,
      ArrayList<ServerState> other,
      long updatedAt
    ) {
        this.termux = termux;
        this.projectPath = projectPath;
        this.zone = zone;
        this.other = other;
        this.updatedAt = updatedAt;
    } 

    @Override
    public final boolean equals(Object object) {
        // equals and hashCode dereference every field, so none of the five may be null when they
        // run. Two snapshots with the same servers but different updatedAt values are unequal.
        if (this != object) {
            if (object instanceof ServerSnapshot) {
                ServerSnapshot snapshot = (ServerSnapshot) object;

                if (termux.equals(snapshot.termux) &&
                  projectPath.equals(snapshot.projectPath) &&
                  zone.equals(snapshot.zone) &&
                  other.equals(snapshot.other) &&
                  updatedAt == snapshot.updatedAt) {
                    return true;
                }
            }
            return false;
        }
        return true;
    } 

    @Override
    public final int hashCode() {
        // Uses the same multiply-by-31 chain over the fields, in the order equals checks them, so
        // equal snapshots always hash alike.
        int result = termux.hashCode() * 31;

        result = (projectPath.hashCode() + result) * 31;
        result = (zone.hashCode() + result) * 31;
        result = (other.hashCode() + result) * 31;
        return Long.hashCode(updatedAt) + result;
    }

    @Override
    public final String toString() {
        return "ServerSnapshot(termux=" + termux + ", projectPath=" + projectPath + ", zone=" + zone + ", other=" + other +
          ", updatedAt=" + updatedAt + ")";
    }
}
