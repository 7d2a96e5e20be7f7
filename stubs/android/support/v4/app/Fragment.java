// Stand-in for the support library's Fragment, built on android.app.DialogFragment (so that the
// dialog fragment can extend it; added into a container it is a plain fragment). The lifecycle,
// getContext, getView and the rest are the platform's; this adds the members that return the
// support types.
package android.support.v4.app;

import android.support.v7.app.AppCompatActivity;

public class Fragment extends android.app.DialogFragment {

    /** getActivity, which in this app is always an AppCompatActivity. */
    public AppCompatActivity m() {
        return (AppCompatActivity) getActivity();
    }

    /** getFragmentManager. */
    public FragmentManager p() {
        return new FragmentManager(getFragmentManager());
    }
}
