/*
 * Flattens the Car DTO, and optionally its owning UserCar, into a single Parcelable with plain
 * getters and setters. Both DTO constructors share setCar for the car's own fields. The UserCar
 * constructor also fills in userCarId, vinNumber and phoneNumber. writeToParcel and the Parcel
 * constructor move all eleven fields in one fixed order.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Car;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.UserCar;

public class CarVO implements Parcelable {
    private long carId;
    private long userCarId;
    private int type;
    private String make;
    private String model;
    private int year;
    private String vinNumber;
    private String trim;
    private String phoneNumber;
    private String title;
    private String logo;

    /**
     * Leaves numbers at 0 and strings at null, so the setters are expected to fill the fields.
     */
    public CarVO() {

    }

    /**
     * Built from a bare Car, userCarId stays 0 and vinNumber and phoneNumber stay null, because
     * only setCar runs.
     */
    public CarVO(Car car){
        setCar(car);
    }

    /**
     * The UserCar-only fields are set first; setCar then dereferences userCar.car, so a UserCar
     * whose car is null throws a NullPointerException.
     */
    public CarVO(UserCar userCar){
        userCarId = userCar.Id;
        vinNumber = userCar.VinNumber;
        phoneNumber = userCar.PhoneNumber;
        setCar(userCar.car);

    }

    // VIN and phone number come from UserCar, not Car
    private void setCar(Car car){
        // Touches only Car-derived fields, so it never overwrites userCarId, vinNumber or
        // phoneNumber, whether it runs before or after those are set.
        carId = car.Id;
        type = car.Type;
        make = car.Make;
        model = car.Model;
        year = car.Year;
        trim = car.Trim;
        title = car.Title;
        logo = car.Logo;
    }


    /**
     * Reads long, long, int, two strings, int, then five strings, matching writeToParcel. Parcels
     * store no field names. If year were read before model, the int would be taken from the model
     * string's bytes and every later field would shift.
     */
    protected CarVO(Parcel in) {
        carId = in.readLong();
        userCarId = in.readLong();
        type = in.readInt();
        make = in.readString();
        model = in.readString();
        year = in.readInt();
        vinNumber = in.readString();
        trim = in.readString();
        phoneNumber = in.readString();
        title = in.readString();
        logo = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added or moved here must be added or moved at the same position in the Parcel
        // constructor.
        dest.writeLong(carId);
        dest.writeLong(userCarId);
        dest.writeInt(type);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeInt(year);
        dest.writeString(vinNumber);
        dest.writeString(trim);
        dest.writeString(phoneNumber);
        dest.writeString(title);
        dest.writeString(logo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CarVO> CREATOR = new Creator<CarVO>() {
        @Override
        public CarVO createFromParcel(Parcel in) {
            return new CarVO(in);
        }

        @Override
        public CarVO[] newArray(int size) {
            return new CarVO[size];
        }
    };

    @Override
    public String toString() {
        return "CarVO{" +
                "carId=" + carId +
                ", userCarId=" + userCarId +
                ", type=" + type +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", year=" + year +
                ", vinNumber='" + vinNumber + '\'' +
                ", trim='" + trim + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", title='" + title + '\'' +
                ", logo='" + logo + '\'' +
                '}';
    }

    public long getCarId() {
        return carId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public long getUserCarId() {
        return userCarId;
    }

    public void setUserCarId(long userCarId) {
        this.userCarId = userCarId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
