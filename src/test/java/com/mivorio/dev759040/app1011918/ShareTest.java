/*
 * Checks photo sharing through the app's content provider. Sharing from the detail screen must
 * send a chooser around an image/jpeg ACTION_SEND, whose stream is the provider URI of the asset,
 * and reading that URI must give the asset's bytes. A query must report the size column only for
 * an existing asset. Opening a missing asset must fail with a message that names the URI. The grid
 * and the detail screen must share the same URI for one position.
 */
package com.mivorio.dev759040.app1011918;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ShareTest extends AppTestCase {
    /**
     * Provider URIs are this prefix followed by the asset's path within the app's assets.
     */
    static final String PROVIDER = "content://com.mivorio.dev759040.app1011918.provider.FileAssetProvider/";

    /**
     * Reads the whole stream and closes it, even when reading fails.
     */
    static byte[] read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * Unwraps the chooser: the inner intent must be an image/jpeg ACTION_SEND, and its
     * EXTRA_STREAM is returned.
     */
    static Uri sharedStream(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        return send.getParcelableExtra(Intent.EXTRA_STREAM);
    }

    @Test
    public void aPhotoSharedFromTheDetailScreenIsReadThroughTheProvider() throws Exception {
        Gallery210991_Content content = PhotoDetailTest.openAt(2).get();
        shadowOf(content).clickMenuItem(R.id.share);
        Uri stream = sharedStream(shadowOf(content).getNextStartedActivity());
        // The file name at position 2, joined to the photo folder, gives the asset path the URI
        // must carry.
        String asset = PHOTO_DIR + content.getResources().getStringArray(R.array.Gallery210991_photo_files)[2];
        assertEquals(Uri.parse(PROVIDER + asset), stream);

        byte[] shared = read(content.getContentResolver().openInputStream(stream));
        // The bytes read through the provider must equal the asset's own bytes.
        assertArrayEquals(read(content.getAssets().open(asset)), shared);
    }

    @Test
    public void queryGivesTheSizeOnlyWhenItIsKnown() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        String asset = PHOTO_DIR + "red_wide.jpg";
        try (Cursor found = resolver.query(Uri.parse(PROVIDER + asset), null, null, null, null)) {
            // Columns come in the order name, size, MIME type, data; for red_wide.jpg the size
            // must equal the asset's byte count.
            assertEquals(Arrays.asList("_display_name", "_size", "mime_type", "_data"),
                    Arrays.asList(found.getColumnNames()));
            found.moveToFirst();
            assertEquals("red_wide.jpg", found.getString(0));
            assertEquals(read(RuntimeEnvironment.getApplication().getAssets().open(asset)).length, found.getLong(1));
            assertEquals("image/jpeg", found.getString(2));
        }
        try (Cursor missing = resolver.query(Uri.parse(PROVIDER + "none.jpg"), null, null, null, null)) {
            // For a missing asset the _size column is left out, which leaves three columns.
            assertEquals(Arrays.asList("_display_name", "mime_type", "_data"), Arrays.asList(missing.getColumnNames()));
        }
    }

    @Test
    public void aMissingAssetIsNotFoundAndTheMessageNamesTheUri() {
        Uri missing = Uri.parse(PROVIDER + "none.jpg");
        try {
            RuntimeEnvironment.getApplication().getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The message must contain the app's unable_to_open_file string formatted with the
            // URI.
            assertTrue(e.getMessage(), e.getMessage().contains(
                    RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, missing)));
        }
    }

    @Test
    public void theGridSharesTheSameUriForThePosition() {
        Gallery210991 grid = Robolectric.buildActivity(Gallery210991.class).setup().get();
        // On the grid, a context item with id 2 in group 3 must start a share. On the detail
        // screen opened at 2, an item with id 0 in group 3 must do the same, and both streams must
        // be the same URI.
        RoboMenuItem share = new RoboMenuItem(2);
        share.setGroupId(3);
        assertTrue(grid.onContextItemSelected(share));
        Uri fromGrid = sharedStream(shadowOf(grid).getNextStartedActivity());

        Gallery210991_Content content = PhotoDetailTest.openAt(2).get();
        RoboMenuItem detailShare = new RoboMenuItem(0);
        detailShare.setGroupId(3);
        content.onContextItemSelected(detailShare);
        assertEquals(sharedStream(shadowOf(content).getNextStartedActivity()), fromGrid);
    }
}
