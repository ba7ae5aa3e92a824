/*
 * Immutable view of one server for display: its definition, current status, optional URL and port,
 * four flags that allow the Start, Stop, Copy URL and Open actions, and an optional diagnostic
 * text. copyWith derives a new state from an existing one by replacing the status and diagnostic
 * and masking the flags with a bit value. ServerViewBuilder uses it to overlay a pending operation
 * before drawing a card. equals and hashCode cover all nine fields.
 */
package unnamed;

public final class ServerState {
    public final ServerDefinition definition;
    public final ServerStatus status;
    public final String url;
    public final Integer port;
    public final boolean canStart;
    public final boolean canStop;
    public final boolean canCopyUrl;
    public final boolean canOpen;
    public final String diagnostic;

    public ServerState(
      ServerDefinition definition,
      ServerStatus status,
      String url,
      Integer port,
      boolean canStart,
      boolean canStop,
      boolean canCopyUrl,
      boolean canOpen,
      String diagnostic
    ) {
        // definition and status must be non-null, because getClass throws NullPointerException
        // otherwise; url, port and diagnostic may be null.
        definition.getClass();
        status.getClass();
        this.definition = definition;
        this.status = status;
        this.url = url;
        this.port = port;
        this.canStart = canStart;
        this.canStop = canStop;
        this.canCopyUrl = canCopyUrl;
        this.canOpen = canOpen;
        this.diagnostic = diagnostic;
    } 

    // Flag bits 0x20, 0x40 and 0x80 keep canStop, canCopyUrl and canOpen; canStart is always cleared.
    public static ServerState copyWith(
      ServerState state,
      ServerStatus status,
      String diagnostic,
      int flag
    ) {
        // Definition, URL and port always carry over unchanged, so only status, diagnostic and the
        // flags can differ in the copy. Flag 237 has all three kept bits set, so only canStart
        // drops. Flag 13 has none of them, so the copy allows no action at all.
        ServerDefinition definition = state.definition;
        String url = state.url;
        Integer port = state.port;
        boolean canStop = false;

        if((flag & 0x20) != 0)
            canStop = state.canStop;

        boolean canCopyUrl = false;
        if((flag & 0x40) != 0)
            canCopyUrl = state.canCopyUrl;

        boolean canOpen = false;
        if((flag & 0x80) != 0)
            canOpen = state.canOpen;

        definition.getClass();
        return new ServerState(definition, status, url, port, false, canStop, canCopyUrl, canOpen, diagnostic);
    }

    @Override
    public final boolean equals(Object object) {
        if(this == object) {
            return true;
        }

        if(!(object instanceof ServerState)) {
            return false;
        }

        ServerState serverState = (ServerState) object;
        if(!ZoneGazeUtils.equalsNullSafe(this.definition, serverState.definition)) {
            return false;
        }
        // Status is an enum, so comparing by identity is enough.
        if(this.status != serverState.status) {
            return false;
        }
        if(!ZoneGazeUtils.equalsNullSafe(this.url, serverState.url)) {
            return false;
        }
        if(!ZoneGazeUtils.equalsNullSafe(this.port, serverState.port)) {
            return false;
        }
        if(this.canStart != serverState.canStart) {
            return false;
        }
        if(this.canStop != serverState.canStop) {
            return false;
        }
        if(this.canCopyUrl != serverState.canCopyUrl) {
            return false;
        }
        if(this.canOpen != serverState.canOpen) {
            return false;
        }
        if(!ZoneGazeUtils.equalsNullSafe(this.diagnostic, serverState.diagnostic)) {
            return false;
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in the order equals checks them: definition, status,
        // url, port, the four flags through HashCombiner, then diagnostic. A null url, port or
        // diagnostic adds 0, so equal states hash alike.
        int hashX = this.definition.hashCode() * 31;

        int code = this.url == null ? 0 : this.url.hashCode();
        hashX += this.status.hashCode();
        int hashY = hashX * 31;

        hashX = hashY + code;
        hashY = hashX * 31;

        hashX = this.port == null ? 0 : this.port.hashCode();
        hashX = (hashY + hashX) * 31;
        hashX = HashCombiner.combineHash(this.canStart, hashX, 31);
        hashX = HashCombiner.combineHash(this.canStop, hashX, 31);
        hashX = HashCombiner.combineHash(this.canCopyUrl, hashX, 31);
        hashX = HashCombiner.combineHash(this.canOpen, hashX, 31);
        return hashX + (this.diagnostic == null ? 0 : this.diagnostic.hashCode());
    }

    @Override
    public final
    String toString() {
        return "ServerState(definition=" + this.definition + ", status=" + this.status + ", url=" + this.url + ", port=" + this.port +
          ", canStart=" + this.canStart + ", canStop=" + this.canStop + ", canCopyUrl=" + this.canCopyUrl + ", canOpen=" + this.canOpen +
          ", diagnostic=" + this.diagnostic + ")";
    }
}
