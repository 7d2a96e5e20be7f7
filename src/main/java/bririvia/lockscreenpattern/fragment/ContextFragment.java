package bririvia.lockscreenpattern.fragment;

import android.app.Activity;
import android.content.Context;

public class ContextFragment extends android.support.v4.app.Fragment {

    protected Context context = null;
    protected Activity hostActivity = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Prefers the context stored by onAttach(Context) and falls back to super.getContext() before that call.
     */
    @Override
    public Context getContext() {
        return this.context != null ? this.context : super.getContext();
    }
}
