/*
 * Describes a food menu for the period between periodFrom and periodTo, as a list of days that
 * each hold a list of meals.
 */
package app.bridarix.com.e4e.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FoodMenu {

    @SerializedName("periodFrom")
    @Expose
    private String periodFrom;
    @SerializedName("periodTo")
    @Expose
    private String periodTo;
    /**
     * Starts as an empty list, so getFoodMenuDaysList gives an empty list rather than null when
     * the JSON has no days key.
     */
    @SerializedName("foodMenuDaysList")
    @Expose
    private List<FoodMenuDay> foodMenuDaysList = new ArrayList<>();

    public String getPeriodFrom() {
        return periodFrom;
    }

    public String getPeriodTo() {
        return periodTo;
    }

    public List<FoodMenuDay> getFoodMenuDaysList() {
        return foodMenuDaysList;
    }
}
