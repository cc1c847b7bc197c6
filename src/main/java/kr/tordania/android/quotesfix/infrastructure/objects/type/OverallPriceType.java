/*
 * Plain mutable holder for the total row, with a type code, a title and a price string, all unset
 * after the no-argument constructor.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

/**
 * Total price row. price is shown as given, so callers add the "$" themselves.
 */
public class OverallPriceType {
    private int type;
    /**
     * Kept as text, so no sums or rounding happen here: "120.50" stays "120.50".
     */
    private String price;
    private String title;

    public OverallPriceType() {

    }

    @Override
    public String toString() {
        return "OverallPriceType{" +
                "type=" + type +
                ", price='" + price + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
