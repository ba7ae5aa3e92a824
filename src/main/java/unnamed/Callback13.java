package unnamed;

/**
 * Function type of arity 13; TypeHolder only names it.
 */
public interface Callback13 {
}
