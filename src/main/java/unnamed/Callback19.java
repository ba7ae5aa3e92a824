package unnamed;

/**
 * Function type of arity 19; TypeHolder only names it.
 */
public interface Callback19 {
}
