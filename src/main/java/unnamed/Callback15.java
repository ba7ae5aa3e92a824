package unnamed;

/**
 * Function type of arity 15; TypeHolder only names it.
 */
public interface Callback15 {
}
