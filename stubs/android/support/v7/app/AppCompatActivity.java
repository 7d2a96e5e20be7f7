// Stand-in for the support library's AppCompatActivity, built on android.app.Activity: carries the
// members this app calls.
package android.support.v7.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /** The theme must have no action bar of its own. */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * Back pops the fragment back stack first, as the support library's activity does. The platform
     * Activity does so as well, but Robolectric's Activity shadow only finishes.
     */
    @Override
    public void onBackPressed() {
        android.app.FragmentManager manager = getFragmentManager();
        if (!manager.isStateSaved() && manager.popBackStackImmediate()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * A result for a request the activity itself started (as the permission dialog does) is handed
     * on to the added fragments; results for requests a fragment started go to that fragment
     * directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (android.app.Fragment fragment : getFragmentManager().getFragments()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
