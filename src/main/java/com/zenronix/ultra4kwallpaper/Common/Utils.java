/*
 * Holds the endpoint URLs the app calls; the four JamsWalls endpoints are built on url_main, so
 * changing it moves all four, while url_demo stands apart.
 */
package com.zenronix.ultra4kwallpaper.Common;

public class Utils {
    public static final String url_main = "https://wallpaper-api.example/";
    public static final String url_random_wallpaper = url_main+"JamsWalls/get_random_wallpapers.php";
    public static final String url_double_wallpaper = url_main+"JamsWalls/get_double_wallpapers.php";
    public static final String url_live_wallpaper = url_main+"JamsWalls/get_live_wallpapers.php";
    public static final String url_check_user = url_main+"JamsWalls/check_user.php";
    public static final String url_demo = "https://pixabay.com/api/?key=YOUR_PIXABAY_API_KEY&q=yellow+flowers&image_type=photo";
}
