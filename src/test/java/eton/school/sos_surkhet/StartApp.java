/*
 * Builds the launcher activity, lays out its window's root view at the display's size, draws it
 * into a bitmap and saves that as a PNG. It then prints the texts the screen shows and fails
 * unless the four home labels are among them. The printed server address comes from the
 * school.server property.
 */
package eton.school.sos_surkhet;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import eton.school.sos_surkhet.activities.MainActivity;

/**
 * The start command: the server stand-in up (AppTest), the launcher open, its screen written to
 * start-screen.png in the build folder and the texts it shows printed.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        // Frames are paused (AppTest), so the screen is laid out here at the display's size.
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        // EXACTLY forces the root view to the display's pixel size. Without this measure and the
        // layout below, the view keeps a zero size, and createBitmap rejects a zero width or
        // height.
        screen.measure(MeasureSpec.makeMeasureSpec(display.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(display.heightPixels, MeasureSpec.EXACTLY));
        screen.layout(0, 0, display.widthPixels, display.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The build.dir property picks the folder; when it is unset, "target" is used.
        File png = new File(System.getProperty("build.dir", "target"), "start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collect(screen, texts);
        System.out.println("Server: " + System.getProperty("school.server") + "\nScreen: " + png.getAbsolutePath());
        texts.forEach(System.out::println);
        // The collected texts serve as the failure message, so a miss shows what the screen did
        // hold.
        assertTrue(texts.toString(), texts.containsAll(List.of("About us", "General notice", "Upcoming events", "Login")));
    }

    /**
     * Walks the view tree depth first. A view that is not visible is skipped together with all its
     * children, and empty texts are left out. Buttons are TextViews, so their labels count too.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
