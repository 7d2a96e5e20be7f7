// Stand-in for Dexter (runtime permission helper): told when a check cannot run.
package com.karumi.dexter.listener;

public interface PermissionRequestErrorListener {

    void onError(DexterError error);
}
