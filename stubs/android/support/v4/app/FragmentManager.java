// Stand-in for the support library's FragmentManager: a wrapper over the platform FragmentManager
// carrying the members this app calls.
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** beginTransaction. */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** findFragmentById. */
    public Fragment a(int id) {
        android.app.Fragment fragment = manager.findFragmentById(id);
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }

    /** popBackStack. */
    public void b() {
        manager.popBackStack();
    }
}
