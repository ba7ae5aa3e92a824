/*
 * Four pages, each carrying the title string given to its constant.
 */
package unnamed;

public enum Page {
    HOME("Home"),
    SETUP("Permissions"),
    APPS("Termux"),
    PORTS("Ports");

    public final String title;

    Page(String title) {
        this.title = title;
    }
}
