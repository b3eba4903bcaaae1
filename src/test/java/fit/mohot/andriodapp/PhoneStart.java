package fit.mohot.andriodapp;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import screens.Screens;

/**
 * The phone app's start (README): LoadingActivity under Robolectric with the backend stand-in on loopback; prints the
 * visible text of the screen it lands on and writes its PNG to app/target/phone-start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneStart {

    @Test
    public void start() throws Exception {
        AppDriver.server();
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        Activity landed = AppDriver.awaitNext(loading);
        File png = new File("target/phone-start.png");
        Screens.screenshot(landed, png);
        System.out.println("Landed on " + landed.getClass().getName());
        System.out.println(Screens.visibleText(landed));
        System.out.println("Screen written to " + png.getAbsolutePath());
    }
}
