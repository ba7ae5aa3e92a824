package unnamed;

/**
 * Function type of arity 18; TypeHolder only names it.
 */
public interface Callback18 {
}
