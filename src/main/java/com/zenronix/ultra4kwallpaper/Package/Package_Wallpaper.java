/*
 * Describes one still wallpaper entry by full image, thumbnail and category strings, or stands in
 * for an ad slot instead: isAd flags such a slot, while adType and the untyped nativeAd field
 * carry the ad's type and object.
 */
package com.zenronix.ultra4kwallpaper.Package;

public class Package_Wallpaper {

    private String Full_Img;
    private String Thumb_Img;
    private String str_cat;

    /**
     * Stays -1 until setAdType runs; nativeAd is public and has no getter or setter.
     */
    public int adType = -1;
    public Object nativeAd;
    private boolean isAd = false;

    /**
     * Leaves all three strings null.
     */
    public Package_Wallpaper() {
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public int getAdType() {
        return adType;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public boolean isAd() {
        return isAd;
    }

    public Package_Wallpaper(String full_img, String thumb_img, String cat) {
        this.Full_Img = full_img;
        this.Thumb_Img = thumb_img;
        this.str_cat = cat;
    }

    public String getFull_Img() {
        return Full_Img;
    }

    public void setFull_Img(String full_Img) {
        Full_Img = full_Img;
    }

    public String getThumb_Img() {
        return Thumb_Img;
    }

    public void setThumb_Img(String thumb_Img) {
        Thumb_Img = thumb_Img;
    }

    /**
     * getCategory and setCategory read and write str_cat.
     */
    public String getCategory() {
        return str_cat;
    }

    public void setCategory(String category) {
        this.str_cat = category;
    }
}
