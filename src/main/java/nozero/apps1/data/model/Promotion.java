/*
 * Gson fills the private fields through their SerializedName keys, so the getters and setters
 * serve only the app's own reads and writes. The reply nests three levels: Promotion holds one
 * DataPromo under data, which holds a list of DataDetail under detail, each pointing at a full
 * DataPackageAll. Every field is a boxed type or a reference, so a key missing from the JSON reads
 * back as null rather than false or 0.
 */
package nozero.apps1.data.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import nozero.apps1.data.model.packages.DataPackageAll;

/**
 * The running promotion: its voucher code, end time ("until") and the discounted packages
 * (discountValue: 1..99 is a percentage, 0 or 100 means free, anything else is an amount).
 * Java beans, so Kotlin callers read the fields as platform types.
 */
public class Promotion {
    /**
     * Boxed, so it is null rather than false when the reply omits it, and unboxing it then throws.
     */
    @SerializedName("success")
    @Expose
    private Boolean success;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("data")
    @Expose
    private DataPromo data;

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataPromo getData() {
        return data;
    }

    public void setData(DataPromo data) {
        this.data = data;
    }

    public static class DataPromo {
        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("voucher")
        @Expose
        private String voucher;

        /**
         * Kept as the raw server string; comparing it with the current time needs a parse first.
         */
        @SerializedName("until")
        @Expose
        private String until;

        /**
         * Null, not empty, when the key is missing, so check for null before iterating.
         */
        @SerializedName("detail")
        @Expose
        private List<DataDetail> detail;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getVoucher() {
            return voucher;
        }

        public void setVoucher(String voucher) {
            this.voucher = voucher;
        }

        public String getUntil() {
            return until;
        }

        public void setUntil(String until) {
            this.until = until;
        }

        public List<DataDetail> getDetail() {
            return detail;
        }

        public void setDetail(List<DataDetail> detail) {
            this.detail = detail;
        }

    }

    /**
     * One discounted package; packageId still names it when packageData is absent.
     */
    public static class DataDetail {
        @SerializedName("packageId")
        @Expose
        private Integer packageId;

        /**
         * Null when missing; otherwise read against the ranges in the class comment: 25 means 25
         * percent off, 0 or 100 means free, and 150 is an amount.
         */
        @SerializedName("discountValue")
        @Expose
        private Integer discountValue;

        @SerializedName("packageData")
        @Expose
        private DataPackageAll packageData;

        public Integer getPackageId() {
            return packageId;
        }

        public void setPackageId(Integer packageId) {
            this.packageId = packageId;
        }

        public Integer getDiscountValue() {
            return discountValue;
        }

        public void setDiscountValue(Integer discountValue) {
            this.discountValue = discountValue;
        }

        public DataPackageAll getPackageData() {
            return packageData;
        }

        public void setPackageData(DataPackageAll packageData) {
            this.packageData = packageData;
        }

    }
}
