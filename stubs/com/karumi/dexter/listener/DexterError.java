// Stand-in for Dexter (runtime permission helper): the errors reported to the error listener.
package com.karumi.dexter.listener;

public enum DexterError {
    /** A check was started while another one was still waiting for the user's answer. */
    REQUEST_ONGOING
}
