/*
 * Shows the bundled asset photos in a swipeable pager, one page per entry of three parallel string
 * arrays (file names, titles, captions), and lets the user toggle captions, share the current
 * photo or set it as wallpaper. The pager adapter keeps weak references to the pages it creates,
 * so the caption toggle and the page scroll and selection callbacks can push the current caption
 * state into pages that already exist. Setting a wallpaper starts with a storage-permission check.
 * It then copies the asset to a public Pictures folder, finds or adds that file in the media store
 * and offers an attach-data chooser, or writes the asset stream straight to WallpaperManager. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, shows a success toast
 * when a direct write is pending. Caption visibility survives recreation under the "CaptionState"
 * key.
 */
package com.mivorio.dev759040.app1011918;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivorio.dev759040.app1011918.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery210991_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {
    private int currentPosition = -1;
    /**
     * When true, onCreate opens the pager on the page given by the intent's index_position extra.
     */
    private boolean restorePosition = true;
    /**
     * Read once when the activity is constructed. It gates both wallpaper menu entries and the
     * whole setAsWallpaper path.
     */
    private boolean wallpaperEnabled = !FeatureCheck.isWallpaperDisabled();
    /**
     * Gates the share action in the options menu, the share context entry, and createShareIntent,
     * which returns null when this is false.
     */
    private boolean shareEnabled = true;
    /**
     * When false, the captions toggle is removed from the options menu. It is also the starting
     * value of captionsShown on a fresh launch.
     */
    private boolean captionsEnabled = true;

    /**
     * Final so that onDestroy unregisters the same instance that onCreate registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared by the receiver or on
     * IOException, so the success toast appears only for wallpapers set through
     * setPhotoAsWallpaper.
     */
    private boolean wallpaperPending = false;
    /**
     * Current caption state, handed to each new page and pushed into existing ones. This initial
     * value is replaced in onCreate and again in onRestoreInstanceState.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Built in onCreate before the adapter, so every page created by getItem receives it.
     */
    private ImageLoader imageLoader = null;
    /**
     * Static, so one helper is shared by all instances of this activity.
     */
    private static MivorioActivity.AppHelper appHelper = new MivorioActivity.AppHelper();
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    @Override
    protected boolean isParentReachable() {
        if (appHelper.isParentReachable(this, "material")) {
            return true;
        } else {
            return false;
        }
    }
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Leaving the receiver registered would keep the
        // activity reachable from it.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad again when the base class signals a delayed load, in addition to
        // the load at the end of onCreate.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery210991_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected int getDetailOverridesResId() {
         // Turns the two unpinned detail styles into their pinned counterparts, for example
         // UnpinnedNoImage becomes PinnedNoImage. Any other style id is returned unchanged.
         int resId = super.getDetailOverridesResId();

         if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
             resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
         } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
             resId = R.style.DetailOverrides_PinnedNoImage;
         }

        return resId;
    }

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    // Keeps weak references to the fragment instances in the ViewPager so
    // they can be looked up by position.
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keyed by page position. destroyItem only clears the weak reference and keeps the key, so
         * get() on a present key can still yield null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The file-name array sets the page count. getItem indexes the title and caption
            // arrays with the same position, so those arrays must be at least as long.
            return getResources()
                    .getStringArray(R.array.Gallery210991_photo_files).length;  // Size of array
        }

        @Override
        public Fragment getItem(int position) {
            Resources res = getResources();

            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery210991_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery210991_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery210991_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // The asset path is the fixed folder prefix joined with the file name, the
                    // same form getPhotoPath builds.
                    return PhotoViewerFragment.newInstance("Gallery210991/gallery_1011918_759040_210991/" + photoFiles[position],photoTitles[position], photoCaptions[position], captionsShown, imageLoader);
                }
            }

            // Reached only when resources or one of the arrays are unavailable.
            return null;
        }

       @Override
       public Object instantiateItem(ViewGroup container, int position) {
           // FragmentStatePagerAdapter returns the fragment it already holds for this position, or
           // calls getItem to make one.
           Object fragmentObj = super.instantiateItem(container, position);

           if (fragmentObj != null) {
               // The cast holds because getItem only ever creates PhotoViewerFragment pages.
               PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentObj;
               WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);

               if (fragmentRef != null) {
                   // Clears the previous reference before replacing it, so a stale holder can no
                   // longer hand out the old fragment.
                   fragmentRef.clear();
               }

               fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
           }

           return fragmentObj;
       }
       @Override
       public void destroyItem(ViewGroup container, int position,
               Object object) {
           super.destroyItem(container, position, object);

            // The map key stays in place; only the referent is dropped.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
       }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery210991_activity_title);
        // get user pref for CaptionsEnabled
        captionsShown = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

        // Must be created before the adapter, because the fragments keep whatever loader they are
        // given.
        imageLoader = ImageLoader.create(this);

        // Get notified if the wallpaper changes so a toast can confirm it
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for system wallpaper-change broadcasts; the receiver ignores them unless a
        // direct write is pending.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Create the adapter that will return a fragment for each page
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the adapter
        viewPager = findViewById(R.id.pager);

        // Set margin
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        viewPager.setAdapter(pagerAdapter);
        // Routes scroll and selection events to onPageScrolled and onPageSelected, which keep page
        // captions in sync.
        viewPager.setOnPageChangeListener(this);

        // Jump to the page passed in the intent
        if (restorePosition) {
            Bundle extras = getIntent().getExtras();
            // -1 means no target page. For example, index_position 3 opens on the fourth photo,
            // with no scroll animation because of the false argument below.
            int page = extras != null ? extras.getInt("index_position", -1) : -1;

            if (page != -1) {
                viewPager.setCurrentItem(page, false);
            }
        }

        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareMenu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            // Items disabled by the feature flags are removed after inflation, so the menu
            // resource can always declare them.
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code rather than in the menu resource, and is shown as an
            // always-visible action with a share icon.
            shareMenu = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }

            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareMenu.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Both entries use item id 0, so onContextItemSelected tells them apart by group id.
            menu.add(Gallery210991.GROUP_WALLPAPER, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (shareEnabled) {
            menu.add(Gallery210991.GROUP_SHARE, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pagerPosition = viewPager.getCurrentItem();

        if (pagerPosition != -1) {
            switch (item.getGroupId()) {
                case Gallery210991.GROUP_WALLPAPER:
                    if (wallpaperEnabled) {
                        // The permission check either calls setAsWallpaper at once, when access is
                        // already granted, or defers it to onRequestPermissionsResult.
                        ensureStoragePermission();
                    }
                    return true;

                case 2:
                    return true;

                case Gallery210991.GROUP_SHARE:
                    if (shareEnabled) {
                        // Null when sharing is disabled or the position has no file path, in which
                        // case nothing is started.
                        Intent shareIntent = createShareIntent(pagerPosition);

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.set_as_wallpaper:
                // Not gated again here, because onCreateOptionsMenu removes this item when
                // wallpaper is disabled.
                ensureStoragePermission();
                return true;

            case R.id.captions:
                // The shared state is flipped first, so both the refresh below and pages created
                // later use the new value.
                captionsShown = !captionsShown;

                // Refresh only the visible ones
                int currentItem = viewPager.getCurrentItem();
                // Only the visible page is forced to update. The loop below passes false for the
                // others.
                refreshFragment(currentItem, captionsShown, true);

                // Easy way to refresh all fragments
                // 1st update the visible one
                // 2ed update the rest so that when they become visible
                // then it's a complete refresh.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment refFragment = null;
                    // The entry can be missing, or hold a cleared reference, for pages that were
                    // never created or were destroyed.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);

                    if (fragmentRef != null) {
                        refFragment = fragmentRef.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment) refFragment;

                    // Skips the current page, which was already refreshed with force above.
                    if (i != currentItem && fragment != null) {
                        fragment.updateCaptions(captionsShown, false);
                    }
                }

                return true;

            case R.id.share:
                startActivity(createShareIntent(viewPager.getCurrentItem()));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (outState != null) {
            // Written under the same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Uses the same key and default as onCreate, and is assigned before the base restore
            // runs.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Changes from other sources, including the chooser path, arrive with wallpaperPending
            // false and show no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the page being left and the next one can be partly visible while scrolling. An
        // out-of-range position, such as one past the last page, is dropped by the bounds check in
        // refreshFragment.
        refreshFragment(position, captionsShown, false);
        refreshFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int position) {
        viewPager.activeView = null;
        // Refreshes the newly selected page without forcing it.
        refreshFragment(position, captionsShown, false);
    }

    private void refreshFragment(int position, boolean showCaptions, boolean forceUpdate) {
        // Positions outside 0..count-1 are ignored, which lets callers pass position + 1 freely.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // instantiateItem doubles as a lookup: it returns the existing page or builds one, and
            // records its weak reference either way.
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, position);

            if (fragment != null) {
                fragment.updateCaptions(showCaptions, forceUpdate);
            }
        }
    }

    private static String uniqueFilePath(String dirPath, String fileName, String extension) {
        int newFileCount = 0;
        String uFileName = fileName;

        String newFileName = uFileName + extension;

        String tempPath = dirPath;
        File tempFile = new File(tempPath, newFileName);

        newFileCount = 0;

        while(tempFile.exists()) {
            newFileCount++;
            newFileName = uFileName + newFileCount + extension;
            tempFile = new File(tempPath, newFileName);
        }

        // The scheme prefix lets the caller parse the result as a Uri and take its path.
        tempPath = "file://" + tempPath + File.separator + newFileName;
        return tempPath;
    }

    /**
     * Copies the photo at a position into the public Pictures "sample gallery" folder under a
     * unique name, asks the media scanner to index it, and returns the file URI. The result is
     * null when the position has no path. After a failed copy the partial file is deleted, but the
     * URI is still returned.
     */
    private Uri exportPhoto(int position, boolean forWallpaper) {
        String filePath = getPhotoPath(position);
        File exportFile = null;
        Uri exportUri = null;

        if (filePath != "") {
            Uri assetUri = Uri.parse(filePath);

            if (assetUri != null) {
                String fileName = assetUri.getLastPathSegment();
                // The extension keeps its dot, for example "beach.png" gives ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));

                // A wallpaper export always uses the base name "wallpaper" with the source
                // extension, so repeated exports become wallpaper.png, wallpaper1.png and so on.
                // Other exports keep the original name.
                if (forWallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    } else {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // API 8 and later use the public Pictures directory; older builds assemble the
                // same path by hand. Both end in the "sample gallery" subfolder.
                File externalDir = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO
                        ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "sample gallery")
                        : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "sample gallery");

                if (!externalDir.exists()) {
                    // Creates the folder and any missing parents before a free name is picked
                    // inside it.
                    externalDir.mkdirs();
                }

                String dirPath = externalDir.getAbsolutePath();
                String exportPath = null;

                if (dirPath != null) {
                    exportPath = uniqueFilePath(dirPath, fileName, fileExtension);
                }

                if (exportPath != null) {
                    exportUri = Uri.parse(exportPath);

                    if (exportUri != null) {
                        exportFile = new File(exportUri.getPath());
                    }
                }

                if (exportFile != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // APK; a compressed asset makes it throw, which lands in the catch below.
                        AssetFileDescriptor imageDescriptor = assets.openFd(filePath);

                        copyAssetToFile(imageDescriptor, exportFile);
                        // The scan request lets the media store index the new file, which
                        // setAsWallpaper then looks up by path.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        exportFile.delete();
                    }
                }
            }
        }

        return exportUri;
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. A failure is printed and rethrown,
     * and the streams are closed in finally.
     */
    private static void copyAssetToFile(AssetFileDescriptor src, File dst) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            inputStream = new BufferedInputStream(src.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(dst));

            byte[] buf = new byte[8192];
            int len;

            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI: the app's
     * FileAssetProvider authority followed by the asset path. The intent is wrapped in a chooser.
     * Returns null when sharing is disabled or the position has no path.
     */
    private Intent createShareIntent(int position) {
        Intent intent = null;

        if (shareEnabled) {
            if (shareEnabled) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");

                String filePath = getPhotoPath(position);

                if (filePath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev759040.app1011918.provider.FileAssetProvider/" + filePath));
                    intent = sendIntent;
                }
            }

            if (intent != null) {
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Returns the fixed asset folder prefix plus the file name, or "" when the position is outside
     * the array or the entry is empty. For example, position 5 with three files gives "". Callers
     * test for "" before using the path.
     */
    private String getPhotoPath(int position) {
        String filePath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery210991_photo_files);

        if (position >= 0 && position < photoFiles.length) {
            if (photoFiles[position] != "") {
                filePath = "Gallery210991/gallery_1011918_759040_210991/" + photoFiles[position];
            }
        }

        return filePath;
    }

    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            // API 9 and later, or devices WallpaperHelper marks, take the export-and-chooser path.
            // Every other device writes the asset directly through WallpaperManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.useSetAsChooser()) {
                // On these devices we can simply use the ATTACH_DATA intent
                // to open a chooser with a "Set Wallpaper" option.
                if (wallpaperEnabled) {
                    String filePath = getPhotoPath(position);

                    if (filePath != "") {
                        // wallpaperEnabled is true at this point, so the copy is exported under
                        // the "wallpaper" base name.
                        Uri sourceUri = exportPhoto(position, wallpaperEnabled);
                        File sourceFile = new File(sourceUri.getPath());
                        String filePathFromUri = sourceFile.getAbsolutePath();
                        Uri mediaUri = null;

                        // Looks up the exported file in MediaStore by its absolute path in the
                        // DATA column. If the scanner has not indexed it yet and the file exists,
                        // a row is inserted below instead.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String [] { MediaStore.Images.Media._ID },
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                        filePathFromUri
                                },
                                null);

                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            // The item URI is the images collection URI with the row id appended,
                            // for example .../images/media/42.
                            mediaUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (sourceFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePathFromUri);
                            mediaUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (mediaUri != null) {
                            // ATTACH_DATA with an image type opens the system "set as" targets.
                            // The read and write grants let the chosen app open the media URI.
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(mediaUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent
                                    .createChooser(intent, getString(R.string.set_as_chooser_title));

                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // When no activity can take the chooser, WallpaperHelper's
                                // fallback is tried first, and only without one is the asset
                                // written directly.
                                if (WallpaperHelper.hasFallbackHandler()) {
                                    WallpaperHelper.openFallbackHandler(this);
                                } else {
                                    try {
                                        setPhotoAsWallpaper(position);
                                    } catch (NullPointerException e1) {
                                        // Ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                setPhotoAsWallpaper(position);
            }
        }
    }

    /**
     * Streams the asset straight into WallpaperManager. wallpaperPending is raised first so the
     * receiver toasts on the resulting broadcast. On IOException the flag is cleared and a failure
     * toast is shown instead.
     */
    private void setPhotoAsWallpaper(int position) {
        String filePath = getPhotoPath(position);

        if (filePath != "") {
            InputStream imageStream = null;

            try {
                wallpaperPending = true;
                AssetManager assets = getResources().getAssets();
                imageStream = assets.open(filePath);

                try {
                    WallpaperManager.getInstance(this).setStream(imageStream);
                } finally {
                    // Closes the asset stream even when setStream throws; the IOException still
                    // reaches the outer catch.
                    imageStream.close();
                }
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

                return;
            }
        }
    }

    /**
     * Uses request code 2, which onRequestPermissionsResult matches. If storage write access is
     * already granted, the wallpaper is set at once. If a rationale should be shown, a dialog
     * whose OK button makes the request appears first. Otherwise the request is made directly.
     */
    private void ensureStoragePermission() {
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the OK button requests the permission; Cancel just dismisses the
                        // dialog.
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                            ActivityCompat.requestPermissions(Gallery210991_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            break;
                        }
                    }
                };
                new AlertDialog.Builder(this)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
            }
        } else {
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2:
                // grantResults can be empty when the request is interrupted. Only one permission
                // is requested, so only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                // Codes other than 2 belong to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
