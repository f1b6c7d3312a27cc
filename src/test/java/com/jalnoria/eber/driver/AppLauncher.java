package com.jalnoria.eber.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: the backend stand-in, the app's settings pointed at it, the
 * manifest's Application and launcher activity, frames until the splash routes on. Prints the
 * screen reached and saves it to target/screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        AppRun.session();
        Activity splash = AppRun.start(SplashScreenActivity.class);
        Activity[] reached = new Activity[1];
        AppRun.until(splash, () -> (reached[0] = AppRun.next(splash)) != null, 20000);
        Activity screen = reached[0] != null ? reached[0] : splash;
        AppRun.until(screen, () -> false, 500);

        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + screen.getClass().getSimpleName());
        System.out.print(AppRun.texts(root, new StringBuilder()));
        System.out.println("Saved: " + png.getAbsolutePath());
    }
}
