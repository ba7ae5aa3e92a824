package unnamed;

/**
 * Function type of arity 10; TypeHolder only names it.
 */
public interface Callback10 {
}
