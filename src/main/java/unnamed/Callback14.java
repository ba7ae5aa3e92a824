package unnamed;

/**
 * Function type of arity 14; TypeHolder only names it.
 */
public interface Callback14 {
}
