/*
 * Starts the app as a launcher would. It resolves the package's MAIN/LAUNCHER activity and builds
 * it, then drives the main looper until the visible thumbnails have loaded or 10 seconds pass. It
 * prints the title and the load counts. Finally it draws the window's decor view into a bitmap and
 * saves that as a PNG under target.
 */
package com.mivorio.dev759040.app1011918;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a launcher does, under Robolectric, the Android host here; prints the screen
 * and writes a screenshot to target/launcher.png. Not a test: the default test run leaves it out.
 * Run it with: mvn -B -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launch {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first matching activity is used; if none matches, get(0) throws and the run fails.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // The class is looked up by the name the manifest gives, so the run follows the manifest
        // rather than a fixed class.
        Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcherClass, main).setup().get();

        // let the layout run and the thumbnails load, which Glide posts back to the main thread
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        int loaded = 0;
        // Each 20 ms round runs the queued main-thread messages and recounts loaded thumbnails,
        // among the laid-out children only.
        for (long deadline = System.currentTimeMillis() + 10000; System.currentTimeMillis() < deadline; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            loaded = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                ImageView thumbnail = (ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
                loaded += thumbnail.getDrawable() != null ? 1 : 0;
            }
            // Stops only when at least one child exists and all children have drawables; an empty
            // grid keeps waiting until the deadline.
            if (loaded > 0 && loaded == grid.getChildCount()) {
                break;
            }
        }
        System.out.println("Started " + launcherClass.getName());
        System.out.println("Title: " + activity.getTitle());
        System.out.println("Thumbnails: " + grid.getChildCount() + " shown, " + loaded + " loaded");

        View decor = activity.getWindow().getDecorView();
        // Native graphics mode makes drawing produce real pixels, so the PNG shows the screen at
        // the decor view's laid-out size.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        File file = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
