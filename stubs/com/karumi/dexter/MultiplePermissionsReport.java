// Stand-in for Dexter (runtime permission helper): the outcome of a check.
package com.karumi.dexter;

public final class MultiplePermissionsReport {

    private final boolean allGranted;

    MultiplePermissionsReport(boolean allGranted) {
        this.allGranted = allGranted;
    }

    public boolean areAllPermissionsGranted() {
        return allGranted;
    }
}
