// Stand-in for Dexter (runtime permission helper): one permission whose rationale should be shown.
package com.karumi.dexter.listener;

public final class PermissionRequest {

    private final String name;

    public PermissionRequest(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
