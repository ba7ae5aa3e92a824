package unnamed;

/**
 * Function type of arity 20; TypeHolder only names it.
 */
public interface Callback20 {
}
