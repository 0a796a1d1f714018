/*
 * Wraps one server reply: the record under "medicalRecord", plus the checkup and incident question
 * answers as separate top-level lists rather than nested inside the record's checkup or incident.
 * Each of the three is null when its key is missing.
 */
package app.bridarix.com.e4e.checkup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A medical record as the server returns it, with the question answers of its checkup and
 * incident kept beside it.
 */
public class MedicalRecordDetails implements Serializable {

    @SerializedName("medicalRecord")
    @Expose
    private MedicalRecord medicalRecord;
    @SerializedName("checkupQuestionAnswerList")
    @Expose
    private ArrayList<QuestionAnswer> checkupQuestionAnswerList;
    @SerializedName("incidentQuestionAnswerList")
    @Expose
    private ArrayList<QuestionAnswer> incidentQuestionAnswerList;

    public MedicalRecord getMedicalRecord() {
        return medicalRecord;
    }

    public ArrayList<QuestionAnswer> getCheckupQuestionAnswerList() {
        return checkupQuestionAnswerList;
    }

    public ArrayList<QuestionAnswer> getIncidentQuestionAnswerList() {
        return incidentQuestionAnswerList;
    }
}
