package unnamed;

/**
 * Marker type; TypeHolder and ClassHandle only name it.
 */
public interface ClassContainer {
}
