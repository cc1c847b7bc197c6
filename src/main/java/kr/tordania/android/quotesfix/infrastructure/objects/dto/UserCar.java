/*
 * Gson-mapped record of one car a user has registered: each public field is filled from the JSON
 * key named in its annotation, the nested car and quote list come from their own keys, and
 * toString prints every field for logging.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserCar {
    @SerializedName("user_car_id")
    public long Id;

    @SerializedName("vin")
    public String VinNumber;

    @SerializedName("phone_num")
    public String PhoneNumber;

    @SerializedName("car")
    public Car car;

    /**
     * Gson leaves a field at its default when its key is absent, so this list can be null rather
     * than empty.
     */
    @SerializedName("quotes")
    public List<Quote> QuoteList;


    @Override
    public String toString() {
        return "UserCar{" +
                "Id=" + Id +
                ", VinNumber='" + VinNumber + '\'' +
                ", PhoneNumber='" + PhoneNumber + '\'' +
                ", car=" + car +
                ", QuoteList=" + QuoteList +
                '}';
    }
}
