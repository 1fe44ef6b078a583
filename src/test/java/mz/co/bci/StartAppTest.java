package mz.co.bci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mz.co.bci.banking.Public.PublicActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launcher → splash → the public area, with the bank-server stand-in running. Also the
 * README's start command (mvn test -Dtest=StartAppTest): prints the activity reached and the texts
 * its screen shows, and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @Rule
    public SpiceServiceRule spice = new SpiceServiceRule();

    @Test
    public void startReachesThePublicAreaWithSevenTabsAndTheLoginForm() throws IOException {
        Activity activity = AppDriver.start();
        View root = activity.getWindow().getDecorView();
        AppDriver.idleUntil(() -> true, 0);

        System.out.println("Activity reached: " + activity.getClass().getName());
        System.out.println("Screen texts: " + AppDriver.texts(root));
        screenshot(root, new File("target/start-screen.png"));

        assertEquals(PublicActivity2.class, activity.getClass());
        assertEquals(7, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
        assertNotNull(activity.findViewById(R.id.login_username));
        assertNotNull(activity.findViewById(R.id.buttonLogin));
    }

    private static void screenshot(View root, File file) throws IOException {
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
