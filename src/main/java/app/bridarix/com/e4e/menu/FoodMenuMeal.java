/*
 * Holds one meal's name, image string and description read from JSON, exposed through getters
 * only, and is Serializable so it can be passed whole.
 */
package app.bridarix.com.e4e.menu;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FoodMenuMeal implements Serializable {

    @SerializedName("mealName")
    @Expose
    private String mealName;
    /**
     * Kept as the raw string from JSON; nothing here loads or checks it.
     */
    @SerializedName("mealImage")
    @Expose
    private String mealImage;
    @SerializedName("mealDescription")
    @Expose
    private String mealDescription;

    public String getMealName() {
        return mealName;
    }


    public String getMealImage() {
        return mealImage;
    }

    public String getMealDescription() {
        return mealDescription;
    }
}
