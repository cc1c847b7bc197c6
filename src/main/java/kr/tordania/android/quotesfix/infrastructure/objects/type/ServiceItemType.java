/*
 * Plain mutable holder for one selectable row: an int type, a long service id, text for name,
 * description and price, and a checked flag. The no-argument constructor leaves numbers at 0,
 * strings null and checked false.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

/**
 * A selectable row: type tells the screen what the row is (its meaning differs per screen, and
 * some screens keep a service id in it), id is a service id, price is a display string.
 */
public class ServiceItemType {
    private int type;
    /**
     * A long, so ids beyond int's range fit; 0 until setId is called.
     */
    private long id;
    private String name;
    private String description;
    /**
     * Display text only; nothing here parses or totals it.
     */
    private String price;
    private boolean checked;

    public ServiceItemType() {

    }

    /**
     * For logging; a null name prints as name='null'.
     */
    @Override
    public String toString() {
        return "ServiceItemType{" +
                "type=" + type +
                ", id=" + id +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", price='" + price + '\'' +
                ", checked=" + checked +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
