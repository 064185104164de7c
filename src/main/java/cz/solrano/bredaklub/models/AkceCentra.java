/*
 * Models a named group of events, each with a name, text, image URL, id and a list of content
 * elements that are either text or an image. sortPrvky orders an event's elements ascending by
 * poradi, and About uses the same element type.
 */
package cz.solrano.bredaklub.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AkceCentra {
    public String name;
    public ArrayList<Akce> akce;

    public AkceCentra(String name) {
        this.name = name;
        this.akce = new ArrayList<>();
    }

    public static class Akce {
        public String name;
        public String imageUrl;
        public String text;
        public ArrayList<Prvek> prvky;
        public int id;

        /**
         * Starts with empty text and an empty element list, so elements can be appended and sorted
         * at once.
         */
        public Akce(int id, String name) {
            this.text = "";
            this.id = id;
            this.name = name;
            this.prvky = new ArrayList<>();
        }

        /**
         * Leaves id at 0 and prvky null, so elements cannot be added until prvky is assigned.
         */
        public Akce(String name, String description, String imageUrl) {
            this.name = name;
            this.text = description;
            this.imageUrl = imageUrl;

        }

        /**
         * Sort Prvky by poradi
         */
        public void sortPrvky() {
            Collections.sort(this.prvky, new Comparator<Prvek>() {
                public int compare(Prvek lhs, Prvek rhs) {
                    return lhs.poradi - rhs.poradi;
                }
            });
        }
    }

    public static class Prvek {
        public String text;
        public boolean isImage;
        /**
         * Position key for sortPrvky; lower values come first.
         */
        public int poradi;

        public Prvek(String text, boolean isImage, int poradi) {
            this.text = text;
            this.isImage = isImage;
            this.poradi = poradi;
        }
    }
}
