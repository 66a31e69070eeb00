/*
 * Serializable row of the still-wallpaper likes table; id holds the integer key as text.
 */
package com.zenronix.ultra4kwallpaper;

import java.io.Serializable;

public class Data_Like_Wallpapers implements Serializable {

    public String id, wallpaper_name, wallpaper_category;
}
