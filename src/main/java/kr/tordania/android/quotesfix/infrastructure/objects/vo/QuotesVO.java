/*
 * Turns a server Quote DTO into a Parcelable view object, converting each nested DTO to its own VO
 * so a whole quote can pass between screens. Three constructors exist: from the DTO, a shallow
 * copy, and the Parcel rebuild that mirrors writeToParcel field by field. Scalar fields are fixed
 * after construction; only estimateSheetVO has a setter, while the lists are returned live to
 * callers.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.EstimateSheet;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Image_url;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Quote;
import kr.tordania.android.quotesfix.infrastructure.objects.dto.Service;

/**
 * Parcelable quote with its car, estimate sheets, schedule, photos, charge and review. Each nested
 * VO stays null when the DTO lacks it. estimateSheetVO is the one sheet a screen works on; the
 * constructors from a Quote leave it null until setEstimateSheetVO picks one from estimateSheets.
 */
public class QuotesVO implements Parcelable {
    private long quotesId;
    private int status;
    private String mainDesc;
    private String insuranceCompany;
    private String insuranceClaimNo;
    /**
     * Formatted once from the creation time, so screens show it without formatting again.
     */
    private String dateTitle;
    private CarVO carVO;
    /**
     * Initialised empty, so a Quote without sheets, services or photos still gives empty lists
     * rather than null.
     */
    private List<EstimateSheetVO> estimateSheets = new ArrayList<>();
    private EstimateSheetVO estimateSheetVO;
    private ScheduleVO scheduleVO;
    private List<ServiceVO> serviceVOList = new ArrayList<>();
    private List<ImageUrlVO> imageUrlVOList = new ArrayList<>();
    private ChargeVO chargeVO;
    private ReviewVO reviewVO;

    /**
     * dateTitle is the creation time, e.g. "Mar 5 2:30 PM". Of the five car photos only the ones
     * present are kept, in order.
     */
    public QuotesVO(Quote quote) {
        this.quotesId = quote.QuoteId;
        this.status = quote.Status;
        this.mainDesc = quote.MainDesc;
        this.insuranceCompany = quote.InsuranceCompany;
        this.insuranceClaimNo = quote.InsuranceClaimNo;
        // Locale.ENGLISH keeps month names and AM/PM in English on any device, while the time zone
        // is the device's default; Created_at must not be null.
        this.dateTitle = new SimpleDateFormat("MMM d h:mm a", Locale.ENGLISH).format(quote.Created_at);
        if (null != quote.UserCar) {
            this.carVO = new CarVO(quote.UserCar);
        }
        // Only the list is filled; its indexes match the DTO's sheet order.
        if (null != quote.Estimate_sheets) {
            for (EstimateSheet estimateSheet : quote.Estimate_sheets) {
                this.estimateSheets.add(new EstimateSheetVO(estimateSheet));
            }
        }
        if (null != quote.Schedule) {
            this.scheduleVO = new ScheduleVO(quote.Schedule);
        }
        if (null != quote.ServiceList) {
            for (Service service : quote.ServiceList) {
                this.serviceVOList.add(new ServiceVO(service));
            }
        }
        // Example: with photos 2 and 4 absent, the list holds photos 1, 3 and 5 at indexes 0, 1
        // and 2, so an index is not a photo number.
        for (Image_url imageUrl : new Image_url[]{quote.CarImageUrl1, quote.CarImageUrl2,
                quote.CarImageUrl3, quote.CarImageUrl4, quote.CarImageUrl5}) {
            if (null != imageUrl) {
                this.imageUrlVOList.add(new ImageUrlVO(imageUrl));
            }
        }
        if (null != quote.Charge) {
            this.chargeVO = new ChargeVO(quote.Charge);
        }
        if (null != quote.Review) {
            this.reviewVO = new ReviewVO(quote.Review);
        }
    }

    /**
     * Copies every field. Lists and nested VOs are shared with the original, not copied, so only
     * setting another estimateSheetVO on the copy leaves the original untouched.
     */
    public QuotesVO(QuotesVO quotesVO) {
        this.quotesId = quotesVO.quotesId;
        this.status = quotesVO.status;
        this.mainDesc = quotesVO.mainDesc;
        this.insuranceCompany = quotesVO.insuranceCompany;
        this.insuranceClaimNo = quotesVO.insuranceClaimNo;
        this.dateTitle = quotesVO.dateTitle;
        this.carVO = quotesVO.carVO;
        // Assigning the same list means an add or remove through either object shows in both.
        this.estimateSheets = quotesVO.estimateSheets;
        // Copied before any change, so the copy starts on the same sheet as the original.
        this.estimateSheetVO = quotesVO.estimateSheetVO;
        this.scheduleVO = quotesVO.scheduleVO;
        this.serviceVOList = quotesVO.serviceVOList;
        this.imageUrlVOList = quotesVO.imageUrlVOList;
        this.chargeVO = quotesVO.chargeVO;
        this.reviewVO = quotesVO.reviewVO;
    }

    /**
     * Reads in writeToParcel order. Nested VOs written as null come back null.
     */
    protected QuotesVO(Parcel in) {
        quotesId = in.readLong();
        status = in.readInt();
        mainDesc = in.readString();
        insuranceCompany = in.readString();
        insuranceClaimNo = in.readString();
        dateTitle = in.readString();
        // readParcelable finds the class from the name writeParcelable stored, using this class
        // loader to load it.
        carVO = in.readParcelable(CarVO.class.getClassLoader());
        // Typed lists store no class names, so the element type's CREATOR rebuilds each entry.
        estimateSheets = in.createTypedArrayList(EstimateSheetVO.CREATOR);
        // The chosen sheet is parcelled apart from the list, so after a round trip it is an equal
        // but distinct object, no longer one of estimateSheets' entries.
        estimateSheetVO = in.readParcelable(EstimateSheetVO.class.getClassLoader());
        scheduleVO = in.readParcelable(ScheduleVO.class.getClassLoader());
        serviceVOList = in.createTypedArrayList(ServiceVO.CREATOR);
        imageUrlVOList = in.createTypedArrayList(ImageUrlVO.CREATOR);
        chargeVO = in.readParcelable(ChargeVO.class.getClassLoader());
        reviewVO = in.readParcelable(ReviewVO.class.getClassLoader());
    }

    /**
     * Android looks up this static field by name to unparcel a QuotesVO.
     */
    public static final Creator<QuotesVO> CREATOR = new Creator<QuotesVO>() {
        @Override
        public QuotesVO createFromParcel(Parcel in) {
            return new QuotesVO(in);
        }

        @Override
        public QuotesVO[] newArray(int size) {
            return new QuotesVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is the contract with the Parcel constructor: long, int, four strings, car,
        // sheets, chosen sheet, schedule, services, images, charge, review.
        dest.writeLong(quotesId);
        dest.writeInt(status);
        dest.writeString(mainDesc);
        dest.writeString(insuranceCompany);
        dest.writeString(insuranceClaimNo);
        dest.writeString(dateTitle);
        // writeParcelable accepts null and writes a marker that reads back as null.
        dest.writeParcelable(carVO, flags);
        // writeTypedList writes the size, then each element without its class name.
        dest.writeTypedList(estimateSheets);
        dest.writeParcelable(estimateSheetVO, flags);
        dest.writeParcelable(scheduleVO, flags);
        dest.writeTypedList(serviceVOList);
        dest.writeTypedList(imageUrlVOList);
        dest.writeParcelable(chargeVO, flags);
        dest.writeParcelable(reviewVO, flags);
    }

    public long getQuotesId() {
        return quotesId;
    }

    public int getStatus() {
        return status;
    }

    public String getMainDesc() {
        return mainDesc;
    }

    public String getInsuranceCompany() {
        return insuranceCompany;
    }

    public String getDateTitle() {
        return dateTitle;
    }

    public CarVO getCarVO() {
        return carVO;
    }

    /**
     * Returns the live list; changes reach this quote and every copy made with the copy
     * constructor.
     */
    public List<EstimateSheetVO> getEstimateSheets() {
        return estimateSheets;
    }

    public EstimateSheetVO getEstimateSheetVO() {
        return estimateSheetVO;
    }

    /**
     * Any sheet is accepted, even one not in estimateSheets; nothing checks membership.
     */
    public void setEstimateSheetVO(EstimateSheetVO estimateSheetVO) {
        this.estimateSheetVO = estimateSheetVO;
    }

    public ScheduleVO getScheduleVO() {
        return scheduleVO;
    }

    public List<ServiceVO> getServiceVOList() {
        return serviceVOList;
    }

    /**
     * Only present photos, in slot order, as built by the Quote constructor.
     */
    public List<ImageUrlVO> getImageUrlVOList() {
        return imageUrlVOList;
    }

    public ChargeVO getChargeVO() {
        return chargeVO;
    }

    public ReviewVO getReviewVO() {
        return reviewVO;
    }

    @Override
    public String toString() {
        // Nested VOs and lists print through their own toString, so one call can produce a long
        // string.
        return "QuotesVO{" +
                "quotesId=" + quotesId +
                ", status=" + status +
                ", mainDesc='" + mainDesc + '\'' +
                ", insuranceCompany='" + insuranceCompany + '\'' +
                ", insuranceClaimNo='" + insuranceClaimNo + '\'' +
                ", dateTitle='" + dateTitle + '\'' +
                ", carVO=" + carVO +
                ", estimateSheets=" + estimateSheets +
                ", estimateSheetVO=" + estimateSheetVO +
                ", scheduleVO=" + scheduleVO +
                ", serviceVOList=" + serviceVOList +
                ", imageUrlVOList=" + imageUrlVOList +
                ", chargeVO=" + chargeVO +
                ", reviewVO=" + reviewVO +
                '}';
    }
}
