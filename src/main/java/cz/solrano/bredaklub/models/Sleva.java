/*
 * Data holder with public fields for one discount entry.
 */
package cz.solrano.bredaklub.models;

public class Sleva {
    public String shop;
    public String imageUrl;
    public String name;
    public String perex;
    public String url;
    public String nameSpecial;
    public String hodnota;

    public Sleva(){
    }

    /**
     * The no-argument constructor leaves every field null. This one leaves nameSpecial and hodnota
     * null; those are assigned directly on the fields.
     */
    public Sleva(String shop, String imageUrl, String name, String perex, String url){
        this.shop = shop;
        this.imageUrl = imageUrl;
        this.name = name;
        this.perex = perex;
        this.url = url;
    }
}
