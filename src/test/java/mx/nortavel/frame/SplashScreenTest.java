/*
 * Drives the app's launch flow under Robolectric. SplashScreen is built, and the test reads which
 * activity it asked to start. That activity is then built from the captured Intent, because
 * Robolectric records started activities instead of launching them. The first-run test follows the
 * intro's start button to MainActivity and checks that "N" is stored under PRIMERA_VEZ in the
 * loginVerifica preferences. The second test seeds that value first, so the splash skips the
 * intro. It then checks that Home fills the content area and renders the whole window into a PNG
 * under target.
 */
package mx.nortavel.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: SplashScreen, the first-run intro, then the main screen with Home. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SplashScreenTest extends AppTestBase {

    /**
     * The splash may start its next screen later, so peekNextStartedActivity, which leaves the
     * intent queued, is polled until something is recorded. Only then is the intent taken off the
     * queue with getNextStartedActivity.
     */
    private Intent siguienteDeSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        espera(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void primeraVezAbreLaIntroYLuegoElInicio() {
        Intent intro = siguienteDeSplash();
        assertEquals(ViewPagerActivity.class.getName(), intro.getComponent().getClassName());

        // Built from the splash's own intent, so any extras the splash put on it reach the intro.
        ViewPagerActivity viewPager = Robolectric.buildActivity(ViewPagerActivity.class, intro).setup().get();
        viewPager.findViewById(R.id.btnComenzar).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(viewPager).getNextStartedActivity().getComponent().getClassName());
        // The empty default makes a missing key fail this comparison instead of returning null.
        assertEquals("N", RuntimeEnvironment.getApplication()
                .getSharedPreferences("loginVerifica", Context.MODE_PRIVATE).getString("PRIMERA_VEZ", ""));
    }

    @Test
    public void despuesVaAlInicioConHome() throws Exception {
        // commit writes synchronously, unlike apply, so the value is in place before the splash
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("loginVerifica", Context.MODE_PRIVATE)
                .edit().putString("PRIMERA_VEZ", "N").commit();
        Intent main = siguienteDeSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_main) instanceof HomeFragment);
        android.widget.TextView fecha = activity.findViewById(R.id.txtFechaHoy);
        // The date label is filled after setup. Waiting for non-empty text and then draining the
        // main looper lets the screen settle before it is drawn.
        espera(() -> fecha.getText().length() > 0);
        ShadowLooper.idleMainLooper();

        // The README's start: keep a picture of the main screen.
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. With GraphicsMode NATIVE, draw produces
        // real pixels instead of a blank bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/nortavel-inicio.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A null argument fails assertNotNull, so this passes only when the PNG file exists on
        // disk.
        assertNotNull(png.exists() ? png : null);
    }
}
