/*
 * Carries one comment on a student's daily report, mapped to and from JSON by Gson. The setters
 * fill in the student, the sender, the text, the post time and the report date, while the getters
 * expose only the text, the sender type and the post date.
 */
package app.bridarix.com.e4e.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DailyReportComment {

    @SerializedName("studentId")
    @Expose
    private Integer studentId;
    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("senderType")
    @Expose
    private String senderType;
    @SerializedName("senderId")
    @Expose
    private Integer senderId;
    /**
     * A Long, unlike the string dailyReportDate, so it holds the numeric value exactly as given
     * and stays null when the key is absent.
     */
    @SerializedName("postDate")
    @Expose
    private Long postDate;
    @SerializedName("dailyReportDate")
    @Expose
    private String dailyReportDate;

    public void setStudentId(Integer studentId) {
        this.studentId = studentId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSenderType() {
        return senderType;
    }

    public void setSenderType(String senderType) {
        this.senderType = senderType;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Long getPostDate() {
        return postDate;
    }

    public void setPostDate(Long postDate) {
        this.postDate = postDate;
    }

    public void setDailyReportDate(String dailyReportDate) {
        this.dailyReportDate = dailyReportDate;
    }
}
