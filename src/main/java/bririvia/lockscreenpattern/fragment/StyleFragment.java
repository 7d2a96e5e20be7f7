/*
 * Screen listing the two lock styles, pattern and passcode, as a grid of preview images with a
 * check mark on the one whose index matches the stored style. Tapping the other item clears the
 * stored secret for that style and replaces the root container with the matching setup fragment,
 * adding it to the back stack. onViewCreated sets up the toolbar, the grid and a banner ad in that
 * order, and each looks up its view in the inflated layout.
 */
package bririvia.lockscreenpattern.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.apphelper.ads.BannerAd;
import com.google.android.gms.ads.AdSize;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.image.CommonUtils;

public class StyleFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = StyleFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.style_mode_layout, container, false);
    }

    /**
     * When checkState is true nothing happens; otherwise position 0 chooses pattern and 1 chooses
     * passcode, and any other position opens nothing.
     */
    private void navigateToMode(int pos, boolean checkState) {
        if (checkState) return;
        Fragment fragment = null;
        switch (pos) {
            case 0:
                // Writes floating type 2 and clears the stored pattern before opening setup;
                // because setPattern updates the preference map at once, the null check below
                // always passes.
                AppPrefs.setDrawFloatingType(getActivity(), 2);
                AppPrefs.setPattern(null, getContext());
                if (AppPrefs.getPattern(getActivity()) == null) {
                    fragment = new ChangePatternFragment();
                }
                break;
            case 1:
                // The passcode case works the same way: the old passcode is cleared, so
                // ChangePasscodeFragment always opens.
                AppPrefs.setPasscode(null, getContext());
                if (AppPrefs.getPasscode(getContext()) == null) {
                    fragment = new ChangePasscodeFragment();
                }
                break;
        }
        // Replaces whatever is in R.id.root and records the transaction under the fragment's class
        // name, so Back returns here with the reverse slide animations.
        if (fragment != null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left,
                            R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
                    .replace(R.id.root, fragment, null)
                    .addToBackStack(fragment.getClass().getSimpleName())
                    .commit();
    }

    private void setupAds() {
        FrameLayout layAds = (FrameLayout) findView(R.id.layout_ads);
        new BannerAd(getContext(), layAds).setAdSize(AdSize.BANNER)
                .setAdUnitId(getString(R.string.banner_ad_unit_id)).load();
    }

    private void setupGrid() {
        GridView gridView = (GridView) findView(R.id.grid_view);
        BaseAdapter mAdapter = new BaseAdapter() {
            // Grid position i shows itemImages[i], so index 0 is the pattern preview and 1 the
            // passcode preview, matching navigateToMode.
            private int[] itemImages = {R.drawable.preview_pattern, R.drawable.preview_passcode};

            @Override
            public int getCount() {
                return itemImages.length;
            }

            @Override
            public Object getItem(int i) {
                return null;
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                if (view == null) {
                    // Recycled views are reused, and only a null view is inflated.
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.style_item, null);
                }
                FrameLayout frameLayout = (FrameLayout) view;

                // The height is the first value from getScreenSize times 0.5 times 1.6; for
                // example, 1080 gives 864 pixels after truncation to int.
                double width = CommonUtils.getScreenSize(getActivity())[0] * 0.5 * 1.6;
                frameLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) width));
                int itemIndex = AppPrefs.getStyle(getActivity());
                // style_item must keep the preview as child 0 and the check image as child 1 of
                // its FrameLayout.
                ImageView checkImage = (ImageView) frameLayout.getChildAt(1);
                ((ImageView) frameLayout.getChildAt(0)).setImageResource(itemImages[i]);
                if (itemIndex == i) {
                    checkImage.setImageResource(R.drawable.ic_check_circle_black_24px);

                } else {
                    // Clearing the bitmap removes a check left on a reused view that previously
                    // showed the selected item.
                    checkImage.setImageBitmap(null);
                }
                return view;
            }
        };
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                Log.d(TAG, "onItemClick pos: " + pos);
                // Tapping the style that is already selected does nothing.
                if (pos != AppPrefs.getStyle(getActivity())) {
                    navigateToMode(pos, false);
                    // Redraws the grid so the check mark follows the stored style.
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private View findView(int id) {
        return getView().findViewById(id);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.style);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupToolbar();
        setupGrid();
        setupAds();
    }

    @Override
    public void onClick(View view) {
        // The view's tag must be an Integer position, or the cast fails.
        navigateToMode(((int) view.getTag()), false);
    }

    @Override
    public void onResume() {
        super.onResume();
        navigateToMode(AppPrefs.getStyle(getActivity()), true);
    }
}
