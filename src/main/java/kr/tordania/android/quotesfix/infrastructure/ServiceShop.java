/*
 * Holds only the shop's display name, null until setName is called.
 */
package kr.tordania.android.quotesfix.infrastructure;

/**
 * The shop shown on a service history row.
 */
public class ServiceShop {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
