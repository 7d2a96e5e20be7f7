package bririvia.lockscreenpattern.fragment;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import com.c.a.c_2;
import com.google.android.gms.ads.d_2;
import com.toolapp.emoji.lockscreen.pattern.password.R;

import java.io.File;

import org.json.JSONArray;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.controller.pattern.BaseController;
import bririvia.lockscreenpattern.controller.pattern.PinController;
import bririvia.lockscreenpattern.custom.shape.IconIds;
import bririvia.lockscreenpattern.image.DebugLog;

/**
 * Lets the user give each of the ten pad keys a shape icon and pick the clock text color. Handles
 * both pad key presses and shape-grid clicks.
 */
public class ChangePictureFragment extends BaseSettingsFragment implements
		View.OnClickListener, BaseController.ControllerListener {
	private static final String TAG = "f";
	private TextView timeView;
	private PinController controller;
	private TextView dateView;
	private int selectedIndex = -1;
	private ShapeDialog shapeDialog = null;

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) v().findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.touch_on_btn);
		toolbar.setNavigationIcon(R.drawable.ic_back);

		android.support.v7.app.AppCompatActivity activity = (android.support.v7.app.AppCompatActivity) m();
		activity.setSupportActionBar(toolbar);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m().onBackPressed();
			}
		});
	}

	private void setupViews() {
		findView(R.id.idicator).setVisibility(View.GONE);
		findView(R.id.datetime_layout).setVisibility(View.VISIBLE);
		timeView = (TextView) findView(R.id.tv_time);
		dateView = (TextView) findView(R.id.tv_date);
		ImageView imgView = (ImageView) findView(R.id.pick_color);
		imgView.setImageResource(R.drawable.color);
		((ImageView) findView(R.id.pen)).setImageResource(R.drawable.pencil);
		final int color = AppPrefs.getColor(k());
		timeView.setTextColor(color);
		dateView.setTextColor(color);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker starts from the color read during setup. Only the "ok" button applies
				// a choice, and the live selection callback does nothing.
				com.c.a.a.b_2.a(k()).a("Choose color")
						.a(color).a(c_2.a_2.FLOWER).b(12)
						.a(new com.c.a.e() {
							@Override
							public void a(int newColor) {
							}
						}).a("ok", new com.c.a.a.a_2() {
							@Override
							public void a(DialogInterface dialog,
									int selectedColor, Integer[] allColors) {
								onColorPicked(selectedColor);
							}
						})
						.a("cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).a().show();

			}
		});
		findView(R.id.del_btn).setVisibility(View.GONE);
		controller = (PinController) createController();
		controller.setEnabled(true);
		// No expected passcode is set. Key presses serve only to choose which key to restyle,
		// through onKeyPressed.
		controller.setExpectedPasscode((String) null);
		controller.setListener(this);
	}

	private void loadAds() {
		FrameLayout adLayout = (FrameLayout) findView(R.id.layout_ads);
		com.apphelper.ads.BannerAd adManager = new com.apphelper.ads.BannerAd(k(), adLayout);
		adManager.setAdSize(d_2.a)
				.setAdUnitId(a(R.string.banner_ad_unit_id)).load();
	}

	private void resetPictures() {
		// Covers p0.jpg through p9.jpg, the same ten indices that clearSlots resets. Only regular
		// files are deleted.
		for (int i = 0; i <= 9; i++) {
			File file = new File(k().getFilesDir(), "p" + i
					+ ".jpg");
			if (file.exists() && file.isFile()) {
				file.delete();
			}
		}
		clearSlots();
	}

	private View findView(int id) {
		return v().findViewById(id);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_change_picture, container, false);
	}

	@Override
	protected BaseController createController() {
		return new PinController(v());
	}

	@Override
	public void a(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_menu, menu);
	}

	@Override
	public void a(View view, Bundle savedInstanceState) {
		super.a(view, savedInstanceState);
		setupViews();
		setupToolbar();
		d(true);
	
		loadAds();
	}

	private void clearSlots() {
		// Indices 0 to 9, the same range persisted from AppPrefs.digits in onClick.
		for (int i = 0; i < 10; i++) {
			controller.resetPadValue(i);
		}
	}

	@Override
	public boolean a(MenuItem item) {
		if (item.getItemId() == R.id.action_reset) {
			new android.support.v7.app.c.a_2(m())
					.a(R.string.confirm)
					.b(R.string.dialog_01)
					.a(R.string.text_12,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									resetPictures();
								}
							}).b(R.string.text_13, null).c();
		}
		return super.a(item);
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
		AppPrefs.setColor(newPickedColor, k());
	
	}

	@Override
	public void onInputChanged(String currentInput) {
	
	}

	@Override
	public void onKeyPressed(int index) {
	
		showShapeDialog(index);
	}

	private void showShapeDialog(int index) {
		// The key index is saved through AppPrefs.setMask, which onClick reads back. One dialog is
		// created and reused, and it is shown only while shapeDialog.t() returns false.
		selectedIndex = index;

		if (shapeDialog == null) {
			shapeDialog = new ShapeDialog();
			shapeDialog.setClickListener(this);
		}
		if (shapeDialog != null && !shapeDialog.t())
			shapeDialog.a(p(), null);	
		AppPrefs.setMask(index, m());
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position set when the grid binds, that is, an index into
		// IconIds.iconIds.
		int index = (Integer) v.getTag();
		// The key index comes from the mask saved by showShapeDialog, so a key press must come
		// first.
		int i = AppPrefs.getMask(k());
		controller.setPasscodeDigit(i, index);
		AppPrefs.setReloaded(k(), true);
		// digits maps key to icon position. For example, choosing icon 5 for key 2 stores 5 at
		// index 2. All ten entries go out as one JSON array under "index_test", so digits needs at
		// least ten elements.
		AppPrefs.digits[AppPrefs.getMask(k())] = index;
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(k());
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

		// commit() writes synchronously, so the array is saved before the dialog closes.
		ed.commit();


		// finally close the dialog
		shapeDialog.a();
	}

	@Override
	public void y() {
		if (controller != null) {
			controller.release();
		}
		super.y();
	}

	/**
	 * Grid of every IconIds.iconIds shape, six per row. Each cell passes its click, tagged with
	 * its position, to clickListener.
	 */
	public static class ShapeDialog extends android.support.design.widget.d {
		View.OnClickListener clickListener;

		/**
		 * Cells copy the listener when they bind, so it must be set before the grid is shown.
		 */
		private void setClickListener(View.OnClickListener clickListener) {
			this.clickListener = clickListener;
		}
		@Override
		public View a(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			return inflater.inflate(R.layout.dialog_choose_shape, container, false);
		}
		@Override
		public void a(View view, Bundle savedInstanceState) {
			super.a(view, savedInstanceState);
			RecyclerView recyclerView = (RecyclerView) v().findViewById(
					R.id.recycler_view);
			recyclerView.setLayoutManager(new GridLayoutManager(m(), 6));
			recyclerView
					.setAdapter(new RecyclerView.a_2() {

						@Override
						public int a() {
							return IconIds.iconIds.length;
						}

						@Override
						public RecyclerView.x a(
								ViewGroup parent, int viewType) {
							View v = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.item_shape, parent, false);

							ImageView icon = (ImageView) v
									.findViewById(com.karumi.dexter.R.id.icon);
							ViewGroup.LayoutParams lps = icon.getLayoutParams();
							// The icon takes 3/5 of the cell's layout size, rounded down. For
							// example, a 100px cell gives a 60px icon. A negative size constant
							// such as WRAP_CONTENT (-2) gives -1.
							lps.width = v.getLayoutParams().width * 3 / 5;
							lps.height = v.getLayoutParams().height * 3 / 5;

							icon.setLayoutParams(lps);
							RecyclerView.x viewHolder = new RecyclerView.x(
									v) {
							};
							return viewHolder;
						}

						@Override
						public void a(RecyclerView.x holder,
								int position) {
							ImageView icon = (ImageView) holder.a
									.findViewById(com.karumi.dexter.R.id.icon);
							icon.setImageResource(IconIds.iconIds[position]);
							// This position is what the fragment's onClick reads back as the
							// chosen icon index.
							holder.a.setTag(position);
							holder.a.setOnClickListener(clickListener);
						}

					});
		}
	}
}
