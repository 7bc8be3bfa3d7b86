/*
 * Start runner that goes with the stand-in for the app's API server (apistub.ApiServer): it starts
 * the stand-in, starts the app under Robolectric, prints the texts on screen and saves a
 * screenshot. Not part of the app. Run with
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package apistub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import jp.pelvovo.tdralert.MainActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does and shows what is on screen once the API answers are in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    // Wait up to 600 steps of 50 ms (30 s) for the first list rows
    private static final int MAX_STEPS = 600;
    private static final long STEP_MS = 50;
    // Steps to let the remaining answers and images come in after the rows showed
    private static final int SETTLE_STEPS = 40;

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            View decor = activity.getWindow().getDecorView();

            // The API calls run in AsyncTasks on real background threads; their results and
            // Volley's images are posted to the paused main looper, so it is idled in between.
            boolean rows = false;
            for (int i = 0; i < MAX_STEPS && !rows; i++) {
                step();
                rows = hasVisibleRows(decor);
            }
            for (int i = 0; i < SETTLE_STEPS; i++) {
                step();
            }

            System.out.println("---- API calls ----");
            for (String r : server.requests()) {
                System.out.println(r);
            }
            System.out.println("---- texts on screen ----");
            printTexts(decor);
            File png = saveScreenshot(decor, new File("target/screenshot.png"));
            System.out.println("---- screenshot: " + png.getPath() + " ----");

            assertTrue("the attraction list got no rows", rows);
        } finally {
            server.stop();
        }
    }

    private static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        Thread.sleep(STEP_MS);
    }

    /**
     * @return true if a RecyclerView on screen has laid-out rows
     */
    private static boolean hasVisibleRows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            return list.isShown() && list.getChildCount() > 0 && list.getGlobalVisibleRect(new Rect());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasVisibleRows(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Prints the text of every TextView that is shown and inside the screen, in tree order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (view.isShown() && view.getGlobalVisibleRect(new Rect()) && text != null && text.length() > 0) {
                System.out.println(text.toString().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static File saveScreenshot(View decor, File file) throws Exception {
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = decor.getResources().getDisplayMetrics().widthPixels;
            int h = decor.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
