/*
 * Callback that runs one of three actions on the owning panel's activity for a fixed server state,
 * chosen by the index given at construction; every branch returns the shared unit value.
 */
package unnamed;

public final class IndexedAction implements Callback {
    public final int index;
    public final StatusPanel owner;
    public final ServerState argument;

    public IndexedAction(StatusPanel statusPanel, ServerState serverState, int index) {
        this.index = index;
        this.owner = statusPanel;
        this.argument = serverState;
    }

    @Override
    public final java.lang.Object call() {
        switch (index) {
            case 0: {
                owner.activity.openServiceUi(argument);
                return ViewHelper.UNIT;
            }
            case 1: {
                owner.activity.startService(argument);
                return ViewHelper.UNIT;
            }
            // Any index other than 0 and 1, including negative ones, stops the service.
            default: {
                owner.activity.stopService(argument);
                return ViewHelper.UNIT;
            }
        }
    }

}
