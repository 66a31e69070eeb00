/*
 * Checks the main screen's four tabs and a category screen against the sample data under
 * stubs/data. setUp waits until the fourth tab's list has an adapter before any test looks at it.
 * Expected URLs come from servedWallpapers(), which rebuilds the listing from the same folders, so
 * adding or renaming sample files changes both sides together. page and list reach each tab's view
 * through the pager's adapter, and list returns null until that view exists.
 */
package com.zenronix.ultra4kwallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zenronix.ultra4kwallpaper.Activity.Activity_Sub_Category_List;
import com.zenronix.ultra4kwallpaper.Activity.Main_TabActivity;
import com.zenronix.ultra4kwallpaper.Common.SharedPreferenceManager;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Fragment.Fragment_New_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Live_Wallpaper;
import com.zenronix.ultra4kwallpaper.Package.Package_Wallpaper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** Jobs 2 and 3: the four tabs of the main screen, and a category's own list. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    AppDriver driver;
    Activity main;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        main = driver.openMain();
        assertTrue(main instanceof Main_TabActivity);
        // list(3) is null until the category fragment has made its view, hence the null check
        // before getAdapter.
        driver.waitFor(() -> list(3) != null && list(3).getAdapter() != null);
    }

    @Test
    public void theTabsFillFromTheServerAndTheBannersRotate() throws Exception {
        List<String> served = servedWallpapers();
        // Nine images across the three category folders.
        assertEquals(9, served.size());
        assertEquals(served, urls(((Fragment_New_Wallpaper.NativeAdsAdapter_wallpaper) list(0).getAdapter()).get_wallpaper_list()));

        List<String> popular = urls(((Fragment_New_Wallpaper.NativeAdsAdapter_wallpaper) list(2).getAdapter()).get_wallpaper_list());
        // The popular tab must hold served items 4 to 8: five entries, since subList's end is
        // exclusive. They are compared as sets, so their order is not checked.
        assertEquals(new HashSet<>(served.subList(4, 9)), new HashSet<>(popular));
        assertEquals(5, popular.size());

        List<Package_Live_Wallpaper> live = ((Fragment_Live_Wallpaper.NativeAdsAdapter_LiveWallpaper) list(1).getAdapter()).get_wallpaper_list();
        assertEquals(Arrays.asList("https://media.example/wallpapers/video/live_1.mp4", "https://media.example/wallpapers/video/live_2.mp4"),
                live.stream().map(Package_Live_Wallpaper::getVideo_path).collect(Collectors.toList()));

        RecyclerView categories = list(3);
        // Rows appear only after layout, so the test waits for all three before reading names.
        // They come in the folders' sorted order.
        driver.waitFor(() -> categories.getChildCount() == 3);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            names.add(((TextView) categories.getChildAt(i).findViewById(R.id.tv_cat_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Abstract", "City", "Nature"), names);

        // The server response is cached in preferences with all nine entries.
        String cached = SharedPreferenceManager.getInstance(main).getValueFromPref(SharedPreferenceManager.KEY_WALLPAPER_RESPONSE);
        assertEquals(9, new JSONObject(cached).getJSONArray("list").length());

        ViewPager banners = page(0).findViewById(R.id.viewPager);
        assertEquals(View.VISIBLE, page(0).findViewById(R.id.banner_double).getVisibility());
        assertEquals(0, banners.getCurrentItem());
        // The banner pager must move from 0 to 1 and come back to 0 by itself.
        driver.waitFor(() -> banners.getCurrentItem() == 1);
        driver.waitFor(() -> banners.getCurrentItem() == 0);

        // Turning the device makes the screen anew: the old page's banners stop turning.
        driver.recreate();
        // banners still points at the old page's pager. The real-time sleep gives its rotation
        // time to fire if it were still scheduled, and the settle runs any such pending work;
        // staying at 0 shows it stopped.
        Thread.sleep(4500);
        driver.settle(100);
        assertEquals(0, banners.getCurrentItem());
    }

    @Test
    public void aCategoryTileListsOnlyThatCategory() throws Exception {
        RecyclerView categories = list(3);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(3);
        driver.waitFor(() -> categories.getChildCount() == 3);
        // Child 1 is "City", by the sorted order checked in the first test.
        categories.getChildAt(1).performClick();
        driver.settle(500);
        Activity screen = driver.follow();
        assertTrue(screen instanceof Activity_Sub_Category_List);
        assertEquals("City", ((TextView) screen.findViewById(R.id.tv_cat_name)).getText().toString());

        RecyclerView shown = screen.findViewById(R.id.rv_wallpaper_category);
        driver.waitFor(() -> shown.getAdapter() != null);
        // Only URLs with the /City/ folder segment, in served order.
        List<String> city = servedWallpapers().stream().filter(u -> u.contains("/City/")).collect(Collectors.toList());
        assertEquals(city, urls(((Activity_Sub_Category_List.NativeAdsAdapter_wallpaper) shown.getAdapter()).get_wallpaper_list()));
    }

    /** The full-image URLs the stand-in serves, in its order (categories, then files, by name). */
    static List<String> servedWallpapers() {
        List<String> urls = new ArrayList<>();
        // listFiles returns null when the folder is missing, and Arrays.sort then throws.
        // listFiles gives no set order, so both listings are sorted.
        File[] categories = new File("stubs/data/Imgs").listFiles(File::isDirectory);
        Arrays.sort(categories);
        for (File category : categories) {
            File[] images = category.listFiles(File::isFile);
            Arrays.sort(images);
            for (File image : images) {
                urls.add("https://wallpapers.example/Imgs/" + category.getName() + "/" + image.getName());
            }
        }
        return urls;
    }

    private View page(int tab) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Relies on getItem returning the fragment the pager holds; its getView is null until that
        // fragment has made its view.
        return ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
    }

    private RecyclerView list(int tab) {
        View page = page(tab);
        // The category tab (3) holds rv_category; the other tabs use rv_wallpaper.
        return page == null ? null : page.findViewById(tab == 3 ? R.id.rv_category : R.id.rv_wallpaper);
    }

    private static List<String> urls(List<Package_Wallpaper> wallpapers) {
        return wallpapers.stream().map(Package_Wallpaper::getFull_Img).collect(Collectors.toList());
    }
}
