/*
 * Launches MainActivity through Harness, waits until the category grid has items and then two more
 * seconds, draws the whole window into a bitmap saved as target/start-screen.png, and prints the
 * shown, non-empty TextViews. print walks the view tree depth first from the decor view, so a
 * container's texts follow the container in child index order.
 */
package com.brirenia.christianmusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenia.christianmusic.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on this machine (README): launcher intent, splash, main screen with the server's
 * categories; saves target/start-screen.png and prints the texts the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Harness.launch();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // getItemCount is read inside the lambda on each check, so this wait ends once the adapter
        // holds at least one category.
        Harness.waitFor("categories", () -> grid.getAdapter().getItemCount() > 0);
        long end = System.currentTimeMillis() + 2000; // lets the images arrive
        // end is fixed once before waiting, so this condition only measures elapsed wall-clock
        // time, and nothing about the images themselves is checked.
        Harness.waitFor("images", () -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so it covers the whole window; a width
        // or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + " saved to target/start-screen.png; it shows:");
        print(root);
    }

    private static void print(View view) {
        // isShown is false if this view or any ancestor is not visible, so text inside hidden or
        // gone containers is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
