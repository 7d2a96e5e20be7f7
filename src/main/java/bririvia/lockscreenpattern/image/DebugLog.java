package bririvia.lockscreenpattern.image;

/**
 * Calls are accepted and discarded, so nothing is logged.
 */
public final class DebugLog {
    // Logging is disabled.
    public static void log(String msg, String service) {
    }
}
