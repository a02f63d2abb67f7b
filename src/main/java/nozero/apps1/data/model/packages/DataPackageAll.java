/*
 * Holds one package's name, type, prices, validity days, session count and flags, and exposes them
 * only through getters. Within this class the fields are assigned only in the Parcel constructor,
 * so any other filling is done reflectively. writeToParcel and the Parcel constructor must list
 * the fields in the same order and use matching calls for each one.
 */
package nozero.apps1.data.model.packages;

import android.os.Parcel;
import android.os.Parcelable;

/** One package on sale (meditation or counseling), as listed by the packages endpoints. */
public class DataPackageAll implements Parcelable {
    /**
     * Boxed types let any number or flag be null. writeValue and readValue carry that null through
     * a Parcel, which writeInt could not.
     */
    private Integer id;
    private String name;
    private String description;
    private String packageType;
    private Integer priceTotal;
    private Integer priceCut;
    private Integer initialPrice;
    private Integer highlightPrice;
    private Integer expiredDays;
    private Integer subscriptionInterval;
    private Boolean warranty;
    private String category;
    private Integer totalSession;
    private Boolean isInstant;

    public Integer getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getPackageType() { return packageType; }
    public Integer getPriceTotal() { return priceTotal; }
    public Integer getPriceCut() { return priceCut; }
    public Integer getInitialPrice() { return initialPrice; }
    public Integer getHighlightPrice() { return highlightPrice; }
    public Integer getExpiredDays() { return expiredDays; }
    public Integer getSubscriptionInterval() { return subscriptionInterval; }
    public Boolean getWarranty() { return warranty; }
    public String getCategory() { return category; }
    public Integer getTotalSession() { return totalSession; }
    public Boolean getIsInstant() { return isInstant; }

    public DataPackageAll() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: fields written with writeValue come back
     * through readValue and a cast, and strings through readString. For example, id is written
     * first and read first. Inserting a field in only one of the two methods shifts every later
     * read onto the wrong value.
     */
    protected DataPackageAll(Parcel in) {
        // readValue returns null when null was written, so the cast keeps a missing id as null.
        id = (Integer) in.readValue(Integer.class.getClassLoader());
        name = in.readString();
        description = in.readString();
        packageType = in.readString();
        priceTotal = (Integer) in.readValue(Integer.class.getClassLoader());
        priceCut = (Integer) in.readValue(Integer.class.getClassLoader());
        initialPrice = (Integer) in.readValue(Integer.class.getClassLoader());
        highlightPrice = (Integer) in.readValue(Integer.class.getClassLoader());
        expiredDays = (Integer) in.readValue(Integer.class.getClassLoader());
        subscriptionInterval = (Integer) in.readValue(Integer.class.getClassLoader());
        // Booleans also go through readValue, so an unknown warranty stays null instead of turning
        // into false.
        warranty = (Boolean) in.readValue(Boolean.class.getClassLoader());
        category = in.readString();
        totalSession = (Integer) in.readValue(Integer.class.getClassLoader());
        isInstant = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue puts a type tag before each value, which is what lets readValue rebuild both
        // null and boxed values.
        dest.writeValue(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(packageType);
        dest.writeValue(priceTotal);
        dest.writeValue(priceCut);
        dest.writeValue(initialPrice);
        dest.writeValue(highlightPrice);
        dest.writeValue(expiredDays);
        dest.writeValue(subscriptionInterval);
        dest.writeValue(warranty);
        dest.writeString(category);
        dest.writeValue(totalSession);
        dest.writeValue(isInstant);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object from a Parcel.
     */
    public static final Creator<DataPackageAll> CREATOR = new Creator<DataPackageAll>() {
        @Override
        public DataPackageAll createFromParcel(Parcel in) {
            return new DataPackageAll(in);
        }

        @Override
        public DataPackageAll[] newArray(int size) {
            return new DataPackageAll[size];
        }
    };
}
