/*
 * Holds an ordered list of content elements, each text or an image flagged by isImage, and sorts
 * them ascending by their poradi value.
 */
package cz.solrano.bredaklub.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class About {
    /**
     * Holds AkceCentra.Prvek elements, not the nested Prvek below; sortPrvky reorders this list in
     * place.
     */
    public ArrayList<AkceCentra.Prvek> prvky;

    public About() {
        prvky = new ArrayList<>();
    }

    public static class Prvek {
        public String text;
        public boolean isImage;
        public int poradi;

        public Prvek(String text, boolean isImage, int poradi) {
            this.text = text;
            this.isImage = isImage;
            this.poradi = poradi;
        }
    }

    /**
     * Sort Prvky by poradi
     */
    public void sortPrvky() {
        Collections.sort(this.prvky, new Comparator<AkceCentra.Prvek>() {
            public int compare(AkceCentra.Prvek lhs, AkceCentra.Prvek rhs) {
                // Lower poradi sorts first, e.g. 2 against 5 gives -3.
                return lhs.poradi - rhs.poradi;
            }
        });
    }
}
