package unnamed;

/**
 * Function type of arity 21; TypeHolder only names it.
 */
public interface Callback21 {
}
