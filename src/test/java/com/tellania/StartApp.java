/*
 * Drives the app from its launcher screen through up to five screens and captures each one. It
 * resolves the launcher activity from the package manager. It then loops: open the intent with
 * Screens.open, idle 3500 ms, draw the window's decor view into a bitmap, write it as a numbered
 * PNG, and ask Screens.nextStarted for the following intent. The walk ends once no further screen
 * was started or after the fifth step.
 */
package com.tellania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the manifest's launcher activity against the stand-in server, runs the main
 * looper past the splash delay, follows each screen the app starts, prints the screens reached and
 * saves a PNG of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Screens.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // resolveActivity finds this package's activity that carries MAIN and LAUNCHER. Its class
        // name is copied onto the intent so that Screens.open receives an explicit component.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);

        File folder = new File("target/screens");
        folder.mkdirs();
        Intent next = launch;
        // The step bound caps the walk at five screens even if every screen starts another. next
        // turns null when nothing was started, which ends the walk sooner.
        for (int step = 1; next != null && step <= 5; step++) {
            Activity screen = Screens.open(next);
            Screens.idle(3500);
            Screens.waitUntil("the screen to settle", () -> true);
            // The step number comes first so the files sort in visit order: step 2 on a
            // MainActivity screen gives 2-MainActivity.png.
            File png = new File(folder, String.format("%d-%s.png", step, screen.getClass().getSimpleName()));
            save(screen.getWindow().getDecorView(), png);
            System.out.println("Reached " + screen.getClass().getName() + " -> " + png.getPath());
            next = Screens.nextStarted();
        }
    }

    private static void save(View view, File file) throws IOException {
        // A view that has not been laid out reports a width or height of 0, which createBitmap
        // rejects. Taking the max with 1 yields a 1x1 bitmap instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect. try-with-resources
            // closes the stream even if compress throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
