/*
 * Carries a map location between screens as a Parcelable, writing each field in a fixed order and
 * reading it back in that same order.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

/**
 * A place on the map: a picked place (placeId) or a shop (shopId), with its name, address and
 * position. latLng may be null and comes back null after a parcel round trip.
 */
public class LocationType implements Parcelable {
    private String name;
    private String address;
    private LatLng latLng;
    private String placeId;
    /**
     * Stays 0 unless setShopId is called.
     */
    private long shopId;
    private String mapImageUrl;

    public LocationType() {

    }

    /**
     * Read order mirrors writeToParcel. latLng travels as a presence byte and two doubles,
     * latitude first.
     */
    protected LocationType(Parcel in) {
        name = in.readString();
        address = in.readString();
        // Byte 0 means no position was written and no doubles follow; reading them anyway would
        // shift placeId and every later field.
        if (in.readByte() != 0) {
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            latLng = new LatLng(latitude, longitude);
        }
        // Example: name, address, 1, 37.5, 127.0, placeId, 12, url are read in exactly this
        // sequence.
        placeId = in.readString();
        shopId = in.readLong();
        mapImageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(address);
        // Parcel has no nullable double, hence the flag byte ahead of the two coordinates.
        dest.writeByte((byte) (latLng == null ? 0 : 1));
        if (latLng != null) {
            dest.writeDouble(latLng.latitude);
            dest.writeDouble(latLng.longitude);
        }
        dest.writeString(placeId);
        // A new field must be written and read at the same position in both methods.
        dest.writeLong(shopId);
        dest.writeString(mapImageUrl);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android finds this by the name CREATOR through reflection when unparcelling; renaming it
     * breaks reading.
     */
    public static final Creator<LocationType> CREATOR = new Creator<LocationType>() {
        @Override
        public LocationType createFromParcel(Parcel in) {
            return new LocationType(in);
        }

        @Override
        public LocationType[] newArray(int size) {
            return new LocationType[size];
        }
    };

    @Override
    public String toString() {
        // For logging; latLng prints through LatLng's own toString.
        return "LocationType{" +
                "name='" + name + '\'' +
                ", address='" + address + '\'' +
                ", latLng=" + latLng +
                ", placeId='" + placeId + '\'' +
                ", shopId=" + shopId +
                ", mapImageUrl='" + mapImageUrl + '\'' +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public void setMapImageUrl(String mapImageUrl) {
        this.mapImageUrl = mapImageUrl;
    }
}
