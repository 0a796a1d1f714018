/*
 * A flat record of one student that Gson reads from the server reply and also writes back for
 * storage, so every @Expose field round-trips through the saved JSON, local counters included. Ids
 * are boxed Integers and come back null when missing, while the counters are primitives that
 * default to 0. Nested NamedItem and Enrollment objects carry the school, class and enrollment
 * data. Setters exist only for values that can change after login: contact details, home location,
 * image and the unread marks.
 */
package app.bridarix.com.e4e.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.bridarix.com.e4e.notification.NamedItem;

/**
 * A student as read from the login reply and kept as JSON in the preferences. The counters and
 * badges are local unread marks, saved with the rest.
 */
public class Student {

    /**
     * id, userId, schoolId, branchId and parentId are separate numbers, and the service calls ask
     * for different ones, such as studentId or userId, so pass the one the endpoint names.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("userId")
    @Expose
    private Integer userId;
    @SerializedName("schoolId")
    @Expose
    private Integer schoolId;
    @SerializedName("branchId")
    @Expose
    private Integer branchId;
    @SerializedName("parentId")
    @Expose
    private Integer parentId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("password")
    @Expose
    private String password;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("telephone")
    @Expose
    private String telephone;
    /**
     * The home address; the bus screen sets it together with the home coordinates.
     */
    @SerializedName("address")
    @Expose
    private String address;
    /**
     * Boxed so that an unset home position stays null instead of 0.0, which is a real coordinate.
     */
    @SerializedName("homeLatitude")
    @Expose
    private Double homeLatitude;
    @SerializedName("homeLongitude")
    @Expose
    private Double homeLongitude;
    @SerializedName("imageUrl")
    @Expose
    private String imageUrl;
    @SerializedName("subtitle")
    @Expose
    private String subtitle;
    /**
     * "dd-MM-yyyy".
     */
    @SerializedName("startDate")
    @Expose
    private String startDate;
    /**
     * school and currentClass may be null when the reply omits them, so check for null before
     * reading their id or name.
     */
    @SerializedName("school")
    @Expose
    private NamedItem school;
    @SerializedName("currentClass")
    @Expose
    private NamedItem currentClass;
    /**
     * May be null when the reply has no enrollment, so check it before reaching for its stage or
     * features.
     */
    @SerializedName("enrollment")
    @Expose
    private Enrollment enrollment;
    /**
     * The four counters are primitives, so an absent key reads as 0, and their setters change them
     * after the reply.
     */
    @SerializedName("notificationsCount")
    @Expose
    private int notificationsCount;
    @SerializedName("chatCount")
    @Expose
    private int chatCount;
    @SerializedName("permissionsCount")
    @Expose
    private int permissionsCount;
    @SerializedName("medicalCareCount")
    @Expose
    private int medicalCareCount;
    /**
     * The badges are strings rather than counts.
     */
    @SerializedName("dailyReportBadge")
    @Expose
    private String dailyReportBadge;
    @SerializedName("reportBadge")
    @Expose
    private String reportBadge;

    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getSchoolId() {
        return schoolId;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public Integer getParentId() {
        return parentId;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getHomeLatitude() {
        return homeLatitude;
    }

    public void setHomeLatitude(Double homeLatitude) {
        this.homeLatitude = homeLatitude;
    }

    public Double getHomeLongitude() {
        return homeLongitude;
    }

    public void setHomeLongitude(Double homeLongitude) {
        this.homeLongitude = homeLongitude;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getStartDate() {
        return startDate;
    }

    public NamedItem getSchool() {
        return school;
    }

    public NamedItem getCurrentClass() {
        return currentClass;
    }

    public Enrollment getEnrollment() {
        return enrollment;
    }

    public int getNotificationsCount() {
        return notificationsCount;
    }

    public void setNotificationsCount(int notificationsCount) {
        this.notificationsCount = notificationsCount;
    }

    public int getChatCount() {
        return chatCount;
    }

    public void setChatCount(int chatCount) {
        this.chatCount = chatCount;
    }

    public int getPermissionsCount() {
        return permissionsCount;
    }

    public void setPermissionsCount(int permissionsCount) {
        this.permissionsCount = permissionsCount;
    }

    public int getMedicalCareCount() {
        return medicalCareCount;
    }

    public void setMedicalCareCount(int medicalCareCount) {
        this.medicalCareCount = medicalCareCount;
    }

    public String getDailyReportBadge() {
        return dailyReportBadge;
    }

    public void setDailyReportBadge(String dailyReportBadge) {
        this.dailyReportBadge = dailyReportBadge;
    }

    /**
     * The only accessor for reportBadge. Its value leaves the object only when Gson serializes it
     * with the rest.
     */
    public void setReportBadge(String reportBadge) {
        this.reportBadge = reportBadge;
    }
}
