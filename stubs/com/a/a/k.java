// Stand-in for the ads helper library: the callback run when the exit ad is closed.
package com.a.a;

public interface k {

    void a();
}
