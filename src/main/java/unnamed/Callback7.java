package unnamed;

/**
 * Function type of arity 7; TypeHolder only names it.
 */
public interface Callback7 {
}
