/*
 * Holds one daily report question with its type, its answer text and its parameter values, all
 * read from JSON and exposed through getters only. The type object supplies the name through
 * getName, and the parameters list starts empty, so the getter returns an empty list when the JSON
 * omits the key.
 */
package app.bridarix.com.e4e.report;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DailyReportQuestion {

    @SerializedName("question")
    @Expose
    private String question;
    @SerializedName("dailyReportQuestionType")
    @Expose
    private QuestionType dailyReportQuestionType;
    @SerializedName("answer")
    @Expose
    private String answer;

    @SerializedName("parametersList")
    @Expose
    private List<QuestionParameter> parametersList = new ArrayList<>();


    public String getQuestion() {
        return question;
    }

    public QuestionType getDailyReportQuestionType() {
        return dailyReportQuestionType;
    }

    public List<QuestionParameter> getParametersList() {
        return parametersList;
    }

    public String getAnswer() {
        return answer;
    }
}
