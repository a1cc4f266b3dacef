/*
 * Pairs a Server object with a deleted flag. The flag is a primitive that starts false and is set
 * separately from the Server it wraps.
 */
package com.allemex.tsm.model.federation.wrapper;

import com.allemex.tsm.domain.component.Server;

public class UnitServer {
    private Server server;
    private boolean deleted;

    public UnitServer() {
        super();
    }

    public Server getServer() {
        return server;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setServer(Server server) {
        this.server = server;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
