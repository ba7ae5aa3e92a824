package unnamed;

/**
 * Function type of arity 22; TypeHolder only names it.
 */
public interface Callback22 {
}
