/*
 * The two categories a server definition's section can take.
 */
package unnamed;

public enum PortKind {
    ZONE,
    OTHER;

    PortKind() {

    }
}
