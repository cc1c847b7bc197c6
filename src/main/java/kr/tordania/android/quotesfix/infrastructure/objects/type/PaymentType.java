/*
 * Plain mutable holder for one saved card row; every field starts at its default and changes only
 * through setters, with no checks between them.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

/**
 * A saved card row: type is the payment type sent back with card_id, and checked marks the card
 * chosen for paying.
 */
public class PaymentType {
    private int type;
    /**
     * The card's id as a string, null until set.
     */
    private String card_id;
    private String brand;
    /**
     * A String so leading zeros survive: "0042" would print as 42 if stored as an int.
     */
    private String last4CardNumber;
    /**
     * Nothing here unchecks other cards; a screen that allows one choice must clear the rest
     * itself.
     */
    private boolean checked;

    public PaymentType() {

    }

    @Override
    public String toString() {
        return "PaymentType{" +
                "type=" + type +
                ", card_id='" + card_id + '\'' +
                ", brand='" + brand + '\'' +
                ", last4CardNumber='" + last4CardNumber + '\'' +
                ", checked=" + checked +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCard_id() {
        return card_id;
    }

    public void setCard_id(String card_id) {
        this.card_id = card_id;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getLast4CardNumber() {
        return last4CardNumber;
    }

    public void setLast4CardNumber(String last4CardNumber) {
        this.last4CardNumber = last4CardNumber;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
