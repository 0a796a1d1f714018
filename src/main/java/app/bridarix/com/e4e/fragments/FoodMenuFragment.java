/*
 * Lists the meals of one FoodMenuDay in a vertical RecyclerView. The day travels as a serializable
 * argument under "food_menu_day", which the argument constructor writes and onCreateView reads
 * back.
 */
package app.bridarix.com.e4e.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.adapters.MealsAdapter;
import app.bridarix.com.e4e.menu.FoodMenuDay;

import com.bridarix.roboto.R;

/**
 * Suppressed because of the argument constructor. When the system recreates the fragment, only the
 * no-arg constructor runs, so foodMenuDay is read back from the arguments.
 */
@SuppressLint("ValidFragment")
public class FoodMenuFragment extends Fragment {

    /**
     * Set directly by the argument constructor, then overwritten from the arguments in
     * onCreateView, so both creation paths end with the same day.
     */
    FoodMenuDay foodMenuDay;

    public FoodMenuFragment() {
    }

    /**
     * Stores the day in a Bundle as well as in the field; the Bundle survives the fragment being
     * recreated.
     */
    public FoodMenuFragment(FoodMenuDay foodMenuDay) {
        this.foodMenuDay = foodMenuDay;
        Bundle arguments = new Bundle();
        arguments.putSerializable("food_menu_day", foodMenuDay);
        setArguments(arguments);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getArguments() != null) {
            // Without arguments, foodMenuDay keeps its field value, which is null after the no-arg
            // constructor.
            foodMenuDay = (FoodMenuDay) getArguments().getSerializable("food_menu_day");
        }
        View rootView = inflater.inflate(R.layout.fragment_food_menu_pager, container, false);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.food_menu_pager);
        // The list's size does not depend on its content, which lets RecyclerView skip some layout
        // work.
        rv.setHasFixedSize(true);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.setAdapter(new MealsAdapter(foodMenuDay, getActivity()));

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
