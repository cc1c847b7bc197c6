/*
 * Parcelable holder for a maker entry: an int type, two logo strings and a name. writeToParcel and
 * the Parcel constructor move the four fields in one fixed order, and each field has a plain
 * getter and setter.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.type;

import android.os.Parcel;
import android.os.Parcelable;

public class MakerType implements Parcelable{

    private int type;

    private String makerLogoOn;

    private String makerLogoOff;

    private String makerName;

    public MakerType(){

    }

    /**
     * Reads an int and then three strings, in exactly the order writeToParcel writes them. If one
     * side is reordered without the other, the strings land in the wrong fields; for example,
     * makerName would receive makerLogoOff.
     */
    protected MakerType(Parcel in) {
        type = in.readInt();
        makerLogoOn = in.readString();
        makerLogoOff = in.readString();
        makerName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any change to this sequence must be mirrored in the Parcel constructor, because the
        // Parcel stores no field names.
        dest.writeInt(type);
        dest.writeString(makerLogoOn);
        dest.writeString(makerLogoOff);
        dest.writeString(makerName);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    public static final Creator<MakerType> CREATOR = new Creator<MakerType>() {
        @Override
        public MakerType createFromParcel(Parcel in) {
            return new MakerType(in);
        }

        @Override
        public MakerType[] newArray(int size) {
            return new MakerType[size];
        }
    };

    @Override
    public String toString() {
        return "MakerType{" +
                "type=" + type +
                ", makerLogoOn='" + makerLogoOn + '\'' +
                ", makerLogoOff='" + makerLogoOff + '\'' +
                ", makerName='" + makerName + '\'' +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMakerLogoOn() {
        return makerLogoOn;
    }

    public void setMakerLogoOn(String makerLogoOn) {
        this.makerLogoOn = makerLogoOn;
    }

    public String getMakerLogoOff() {
        return makerLogoOff;
    }

    public void setMakerLogoOff(String makerLogoOff) {
        this.makerLogoOff = makerLogoOff;
    }

    public String getMakerName() {
        return makerName;
    }

    public void setMakerName(String makerName) {
        this.makerName = makerName;
    }
}
