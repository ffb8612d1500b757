/*
 * Resolves the launcher activity from the manifest, builds it through the full Robolectric
 * lifecycle and walks its view tree with print. The text this collects goes to standard output and
 * serves the final check. The laid-out decor view is drawn into a bitmap and saved as a PNG. The
 * checks require the group list or its empty text to be visible, and the add-group title to be
 * among the printed lines.
 */
package com.belrorio.scorecounterplus;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the launcher does: the MAIN/LAUNCHER activity of the manifest, under
 * Robolectric. Prints the texts and menu titles of its screen and writes its picture to
 * target/screen.png. Run it with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // The intent is pointed at the resolved class so the activity receives the same intent a
        // launcher would send.
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, launcher.activityInfo.name);
        // setup() runs create, start, resume and visible, so the views are laid out and sized
        // before they are drawn.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();

        View root = activity.getWindow().getDecorView();
        StringBuilder screen = new StringBuilder("Screen of " + launcher.activityInfo.name + ":\n");
        print(root, screen);
        System.out.print(screen);

        // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        View groups = activity.findViewById(R.id.lGroups);
        View empty = activity.findViewById(R.id.tEmptyListGroups);
        assertTrue(groups.isShown() || empty.isShown());
        // The add-group title can only appear as a visible toolbar menu line or as a shown text
        // view that print reached.
        assertTrue(screen.toString().contains(activity.getString(R.string.add_group)));
    }

    /** The shown texts of the tree and the titles of each toolbar's menu. */
    static void print(View view, StringBuilder out) {
        // isShown also requires every ancestor to be visible, so a hidden subtree is skipped
        // whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  text: ").append(((TextView) view).getText()).append('\n');
        }
        // Menu items are not views in the tree, so each toolbar's menu is read separately, and
        // only its visible items are printed.
        if (view instanceof Toolbar) {
            Menu menu = ((Toolbar) view).getMenu();
            for (int i = 0; i < menu.size(); i++) {
                if (menu.getItem(i).isVisible()) {
                    out.append("  menu: ").append(menu.getItem(i).getTitle()).append('\n');
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
