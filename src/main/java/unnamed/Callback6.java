package unnamed;

/**
 * Function type of arity 6; TypeHolder only names it.
 */
public interface Callback6 {
}
