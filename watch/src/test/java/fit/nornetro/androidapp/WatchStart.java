package fit.nornetro.androidapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import fit.nornetro.androidapp.ui.main.MainActivity;
import screens.Screens;

/**
 * The watch app's start (README): its MainActivity under Robolectric; prints the visible text and writes the screen
 * to watch/target/watch-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchStart {

    @Test
    public void start() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        File png = new File("target/watch-start.png");
        Screens.screenshot(home, png);
        System.out.println(Screens.visibleText(home));
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
