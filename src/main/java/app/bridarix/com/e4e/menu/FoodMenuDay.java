/*
 * Holds the meals of one menu day in a Serializable list that starts empty, so the getter returns
 * an empty list when the JSON omits the key.
 */
package app.bridarix.com.e4e.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FoodMenuDay implements Serializable {

    @SerializedName("foodMenuMealsList")
    @Expose
    private List<FoodMenuMeal> foodMenuMealsList = new ArrayList<>();

    public List<FoodMenuMeal> getFoodMenuMealsList() {
        return foodMenuMealsList;
    }
}
