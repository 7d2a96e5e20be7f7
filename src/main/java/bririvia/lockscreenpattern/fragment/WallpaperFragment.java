/*
 * Offers lock screen wallpapers: a two-column grid of twelve images bundled in assets, plus a
 * button that fetches an image through another app. Choosing a bundled image stores its asset URI
 * directly. A picked image is decoded at about screen size, the older copies in the app's backup
 * folder are deleted, and the bitmap is saved there as a new file whose URI is then stored. Both
 * paths end in onWallpaperChosen, which shows a toast and swaps the root container to the screen
 * for the stored style, or leaves that to onResume while the fragment is paused. Storage
 * permissions are requested when the view is created and requested again after the permission
 * dialog returns.
 */
package bririvia.lockscreenpattern.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.util.List;

import bririvia.lockscreenpattern.controller.AppPrefs;
import bririvia.lockscreenpattern.custom.CustomProgressDialog;
import bririvia.lockscreenpattern.image.CommonUtils;

public class  WallpaperFragment extends android.support.v4.app.Fragment {

    private static final String TAG = WallpaperFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; setupRecycler sets it back to 12, which matches the
     * assets s1.jpg to s12.jpg that the adapter loads.
     */
    private static int itemCount = 12;
    RecyclerView recyclerView;
    private int savedIndex;
    private ProgressDialog progressDialog;

    /**
     * A transaction is only committed while resumed is true. A choice that finishes otherwise, for
     * example when the save callback completes after the user has left, is held here until onResume()
     * runs.
     */
    private boolean pendingNavigation;
    /**
     * Set true at the end of onResume and false at the start of onPause. A fragment transaction
     * committed after the state has been saved throws IllegalStateException, and this flag stops
     * onWallpaperChosen from committing in that window.
     */
    private boolean resumed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.toolapp.emoji.lockscreen.pattern.password.R.layout.change_wallpaper_layout, container, false);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 273 is the request code setupFab passes to the image chooser; a cancelled pick, or any
        // other result code, does nothing here.
        if(requestCode == 273
                && resultCode == Activity.RESULT_OK){
            // A result with no data or no URI is ignored without any message.
            if(data != null && data.getData() != null) {
                // Each pick gets its own file name from the current time in milliseconds; mkdirs
                // creates the backup folder on first use.
                final File file = new File(getActivity().getFilesDir().getAbsolutePath()+"/backup", "wallpaper" + System.currentTimeMillis() + ".jpg");
                file.getParentFile().mkdirs();
                // The loader decodes to this target size, so a large photo is reduced to roughly
                // the screen's dimensions instead of being kept at full resolution.
                int[] screenSize = CommonUtils.getScreenSize(getActivity());
                ImageLoader.getInstance().loadImage(data.getData().toString(), new ImageSize(screenSize[0], screenSize[1]), CommonUtils.getMemoryOnlyOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // Created on the first pick and reused by later picks.
                        if (progressDialog == null) {
                            progressDialog = new CustomProgressDialog(getActivity(), WallpaperFragment.this.getString(com.toolapp.emoji.lockscreen.pattern.password.R.string.processing));
                        }
                        progressDialog.show();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The old copies go only once the new image has loaded, and before it is
                        // saved, so this removes neither the current wallpaper on a failed pick
                        // nor the file created by this pick.
                        CommonUtils.deleteFilesIn(new File(getActivity().getFilesDir().getAbsolutePath() + "/backup"));
                        // Saved at quality 90. Storing the preference, navigating and dismissing
                        // the dialog all happen inside the Runnable given to saveBitmap, so none
                        // of them runs before that callback does.
                        CommonUtils.saveBitmap(loadedImage, 90, file.getPath(), new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "putting wallpaper path = " + Uri.fromFile(file).toString());
                                AppPrefs.setWallpaper(Uri.fromFile(file).toString(), getContext());
                                onWallpaperChosen();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A failed load dismisses the dialog and shows error_image; the stored
                        // wallpaper and the backup folder stay as they were, since deletion only
                        // runs in onLoadingComplete.
                        CommonUtils.showToast(getActivity(), com.toolapp.emoji.lockscreen.pattern.password.R.string.error_image);
                    }
                });
            }
        } else if(requestCode == 10001){
            requestStoragePermissions();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
        setupFab();
        setupToolbar();
        // Permissions are checked on every view creation, after the grid, button and toolbar have
        // been set up.
        requestStoragePermissions();
    }

    private void setupFab() {
        FloatingActionButton fab = (FloatingActionButton) getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent,getString(com.toolapp.emoji.lockscreen.pattern.password.R.string.local_image)), 273);
            }
        });
    }

    /**
     * Reached from both a grid tap and a saved picked image. Style 0 opens PasscodeStyleFragment
     * and style 1 opens CorePassFragment; the replace is added to the back stack, so Back returns
     * to this screen.
     */
    private void onWallpaperChosen() {
        Toast toast = Toast.makeText(getActivity(), com.toolapp.emoji.lockscreen.pattern.password.R.string.text_11, Toast.LENGTH_SHORT);
        toast.getView().setBackgroundResource(com.toolapp.emoji.lockscreen.pattern.password.R.drawable.navi_back_gradien);
        toast.getView().setPadding(getResources().getDimensionPixelOffset(com.toolapp.emoji.lockscreen.pattern.password.R.dimen.small),
                toast.getView().getPaddingTop(),
                getResources().getDimensionPixelOffset(com.toolapp.emoji.lockscreen.pattern.password.R.dimen.small),
                toast.getView().getPaddingBottom());
        toast.show();

        // While paused, only the flag is set, and onResume later performs the same navigation.
        if (resumed) {
            android.support.v4.app.Fragment fragment = null;
            switch (AppPrefs.getStyle(getActivity())) {
                case 0:
                    fragment = new PasscodeStyleFragment();
                    break;
                case 1:
                    fragment = new CorePassFragment();
                    break;
            }
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.toolapp.emoji.lockscreen.pattern.password.R.id.root, fragment, null)
                    .addToBackStack(null)
                    .commit();
        }
        else {
            pendingNavigation = true;
        }

    }

    private void setupRecycler() {
        savedIndex = AppPrefs.getStyle(getActivity());
        itemCount = 12;
        recyclerView = (RecyclerView) getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.recycler_view);
        // Posted so it runs after layout, when getWidth() is known. Example: a 1080 px wide list
        // gives itemWidth 540 and item height (int)(540 * 1.61803) = 873, so the two columns show
        // golden-ratio portraits.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                final int itemWidth = recyclerView.getWidth()/2;
                recyclerView.setHasFixedSize(true);
                recyclerView.setAdapter(new RecyclerView.Adapter() {
                    @Override
                    public int getItemCount() {
                        return itemCount;
                   }

                    @Override
                    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                        FrameLayout frameLayout = new FrameLayout(parent.getContext());
                        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) ((float)itemWidth * 1.61803f)));
                        ImageView imageView = new ImageView(parent.getContext());
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, (int) ((float)itemWidth * 1.61803f)));
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        frameLayout.addView(imageView);
                        TypedValue outValue = new TypedValue();
                        // Passing true makes resolveAttribute follow references, so resourceId
                        // names the theme's borderless ripple drawable, which becomes the cell's
                        // touch-feedback foreground.
                        WallpaperFragment.this.getActivity().getTheme().resolveAttribute(com.toolapp.emoji.lockscreen.pattern.password.R.attr.selectableItemBackgroundBorderless, outValue, true);
                        frameLayout.setForeground(android.support.v4.content.ContextCompat.getDrawable(parent.getContext(), outValue.resourceId));
                        // Clickable so the foreground ripple reacts to touch; the click listener
                        // itself is set in onBindViewHolder.
                        frameLayout.setClickable(true);
                        return new RecyclerView.ViewHolder(frameLayout) {
                            @Override
                            public String toString() {
                                return super.toString();
                            }
                        };
                    }

                    @Override
                    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                        // Child 0 is the only child that onCreateViewHolder adds.
                        ImageView imageView = (ImageView) ((ViewGroup) holder.itemView).getChildAt(0);
                        final Uri uri = Uri.parse("assets://wallpaper/s" + (position + 1) + ".jpg");
                        ImageLoader.getInstance().displayImage(uri.toString(),
                                imageView,
                                CommonUtils.getDiskCachedOptions());

                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Bundled images are stored by asset URI without copying, and the
                                // backup folder is not touched.
                                AppPrefs.setWallpaper(uri.toString(), getContext());
                                onWallpaperChosen();
                            }
                        });
                    }
                });

                recyclerView.setLayoutManager(new GridLayoutManager(null, 2));
            }
        });
    }

    private void requestStoragePermissions() {
        // Asks for read and write access to external storage; a rationale request goes straight on
        // to the system prompt, and onSameThread delivers the callbacks on the calling thread.
        Dexter.withActivity(getActivity())
                .withPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions,
                                                                   PermissionToken token) {
                        token.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        // When any permission is denied, a dialog is shown carrying request code
                        // 10001, which onActivityResult(int, int, Intent) handles by checking again.
                        if (!report.areAllPermissionsGranted()) {
                            com.apphelper.ads.PermissionDialog.show(getActivity(),
                                    10001,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog's listener pops the back stack, which
                                            // leaves this screen.
                                            getFragmentManager().popBackStack();
                                        }
                                    });
                        }
                    }
                })
                .withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                        // A Dexter request error only shows a toast; nothing is retried.
                        Toast.makeText(getContext(),
                                "Error occurred! ",
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Requires an AppCompatActivity host; the back arrow defers to the activity's onBackPressed.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) getView().findViewById(com.toolapp.emoji.lockscreen.pattern.password.R.id.toolbar);
        toolbar.setTitle(com.toolapp.emoji.lockscreen.pattern.password.R.string.wallpaper);
        toolbar.setNavigationIcon(com.toolapp.emoji.lockscreen.pattern.password.R.drawable.ic_back);
        ((android.support.v7.app.AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        // Cleared before super, so a save callback that arrives from this point on defers its
        // navigation.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Replays a navigation deferred by onWallpaperChosen; the style mapping below must stay in
        // step with the switch in that method.
        if (pendingNavigation) {
            // Cleared before committing, so the deferred transaction is committed only once.
            pendingNavigation = false;
            android.support.v4.app.Fragment fragment = null;
            switch (AppPrefs.getStyle(getActivity())) {
                case 0:
                    fragment = new PasscodeStyleFragment();
                    break;
                case 1:
                    fragment = new CorePassFragment();
                    break;
            }
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(com.toolapp.emoji.lockscreen.pattern.password.R.id.root, fragment, null)
                    .addToBackStack(null)
                    .commit();
        }
    }

}
