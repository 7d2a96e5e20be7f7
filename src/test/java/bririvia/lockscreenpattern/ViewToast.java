/*
 * Makes Toast.getView never return null under Robolectric by giving a toast that has no view a
 * plain TextView on first request, and returning that same view on every later call.
 */
package bririvia.lockscreenpattern;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The app targets SDK 28, where a text toast has a view that CommonUtils.showToast styles;
 * Robolectric's toast has none. Registered for every test in robolectric.properties.
 */
@Implements(Toast.class)
public class ViewToast extends ShadowToast {
    @Implementation
    protected View getView() {
        // setView stores the new TextView on this shadow, so the next call finds it and returns
        // the same view, and any styling the caller has already applied to it is kept.
        if (super.getView() == null) setView(new TextView(RuntimeEnvironment.getApplication()));
        return super.getView();
    }
}
