/*
 * The central record Gson maps from a quote object. It holds ids, place, status and description,
 * the requested services and insurance details. It also has up to five car images, the user's car,
 * the estimate sheets, and the schedule, charge and review tied to the quote. toString walks every
 * nested object, so one call can print a long chain of text.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Quote {
  @SerializedName("quote_id") public long QuoteId;
  @SerializedName("user_id") public long UserId;
  /**
   * Location is a plain list of doubles taken as sent. Its length and order are not checked here.
   */
  @SerializedName("location") public List<Double> Location;
  @SerializedName("state") public String State;
  @SerializedName("city") public String City;
  @SerializedName("status") public int Status;
  @SerializedName("main_desc") public String MainDesc;
  @SerializedName("services") public List<Service> ServiceList;
  @SerializedName("insurance_company") public String InsuranceCompany;
  @SerializedName("insurance_claim_no") public String InsuranceClaimNo;
  /**
   * There are five fixed image fields rather than a list, and a field whose key is absent stays
   * null.
   */
  @SerializedName("car_image_url_1") public Image_url CarImageUrl1;
  @SerializedName("car_image_url_2") public Image_url CarImageUrl2;
  @SerializedName("car_image_url_3") public Image_url CarImageUrl3;
  @SerializedName("car_image_url_4") public Image_url CarImageUrl4;
  @SerializedName("car_image_url_5") public Image_url CarImageUrl5;
  @SerializedName("user_car") public UserCar UserCar;
  /**
   * Created_at is a long as sent. No unit or time zone is applied in this class.
   */
  @SerializedName("created_at") public long Created_at;
  /**
   * Estimate_sheets and the other lists are null, not empty, when their key is absent. Iterating
   * them without a null check would throw.
   */
  @SerializedName("estimate_sheets") public List<EstimateSheet> Estimate_sheets;
  @SerializedName("schedule") public Schedule Schedule;
  @SerializedName("charge") public Charge Charge;
  @SerializedName("review") public Review Review;

  @Override public String toString() {
    return "Quote{" + "QuoteId=" + QuoteId + ", UserId=" + UserId + ", Location=" + Location + ", State='" + State
        + '\'' + ", City='" + City + '\'' + ", Status=" + Status + ", MainDesc='" + MainDesc + '\'' + ", ServiceList="
        + ServiceList + ", "
        + "InsuranceCompany='"
        + InsuranceCompany
        + '\''
        + ", InsuranceClaimNo='"
        + InsuranceClaimNo
        + '\''
        + ", CarImageUrl1="
        + CarImageUrl1
        + ", CarImageUrl2="
        + CarImageUrl2
        + ", CarImageUrl3="
        + CarImageUrl3
        + ", CarImageUrl4="
        + CarImageUrl4
        + ", CarImageUrl5="
        + CarImageUrl5
        + ", UserCar="
        + UserCar
        + ", Created_at="
        + Created_at
        + ", Estimate_sheets="
        + Estimate_sheets
        + ", Schedule="
        + Schedule
        + ", Charge="
        + Charge
        + ", Review="
        + Review
        + '}';
  }
}
