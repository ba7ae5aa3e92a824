package unnamed;

/**
 * Function type of arity 16; TypeHolder only names it.
 */
public interface Callback16 {
}
