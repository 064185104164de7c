/*
 * Holds a result in package-private fields. The four constructor values can only be read through
 * getters afterwards, while vyhraNazev, vyhraPopis, vyhraImage and errorMessage are filled in
 * later through setters.
 */
package cz.solrano.bredaklub.models;

public class Vyhra {

    boolean status;
    int pocetBodu;
    int vyhraBodu;
    boolean los;
    String vyhraNazev;
    String vyhraPopis;
    String vyhraImage;
    /**
     * Starts empty, so getErrorMessage returns an empty string, not null, until a setter replaces
     * it. vyhraNazev, vyhraPopis and vyhraImage start as null.
     */
    String errorMessage = "";

    public Vyhra(int pocetBodu, int vyhraBodu, boolean los, boolean status) {
        this.pocetBodu = pocetBodu;
        this.vyhraBodu = vyhraBodu;
        this.los = los;
        this.status = status;
    }

    public boolean getStatus(){
        return status;
    }

    public int getPocetBodu() {
        return pocetBodu;
    }

    public int getVyhraBodu() {
        return vyhraBodu;
    }

    public boolean isLos() {
        return los;
    }

    public String getVyhraNazev() {
        return vyhraNazev;
    }

    public void setVyhraNazev(String vyhraNazev) {
        this.vyhraNazev = vyhraNazev;
    }

    public String getVyhraPopis() {
        return vyhraPopis;
    }

    public void setVyhraPopis(String vyhraPopis) {
        this.vyhraPopis = vyhraPopis;
    }

    public String getVyhraImage() {
        return vyhraImage;
    }

    public void setVyhraImage(String vyhraImage) {
        this.vyhraImage = vyhraImage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
