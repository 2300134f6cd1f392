/*
 * Robolectric tests for the set-as-wallpaper action, reached from the grid's context menu and from
 * the detail screen's menu. The photo asset must be copied byte for byte into a folder under the
 * public Pictures directory. A MediaStore row must be inserted with that file's path, and a
 * chooser wrapping ACTION_ATTACH_DATA for the row's content URI must be started. Other cases cover
 * the write permission request, its rationale dialog, the fallbacks when nothing resolves the
 * chooser, and the toast that follows the wallpaper-changed broadcast.
 */
package com.mivorio.dev759040.app1011918;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WallpaperTest extends AppTestCase {
    /**
     * The storage permission each test either grants up front or expects to be requested.
     */
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * The grid reads the photo's index from the item id, and these tests put the wallpaper action
     * in group 1.
     */
    static RoboMenuItem wallpaperItem(int photoIndex) {
        RoboMenuItem item = new RoboMenuItem(photoIndex);
        item.setGroupId(1);
        return item;
    }

    /**
     * The grid exports into a folder named "sample photo gallery" and the detail screen into
     * "sample gallery", both under the public Pictures directory.
     */
    static File exported(String folder, String name) {
        return new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder), name);
    }

    /**
     * The index picks the asset name from the photo_files array, so a file exported for the wrong
     * photo fails this check.
     */
    static void assertExported(Activity activity, File file, int photoIndex) throws Exception {
        String asset = PHOTO_DIR + activity.getResources().getStringArray(R.array.Gallery210991_photo_files)[photoIndex];
        assertArrayEquals(ShareTest.read(activity.getAssets().open(asset)), ShareTest.read(new FileInputStream(file)));
    }

    /**
     * The permission is granted before the activity is built, so the first selection exports at
     * once rather than requesting the permission.
     */
    static Gallery210991 gridWithPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        return Robolectric.buildActivity(Gallery210991.class).setup().get();
    }

    @Test
    public void theGridExportsThePhotoAndOffersItsMediaStoreRowToSetAs() throws Exception {
        Gallery210991 grid = gridWithPermission();
        // A true result means the grid handled the item itself.
        assertTrue(grid.onContextItemSelected(wallpaperItem(0)));

        File file = exported("sample photo gallery", "wallpaper.jpg");
        assertExported(grid, file, 0);
        // The first insert the shadow content resolver recorded is the row for the exported file.
        ContentValues inserted = shadowOf(grid.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(file.getAbsolutePath(), inserted.getAsString(MediaStore.Images.Media.DATA));

        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        Uri row = attach.getData();
        // Rebuilding the URI from its parsed id shows it is a row of the external images table: an
        // id of 5 gives EXTERNAL_CONTENT_URI followed by /5.
        assertEquals(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(row)), row);
    }

    @Test
    public void anExportTakesTheNextFreeName() throws Exception {
        Gallery210991 grid = gridWithPermission();
        grid.onContextItemSelected(wallpaperItem(0));
        // wallpaper.jpg already exists from the first export, so the second photo is written as
        // wallpaper1.jpg.
        grid.onContextItemSelected(wallpaperItem(1));
        assertExported(grid, exported("sample photo gallery", "wallpaper1.jpg"), 1);
    }

    @Test
    public void withoutPermissionOnlyAGrantAppliesThePendingPhoto() throws Exception {
        Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
        grid.onContextItemSelected(wallpaperItem(2));
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // The permission dialog's own activity is consumed here, so the null check below sees only
        // activities started by the results.
        shadowOf(grid).getNextStartedActivity(); // the system's permission dialog

        // A denial and an empty result array, as from a cancelled request, both start nothing.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(grid).getNextStartedActivity());

        // The grant applies photo 2, which was remembered from the selection made before the
        // request.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertExported(grid, exported("sample photo gallery", "wallpaper.jpg"), 2);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(grid).getNextStartedActivity().getAction());
    }

    @Test
    public void theRationaleAsksOnlyOnItsPositiveButton() {
        // With a rationale due, the menu action shows a dialog before any request is made.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        Gallery210991_Content content = PhotoDetailTest.openAt(0).get();
        // Negative is clicked first. The null check at the top of the next pass proves it
        // requested nothing, and only the positive click leaves a request.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertNull(shadowOf(content).getLastRequestedPermission());
            shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            // Runs the click handling that the dialog posts to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, shadowOf(content).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoActivityForTheChooserTheFallbackOpensOrElseTheWallpaperIsSet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Robolectric now fails startActivity for any intent that no activity resolves, so the
        // chooser cannot start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery210991_Content content = PhotoDetailTest.openAt(1).get();

        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        assertExported(content, exported("sample gallery", "wallpaper.jpg"), 1);
        assertNull(shadowOf(content).getNextStartedActivity());
        // With no activity to start, the photo is set on the system wallpaper directly.
        assertNotNull(shadowOf(WallpaperManager.getInstance(content)).getBitmap(WallpaperManager.FLAG_SYSTEM));

        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        // Once a picker resolves ACTION_SET_WALLPAPER, the fallback starts it instead of setting
        // the wallpaper.
        shadowOf(content.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(content).getNextStartedActivity().getAction());
    }

    @Test
    public void theToastFollowsOnlyASetStartedHere() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery210991_Content content = PhotoDetailTest.openAt(0).get();
        Intent changed = new Intent(Intent.ACTION_WALLPAPER_CHANGED);

        // A change that this screen did not start shows no toast.
        content.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());

        shadowOf(content).clickMenuItem(R.id.set_as_wallpaper);
        // Two broadcasts after one set give a single toast, so a set prepares exactly one.
        content.sendBroadcast(changed);
        content.sendBroadcast(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(content.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
