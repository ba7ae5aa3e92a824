package unnamed;

/**
 * Function type of arity 17; TypeHolder only names it.
 */
public interface Callback17 {
}
