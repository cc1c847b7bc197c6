/*
 * Holds one service with its own ids, name and description, plus the ServiceTypeVO it belongs to.
 * The DTO constructor copies the scalar fields and converts the nested ServiceType. The Parcel
 * pair writes and reads the four plain fields first and the nested type last, and ServiceTypeVO
 * handles the layout of its own part.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Service;

public class ServiceVO implements Parcelable {
    private long service_id;
    /**
     * Copied from the DTO separately from serviceTypeVO. If either setter is used alone, it can
     * stop matching serviceTypeVO.getService_type_id().
     */
    private long service_type_id;
    private String name;
    private String main_desc;

    private ServiceTypeVO serviceTypeVO;

    public ServiceVO(Service service) {
        this.service_id = service.Id;
        this.service_type_id = service.ServiceTypeId;
        this.name = service.Name;
        this.main_desc = service.MainDesc;
        // Passes service.ServiceType straight to the ServiceTypeVO constructor, which reads its
        // fields. A service must therefore carry a non-null type, or this line throws
        // NullPointerException.
        this.serviceTypeVO = new ServiceTypeVO(service.ServiceType);
    }

    protected ServiceVO(Parcel in) {
        service_id = in.readLong();
        service_type_id = in.readLong();
        name = in.readString();
        main_desc = in.readString();
        // The last read, matching the last write. A null serviceTypeVO written with
        // writeParcelable reads back as null.
        serviceTypeVO = in.readParcelable(ServiceTypeVO.class.getClassLoader());
    }


    public static final Creator<ServiceVO> CREATOR = new Creator<ServiceVO>() {
        @Override
        public ServiceVO createFromParcel(Parcel in) {
            return new ServiceVO(in);
        }

        @Override
        public ServiceVO[] newArray(int size) {
            return new ServiceVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(service_id);
        dest.writeLong(service_type_id);
        dest.writeString(name);
        dest.writeString(main_desc);
        dest.writeParcelable(serviceTypeVO, flags);
    }

    public long getService_id() {
        return service_id;
    }

    public void setService_id(long service_id) {
        this.service_id = service_id;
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

    /**
     * Returns the held object itself, so changes made through it show up in this service.
     */
    public ServiceTypeVO getServiceTypeVO() {
        return serviceTypeVO;
    }

    public void setServiceTypeVO(ServiceTypeVO serviceTypeVO) {
        this.serviceTypeVO = serviceTypeVO;
    }

    @Override
    public String toString() {
        return "ServiceVO{" +
                "service_id=" + service_id +
                ", service_type_id=" + service_type_id +
                ", name='" + name + '\'' +
                ", main_desc='" + main_desc + '\'' +
                ", serviceTypeVO=" + serviceTypeVO +
                '}';
    }
}
