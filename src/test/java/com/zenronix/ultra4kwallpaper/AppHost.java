/*
 * Drives the whole app under Robolectric and reports the screen it ends on. run() makes one
 * AppDriver, grants the storage permissions, launches, then settles and calls follow so the driver
 * moves onto whatever activity the app started. Each tap from the app.taps property goes through
 * the same settle, follow, settle cycle, so a tap always acts on the screen the previous step left
 * in front. findShown and clickFirst turn a "list#row" tap into a click inside a shown row. print
 * dumps the texts, any dialog and toast, and saves a PNG of the topmost window.
 */
package com.zenronix.ultra4kwallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start program: Robolectric hosts the app as a device would. It launches the launcher
 * activity with the stand-in server answering, follows the screens the app opens, optionally taps
 * the views named in -Dapp.taps (ids, comma-separated; "rv_wallpaper#2" taps the third row of
 * that list), then prints the screen it ends on and saves it as target/screens/<activity>.png.
 * Run: mvn -B test -Dtest=AppHost [-Dapp.taps=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        AppDriver driver = new AppDriver();
        // The user accepts the storage permission the app asks for.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        driver.launch(null);
        driver.settle(3000);
        driver.follow();
        driver.settle(3000);
        // With the property unset, "" splits into one empty string, which the empty check skips;
        // blanks from doubled or trailing commas are skipped the same way.
        for (String tap : System.getProperty("app.taps", "").split(",")) {
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("tap " + tap);
            String[] parts = tap.split("#");
            // An unknown id name gives 0. Views without an id hold View.NO_ID (-1), so nothing
            // matches, and the "#" branch then fails on a null list.
            int id = AppDriver.app().getResources().getIdentifier(parts[0], "id", AppDriver.app().getPackageName());
            if (parts.length > 1) {
                // The same id can sit on several pages, one per tab, so only a shown list is
                // taken. getChildAt counts laid-out children, not adapter positions, so "#2" is
                // the third row on screen; an index past the visible rows gives null.
                RecyclerView list = findShown(driver.current().getWindow().getDecorView(), id);
                clickFirst(list.getChildAt(Integer.parseInt(parts[1])));
            } else {
                driver.tap(id);
            }
            driver.settle(2000);
            driver.follow();
            driver.settle(2000);
        }
        print(driver);
    }

    /**
     * Depth-first, each parent before its children, in child order; returns the first shown
     * RecyclerView with the id, or null.
     */
    private static RecyclerView findShown(View view, int id) {
        if (view.getId() == id && view.isShown() && view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks the first view that has a listener: the row itself, else its descendants depth-first.
     * Returns true once one click was handled, so the search stops there; returns false when
     * nothing in the row is clickable.
     */
    private static boolean clickFirst(View view) {
        if (view.hasOnClickListeners()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickFirst(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(AppDriver driver) throws Exception {
        Activity activity = driver.current();
        System.out.println("=== screen: " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("=== dialog on top:");
            printTexts(dialog.getWindow().getDecorView(), "");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("=== last toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A showing dialog is captured in place of the activity behind it, matching what the dump
        // above printed last.
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        // A window that was never laid out has zero size; then no image is written.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // Image cross-fades start at the first draw: draw, let them run, draw again.
            root.draw(new Canvas(bitmap));
            driver.settle(1000);
            root.draw(new Canvas(bitmap));
            // Named by the activity's simple name, so a later run that ends on the same screen
            // overwrites the file. The relative path resolves against Maven's working directory.
            File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("=== saved " + file);
        }
    }

    /**
     * isShown also checks every ancestor, so a hidden subtree returns at once. The indent is
     * passed on unchanged, so the dump is flat.
     */
    private static void printTexts(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // The > 0 test leaves out NO_ID (-1) and 0, for which getResourceEntryName would throw.
        String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + name + " \"" + ((TextView) view).getText() + "\"");
        } else if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            System.out.println(indent + name + " list of " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
