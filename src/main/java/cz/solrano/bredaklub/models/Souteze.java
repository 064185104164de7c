/*
 * Holds an ordered list of Prvek items, each with text, an isImage flag and a poradi value that
 * sortPrvky orders by.
 */
package cz.solrano.bredaklub.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Souteze {
    public ArrayList<Prvek> prvky = new ArrayList<>();

    public static class Prvek{
        public String text;
        public boolean isImage;
        public int poradi;

        public Prvek (String text, boolean isImage, int poradi){
            this.text = text;
            this.isImage = isImage;
            this.poradi = poradi;
        }
    }

    /**
     * Sorts prvky in place by ascending poradi. Collections.sort is stable, so items with equal
     * poradi keep their insertion order; for example, poradi 3, 1, 1 becomes 1, 1, 3.
     */
    public void sortPrvky(){
        Collections.sort(prvky, new Comparator<Prvek>() {
            @Override
            public int compare(Prvek prvek, Prvek prvek1) {
                return prvek.poradi - prvek1.poradi;
            }
        });
    }

}
