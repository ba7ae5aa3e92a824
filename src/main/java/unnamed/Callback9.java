package unnamed;

/**
 * Function type of arity 9; TypeHolder only names it.
 */
public interface Callback9 {
}
