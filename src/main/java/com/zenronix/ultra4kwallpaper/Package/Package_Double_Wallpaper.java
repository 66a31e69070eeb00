/*
 * Pairs two image strings, one for the lock screen and one for the unlocked screen, with getters
 * and setters that read or replace each one without any checks.
 */
package com.zenronix.ultra4kwallpaper.Package;

public class Package_Double_Wallpaper {

    private String Lock_Screen_Image;
    private String Unlock_Screen_Image;

    /**
     * Arguments go in lock-then-unlock order; swapping them swaps which screen gets which image.
     */
    public Package_Double_Wallpaper(String lock_screen_image,String unlock_screen_image){
        this.Lock_Screen_Image = lock_screen_image;
        this.Unlock_Screen_Image = unlock_screen_image;
    }

    public String getLock_Screen_Image() {
        return Lock_Screen_Image;
    }

    public void setLock_Screen_Image(String lock_Screen_Image) {
        Lock_Screen_Image = lock_Screen_Image;
    }

    public String getUnlock_Screen_Image() {
        return Unlock_Screen_Image;
    }

    public void setUnlock_Screen_Image(String unlock_Screen_Image) {
        Unlock_Screen_Image = unlock_Screen_Image;
    }
}
