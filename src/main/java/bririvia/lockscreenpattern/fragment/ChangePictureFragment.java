/*
 * Lets the user assign an icon to each of the ten PIN keys and choose the text color of the time
 * and date. Key taps from the PIN controller open a bottom-sheet grid of icons, and the tapped key
 * index is parked in AppPrefs as the mask. Picking an icon writes it to that key, to the shared
 * AppPrefs.digits array and, as a JSON array, to default shared preferences. A menu action, after
 * confirmation, deletes the stored key pictures and clears every key, and a banner ad is loaded
 * into the layout.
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
import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.io.File;

import org.json.JSONArray;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.pattern.BaseController;
import bririvia.lockscreenpattern.controller.pattern.PinController;
import bririvia.lockscreenpattern.custom.shape.IconIds;
import bririvia.lockscreenpattern.image.DebugLog;

public class ChangePictureFragment extends BaseSettingsFragment implements
		View.OnClickListener, BaseController.ControllerListener {
	private static final String TAG = ChangePictureFragment.class.getSimpleName();
	private TextView timeView;
	private PinController controller;
	private TextView dateView;
	private int selectedIndex = -1;
	private ShapeDialog shapeDialog = null;

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.touch_on_btn);
		toolbar.setNavigationIcon(R.drawable.ic_back);

		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) getActivity();
		activity.setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}

	/**
	 * Must run after the view exists, since findView goes through getView(); it also creates the
	 * controller that clearSlots, onClick and onDestroy use.
	 */
	private void setupViews() {
		findView(R.id.idicator).setVisibility(View.GONE);
		findView(R.id.datetime_layout).setVisibility(View.VISIBLE);
		timeView = (TextView) findView(R.id.tv_time);
		dateView = (TextView) findView(R.id.tv_date);
		ImageView imgView = (ImageView) findView(R.id.pick_color);
		imgView.setImageResource(R.drawable.color);
		((ImageView) findView(R.id.pen)).setImageResource(R.drawable.pencil);
		// Read once here, so the picker's starting color stays this value even after a new color
		// is picked in the same view.
		final int color = AppPrefs.getColor(getContext());
		timeView.setTextColor(color);
		dateView.setTextColor(color);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ColorPickerDialogBuilder.with(getContext()).setTitle("Choose color")
						.initialColor(color).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
						.setOnColorSelectedListener(new OnColorSelectedListener() {
							@Override
							public void onColorSelected(int newColor) {
							}
						}).setPositiveButton("ok", new ColorPickerClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int selectedColor, Integer[] allColors) {
								// Only the OK button applies the color; the selection callback and
								// cancel do nothing.
								onColorPicked(selectedColor);
							}
						})
						.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).build().show();

			}
		});
		findView(R.id.del_btn).setVisibility(View.GONE);
		controller = (PinController) createController();
		controller.setEnabled(true);
		controller.setExpectedPasscode((String) null);
		// With the fragment as listener, each key tap arrives in onKeyPressed; the other
		// controller callbacks are empty.
		controller.setListener(this);
	}

	private void loadAds() {
		FrameLayout adLayout = (FrameLayout) findView(R.id.layout_ads);
		// The banner uses the fixed BANNER size and the unit id from string resources.
		com.apphelper.ads.BannerAd adManager = new com.apphelper.ads.BannerAd(getContext(), adLayout);
		adManager.setAdSize(AdSize.BANNER)
				.setAdUnitId(getString(R.string.banner_ad_unit_id)).load();
	}

	private void resetPictures() {
		// Covers p0.jpg to p9.jpg, one file per key, in the app's internal files directory;
		// missing files are skipped and the delete result is ignored.
		for (int i = 0; i <= 9; i++) {
			File file = new File(getContext().getFilesDir(), "p" + i
					+ ".jpg");
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
		clearSlots();
	}

	private View findView(int id) {
		return getView().findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_picture, container, false);
	}

	@Override
	protected BaseController createController() {
		return new PinController(getView());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setupViews();
		setupToolbar();
		// Needed for onCreateOptionsMenu to be called, which adds the reset action.
		setHasOptionsMenu(true);
	
		loadAds();
	}

	private void clearSlots() {
		// Uses the controller from setupViews, so it must not run before the view is set up.
		for (int i = 0; i < 10; i++) {
			controller.resetPadValue(i);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the reset action asks for confirmation; the negative button has no listener, so it
		// just closes the dialog. Every item, reset or not, still goes on to super.
		if (item.getItemId() == R.id.action_reset) {
			new AlertDialog.Builder(getActivity())
					.setTitle(R.string.confirm)
					.setMessage(R.string.dialog_01)
					.setPositiveButton(R.string.text_12,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resetPictures();
								}
							}).setNegativeButton(R.string.text_13, null).show();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onInputWrong(String currentInput) {
	}

	@Override
	public void onPasscodeEntered(String input) {
	}

	private void onColorPicked(int newPickedColor) {
		DebugLog.log("xxxxx", newPickedColor + "");
		timeView.setTextColor(newPickedColor);
		dateView.setTextColor(newPickedColor);
		AppPrefs.setColor(newPickedColor, getContext());
	
	}

	@Override
	public void onInputChanged(String currentInput) {
	
	}

	@Override
	public void onKeyPressed(int index) {
	
		// The tapped key index drives the icon choice that onClick later applies.
		showShapeDialog(index);
	}

	private void showShapeDialog(int index) {
		// The key index is saved through AppPrefs.setMask, which onClick reads back. One dialog is
		// created and reused, and it is shown only while shapeDialog.isAdded() returns false.
		selectedIndex = index;

		if (shapeDialog == null) {
			shapeDialog = new ShapeDialog();
			shapeDialog.setClickListener(this);
		}
		if (shapeDialog != null && !shapeDialog.isAdded())
			shapeDialog.show(getFragmentManager(), null);	
		AppPrefs.setMask(index, getActivity());
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position bound in onBindViewHolder, so index is a position in
		// IconIds.iconIds; the mask is the key whose tap opened the dialog.
		int index = (Integer) v.getTag();
		int i = AppPrefs.getMask(getContext());
		controller.setPasscodeDigit(i, index);
		AppPrefs.setReloaded(getContext(), true);
		// AppPrefs.digits is static shared state indexed by key; for example, key 3 given icon 7
		// sets digits[3] to 7.
		AppPrefs.digits[AppPrefs.getMask(getContext())] = index;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
		// All ten entries are written in key order, so the saved string holds the icon position
		// for key k at index k; digits must have at least ten entries.
		JSONArray array = new JSONArray();
		array.put(AppPrefs.digits[0]);
		array.put(AppPrefs.digits[1]);
		array.put(AppPrefs.digits[2]);
		array.put(AppPrefs.digits[3]);
		array.put(AppPrefs.digits[4]);
		array.put(AppPrefs.digits[5]);
		array.put(AppPrefs.digits[6]);
		array.put(AppPrefs.digits[7]);
		array.put(AppPrefs.digits[8]);
		array.put(AppPrefs.digits[9]);
		

		SharedPreferences.Editor ed = preferences.edit();

		ed.putString("index_test", array.toString());
		System.out.println(array.toString());

		// commit() writes synchronously, before the dialog is dismissed.
		ed.commit();


		// finally close the dialog
		shapeDialog.dismiss();
	}

	@Override
	public void onDestroy() {
		// Releases the controller created in setupViews; the null check covers destruction before
		// the view was set up.
		if (controller != null) {
			controller.release();
		}
		super.onDestroy();
	}

	/**
	 * Bottom sheet that shows every icon in IconIds.iconIds in a six-column grid. It forwards a
	 * tap on any cell to the listener set by setClickListener, with the cell's position as the
	 * view tag.
	 */
	public static class ShapeDialog extends BottomSheetDialogFragment {
		View.OnClickListener clickListener;

		private void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.dialog_choose_shape, container, false);
		}
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			RecyclerView recyclerView = (RecyclerView) getView().findViewById(
					R.id.recycler_view);
			recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 6));
			recyclerView
					.setAdapter(new RecyclerView.Adapter() {

						@Override
						public int getItemCount() {
							return IconIds.iconIds.length;
						}

						@Override
						public RecyclerView.ViewHolder onCreateViewHolder(
								ViewGroup parent, int viewType) {
							View v = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.item_shape, parent, false);

							ImageView icon = (ImageView) v
									.findViewById(R.id.icon);
							ViewGroup.LayoutParams lps = icon.getLayoutParams();
							// The icon gets three fifths of the item's layout size with integer
							// division; for example, a 100 px cell gives a 60 px icon.
							lps.width = v.getLayoutParams().width * 3 / 5;
							lps.height = v.getLayoutParams().height * 3 / 5;

							icon.setLayoutParams(lps);
							RecyclerView.ViewHolder viewHolder = new RecyclerView.ViewHolder(
									v) {
							};
							return viewHolder;
						}

						@Override
						public void onBindViewHolder(RecyclerView.ViewHolder holder,
								int position) {
							ImageView icon = (ImageView) holder.itemView
									.findViewById(R.id.icon);
							icon.setImageResource(IconIds.iconIds[position]);
							// The position tag is what the fragment's onClick reads back as the
							// chosen icon.
							holder.itemView.setTag(position);
							holder.itemView.setOnClickListener(clickListener);
						}

					});
		}
	}
}
