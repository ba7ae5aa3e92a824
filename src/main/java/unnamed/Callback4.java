package unnamed;

/**
 * Function type of arity 4; TypeHolder only names it.
 */
public interface Callback4 {
}
