package unnamed;

/**
 * Function type of arity 8; TypeHolder only names it.
 */
public interface Callback8 {
}
