/*
 * Bound to one ServerState and its card's builder. Each kind forwards to the MainActivity reached
 * through builder.activity, and every kind above 2 opens the server's UI.
 */
package unnamed;

/**
 * Port card buttons: kind 0 starts, 1 stops, 2 copies the URL, 3 opens the server.
 */
public final class ServerCardAction implements Callback {
    public final ServerViewBuilder builder;
    public final ServerState state;
    public final int kind;

    public ServerCardAction(ServerViewBuilder builder, ServerState state, int kind) {
        this.builder = builder;
        this.state = state;
        this.kind = kind;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0:
                builder.activity.startService(state);
                break;
            case 1:
                builder.activity.stopService(state);
                break;
            case 2:
                // Labels the clip with the server name and reports the copy in the dashboard
                // status. FlowController's probe sets url only for a server found on an open port.
                builder.activity.copyToClipboard(state.definition.name + " URL", state.url);
                builder.activity.dashboard.setStatus(state.definition.name + " URL copied.");
                break;
            default:
                builder.activity.openServiceUi(state);
                break;
        }
        return ViewHelper.UNIT;
    }
}
