/*
 * Plain holder for one service history row, filled through setters and read back through getters,
 * with no checks or copying.
 */
package kr.tordania.android.quotesfix.infrastructure;

import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.type.ServiceItemType;
import kr.tordania.android.quotesfix.infrastructure.objects.vo.QuotesVO;

/**
 * One row of a car's service history: the shop, the appointment's start time (epoch
 * milliseconds) as itemId, the services done and the quote they belong to.
 */
public class ServiceItem {
    private ServiceShop shop;
    /**
     * A long because epoch milliseconds exceed int's range of about 2.1 billion.
     */
    private long itemId;
    private List<ServiceItemType> types;
    private QuotesVO quotes;

    public ServiceShop getShop() {
        return shop;
    }

    public void setShop(ServiceShop shop) {
        this.shop = shop;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public List<ServiceItemType> getTypes() {
        return types;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show here.
     */
    public void setTypes(List<ServiceItemType> types) {
        this.types = types;
    }

    public QuotesVO getQuotes() {
        return quotes;
    }

    public void setQuotes(QuotesVO quotes) {
        this.quotes = quotes;
    }
}
