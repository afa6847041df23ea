/*
 * Each screen the app starts is built in turn until none is started, ticking the first-start
 * protocol when it appears, and the last screen's visible texts and a full-size rendering are then
 * written out.
 */
package net.brinetia.fzair;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brinetia.fzair.start.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The run command: starts the app as a phone would (splash, first-start protocol, the home shell)
 * against the replacement server, prints the screen's texts and saves target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch extends AppTest {

    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Four seconds of looper time let the splash screen's delayed start fire before the loop
        // looks for it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Each started intent becomes the next activity, so the loop ends on the last screen in
        // the chain.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            waitUntil(() -> true);
            if (activity.findViewById(R.id.check_whether_agree_notice) != null) {
                // First start: tick the protocol and continue.
                click(activity, R.id.check_whether_agree_notice);
                click(activity, R.id.bt_confirm);
            }
        }
        // Gives work off the main thread time to post its results before the screen is read.
        Thread.sleep(500);
        waitUntil(() -> true);
        StringBuilder texts = new StringBuilder();
        View root = activity.getWindow().getDecorView();
        collectTexts(root, texts);
        System.out.println("On screen: " + activity.getClass().getName() + "\n" + texts);
        // The window is measured and laid out at an exact 1080×1920 so the drawn image has a fixed
        // size regardless of the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Anything not VISIBLE, INVISIBLE included, is skipped with its whole subtree, so hidden
        // texts are not printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        // Children are visited depth first in child order, so texts print in view-tree order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
