package unnamed;

/**
 * Function type of arity 2; TypeHolder only names it.
 */
public interface Callback2 {
}
