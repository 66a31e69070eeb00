/*
 * Describes one live wallpaper entry by a video path and a thumbnail image string, or stands in
 * for an ad slot instead: isAd marks such a slot, while adType and the untyped nativeAd field
 * carry the ad's type and object.
 */
package com.zenronix.ultra4kwallpaper.Package;

public class Package_Live_Wallpaper {

    private String video_path;
    private String Thumb_Img;

    /**
     * Stays -1 until setAdType is called; nativeAd has no accessor and is set directly.
     */
    public int adType = -1;
    public Object nativeAd;
    private boolean isAd = false;

    /**
     * Leaves both strings null.
     */
    public Package_Live_Wallpaper() {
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

    public Package_Live_Wallpaper(String video_path, String thumb_img) {
        this.video_path = video_path;
        this.Thumb_Img = thumb_img;
    }

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getThumb_Img() {
        return Thumb_Img;
    }

    public void setThumb_Img(String thumb_Img) {
        Thumb_Img = thumb_Img;
    }
}
