package unnamed;

/**
 * Function type of arity 11; TypeHolder only names it.
 */
public interface Callback11 {
}
