/*
 * Gson maps the reply's id and studentsList. The list is not initialized, so a missing key leaves
 * it null rather than empty, and a missing id reads as 0.
 */
package app.bridarix.com.e4e.student;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A parent's login reply: the parent's id and their students. The id is the parent id.
 */
public class StudentGroup {

    @SerializedName("id")
    @Expose
    private int id;
    @SerializedName("studentsList")
    @Expose
    private List<Student> studentsList;

    public int getId() {
        return id;
    }

    public List<Student> getStudentsList() {
        return studentsList;
    }
}
