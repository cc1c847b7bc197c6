/*
 * Gathers one review: its score, text and image, plus the related user, shop, quote and car. It is
 * built from a Review DTO or from a Parcel. Each related object is optional; the DTO constructor
 * wraps only those present and leaves the rest null. In a parcel, the image, shop, quote and car
 * travel as nested Parcelables, while userVO is turned into JSON text with Gson and parsed back.
 * The write and read methods must keep the same field order.
 */
package kr.tordania.android.quotesfix.infrastructure.objects.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import kr.tordania.android.quotesfix.infrastructure.objects.dto.Review;

public class ReviewVO implements Parcelable {
    private static final String TAG = ReviewVO.class.getSimpleName();

    private long review_id;
    private long shop_id;
    private long quote_id;
    private int point;
    private String mainDesc;
    private ImageUrlVO reviewImageUrlVO;

    private ShopVO shopVO;
    private QuotesVO quotesVO;
    private CarVO carVO;
    private UserVO userVO;

    /**
     * A null Review throws at the first field read. Null nested parts are skipped, so a review
     * without a car, for example, keeps carVO null.
     */
    public ReviewVO(Review review) {
        this.review_id = review.Review_id;
        this.shop_id = review.Shop_id;
        this.quote_id = review.Quote_id;
        this.point = review.Point;
        this.mainDesc = review.Main_desc;
        if (null != review.User) {
            this.userVO = new UserVO(review.User);
        }
        if (null != review.Shop) {
            this.shopVO = new ShopVO(review.Shop);
        }
        if (null != review.Quote) {
            this.quotesVO = new QuotesVO(review.Quote);
        }
        if (null != review.Car) {
            this.carVO = new CarVO(review.Car);
        }
        // Only CarImageUrl1 feeds the review image; when it is null, reviewImageUrlVO stays null.
        if (null != review.CarImageUrl1) {
            this.reviewImageUrlVO = new ImageUrlVO(review.CarImageUrl1);
        }

    }

    /**
     * Reads in writeToParcel order. userVO travels as its Gson text, as UserSession keeps it.
     */
    protected ReviewVO(Parcel in) {
        review_id = in.readLong();
        shop_id = in.readLong();
        quote_id = in.readLong();
        point = in.readInt();
        mainDesc = in.readString();
        // Each nested read passes its own class loader so the platform can locate the CREATOR. A
        // null written by writeParcelable reads back as null.
        reviewImageUrlVO = in.readParcelable(ImageUrlVO.class.getClassLoader());
        shopVO = in.readParcelable(ShopVO.class.getClassLoader());
        quotesVO = in.readParcelable(QuotesVO.class.getClassLoader());
        carVO = in.readParcelable(CarVO.class.getClassLoader());
        // Must stay the last read, to match the final writeString. Gson parses the text "null" as
        // null, so a review written without a user restores userVO as null.
        userVO = new Gson().fromJson(in.readString(), UserVO.class);
    }

    public static final Creator<ReviewVO> CREATOR = new Creator<ReviewVO>() {
        @Override
        public ReviewVO createFromParcel(Parcel in) {
            return new ReviewVO(in);
        }

        @Override
        public ReviewVO[] newArray(int size) {
            return new ReviewVO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(review_id);
        dest.writeLong(shop_id);
        dest.writeLong(quote_id);
        dest.writeInt(point);
        dest.writeString(mainDesc);
        dest.writeParcelable(reviewImageUrlVO, flags);
        dest.writeParcelable(shopVO, flags);
        dest.writeParcelable(quotesVO, flags);
        dest.writeParcelable(carVO, flags);
        // Builds a new Gson on each call. A null userVO becomes the text "null", which the Parcel
        // constructor turns back into null.
        dest.writeString(new Gson().toJson(userVO));
    }


    public long getReview_id() {
        return review_id;
    }

    public void setReview_id(long review_id) {
        this.review_id = review_id;
    }

    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }

    public long getQuote_id() {
        return quote_id;
    }

    public void setQuote_id(long quote_id) {
        this.quote_id = quote_id;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getMainDesc() {
        return mainDesc;
    }

    public void setMainDesc(String mainDesc) {
        this.mainDesc = mainDesc;
    }

    public ImageUrlVO getReviewImageUrlVO() {
        return reviewImageUrlVO;
    }

    public void setReviewImageUrlVO(ImageUrlVO reviewImageUrlVO) {
        this.reviewImageUrlVO = reviewImageUrlVO;
    }

    public UserVO getUserVO() {
        return userVO;
    }

    public void setUserVO(UserVO userVO) {
        this.userVO = userVO;
    }

    public ShopVO getShopVO() {
        return shopVO;
    }

    public void setShopVO(ShopVO shopVO) {
        this.shopVO = shopVO;
    }

    public QuotesVO getQuotesVO() {
        return quotesVO;
    }

    public void setQuotesVO(QuotesVO quotesVO) {
        this.quotesVO = quotesVO;
    }

    public CarVO getCarVO() {
        return carVO;
    }

    public void setCarVO(CarVO carVO) {
        this.carVO = carVO;
    }


    @Override
    public String toString() {
        return "ReviewVO{" +
                "review_id=" + review_id +
                ", shop_id=" + shop_id +
                ", quote_id=" + quote_id +
                ", point=" + point +
                ", mainDesc='" + mainDesc + '\'' +
                ", reviewImageUrlVO=" + reviewImageUrlVO +
                ", userVO=" + userVO +
                ", shopVO=" + shopVO +
                ", quotesVO=" + quotesVO +
                ", carVO=" + carVO +
                '}';
    }
}
