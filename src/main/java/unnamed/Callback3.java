package unnamed;

/**
 * Function type of arity 3; TypeHolder only names it.
 */
public interface Callback3 {
}
