// Stand-in for the ads helper library: the callback run when the exit ad is closed.
package com.apphelper.ads;

public interface AdCloseListener {

    void onAdClosed();
}
