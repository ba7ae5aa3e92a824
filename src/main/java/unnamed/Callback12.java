package unnamed;

/**
 * Function type of arity 12; TypeHolder only names it.
 */
public interface Callback12 {
}
