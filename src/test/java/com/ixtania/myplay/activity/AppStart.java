/*
 * Launches the home screen through the AppDriver rule, waits until a tile with the text "Rooftop
 * Kites" is in the window's view tree, and lets 3000 ms pass. It then prints every text the tree
 * holds and renders the decor view into a PNG under target. The driver has to start the activity
 * before the decor view, the texts or the picture can be read.
 */
package com.ixtania.myplay.activity;

import static com.ixtania.myplay.activity.AppDriver.advance;
import static com.ixtania.myplay.activity.AppDriver.await;
import static com.ixtania.myplay.activity.AppDriver.find;
import static com.ixtania.myplay.activity.AppDriver.texts;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixtania.myplay.activity.ui.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README "Start"), not part of the test suite: launches the app against the
 * API server stand-in, prints the texts the home screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    /**
     * As a JUnit rule, the driver is applied around each test method, so start() always works with
     * a driver set up for it.
     */
    @Rule
    public final AppDriver driver = new AppDriver();

    @Test
    public void start() throws Exception {
        HomeActivity home = driver.start();
        View screen = home.getWindow().getDecorView();
        // The condition is polled until a view with that text exists, and the second argument
        // labels what is being waited for.
        await(() -> find(screen, "Rooftop Kites") != null, "the home's tiles");
        // Once the tiles show, 3000 ms more are let pass, so the texts and the picture are taken
        // after that time.
        advance(3000);
        System.out.println("Home screen texts:");
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
        // The bitmap takes the decor view's laid-out size, which the w360dp-h740dp qualifier
        // fixes. NATIVE graphics mode is what lets draw() put real pixels into it.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist.
        File png = new File("target/start-home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + png.getAbsolutePath());
    }
}
