/*
 * Holds one array of colors, keeping the caller's array itself rather than a copy.
 */
package com.zenronix.ultra4kwallpaper.Package;

public class Edge_Color_Package {

    public int [] colorList;

    public  Edge_Color_Package(int [] colorList) {
        this.colorList = colorList;
    }
}
