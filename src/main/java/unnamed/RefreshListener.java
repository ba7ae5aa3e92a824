package unnamed;

/**
 * Refresh-listener type of RefreshLayout; RefreshAnimationListener kind 0 makes its call.
 */
public interface RefreshListener {
}
