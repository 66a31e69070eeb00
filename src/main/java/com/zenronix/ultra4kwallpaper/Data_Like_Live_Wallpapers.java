/*
 * Serializable row of the live-wallpaper likes table; id holds the integer key as text.
 */
package com.zenronix.ultra4kwallpaper;

import java.io.Serializable;

public class Data_Like_Live_Wallpapers implements Serializable{

    public String id, Live_Wallpaper_Thumb_Image_Name, Live_Wallpaper_Video_Name;
}
