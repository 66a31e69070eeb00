/*
 * Defines two shared lists of color sets built from hex strings when the class is first loaded,
 * holding the same twenty palettes in the same order. One keeps each palette's colors once; the
 * other stretches every palette to exactly five colors.
 */
package com.zenronix.ultra4kwallpaper.Edge;

import android.graphics.Color;

import com.zenronix.ultra4kwallpaper.Package.Edge_Color_Package;

import java.util.ArrayList;

public class Constants {

    /**
     * Twenty sets of two, three or five colors, ordered like COLOR_ARRAY_LIST so index i is the
     * same palette in both, with matching first colors. Built by an initializer block in an
     * anonymous ArrayList subclass; final fixes only the reference, so any code can still change
     * the list's contents.
     */
    public static final ArrayList<Edge_Color_Package> COLOR_ARRAY_LIST_DISPLAY = new ArrayList<Edge_Color_Package>() {
        {
            // The list is still empty here, so this clear has no effect.
            clear();
            // A malformed hex string would make parseColor throw and fail loading of the whole
            // class. The two five-color sets, whose first and last colors are equal, appear
            // unchanged in both lists.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF0000"), Color.parseColor("#00FF5B"), Color.parseColor("#0014FF"), Color.parseColor("#FF005B"), Color.parseColor("#FF0000")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FCC92D"), Color.parseColor("#E24482"), Color.parseColor("#49C0FB"), Color.parseColor("#8944FB"), Color.parseColor("#FCC92D")}));
            // From here the two-color sets list each color once; the longer list repeats them.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF2CDF"), Color.parseColor("#0014FF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00FF5B"), Color.parseColor("#0014FF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFE53B"), Color.parseColor("#00FFFF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00E1FD"), Color.parseColor("#FC007A")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00E5FF"), Color.parseColor("#1200FF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFE53B"), Color.parseColor("#FF005B")}));
            // The only three-color set here.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00F0B4"), Color.parseColor("#FF00E5"), Color.parseColor("#139EC8")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF585E"), Color.parseColor("#CA4AF5")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF5A58"), Color.parseColor("#D0F736")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#0132F9"), Color.parseColor("#FF6600")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFB8E4"), Color.parseColor("#004E86")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#343399"), Color.parseColor("#FF00CC")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#DE6161"), Color.parseColor("#2657EB")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFD89B"), Color.parseColor("#19547B")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#A80077"), Color.parseColor("#66FF00")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF4B1F"), Color.parseColor("#1FDDFF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#F19081"), Color.parseColor("#B31F96")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#4DA0B0"), Color.parseColor("#D39D38")}));
        }
    };

    /**
     * The same twenty palettes, each exactly five colors long with its first color repeated at the
     * end; two-color palettes become an alternating first, second, first, second, first sequence.
     */
    public static final ArrayList<Edge_Color_Package> COLOR_ARRAY_LIST = new ArrayList<Edge_Color_Package>() {
        {
            // As above, clearing a freshly created list does nothing.
            clear();
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF0000"), Color.parseColor("#00FF5B"), Color.parseColor("#0014FF"), Color.parseColor("#FF005B"), Color.parseColor("#FF0000")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FCC92D"), Color.parseColor("#E24482"), Color.parseColor("#49C0FB"), Color.parseColor("#8944FB"), Color.parseColor("#FCC92D")}));
            // Alternating sequence made from the two colors of the matching display entry.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF2CDF"), Color.parseColor("#0014FF"), Color.parseColor("#FF2CDF"), Color.parseColor("#0014FF"), Color.parseColor("#FF2CDF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00FF5B"), Color.parseColor("#0014FF"), Color.parseColor("#00FF5B"), Color.parseColor("#0014FF"), Color.parseColor("#00FF5B")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFE53B"), Color.parseColor("#00FFFF"), Color.parseColor("#FFE53B"), Color.parseColor("#00FFFF"), Color.parseColor("#FFE53B")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00E1FD"), Color.parseColor("#FC007A"), Color.parseColor("#00E1FD"), Color.parseColor("#FC007A"), Color.parseColor("#00E1FD")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00E5FF"), Color.parseColor("#1200FF"), Color.parseColor("#00E5FF"), Color.parseColor("#1200FF"), Color.parseColor("#00E5FF")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFE53B"), Color.parseColor("#FF005B"), Color.parseColor("#FFE53B"), Color.parseColor("#FF005B"), Color.parseColor("#FFE53B")}));
            // The display entry's second color sits in the center, flanked by its third and then
            // its first, giving a mirrored order.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#00F0B4"), Color.parseColor("#139EC8"), Color.parseColor("#FF00E5"), Color.parseColor("#139EC8"), Color.parseColor("#00F0B4")}));
            // This set adds a center color that its display counterpart does not have.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF585E"), Color.parseColor("#CA4AF5"), Color.parseColor("#FE51A0"), Color.parseColor("#CA4AF5"), Color.parseColor("#FF585E")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF5A58"), Color.parseColor("#D0F736"), Color.parseColor("#FF5A58"), Color.parseColor("#D0F736"), Color.parseColor("#FF5A58")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#0132F9"), Color.parseColor("#FF6600"), Color.parseColor("#0132F9"), Color.parseColor("#FF6600"), Color.parseColor("#0132F9")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFB8E4"), Color.parseColor("#004E86"), Color.parseColor("#FFB8E4"), Color.parseColor("#004E86"), Color.parseColor("#FFB8E4")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#343399"), Color.parseColor("#FF00CC"), Color.parseColor("#343399"), Color.parseColor("#FF00CC"), Color.parseColor("#343399")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#DE6161"), Color.parseColor("#2657EB"), Color.parseColor("#DE6161"), Color.parseColor("#2657EB"), Color.parseColor("#DE6161")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FFD89B"), Color.parseColor("#19547B"), Color.parseColor("#FFD89B"), Color.parseColor("#19547B"), Color.parseColor("#FFD89B")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#A80077"), Color.parseColor("#66FF00"), Color.parseColor("#A80077"), Color.parseColor("#66FF00"), Color.parseColor("#A80077")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#FF4B1F"), Color.parseColor("#1FDDFF"), Color.parseColor("#FF4B1F"), Color.parseColor("#1FDDFF"), Color.parseColor("#FF4B1F")}));
            add(new Edge_Color_Package(new int[]{Color.parseColor("#F19081"), Color.parseColor("#B31F96"), Color.parseColor("#F19081"), Color.parseColor("#B31F96"), Color.parseColor("#F19081")}));
            // Last entry; adding a palette to only one of the two lists breaks their
            // index-for-index match.
            add(new Edge_Color_Package(new int[]{Color.parseColor("#4DA0B0"), Color.parseColor("#D39D38"), Color.parseColor("#4DA0B0"), Color.parseColor("#D39D38"), Color.parseColor("#4DA0B0")}));
        }
    };
}
