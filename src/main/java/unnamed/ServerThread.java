/*
 * A thread that runs its worker's call() once and then ends.
 */
package unnamed;

public final class ServerThread extends Thread {
    public final Callback worker;

    public ServerThread(Callback worker) {
        this.worker = worker;
    }

    @Override
    public final void run() {
        worker.call();
    }
}
