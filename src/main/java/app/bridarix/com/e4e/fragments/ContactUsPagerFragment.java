/*
 * Shows one branch's contact details as a list and its location on a map, for the branch and
 * position passed to newInstance. newInstance stores both in the arguments. onCreateView reads
 * them back, turns the branch's ContactUs into Contact rows through buildContactItems and
 * addContactItems, and hands the rows to a RecyclerView adapter. It also asks the nested map
 * fragment for its map; the async callback stores the map and lets showSchoolOnMap pick
 * coordinates by position. onDestroyView drops the view and map references and cancels the pending
 * call, so the next onCreateView inflates a fresh view.
 */
package app.bridarix.com.e4e.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.bridarix.com.e4e.NewAboutUs.Branch;
import app.bridarix.com.e4e.NewAboutUs.ContactUs;
import app.bridarix.com.e4e.NewAboutUs.SocialLink;
import app.bridarix.com.e4e.adapters.ContactUsFragmentRecyclerView;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.model.Contact;
import app.bridarix.com.e4e.utils.SnackbarHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.gc.materialdesign.views.ProgressBarCircularIndeterminate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ContactUsPagerFragment extends Fragment {
    /**
     * Bound by ButterKnife in onCreateView and hidden by loadContactUs once the contact list is
     * set up; it stays visible when there is no data.
     */
    @BindView(R.id.progressBar)
    ProgressBarCircularIndeterminate progressBar;
    /**
     * Looked up by hand with findViewById rather than through the binding, and must be set before
     * loadContactUs runs.
     */
    RecyclerView recyclerView;
    /**
     * Taken from the branch argument; when it is null, a no-data snackbar is shown instead of the
     * list.
     */
    private ContactUs contactUs;

    /**
     * Set only by the getMapAsync callback, so it is null until the map is ready and again after
     * onDestroyView.
     */
    private GoogleMap googleMap;
    private GoogleMapOptions mapOptions;
    /**
     * Zero-based index read from the arguments; it picks the map coordinates and, plus one,
     * becomes each Contact's id.
     */
    private int position;

    /**
     * Cancelled and cleared in onDestroyView if set.
     */
    private Call<ContactUs> contactUsCall;

    /**
     * Replaced with a new list on every buildContactItems call, not cleared in place.
     */
    private List<Contact> contactItems = new ArrayList<>();

    private RecyclerView.LayoutManager layoutManager;

    /**
     * Kept in a field so a still-attached earlier view can be detached before a new one is
     * inflated; onDestroyView sets it back to null.
     */
    private View rootView;

    /**
     * Stores the branch under "branch_item" and the position under "item_position", the same keys
     * onCreateView reads. Putting them in the arguments lets them survive when the framework
     * recreates the fragment.
     */
    public static Fragment newInstance(int position, Branch branch) {
        Fragment f = new ContactUsPagerFragment();

        Bundle b = new Bundle();
        b.putParcelable("branch_item", branch);
        b.putInt("item_position", position);
        f.setArguments(b);

        return f;
    }

    /**
     * One-based page number, for example position 0 gives 1; addContactItems stamps it on every
     * item as the id.
     */
    public int getPageNumber() {
        return position + 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // A View can have only one parent, so any earlier rootView that is still attached is
        // removed from its parent first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        // If inflation throws InflateException, the error is logged and whatever rootView held
        // before is returned; that is null after onDestroyView.
        try {
            rootView = inflater.inflate(R.layout.fragment_contact_us_viewpager, container, false);
            // Binding must follow inflation because loadContactUs, called below, hides
            // progressBar.
            ButterKnife.bind(this, rootView);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

            Branch branch = getArguments().getParcelable("branch_item");
            position = getArguments().getInt("item_position");
            // A null branch shows the no-data snackbar, leaves the list without an adapter and
            // leaves the progress bar visible.
            if (branch != null) {
                contactUs = branch.getContact();
                loadContactUs();
            } else {
                showNoDataMessage();
            }
            if (googleMap == null) {
                if (googleMap == null) {
                    if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
                        // The map fragment is nested in this fragment's layout, so it is looked up
                        // in the child fragment manager. If it is not found, no map is set up.
                        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
                        if (supportMapFragment != null) {
                            // The callback runs later, once the map is ready; it keeps the map in
                            // the field so onDestroyView can release it, then places the camera
                            // and marker.
                            supportMapFragment.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    ContactUsPagerFragment.this.googleMap = googleMap;
                                    showSchoolOnMap();
                                }
                            });
                        }
                    }
                }
            }
        } catch (InflateException e) {
            timber.log.Timber.w("anas", "anas", e);
        }
        return rootView;
    }

    /**
     * Positions 0 to 5 each map to a pair of AppConfig coordinates. For the matching one, the
     * camera moves to that point at zoom 17 and a marker is added, titled with the school name and
     * using the school icon. Any other position gets no camera move and no marker.
     */
    private void showSchoolOnMap() {
        if (googleMap != null) {
            if (position == 0) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConfig.branch1Latitude, AppConfig.branch1Longitude))
                        .zoom(17)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConfig.branch1Latitude, AppConfig.branch1Longitude))
                        .title(getString(R.string.school_name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (position == 1) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConfig.branch2Latitude, AppConfig.branch2Longitude))
                        .zoom(17)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConfig.branch2Latitude, AppConfig.branch2Longitude))
                        .title(getString(R.string.school_name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (position == 2) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConfig.branch3Latitude, AppConfig.branch3Longitude))
                        .zoom(17)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConfig.branch3Latitude, AppConfig.branch3Longitude))
                        .title(getString(R.string.school_name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (position == 3) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConfig.branch4Latitude, AppConfig.branch4Longitude))
                        .zoom(17)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConfig.branch4Latitude, AppConfig.branch4Longitude))
                        .title(getString(R.string.school_name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (position == 4) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConfig.branch5Latitude, AppConfig.branch5Longitude))
                        .zoom(17)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConfig.branch5Latitude, AppConfig.branch5Longitude))
                        .title(getString(R.string.school_name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            } else if (position == 5) {
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(new LatLng(AppConfig.alternateBranch5Latitude, AppConfig.branch5Longitude))
                        .zoom(17)
                        .build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(AppConfig.alternateBranch5Latitude, AppConfig.branch5Longitude))
                        .title(getString(R.string.school_name))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.school_marker)));
            }
        }
        // Zoom controls are turned off whenever the map exists, even for a position with no
        // coordinates.
        if (googleMap != null) {
            googleMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Releasing rootView here is what makes the next onCreateView inflate a new view instead of
     * reusing the old one. Dismissing the snackbar keeps a no-data message from outliving the
     * page.
     */
    @Override
    public void onDestroyView() {
        if (rootView != null) {
            rootView = null;
        }
        if (googleMap != null) {
            googleMap = null;
        }
        if (mapOptions != null) {
            mapOptions = null;
        }
        if (contactUsCall != null) {
            contactUsCall.cancel();
            contactUsCall = null;
        }
        SnackbarHelper.dismissSnackbar();
        super.onDestroyView();
    }

    /**
     * Fills the contactItems field anew and returns it, so a view built again on this instance
     * lists each item once. Items are added in this order: address, website, phones, emails,
     * social links.
     */
    List<Contact> buildContactItems(ContactUs contactUs) {
        // A new list is created rather than clearing the old one, so any list an earlier adapter
        // holds is left unchanged.
        contactItems = new ArrayList<>();
        //Address
        if (contactUs.getAddress() != null) {
            // The address is the label and the value is empty; because addContactItems splits on
            // "~", an address containing "~" would turn into several rows.
            addContactItems(contactUs.getAddress(), Contact.ContactType.ADDRESS, R.drawable.ic_address, "");
        }

        //Website
        if (contactUs.getWebsite() != null) {
            // The website is used as both the label and the value.
            addContactItems(contactUs.getWebsite(), Contact.ContactType.WEBSITE, R.drawable.ic_website, contactUs.getWebsite());
        }

        //Phones
        if (contactUs.getPhones() != null && contactUs.getPhones().size() > 0) {
            // Phones are joined with a trailing "~" and then split back apart. For example, phones
            // "111" and "222" give "111~222~", which split turns into ["111", "222"] because
            // trailing empty strings are dropped, so two MOBILE rows result.
            String phones = "";
            for (int i = 0; i < contactUs.getPhones().size(); i++) {
                phones = phones + contactUs.getPhones().get(i).getPhone() + "~";
            }
            addContactItems(phones, Contact.ContactType.MOBILE, R.drawable.ic_call, "");
        }

        //Email
        if (contactUs.getEmails() != null && contactUs.getEmails().size() > 0) {
            // Each email becomes its own EMAIL row with an empty value.
            for (int i = 0; i < contactUs.getEmails().size(); i++) {
                addContactItems(contactUs.getEmails().get(i).getEmail(), Contact.ContactType.EMAIL, R.drawable.ic_email_white, "");
            }
        }

        //Social
        if (contactUs.getSocialList() != null && contactUs.getSocialList().size() > 0) {
            // Only titles equal to facebook, instagram or youtube, ignoring case, produce a row,
            // labelled with the school name plus a suffix and valued with the link. Other titles
            // and null titles are skipped.
            for (int i = 0; i < contactUs.getSocialList().size(); i++) {
                SocialLink socialLink = contactUs.getSocialList().get(i);
                if (socialLink.getSocialTitle() != null) {
                    if (!socialLink.getSocialTitle().equalsIgnoreCase("") && socialLink.getSocialTitle().equalsIgnoreCase("facebook")) {
                        addContactItems(getString(R.string.school_name) + " Facebook Page", Contact.ContactType.FACEBOOK, R.drawable.ic_new_facebook, socialLink.getSocialLink());
                    }
                    if (!socialLink.getSocialTitle().equalsIgnoreCase("") && socialLink.getSocialTitle().equalsIgnoreCase("instagram")) {
                        addContactItems(getString(R.string.school_name) + " Instagram Page", Contact.ContactType.INSTAGRAM, R.drawable.ic_instagram, socialLink.getSocialLink());
                    }
                    if (!socialLink.getSocialTitle().equalsIgnoreCase("") && socialLink.getSocialTitle().equalsIgnoreCase("youtube")) {
                        addContactItems(getString(R.string.school_name) + " YouTube Channel", Contact.ContactType.YOUTUBE, R.drawable.ic_youtube, socialLink.getSocialLink());
                    }
                }
            }
        }
        return contactItems;
    }

    // Adds one contact item for each "~"-separated part of fullString
    private void addContactItems(String fullString, Contact.ContactType type, int icon, String sValue) {
        // An empty fullString splits to [""], which still adds one row with an empty label; a
        // string of only "~" splits to an empty array and adds nothing.
        String[] parts = fullString.split("~");
        for (String part : parts) {
            Contact contact = new Contact();
            contact.setId(getPageNumber());
            contact.setLabel(part);
            contact.setType(type);
            // The order field carries the icon's drawable resource id.
            contact.setOrder(icon);
            contact.setValue(sValue);
            contactItems.add(contact);
        }
    }

    /**
     * Hides the progress bar and fills the list when contactUs is set; otherwise it shows the
     * no-data snackbar.
     */
    private void loadContactUs() {
        if (contactUs != null) {
            progressBar.setVisibility(View.GONE);
            setupRecyclerView(contactUs);
        } else {
            showNoDataMessage();
        }
    }

    /**
     * The snackbar is shown only while the fragment is attached to an activity, because
     * getActivity is null otherwise.
     */
    private void showNoDataMessage() {
        String noDataMessage = "No Available Data!";
        if (getActivity() != null) {
            SnackbarHelper.showSnackbar(noDataMessage, getActivity());
        }
    }

    /**
     * Configures a vertical list with fixed size, a cache of 20 item views and a high-quality
     * drawing cache. The adapter is set only when at least one row was built; with zero rows the
     * list stays empty and no message is shown.
     */
    private void setupRecyclerView(ContactUs contactUs) {
        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        contactItems = buildContactItems(contactUs);
        if (contactItems != null && contactItems.size() > 0) {
            ContactUsFragmentRecyclerView adapter = new ContactUsFragmentRecyclerView(contactItems, getActivity());
            recyclerView.setAdapter(adapter);
        }
    }
}
