/*
 * Holds one service type: an id, a name and a description. It is converted from the ServiceType
 * DTO and passed in a Parcel. The DTO's Id and MainDesc are stored as service_type_id and
 * main_desc. The parcel code writes and reads these fields in one shared order.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.ServiceType;

public class ServiceTypeVO implements Parcelable{
    private long service_type_id;
    private String name;
    private String main_desc;

    /**
     * serviceType must be non-null, since its fields are read directly. Null strings in the DTO
     * are kept as null.
     */
    public ServiceTypeVO(ServiceType serviceType) {
        this.service_type_id = serviceType.Id;
        this.name = serviceType.Name;
        this.main_desc = serviceType.MainDesc;
    }
    /**
     * Reads the long and then the two strings. writeString accepts null, so a missing name or
     * description comes back as null.
     */
    protected ServiceTypeVO(Parcel in) {
        service_type_id = in.readLong();
        name = in.readString();
        main_desc = in.readString();
    }

    public static final Creator<ServiceTypeVO> CREATOR = new Creator<ServiceTypeVO>() {
        @Override
        public ServiceTypeVO createFromParcel(Parcel in) {
            return new ServiceTypeVO(in);
        }

        @Override
        public ServiceTypeVO[] newArray(int size) {
            return new ServiceTypeVO[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(service_type_id);
        dest.writeString(name);
        dest.writeString(main_desc);
    }

    public long getService_type_id() {
        return service_type_id;
    }

    public void setService_type_id(long service_type_id) {
        this.service_type_id = service_type_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMain_desc() {
        return main_desc;
    }

    public void setMain_desc(String main_desc) {
        this.main_desc = main_desc;
    }


    @Override
    public String toString() {
        return "ServiceTypeVO{" +
                "service_type_id=" + service_type_id +
                ", name='" + name + '\'' +
                ", main_desc='" + main_desc + '\'' +
                '}';
    }
}
