/*
 * Has the same question, answer and parameter fields as DailyReportQuestion, but reads its type
 * from the JSON key reportQuestionType. The parameters list starts empty, so getParametersList
 * returns an empty list when the key is absent.
 */
package app.bridarix.com.e4e.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ReportQuestion {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("reportQuestionType")
    @Expose
    private QuestionType reportQuestionType;
    @SerializedName("answer")
    @Expose
    private String answer;

    @SerializedName("parametersList")
    @Expose
    private List<QuestionParameter> parametersList = new ArrayList<>();


    public String getQuestion() {
        return question;
    }

    public QuestionType getReportQuestionType() {
        return reportQuestionType;
    }

    public List<QuestionParameter> getParametersList() {
        return parametersList;
    }

    public String getAnswer() {
        return answer;
    }
}
