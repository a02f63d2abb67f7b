/*
 * Gson target for a package the user bought. Top-level fields hold ids, type, status and dates as
 * raw strings, and nested objects hold the package definition, its payment, its counseling
 * category, the client, the psychologist and the session history. Four transient fields are not
 * part of the JSON: Gson skips transient fields by default, so they stay null after parsing until
 * code on the device sets them. Only the nested Package and its Cluster implement Parcelable, so
 * that part can go into an Intent, while the outer object, Payment and KonselingCategory cannot be
 * parcelled as written.
 */
package nozero.apps1.data.model.view;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

import nozero.apps1.data.model.SessionHistory;
import nozero.apps1.data.model.auth.User;
import nozero.apps1.data.model.counseling.PsychologistProfile;

/**
 * A package the user bought (meditation or counseling) with its payment and, for counseling,
 * its sessions. Java beans, so Kotlin callers read the nullable fields as platform types.
 */
public class UserPackage {
    /**
     * The purchase's own id is held as a string while userId is a number, so the two kinds of id
     * need converting before any comparison.
     */
    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("userId")
    @Expose
    private Integer userId;

    @SerializedName("packageId")
    @Expose
    private String packageId;

    /** "meditasi", "konseling", "call" or "video". */
    @SerializedName("packageType")
    @Expose
    private String packageType;

    /** "active", "pending", ... */
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * All dates and times in this class are kept as the raw JSON strings; nothing here parses
     * them, so the format is left to each caller.
     */
    @SerializedName("startDate")
    @Expose
    private String startDate;

    @SerializedName("endDate")
    @Expose
    private String endDate;

    @SerializedName("actualStartedAt")
    @Expose
    private String actualStartedAt;

    @SerializedName("actualEndedAt")
    @Expose
    private String actualEndedAt;

    /**
     * "package" is a reserved word in Java, so the field is named package_; SerializedName maps
     * the JSON key "package" onto it, and its accessors are getPackage and setPackage.
     */
    @SerializedName("package")
    @Expose
    private Package package_;

    /**
     * Payment holds only string ids and a subscription status, and unlike Package it is not
     * Parcelable.
     */
    @SerializedName("payment")
    @Expose
    private Payment payment;

    @SerializedName("konselingCategory")
    @Expose
    private KonselingCategory konselingCategory;

    /** The client who owns the package (read on the psychologist side). */
    @SerializedName("user")
    @Expose
    private User user;

    /**
     * The psychologist's profile for the package; it pairs with user above, which holds the
     * client.
     */
    @SerializedName("psikolog")
    @Expose
    private PsychologistProfile psikolog;

    /**
     * A boxed list, so it is null, not empty, when the JSON has no sessionHistory; callers must
     * check for both before iterating.
     */
    @SerializedName("sessionHistory")
    @Expose
    private List<SessionHistory> sessionHistory;

    @SerializedName("updatedAt")
    @Expose
    private String updatedAt;

    /** Start of the package's first session, as the history list sorts by it. */
    @SerializedName("startSession")
    @Expose
    private String startSession;

    /** Room of the session now running, filled in on the device from the chat rooms. */
    private transient Long qiscusRoomId;

    /** Time of the room's last chat message, filled in on the device. */
    private transient Date latestDate;

    /** Unread chat messages of the room, filled in on the device. */
    private transient Integer unreadCount;

    /** Start day used by the psychologist's day filter, filled in on the device. */
    private transient String dateFilter;

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns the raw string as received; sorting by it as text matches time order only when the
     * string format itself sorts that way.
     */
    public String getStartSession() {
        return startSession;
    }

    public void setStartSession(String startSession) {
        this.startSession = startSession;
    }

    /**
     * Returns null until code on the device sets it, because the field is transient and Gson never
     * fills it.
     */
    public Long getQiscusRoomId() {
        return qiscusRoomId;
    }

    public void setQiscusRoomId(Long qiscusRoomId) {
        this.qiscusRoomId = qiscusRoomId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Returns the purchase-level type; Package has its own packageType field, and the two are read
     * separately.
     */
    public String getPackageType() {
        return packageType;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getActualStartedAt() {
        return actualStartedAt;
    }

    public void setActualStartedAt(String actualStartedAt) {
        this.actualStartedAt = actualStartedAt;
    }

    public String getActualEndedAt() {
        return actualEndedAt;
    }

    public void setActualEndedAt(String actualEndedAt) {
        this.actualEndedAt = actualEndedAt;
    }

    /**
     * Returns the nested UserPackage.Package; inside this file the simple name Package means that
     * nested class, not java.lang.Package.
     */
    public Package getPackage() {
        return package_;
    }

    public void setPackage(Package package_) {
        this.package_ = package_;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    public KonselingCategory getKonselingCategory() {
        return konselingCategory;
    }

    public void setKonselingCategory(KonselingCategory konselingCategory) {
        this.konselingCategory = konselingCategory;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public PsychologistProfile getPsikolog() {
        return psikolog;
    }

    public void setPsikolog(PsychologistProfile psikolog) {
        this.psikolog = psikolog;
    }

    public List<SessionHistory> getSessionHistory() {
        return sessionHistory;
    }

    public void setSessionHistory(List<SessionHistory> sessionHistory) {
        this.sessionHistory = sessionHistory;
    }

    /**
     * A java.util.Date, unlike the string dates above; it stays null until set on the device.
     */
    public Date getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(Date latestDate) {
        this.latestDate = latestDate;
    }

    /**
     * Boxed, so null until set; a sort or a badge has to treat null apart from zero.
     */
    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Null until set on the device, since Gson parsing leaves transient fields untouched.
     */
    public String getDateFilter() {
        return dateFilter;
    }

    public void setDateFilter(String dateFilter) {
        this.dateFilter = dateFilter;
    }

    /** Parcelable, because screens hand a session's package on in an Intent. */
    public static class Package implements Parcelable {
        /**
         * No-argument constructor, which Gson can use when parsing; the Parcel constructor below
         * is only for unparcelling.
         */
        public Package() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A Parcel stores no
         * field names, so adding, removing or reordering a field in one method but not the other
         * shifts every later value and gives wrong data or a ClassCastException. readValue returns
         * null where null was written, so null boxed fields stay null after the round trip.
         */
        protected Package(Parcel in) {
            id = (String) in.readValue(Package.class.getClassLoader());
            name = (String) in.readValue(Package.class.getClassLoader());
            description = (String) in.readValue(Package.class.getClassLoader());
            category = (String) in.readValue(Package.class.getClassLoader());
            packageType = (String) in.readValue(Package.class.getClassLoader());
            psychologType = (String) in.readValue(Package.class.getClassLoader());
            isInstant = (Boolean) in.readValue(Package.class.getClassLoader());
            duration = (Integer) in.readValue(Package.class.getClassLoader());
            expiredDays = (Integer) in.readValue(Package.class.getClassLoader());
            totalSession = (Integer) in.readValue(Package.class.getClassLoader());
            priceTotal = (Integer) in.readValue(Package.class.getClassLoader());
            highlightPrice = (Integer) in.readValue(Package.class.getClassLoader());
            warranty = (Integer) in.readValue(Package.class.getClassLoader());
            subscriptionInterval = (Integer) in.readValue(Package.class.getClassLoader());
            changablePsycholog = (Boolean) in.readValue(Package.class.getClassLoader());
            // Placed between changablePsycholog and clusterId, as on the write side; Cluster's
            // class loader lets readParcelable find Cluster's CREATOR.
            cluster = in.readParcelable(Cluster.class.getClassLoader());
            clusterId = (Integer) in.readValue(Package.class.getClassLoader());
        }

        /**
         * writeValue tags each value with its type and also writes nulls, so every boxed field,
         * null or not, takes one slot in the order the Parcel constructor reads.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(id);
            dest.writeValue(name);
            dest.writeValue(description);
            dest.writeValue(category);
            dest.writeValue(packageType);
            dest.writeValue(psychologType);
            dest.writeValue(isInstant);
            dest.writeValue(duration);
            dest.writeValue(expiredDays);
            dest.writeValue(totalSession);
            dest.writeValue(priceTotal);
            dest.writeValue(highlightPrice);
            dest.writeValue(warranty);
            dest.writeValue(subscriptionInterval);
            dest.writeValue(changablePsycholog);
            // A null cluster is written as a null marker and comes back as null from
            // readParcelable.
            dest.writeParcelable(cluster, flags);
            dest.writeValue(clusterId);
        }

        @Override
        public int describeContents() {
            // 0 because none of the fields is a file descriptor.
            return 0;
        }

        /**
         * Android looks up this public static CREATOR by name when unparcelling; createFromParcel
         * hands over to the Parcel constructor, and newArray only allocates the array.
         */
        public static final Creator<Package> CREATOR = new Creator<Package>() {
            @Override
            public Package createFromParcel(Parcel in) {
                return new Package(in);
            }

            @Override
            public Package[] newArray(int size) {
                return new Package[size];
            }
        };

        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("category")
        @Expose
        private String category;

        @SerializedName("packageType")
        @Expose
        private String packageType;

        @SerializedName("psychologType")
        @Expose
        private String psychologType;

        @SerializedName("isInstant")
        @Expose
        private Boolean isInstant;

        /** Minutes per session. */
        @SerializedName("duration")
        @Expose
        private Integer duration;

        @SerializedName("expiredDays")
        @Expose
        private Integer expiredDays;

        @SerializedName("totalSession")
        @Expose
        private Integer totalSession;

        @SerializedName("priceTotal")
        @Expose
        private Integer priceTotal;

        @SerializedName("highlightPrice")
        @Expose
        private Integer highlightPrice;

        @SerializedName("warranty")
        @Expose
        private Integer warranty;

        @SerializedName("subscriptionInterval")
        @Expose
        private Integer subscriptionInterval;

        @SerializedName("changablePsycholog")
        @Expose
        private Boolean changablePsycholog;

        @SerializedName("cluster")
        @Expose
        private Cluster cluster;

        /**
         * It has a getter but no setter, so only Gson and the Parcel constructor fill it.
         */
        @SerializedName("clusterId")
        @Expose
        private Integer clusterId;

        public Integer getClusterId() {
            return clusterId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getPackageType() {
            return packageType;
        }

        public void setPackageType(String packageType) {
            this.packageType = packageType;
        }

        public String getPsychologType() {
            return psychologType;
        }

        public void setPsychologType(String psychologType) {
            this.psychologType = psychologType;
        }

        /**
         * A boxed Boolean that is null when the JSON omits isInstant, so a Kotlin caller comparing
         * it with true has to allow for null.
         */
        public Boolean getIsInstant() {
            return isInstant;
        }

        public void setIsInstant(Boolean isInstant) {
            this.isInstant = isInstant;
        }

        public Integer getDuration() {
            return duration;
        }

        public void setDuration(Integer duration) {
            this.duration = duration;
        }

        public Integer getExpiredDays() {
            return expiredDays;
        }

        public void setExpiredDays(Integer expiredDays) {
            this.expiredDays = expiredDays;
        }

        public Integer getTotalSession() {
            return totalSession;
        }

        public void setTotalSession(Integer totalSession) {
            this.totalSession = totalSession;
        }

        public Integer getPriceTotal() {
            return priceTotal;
        }

        public void setPriceTotal(Integer priceTotal) {
            this.priceTotal = priceTotal;
        }

        public Integer getHighlightPrice() {
            return highlightPrice;
        }

        public void setHighlightPrice(Integer highlightPrice) {
            this.highlightPrice = highlightPrice;
        }

        public Integer getWarranty() {
            return warranty;
        }

        public void setWarranty(Integer warranty) {
            this.warranty = warranty;
        }

        public Integer getSubscriptionInterval() {
            return subscriptionInterval;
        }

        public void setSubscriptionInterval(Integer subscriptionInterval) {
            this.subscriptionInterval = subscriptionInterval;
        }

        public Boolean getChangablePsycholog() {
            return changablePsycholog;
        }

        public void setChangablePsycholog(Boolean changablePsycholog) {
            this.changablePsycholog = changablePsycholog;
        }

        /**
         * Null when the JSON has no cluster object.
         */
        public Cluster getCluster() {
            return cluster;
        }

        public void setCluster(Cluster cluster) {
            this.cluster = cluster;
        }

        /**
         * Parcelable holding one string, so it can be parcelled inside Package; the Parcel
         * constructor and writeToParcel each handle only counselingType, and readString returns
         * null where null was written.
         */
        public static class Cluster implements Parcelable {
            public Cluster() {
            }

            protected Cluster(Parcel in) {
                counselingType = in.readString();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(counselingType);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<Cluster> CREATOR = new Creator<Cluster>() {
                @Override
                public Cluster createFromParcel(Parcel in) {
                    return new Cluster(in);
                }

                @Override
                public Cluster[] newArray(int size) {
                    return new Cluster[size];
                }
            };

            @SerializedName("counselingType")
            @Expose
            private String counselingType;

            /**
             * Null when the key is missing from the JSON, or when a Parcel was written with a null
             * value.
             */
            public String getCounselingType() {
                return counselingType;
            }

            public void setCounselingType(String counselingType) {
                this.counselingType = counselingType;
            }

        }
    }

    /**
     * Plain Gson holder of three strings; it implements neither Parcelable nor Serializable.
     */
    public static class Payment {
        @SerializedName("id")
        @Expose
        private String id;

        @SerializedName("subscriptionId")
        @Expose
        private String subscriptionId;

        @SerializedName("subscriptionStatus")
        @Expose
        private String subscriptionStatus;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public void setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        public String getSubscriptionStatus() {
            return subscriptionStatus;
        }

        public void setSubscriptionStatus(String subscriptionStatus) {
            this.subscriptionStatus = subscriptionStatus;
        }

    }

    /**
     * Holds the counseling type at the purchase level; Package.Cluster has a field with the same
     * JSON name, and nothing in this class links the two.
     */
    public static class KonselingCategory {
        /** "plus", "couple" or empty. */
        @SerializedName("counselingType")
        @Expose
        private String counselingType;

        public String getCounselingType() {
            return counselingType;
        }

        public void setCounselingType(String counselingType) {
            this.counselingType = counselingType;
        }

    }
}
