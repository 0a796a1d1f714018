/*
 * Lists the meals of one FoodMenuDay as cards, each with a localized title, a description and an
 * image fetched by Picasso. Both the item count and binding read meals.getFoodMenuMealsList() on
 * every call, so that list alone decides which rows exist and what they show.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.menu.FoodMenuDay;
import app.bridarix.com.e4e.menu.FoodMenuMeal;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.view.AspectRatioImageView;

import com.bridarix.roboto.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MealsAdapter extends RecyclerView.Adapter<MealsAdapter.MealViewHolder> {

    /**
     * Held by reference; the adapter reads the day's meals through it and never copies them.
     */
    private FoodMenuDay meals;
    private Activity activity;

    public MealsAdapter(FoodMenuDay meals, Activity activity) {
        this.meals = meals;
        this.activity = activity;
    }

    @Override
    public MealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot set to false lets RecyclerView add the view itself while the
        // view still gets the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_images_foodmenu, parent, false);

        return new MealViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MealViewHolder holder, int position) {
        // position indexes the same list whose size getItemCount() returns.
        final FoodMenuMeal currentMeal = meals.getFoodMenuMealsList().get(position);

        holder.descriptionText.setText(currentMeal.getMealDescription());
        // Known names are matched case-sensitively and replaced by string resources: "BreakFast"
        // and "Breakfast" both map to R.string.breakfast, while "lunch" or "Dinner" fall through
        // and are shown exactly as received.
        if (currentMeal.getMealName().equals("BreakFast") || currentMeal.getMealName().equals("Breakfast"))
            holder.titleText.setText(activity.getResources().getString(R.string.breakfast));
        else if (currentMeal.getMealName().equals("Lunch"))
            holder.titleText.setText(activity.getResources().getString(R.string.lunch));
        else if (currentMeal.getMealName().equals("Snack"))
            holder.titleText.setText(activity.getResources().getString(R.string.snack));
        else
            holder.titleText.setText(currentMeal.getMealName());

        // A blank image path makes no request; otherwise the placeholder shows while loading and
        // the same drawable stands in on error.
        if (!StringUtils.isBlank(currentMeal.getMealImage()))
            Picasso.with(activity)
                    .load(currentMeal.getMealImage())
                    .placeholder(R.drawable.loading_page)
                    .error(R.drawable.loading_page)
                    .into(holder.mealImage, new Callback.EmptyCallback() {
                        @Override
                        public void onSuccess() {
                        }
                    });
    }


    @Override
    public int getItemCount() {
        return meals.getFoodMenuMealsList().size();
    }

    /**
     * Looks up the card's views once per inflated item, so binding avoids repeated findViewById
     * calls.
     */
    public static class MealViewHolder extends RecyclerView.ViewHolder {

        AspectRatioImageView mealImage;
        RelativeLayout descriptionLayout;
        TextView titleText, descriptionText;
        CardView cardView;

        public MealViewHolder(View itemView) {
            super(itemView);
            mealImage = (AspectRatioImageView) itemView.findViewById(R.id.ivMeal);
            descriptionLayout = (RelativeLayout) itemView.findViewById(R.id.descriptionRL);
            descriptionText = (TextView) itemView.findViewById(R.id.DescriptionTV);
            titleText = (TextView) itemView.findViewById(R.id.titleTV);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
        }
    }
}
