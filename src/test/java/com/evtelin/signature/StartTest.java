/*
 * Starts the app with no saved login, checks that the first screen shown is the login activity,
 * then renders that screen's whole window at 1080 by 1920 and saves it as a PNG in the folder
 * named by the build.dir system property.
 */
package com.evtelin.signature;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evtelin.signature.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/** The app's start: Welcome routes a user with no saved login to the login screen. Also the README's start command. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTestBase {

    @Test
    public void welcomeWithoutLoginOpensLogin() throws Exception {
        Activity screen = startApp();
        assertTrue(screen instanceof LoginActivity);

        View root = screen.getWindow().getDecorView();
        // Exact measure specs give the decor view a fixed 1080 by 1920 size without a real
        // display; measure, then layout, then draw must run in this order, or the views keep zero
        // size and the bitmap stays blank.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(System.getProperty("build.dir") + "/start-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
