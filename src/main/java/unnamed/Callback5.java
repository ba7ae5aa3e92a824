package unnamed;

/**
 * Function type of arity 5; TypeHolder only names it.
 */
public interface Callback5 {
}
