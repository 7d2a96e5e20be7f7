package bririvia.lockscreenpattern.fragment;

import android.app.Activity;
import android.content.Context;

public class ContextFragment extends android.support.v4.app.Fragment {

    protected Context context = null;
    protected Activity hostActivity = null;

    @Override
    public void a(Context context) {
        super.a(context);
        this.context = context;
    }

    /**
     * Prefers the context stored by a(Context) and falls back to super.k() before that call.
     */
    @Override
    public Context k() {
        return this.context != null ? this.context : super.k();
    }
}
