/*
 * Turns a Shop into a Parcelable value that Android components can pass to each other. The
 * constructor from Shop copies its fields and wraps each free service in a ServiceVO.
 * writeToParcel and the Parcel constructor carry the same six fields in one fixed order, and
 * CREATOR rebuilds instances on the receiving side.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Service;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Shop;

/**
 * Parcelable shop with its position and free services. The position comes from the shop's
 * location list, latitude first.
 */
public class ShopVO implements Parcelable {
    private long shop_id;
    private String shop_name;
    private String address;
    private double latitude;
    private double longitude;
    /**
     * Starts empty so a shop with no free services still holds a list; the Parcel constructor
     * replaces it with the list read back.
     */
    private List<ServiceVO> freeServices = new ArrayList<>();

    /**
     * A missing location leaves latitude and longitude at 0, and missing free services leave an
     * empty list.
     */
    public ShopVO(Shop shop) {
        // shop must not be null, since its fields are read directly.
        this.shop_id = shop.Shop_id;
        this.shop_name = shop.Shop_name;
        this.address = shop.Address;
        // A list with fewer than two values counts as missing, and values after the second are
        // ignored; for example [37.77, -122.41] gives latitude 37.77 and longitude -122.41.
        if (null != shop.Location && shop.Location.size() >= 2) {
            this.latitude = shop.Location.get(0);
            this.longitude = shop.Location.get(1);
        }
        if (null != shop.FreeServices) {
            for (Service service : shop.FreeServices) {
                this.freeServices.add(new ServiceVO(service));
            }
        }
    }

    /**
     * Reads in writeToParcel order.
     */
    protected ShopVO(Parcel in) {
        shop_id = in.readLong();
        shop_name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        // Needs ServiceVO.CREATOR to match the writeTypedList call in writeToParcel.
        freeServices = in.createTypedArrayList(ServiceVO.CREATOR);
    }

    public static final Creator<ShopVO> CREATOR = new Creator<ShopVO>() {
        @Override
        public ShopVO createFromParcel(Parcel in) {
            return new ShopVO(in);
        }

        @Override
        public ShopVO[] newArray(int size) {
            return new ShopVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this order or to a field's type must be made in the Parcel constructor
        // too, or every field after it is read from the wrong bytes.
        dest.writeLong(shop_id);
        dest.writeString(shop_name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeTypedList(freeServices);
    }

    public long getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Returns the list itself, so changes a caller makes show up in this object.
     */
    public List<ServiceVO> getFreeServices() {
        return freeServices;
    }

    @Override
    public String toString() {
        return "ShopVO{" +
                "shop_id=" + shop_id +
                ", shop_name='" + shop_name + '\'' +
                ", address='" + address + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", freeServices=" + freeServices +
                '}';
    }
}
