/*
 * Immutable description of a server entry: id, name, description, port list, a PortKind section
 * and a route. It has value equality, hashing and printing over every field.
 */
package unnamed;

import java.util.List;

public final class ServerDefinition {
    public final String id;
    public final String name;
    public final String description;
    /**
     * Raw List compared and hashed through the list's own equals and hashCode, so element order
     * counts under the List contract.
     */
    public final List ports;
    public final PortKind section;
    public final String route;

    public ServerDefinition(String id, String name, String description, List ports, PortKind section, String route) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.ports = ports;
        this.section = section;
        this.route = route;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ServerDefinition) {
                ServerDefinition definition = (ServerDefinition) other;
                // Every field is dereferenced without null checks, so all must be non-null;
                // section is compared by reference.
                if (this.id.equals(definition.id) && this.name.equals(definition.name) && this.description.equals(definition.description) && this.ports.equals(definition.ports) && this.section == definition.section && this.route.equals(definition.route)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds the six field hashes with multiplier 31 in declaration order, matching the fields
        // compared in equals.
        return (((((this.id.hashCode() * 31 + this.name.hashCode()) * 31 + this.description.hashCode()) * 31 + this.ports.hashCode()) * 31 + this.section.hashCode()) * 31) + this.route.hashCode();
    }

    @Override
    public final String toString() {
        return "ServerDefinition(id=" + this.id + ", name=" + this.name + ", description=" + this.description + ", ports=" + this.ports + ", section=" + this.section + ", route=" + this.route + ")";
    }
}
