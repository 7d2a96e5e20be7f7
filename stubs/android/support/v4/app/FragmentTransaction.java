// Stand-in for the support library's FragmentTransaction: a wrapper over the platform one carrying
// the members this app calls. The platform animates fragments with Animator resources
// (objectAnimator XML).
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** setCustomAnimations(enter, exit, popEnter, popExit). */
    public FragmentTransaction a(int enter, int exit, int popEnter, int popExit) {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** add. */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** replace. */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment, tag);
        return this;
    }

    /** addToBackStack. */
    public FragmentTransaction a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit. */
    public int b() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss. */
    public int c() {
        return transaction.commitAllowingStateLoss();
    }
}
