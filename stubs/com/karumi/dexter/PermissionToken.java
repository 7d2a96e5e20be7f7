// Stand-in for Dexter (runtime permission helper): handed to the listener with the rationale;
// continuePermissionRequest() goes on to ask the system.
package com.karumi.dexter;

public final class PermissionToken {

    private Dexter request;

    PermissionToken(Dexter request) {
        this.request = request;
    }

    public void continuePermissionRequest() {
        // A token works once.
        if (request != null) {
            Dexter pending = request;
            request = null;
            pending.askSystem();
        }
    }
}
