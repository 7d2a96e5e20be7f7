/*
 * Lets the user style the lock screen preview: a color wheel sets the text color of the time and
 * date views, and tapping a pattern cell picks an icon for that cell. PatternController reports
 * the tapped cell to applyShape, which stores the cell as the mask in AppPrefs and opens a bottom
 * sheet of icons. The sheet's item clicks come back to onClick, which reads the stored mask to
 * know which cell to change. onClick then writes the icon into the cell and into AppPrefs.digits,
 * and saves all ten digits as a JSON array in the default shared preferences. A reset menu item
 * asks for confirmation before rebinding the pattern view.
 */
package bririvia.lockscreenpattern.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdSize;

import org.json.JSONArray;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.pattern.PatternController;
import bririvia.lockscreenpattern.custom.shape.IconIds;

public class  PatternSettingsFragment extends android.support.v4.app.Fragment implements View.OnClickListener {

    private static final String TAG = ChangePictureFragment.class.getSimpleName();
    private int selectedIndex = -1;
    /**
     * Created on the first applyShape and reused for every later cell, so one sheet instance
     * serves the whole fragment; onClick dismisses it after each choice.
     */
    private ShapeDialog shapeDialog;
    private TextView timeView;
    private TextView dateView;
    PatternController patternView;

    /**
     * Places a standard BANNER-size ad in the layout_ads container, using the unit id from
     * resources; it looks the container up through getView(), so it can only run once the layout
     * exists, which is why onViewCreated calls it last.
     */
    private void loadBannerAd() {
        FrameLayout adContainerView = (FrameLayout) findView(com.toolapp.emoji.lockscreen.pattern.password.R.id.layout_ads);
        com.apphelper.ads.BannerAd adView = new com.apphelper.ads.BannerAd(getContext(),
                adContainerView);

        adView.setAdSize(AdSize.BANNER)
                .setAdUnitId(getString(com.toolapp.emoji.lockscreen.pattern.password.R.string.banner_ad_unit_id))
                .load();
    }

    /**
     * Called from onViewCreated(View, Bundle), after change_pic_layout has been inflated, because every lookup
     * here goes through getView().
     */
    private void setupViews() {
        // Read once when the views are set up; the picker below always opens at this value, not at
        // a color picked later while this view lives.
        final int color = AppPrefs.getColor(getContext());
        View dateTimeContainer = getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.datetime_layout);
        View idicatorView = getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.idicator);
        timeView = (TextView) findView(com.toolapp.emoji.lockscreen.pattern.password.R.id.tv_time);
        dateView = (TextView) findView(com.toolapp.emoji.lockscreen.pattern.password.R.id.tv_date);
        ImageView imageView = (ImageView) findView(com.toolapp.emoji.lockscreen.pattern.password.R.id.pick_color);
        imageView.setImageResource(com.toolapp.emoji.lockscreen.pattern.password.R.drawable.color);
        ImageView imgView = (ImageView) findView(com.toolapp.emoji.lockscreen.pattern.password.R.id.pen);
        imgView.setImageResource(com.toolapp.emoji.lockscreen.pattern.password.R.drawable.pencil);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorPickerDialogBuilder.with(getContext())
                        .setTitle("Choose color")
                        .initialColor(color)

                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Only the positive button applies a color; the live selection
                                // listener and the cancel button do nothing, so closing the picker
                                // any other way leaves the labels and the stored color unchanged.
                                applyTextColor(selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .build()
                        .show();
            }
        });

        // Created here and released in onDestroy(). onClick uses it, so shape clicks must not arrive
        // before setupViews has run.
        patternView = new PatternController(getView());

        // Each cell tap goes to applyShape, which records the cell and opens the icon sheet.
        patternView.setListener(new PatternController.PatternListener() {
            @Override
            public void onCellSelected(int index) {
                applyShape(index);
            }
        });


    }

    /**
     * Only asks the controller to rebind; AppPrefs.digits and the saved "index_test" JSON are left
     * as they are.
     */
    private void resetPattern() {
        clearPatternView();
    }

    private void clearPatternView() {
        patternView.bindPatternView();
    }

    /**
     * getView() is null until onCreateView has returned a view, so this helper can only be used
     * from onViewCreated onward.
     */
    private View findView(int id) {
        return getView().findViewById(id);
    }

    /**
     * The cast requires the host to be an AppCompatActivity; setSupportActionBar makes this
     * toolbar carry the menu added in onCreateOptionsMenu, and its back arrow defers to the
     * activity's own back handling.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.toolbar);
        toolbar.setTitle(com.toolapp.emoji.lockscreen.pattern.password.R.string.touch_on_btn);
        toolbar.setNavigationIcon(com.toolapp.emoji.lockscreen.pattern.password.R.drawable.ic_back);
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Colors both preview labels and saves the value, so later AppPrefs.getColor reads return it.
     */
    private void applyTextColor(int selectedColor) {
        timeView.setTextColor(selectedColor);
        dateView.setTextColor(selectedColor);
        AppPrefs.setColor(selectedColor, getContext());
    }

    /**
     * Example: tapping cell 3 stores mask 3, and the icon tapped next in the sheet lands in cell 3
     * through onClick. The isAdded check keeps a repeated tap from showing the same dialog
     * fragment again while it is already on screen.
     */
    private void applyShape(int index) {
        selectedIndex = index;
        if(shapeDialog == null) {
            shapeDialog = new ShapeDialog();
            shapeDialog.setClickListener(this);
        }
        if(shapeDialog != null && !shapeDialog.isAdded()) {
            shapeDialog.show(getFragmentManager(), null);
        }
        AppPrefs.setMask(index, getActivity());
    }


    /**
     * Lists every entry of IconIds.iconIds in a six-column grid and handles no clicks itself; each
     * item forwards to the listener that applyShape sets.
     */
    public static class ShapeDialog extends BottomSheetDialogFragment {
        View.OnClickListener clickListener;

        private void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(com.toolapp.emoji.lockscreen.pattern.password.R.layout.dialog_choose_shape, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView recyclerView = (RecyclerView) getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.recycler_view);
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
            recyclerView.setAdapter(new RecyclerView.Adapter() {
                @Override
                public int getItemCount() {
                    return IconIds.iconIds.length;
                }

                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(com.toolapp.emoji.lockscreen.pattern.password.R.layout.item_shape, parent, false);
                    ImageView imageView = (ImageView) v.findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.icon);
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    // The icon is three fifths of the item's declared size; multiplying before
                    // dividing keeps integer precision, e.g. a 100 px item gives 300 / 5 = 60 px,
                    // while computing 3/5 first would give 0.
                    lp.width = v.getLayoutParams().width * 3/5;
                    lp.height = v.getLayoutParams().height * 3/5;
                    imageView.setLayoutParams(lp);
                    return new RecyclerView.ViewHolder(v) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((ImageView) holder.itemView.findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.icon)).setImageResource(IconIds.iconIds[position]);
                    // The adapter position becomes the tag that onClick unboxes as the icon index,
                    // so position n selects IconIds.iconIds[n].
                    holder.itemView.setTag(position);
                    holder.itemView.setOnClickListener(clickListener);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.toolapp.emoji.lockscreen.pattern.password.R.layout.change_pic_layout, container, false);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(com.toolapp.emoji.lockscreen.pattern.password.R.menu.main_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        setupToolbar();

        // Enables onCreateOptionsMenu, which adds main_menu with the reset action.
        setHasOptionsMenu(true);
        loadBannerAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The reset item only opens a confirmation: resetPattern runs from the positive button,
        // and the negative button just closes the dialog. For this item too, the method returns
        // whatever the superclass returns.
        if(itemId == com.toolapp.emoji.lockscreen.pattern.password.R.id.action_reset){
            new AlertDialog.Builder(getActivity())
                    .setTitle(com.toolapp.emoji.lockscreen.pattern.password.R.string.confirm)
                    .setMessage(com.toolapp.emoji.lockscreen.pattern.password.R.string.dialog_01)
                    .setPositiveButton(com.toolapp.emoji.lockscreen.pattern.password.R.string.text_12, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                           resetPattern();
                        }
                    })
                    .setNegativeButton(com.toolapp.emoji.lockscreen.pattern.password.R.string.text_13,null)
                    .show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // The tag is the Integer position set in onBindViewHolder; only sheet items are given this
        // listener, so the cast holds for every click that reaches here.
        int index = (int) view.getTag();
        // pos is the cell stored by the preceding applyShape, so the icon goes to the cell tapped
        // last. Example: cell 2 and then icon 5 give setCell(2, 5) and digits[2] = 5.
        int pos = AppPrefs.getMask(getContext());
        patternView.setCell(pos, index);
        AppPrefs.setReloaded(getContext(), true);
        AppPrefs.setTypeIndex(index, getContext());
        AppPrefs.digits[AppPrefs.getMask(getContext())] = index;

        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Entries 0 to 9 are written in order, so digits needs at least ten slots; commit() writes
        // the string synchronously before the sheet is dismissed.
        JSONArray jarray = new JSONArray();
        jarray.put(AppPrefs.digits[0]);
        jarray.put(AppPrefs.digits[1]);
        jarray.put(AppPrefs.digits[2]);
        jarray.put(AppPrefs.digits[3]);
        jarray.put(AppPrefs.digits[4]);
        jarray.put(AppPrefs.digits[5]);
        jarray.put(AppPrefs.digits[6]);
        jarray.put(AppPrefs.digits[7]);
        jarray.put(AppPrefs.digits[8]);
        jarray.put(AppPrefs.digits[9]);

        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("index_test", jarray.toString());
        System.out.println(jarray.toString());
        editor.commit();


        shapeDialog.dismiss();

    }

    @Override
    public void onDestroy() {
        // Releases the controller that setupViews created; this is the last use of patternView.
        patternView.release();
        super.onDestroy();
    }
}
