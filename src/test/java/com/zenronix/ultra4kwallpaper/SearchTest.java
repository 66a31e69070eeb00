/*
 * Checks the search screen end to end. One test reaches it from the main screen's search entry and
 * types a word. It then compares the three result tiles' full-image URLs, in order, with the
 * served wallpapers whose URL contains "/City/", and checks that a word with no match hides the
 * list and shows the error text. The other test starts the search screen directly and destroys it
 * while a search is running. It passes only if the late result is applied to the old list without
 * an exception.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Search;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Job 4: search from the main screen through search_wallpaper.php. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void aWordFindsItsWallpapersAndNoMatchSaysSo() throws Exception {
        AppDriver driver = new AppDriver();
        driver.openMain();
        driver.tap(R.id.ll_search);
        Activity search = driver.follow();
        assertTrue(search instanceof Activity_Search);

        RecyclerView results = search.findViewById(R.id.rv_wallpaper);
        View error = search.findViewById(R.id.tv_msg_error);
        // The adapter is captured before typing so the wait can tell the adapter set by the
        // search's answer from the one the screen had at start; a child count alone need not mean
        // the search has answered.
        RecyclerView.Adapter<?> before = results.getAdapter();
        type(search, "city");
        driver.waitFor(() -> results.getAdapter() != before && results.getChildCount() == 3);
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each result tile carries its Package_Wallpaper as the view tag; list order matters
            // because assertEquals compares the two lists element by element.
            found.add(((Package_Wallpaper) results.getChildAt(i).getTag()).getFull_Img());
        }
        assertEquals(BrowseTest.servedWallpapers().stream().filter(u -> u.contains("/City/")).collect(Collectors.toList()), found);
        assertEquals(View.GONE, error.getVisibility());

        type(search, "nosuchword");
        // Only the error view's visibility is awaited; the list being GONE is then checked as a
        // consequence of the same empty answer.
        driver.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void aSearchStillRunningWhenTheScreenIsRecreatedEndsQuietly() throws Exception {
        AppDriver driver = new AppDriver();
        Activity search = driver.start(new Intent(AppDriver.app(), Activity_Search.class));
        RecyclerView results = search.findViewById(R.id.rv_wallpaper);
        RecyclerView.Adapter<?> before = results.getAdapter();
        type(search, "city");
        driver.destroy();
        // The wait is on the destroyed screen's own list, so it ends only once the running search
        // delivers its result to views that are no longer shown.
        driver.waitFor(() -> results.getAdapter() != before);
    }

    private static void type(Activity search, String text) {
        EditText field = search.findViewById(R.id.edt_search);
        field.setText(text);
        // Only an ACTION_DOWN Enter is dispatched, with no ACTION_UP, so the test passes only if
        // the screen starts the search on key-down.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }
}
