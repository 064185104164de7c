/*
 * Plain data holder for a user account, with public fields that are set directly and getters only
 * for name and cardNumber.
 */
package cz.solrano.bredaklub.models;

public class User {

    public String name;
    public String lastname;
    public String city;
    public String street;
    public String zip;
    public String phone;
    public String cardNumber;
    public int id;
    /**
     * password1, facebookId, facebookToken and hash start as empty strings rather than null, and
     * cardPrint starts at 1; the other strings start as null and the ints as 0.
     */
    public String password1 = "";
    public String password2;
    public String email;
    public int mailingNewsletter;
    public String birthday;
    public String facebookId = "";
    public String facebookToken = "";
    public String gender;
    public int cardPrint = 1;
    public String hash = "";

    public User(){}

    public User(String name, String cardNumber) {
        this.name = name;
        this.cardNumber = cardNumber;
    }

    public String getName(){
        return name;
    }

    public String getCardNumber(){
        return cardNumber;
    }
}
