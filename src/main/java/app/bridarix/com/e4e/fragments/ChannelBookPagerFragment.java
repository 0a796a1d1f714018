/*
 * Shows one reporting period's report for the current student as a stack of cards inflated from
 * server answers, with an optional comments panel. newInstance packs a page number and a
 * Subscription into arguments, onCreate turns them into reportDate using the subscription's
 * period, and onCreateView picks a layout, binds views and starts loading. A report id of -1000
 * routes every load and send to the daily-report endpoints and the DailyReportQuestion model; any
 * other id uses the custom-report endpoints and ReportQuestion. Retrofit callbacks fill the item
 * and comment lists, the render methods turn answer strings split on '|', '$' and '&' into cards
 * in mainLayout, and onDestroyView cancels pending calls.
 */
package app.bridarix.com.e4e.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.adapters.CommentsAdapter;
import app.bridarix.com.e4e.config.AppConfig;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.report.DailyReportComment;
import app.bridarix.com.e4e.report.DailyReportQuestion;
import app.bridarix.com.e4e.report.QuestionParameter;
import app.bridarix.com.e4e.report.ReportQuestion;
import app.bridarix.com.e4e.subscription.Subscription;
import app.bridarix.com.e4e.utils.DateUtils;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.utils.AppUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bridarix.roboto.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A single report page. The fields are filled in lifecycle order: arguments in onCreate, views in
 * onCreateView, then lists and calls from asynchronous Retrofit callbacks that run after
 * onCreateView has returned.
 */
public class ChannelBookPagerFragment extends Fragment {

    // General
    private Activity activity;
    /**
     * Set to the hosting activity in onCreateView; setIconDrawable reads drawables through it, so
     * rendering must not start before onCreateView.
     */
    private Context context;

    /**
     * Modal, non-cancellable dialog shown while a comment is being sent and dismissed in both send
     * callbacks; it is created in onCreateView for both layouts.
     */
    private Dialog waitingDialog;
    /**
     * Bound by ButterKnife only in the comments layout, so it stays null when showComments is
     * false; only the comment-loading callbacks touch it.
     */
    @BindView(R.id.commentProgressBar)
    ProgressBar commentProgressBar;

    // Info
    private String reportDate;
    /**
     * Starts as an empty Subscription and is replaced in onCreate only by an argument that has a
     * non-null id; its id selects the daily (-1000) or custom endpoints and its period selects how
     * reportDate is computed.
     */
    Subscription customReport = new Subscription();
    /**
     * Computed once in onCreateView; it decides which layout is inflated and therefore which views
     * exist. Every use of slidingLayout and the bound comment views sits behind this flag or
     * behind code that only the comments layout reaches.
     */
    private boolean showComments;

    // View Holders
    @BindView(R.id.list)
    ListView lv;
    /**
     * Comment input box, bound from the etCurrentPass id. Its text is read three times per send:
     * by the click check, by the request body builder and again by createDailyComment when the
     * server accepts.
     */
    @BindView(R.id.etCurrentPass)
    EditText etComment;
    /**
     * Send button; its listener is attached only in the comments branch of onCreateView.
     */
    @BindView(R.id.send)
    ImageButton send;
    /**
     * Shown when comments fail to load or the server returns none.
     */
    @BindView(R.id.noComment)
    TextView noComment;
    /**
     * Container hidden once comments are shown, either after a non-empty load or after a
     * successful send.
     */
    @BindView(R.id.bodyRL)
    RelativeLayout bodyRL;
    /**
     * The views from here down are looked up by id after inflation in onCreateView and exist in
     * both layouts.
     */
    private ProgressBar progressBar;
    private TextView loadingTextView;
    private TextView errorTextView;
    /**
     * Assigned only in the comments branch; null otherwise, which is why the render methods check
     * showComments before setting the panel height.
     */
    private SlidingUpPanelLayout slidingLayout;
    /**
     * Shown by showEmptyState and hidden by hideLoadingViews or by its own click handler.
     */
    private Button retryLoadingButton;
    private TextView noResultsTextView;
    /**
     * Parent container that receives every card built by renderReportItems and
     * renderCustomReportItems.
     */
    private LinearLayout mainLayout;
    /**
     * Used to inflate every card and row; rows are inflated with a null parent and then added to a
     * card, and cards to mainLayout.
     */
    private LayoutInflater layoutInflater;
    private View rootView;

    // Lists
    private List<DailyReportQuestion> reportItems;
    /**
     * Filled by loadCustomReport and read by renderCustomReportItems.
     */
    private List<ReportQuestion> customReportItems;
    /**
     * The same list instance is handed to commentAdapter, so comment loads clear and refill it and
     * sends append to it, each followed by notifyDataSetChanged; it is set to null in
     * onDestroyView.
     */
    private List<DailyReportComment> comments;

    // Adapters
    private CommentsAdapter commentAdapter;
    /**
     * Pull-to-refresh wrapper around the comment list; a refresh reloads comments, and every
     * comment-load callback stops its spinner.
     */
    private SwipyRefreshLayout swipeRefreshLayout;

    // Calls
    private Call<JsonArray> dailyReportCall;
    private Call<JsonArray> customReportCall;
    private Call<JsonArray> commentsCall;
    private Call<JsonObject> sendCommentCall;
    /**
     * True while a report request is in flight; the retry button ignores taps while it is set.
     */
    private boolean isLoading;

    /**
     * Builds a page with "Number" as the period offset handed to DateUtils and "Custom_report" as
     * the Parcelable subscription; onCreate reads both keys back, so the names must match.
     */
    public static Fragment newInstance(int number, Subscription _customReport) {
        Fragment fragment = new ChannelBookPagerFragment();
        Bundle args = new Bundle();
        args.putInt("Number", number);
        args.putParcelable("Custom_report", _customReport);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, reportDate stays null and customReport stays the empty default, so
        // later requests go out without a date.
        if (getArguments() != null) {
            Subscription _customReport = getArguments().getParcelable("Custom_report");
            // A subscription that arrives without an id is ignored and the default is kept, so
            // getId() is non-null whenever the argument was accepted.
            if (_customReport != null && _customReport.getId() != null) {
                customReport = _customReport;
            }

            // getInt returns 0 when "Number" is absent, giving offset 0.
            int dayNumber = getArguments().getInt("Number");

            // The period picks the date helper: exactly 7 uses the weekly date, 30 or more the
            // monthly date, and anything else, for example 1 or 14, the daily date. A period of 31
            // therefore goes to getMonthlyDate.
            if (customReport.getPeriod() == 7) {
                reportDate = DateUtils.getWeeklyDate(dayNumber);
            } else if (customReport.getPeriod() >= 30) {
                reportDate = DateUtils.getMonthlyDate(dayNumber);
            } else {
                reportDate = DateUtils.getDailyDate(dayNumber);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Both context and activity hold the same hosting activity; they are set here because
        // getActivity is attached by the time the view is created.
        super.onCreateView(inflater, container, savedInstanceState);

        context = getActivity();
        activity = getActivity();

        // && binds tighter than ||, so this reads (dailyReportCommentsEnabled and id is -1000) or
        // (id is not -1000 and comments are enabled). The daily report (id -1000) gets comments
        // only when dailyReportCommentsEnabled is set, and a custom report follows its own
        // comments flag.
        showComments = AppConfig.dailyReportCommentsEnabled && customReport.getId() == -1000 || customReport.getId() != -1000 && customReport.getComentsActive();

        // Comments layout: ButterKnife binds the @BindView fields, the send button,
        // pull-to-refresh and adapter are wired, and comments start loading before the report.
        if (showComments) {
            rootView = inflater.inflate(R.layout.daily_report_fragment_layout_with_comments, container, false);
            // Binding happens only in this branch, so in the plain layout the @BindView fields
            // (list, input, send, noComment, bodyRL, commentProgressBar) remain null.
            ButterKnife.bind(this, rootView);

            send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment is sent only when its trimmed text is non-empty; input of only
                    // spaces gets the snackbar instead.
                    if (etComment != null && !etComment.getText().toString().trim().equals("")) {
                        sendComment();
                    } else {
                        SnackbarHelper.showSnackbar("Please type correct comment", activity);
                    }
                }
            });

            // Refresh in either swipe direction reloads the whole comment list; the direction
            // argument is not used.
            swipeRefreshLayout = (SwipyRefreshLayout) rootView.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setColorSchemeResources(R.color.primaryColor);
            swipeRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh(SwipyRefreshLayoutDirection direction) {
                    loadComments();
                }
            });
            // The list is created before the adapter so both share one instance; replacing the
            // field with a new list would detach it from the adapter.
            comments = new ArrayList<>();
            commentAdapter = new CommentsAdapter(comments, getActivity());
            lv.setAdapter(commentAdapter);

            // Looked up here and used later by the render methods to set the collapsed panel
            // height.
            slidingLayout = (SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);
            // Runs before the views below are assigned; its callbacks only touch comment views and
            // arrive after onCreateView has returned.
            loadComments();
        } else {
            rootView = inflater.inflate(R.layout.daily_report_fragment_layout, container, false);
        }

        // Both layouts provide the main container, progress bar, retry button and loading texts,
        // so this part is shared.
        mainLayout = (LinearLayout) rootView.findViewById(R.id.main);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Built with the activity as context and non-cancellable, so the user cannot dismiss it
        // while a send is pending.
        waitingDialog = new Dialog(activity);
        waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        waitingDialog.setContentView(R.layout.dialog_waiting);
        waitingDialog.setCancelable(false);

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        retryLoadingButton = (Button) rootView.findViewById(R.id.btnRetryloading);
        loadingTextView = (TextView) rootView.findViewById(R.id.tvLoading);
        errorTextView = (TextView) rootView.findViewById(R.id.tvErrorLoading);

        // Retry resets the visible state to loading and calls loadReport again. Retry is only
        // visible after showEmptyState, and every path that reaches it has added no items, so the
        // item lists are still empty when the reload appends to them.
        retryLoadingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoading) {
                    // noResultsTextView is assigned only after this listener is set, but the click
                    // can only happen after onCreateView returns, by which time the field is
                    // filled.
                    noResultsTextView.setVisibility(View.GONE);
                    retryLoadingButton.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    loadingTextView.setVisibility(View.VISIBLE);
                    loadReport();
                }
            }
        });

        noResultsTextView = (TextView) rootView.findViewById(R.id.tvNoResults);


        // The lists are created before loadReport because the response callbacks append to them.
        reportItems = new ArrayList<>();
        customReportItems = new ArrayList<>();

        // Starts the report request; rendering happens later in the response callback.
        loadReport();

        return rootView;
    }

    /**
     * Routes by report id: -1000 loads daily-report comments, any other id loads comments for that
     * custom report.
     */
    private void loadComments() {
        if (customReport != null) {
            if (customReport.getId() != -1000) {
                loadCustomComments();
            } else {
                loadDailyComments();
            }
        }
    }

    /**
     * Same id routing as loadComments; the custom path receives reportDate explicitly, the daily
     * path reads the field.
     */
    private void loadReport() {
        if (customReport != null) {
            if (customReport.getId() != -1000) {
                loadCustomReport(reportDate);
            } else {
                loadDailyReportJson();
            }
        }
    }

    /**
     * Same id routing for sending; called only after the click handler has checked for non-empty
     * text.
     */
    private void sendComment() {
        if (customReport != null) {
            if (customReport.getId() != -1000) {
                sendCustomComment();
            } else {
                sendDailyComment();
            }
        }
    }

    /**
     * Cancels each pending request and clears its reference so nothing is left in flight for a
     * destroyed view; the super call comes last.
     */
    @Override
    public void onDestroyView() {

        if (sendCommentCall != null) {
            sendCommentCall.cancel();
            sendCommentCall = null;
        }
        if (commentsCall != null) {
            commentsCall.cancel();
            commentsCall = null;
        }

        if (dailyReportCall != null) {
            dailyReportCall.cancel();
            dailyReportCall = null;
        }

        if (customReportCall != null) {
            customReportCall.cancel();
            customReportCall = null;
        }

        // Dropping the list leaves the adapter holding the old instance; any later code that adds
        // to comments would need a fresh list.
        if (comments != null) {
            comments = null;
        }

        // Removes a snackbar that may still be showing from this page.
        SnackbarHelper.dismissSnackbar();

        super.onDestroyView();
    }

    /**
     * Walks reportItems in order and appends one card per question to mainLayout, choosing card
     * layout and parsing by the question type name. Most types split the answer on runs of '$';
     * some first keep only the part before the first run of '|', and some split each entry again
     * on '&'. Types not listed in the switch, and answers that parse to nothing, add no card.
     */
    public void renderReportItems() {

        if (showComments) {
            // The collapsed comments panel is set to 68dp converted to pixels; slidingLayout
            // exists only in the comments layout.
            slidingLayout.setPanelHeight(AppUtils.scaleDpToPixels(68, activity));
        }


        // A single try wraps the whole loop, so an exception from any item stops the remaining
        // items but keeps the cards already added.
        try {
            for (int i = 0; i < reportItems.size(); i++) {

                // The switch below matches these names exactly and case-sensitively; a null name
                // throws inside the try and ends rendering.
                String questionType = reportItems.get(i).getDailyReportQuestionType().getName();


                switch (questionType) {
                    //solid card
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER":
                    case "LONG_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER":
                    case "TEXT_QUESTION":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTISELECT_ANSWER_WITH_TEXT_QUESTION":

                        LinearLayout cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        TextView question = (TextView) cardMainLayout.findViewById(R.id.question);
                        question.setText(reportItems.get(i).getQuestion());

                        LinearLayout layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        // A null answer skips the card entirely rather than showing an empty one.
                        if (reportItems.get(i).getAnswer() != null) {


                            String[] listOfAnswersList = reportItems.get(i).getAnswer().split
                                    ("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String answers = listOfAnswersList[0];

                                String[] answersList = answers.split("\\$+");

                                // An empty answer splits into a single empty string, so the
                                // length-one blank case is excluded and no card is added for it.
                                if (answersList.length > 0 && !(answersList.length == 1 &&
                                        StringUtils.isBlank(answersList[0]))) {

                                    for (String answer : answersList) {

                                        RelativeLayout cardItem = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout.daily_report_card_item_main,
                                                                null);
                                        TextView text = (TextView) cardItem.findViewById(R
                                                .id.text);
                                        text.setText(answer);
                                        layout.addView(cardItem);
                                    }
                                    // The card is added only after at least one row was created.
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }

                        break;
                    //activity
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTIPLE_ANSWER":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTIPLE_ANSWER_WITH_EDIT":

                        cardMainLayout = (LinearLayout)
                                layoutInflater.inflate
                                        (R.layout
                                                .daily_report_main_card, null);

                        question = (TextView) cardMainLayout.findViewById(R.id.question);

                        question.setText(reportItems.get(i).getQuestion());

                        layout = (LinearLayout)
                                cardMainLayout.findViewById
                                        (R.id.LeftContainer);

                        // Only the part before the first run of '|' is used, as in the plain list
                        // card.
                        String[] listOfAnswersList = reportItems.get(i).getAnswer().split
                                ("\\|+");


                        if (listOfAnswersList.length > 0) {

                            String answer = listOfAnswersList[0];

                            // An empty first piece adds no card.
                            if (!answer.isEmpty()) {

                                String[] answersList = answer.split("\\$+");

                                if (answersList.length > 0) {


                                    // Worked example: ["Painting","Reading","Singing outdoors"]
                                    // gives row one Painting and Reading, since both are at most
                                    // 14 characters, then row two with only "Singing outdoors",
                                    // whose 16 characters keep it alone.
                                    for (int j = 0; j < answersList.length; j++) {

                                        LinearLayout cardItem = (LinearLayout)
                                                layoutInflater.inflate(R.layout
                                                        .daily_report_card_item_activity, null);

                                        TextView text1 = (TextView) cardItem.findViewById(R.id
                                                .text1);
                                        TextView text2 = (TextView) cardItem.findViewById(R.id
                                                .text2);


                                        text1.setText(answersList[j]);
                                        // The pre-increment consumes the second answer, so the
                                        // loop's own increment moves past both entries of the
                                        // pair.
                                        if (j + 1 < answersList.length && answersList[j + 1]
                                                .length() <= 14 &&
                                                answersList[j].length() <= 14)
                                            text2.setText(answersList[++j]);
                                        else {
                                            {
                                                // Single-entry row: the second column is hidden and
                                                // the first gets zero width with weight 2 so it
                                                // takes the freed space.
                                                View view = cardItem.findViewById(R.id.RLtext2);
                                                view.setVisibility(View.GONE);
                                                LinearLayout foodLL = (LinearLayout)
                                                        cardItem.findViewById(R.id.LLtext1);
                                                foodLL.setLayoutParams(new LinearLayout
                                                        .LayoutParams(0, LinearLayout
                                                        .LayoutParams.WRAP_CONTENT, 2f));
                                            }
                                        }

                                        layout.addView(cardItem);
                                    }
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }

                        break;
                    //special card

                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER":
                    case "LONG_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT":

                        cardMainLayout = (LinearLayout)
                                layoutInflater.inflate
                                        (R.layout
                                                .daily_report_food_mood_milk_card, null);

                        // Hidden when no partner question is found for the right side.
                        LinearLayout rightLayout = (LinearLayout)
                                cardMainLayout.findViewById(R.id.RightLL);
                        // k runs 0 then 1, so the body executes exactly twice: k 0 fills the left
                        // half, k 1 tries the right half.
                        int k = 0;
                        do {

                            switch (k) {
                                case 0://filling left side of the card

                                    try {
                                        // Keeps the left question's index for the info dialog,
                                        // since the k 1 pass moves i forward.
                                        int j = i;

                                        TextView tv = (TextView) cardMainLayout.findViewById(R.id
                                                .LeftQuestion);

                                        tv.setText(reportItems.get(i).getQuestion());

                                        TextView foodText = (TextView)
                                                cardMainLayout.findViewById(R.id.LeftTextView);
                                        ImageView foodIcon = (ImageView)
                                                cardMainLayout.findViewById(R.id.LeftImageView);

                                        // The answer is split on runs of '$': the first part is
                                        // the label matched by setMoodIcon, and an optional second
                                        // part is extra detail.
                                        String[] answersList = reportItems.get(i).getAnswer()
                                                .split("\\$+");
                                        // b is true when setMoodIcon recognised the label and set
                                        // an icon.
                                        boolean b;
                                        if (answersList.length >= 2)
                                            b = setMoodIcon(answersList[0].toString(),
                                                    answersList[1].toString(), reportItems.get(i)
                                                            .getQuestion(), foodIcon, foodText);
                                        else
                                            b = setMoodIcon(answersList[0].toString(),
                                                    null, reportItems.get(i)
                                                            .getQuestion(), foodIcon, foodText);


                                        // Unrecognised label: the icon layouts are hidden and the
                                        // third, text-only layout shows the raw first part
                                        // instead.
                                        if (!b) {

                                            RelativeLayout rv1 = (RelativeLayout) cardMainLayout
                                                    .findViewById(R.id.LeftFirstLayout);
                                            rv1.setVisibility(View.GONE);

                                            rv1 = (RelativeLayout) cardMainLayout
                                                    .findViewById(R.id.LeftSecondLayout);
                                            rv1.setVisibility(View.GONE);

                                            rv1 = (RelativeLayout) cardMainLayout
                                                    .findViewById(R.id.LeftThirdLayout);
                                            rv1.setVisibility(View.VISIBLE);

                                            TextView leftText1 = (TextView) cardMainLayout
                                                    .findViewById(R.id.leftText1);

                                            if (answersList[0] != null)
                                                leftText1.setText(answersList[0].toString());
                                            else if (answersList.length >= 2 && answersList[1] !=
                                                    null)
                                                leftText1.setText(answersList[1].toString());
                                        }
                                        // For the text-question and edit variants, a non-blank
                                        // detail part on a recognised label makes the left half
                                        // tappable to show the question and detail in a dialog,
                                        // and reveals the info icon.
                                        if (questionType.equals
                                                ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION")) {
                                            try {
                                                if (answersList.length > 1 && !(StringUtils
                                                        .isBlank(answersList[1])) && b) {

                                                    LinearLayout leftContainer =
                                                            (LinearLayout) cardMainLayout
                                                                    .findViewById(R.id.LeftContainer);

                                                    showInfoOnClick(leftContainer,
                                                            reportItems.get(j).getQuestion()
                                                            , answersList[1]
                                                    );

                                                    ImageView leftIcon = (ImageView)
                                                            cardMainLayout.findViewById(R.id
                                                                    .LeftIcon);
                                                    leftIcon.setVisibility(View.VISIBLE);

                                                }
                                            } catch (ArrayIndexOutOfBoundsException e) {
                                                // Only an index error is caught here; the detail
                                                // part is already bounds-checked above.
                                                e.printStackTrace();
                                            }
                                        } else if (questionType.equals
                                                ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT")) {
                                            try {
                                                if (answersList.length > 1 && !(StringUtils
                                                        .isBlank(answersList[1])) && b) {

                                                    LinearLayout leftContainer =
                                                            (LinearLayout) cardMainLayout
                                                                    .findViewById(R.id.LeftContainer);

                                                    showInfoOnClick(leftContainer,
                                                            reportItems.get(j).getQuestion()
                                                            , answersList[1]
                                                    );

                                                    ImageView leftIcon = (ImageView)
                                                            cardMainLayout.findViewById(R.id
                                                                    .LeftIcon);
                                                    leftIcon.setVisibility(View.VISIBLE);
                                                }
                                            } catch (ArrayIndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 1://filling right side of the card if possible


                                    // Saved so the catch below can restore i if anything fails
                                    // after the look-ahead.
                                    int j = i;
                                    try {
                                        // Look-ahead: i now points at the candidate partner. If it
                                        // is paired, the for loop's own increment later skips past
                                        // it, so the partner is not rendered again on its own.
                                        i++;
                                        // The partner test requires i to be inside the list and
                                        // the next type name to be one of the one-answer variants
                                        // tested here;
                                        // LONG_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER is not
                                        // among them, so it never fills a right half.
                                        if (i < reportItems.size() && (reportItems.get(i)
                                                .getDailyReportQuestionType().getName().equals
                                                ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER") ||

                                                reportItems.get(i).getDailyReportQuestionType().getName().equals
                                                        ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER") ||

                                                reportItems.get(i).getDailyReportQuestionType().getName().equals
                                                        ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION")
                                                ||
                                                reportItems.get(i).getDailyReportQuestionType().getName().equals
                                                        ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT")))

                                        // if next question has one view selected answer
                                        {

                                            TextView tv = (TextView) cardMainLayout.findViewById
                                                    (R.id
                                                            .RightQuestion);
                                            tv.setText(reportItems.get(i).getQuestion());

                                            TextView foodText = (TextView) cardMainLayout
                                                    .findViewById(R.id.RightTextView);
                                            ImageView foodIcon = (ImageView) cardMainLayout
                                                    .findViewById(R.id.RightImageView);


                                            // The right half is parsed like the left one: label
                                            // first, optional detail second.
                                            String[] answersList = reportItems.get(i).getAnswer()
                                                    .split("\\$+");
                                            boolean b;
                                            if (answersList.length >= 2)
                                                b = setMoodIcon(answersList[0].toString(),
                                                        answersList[1].toString(),
                                                        reportItems.get(i).getQuestion(), foodIcon,
                                                        foodText);
                                            else
                                                b = setMoodIcon(answersList[0].toString(),
                                                        null, reportItems.get(i).getQuestion(),
                                                        foodIcon,
                                                        foodText);
                                            // Unrecognised right label: the right icon layouts
                                            // give way to the third, text-only layout.
                                            if (!b) {

                                                RelativeLayout rv1 = (RelativeLayout) cardMainLayout
                                                        .findViewById(R.id
                                                                .RightFirstLayout);
                                                rv1.setVisibility(View.GONE);

                                                rv1 = (RelativeLayout) cardMainLayout.findViewById
                                                        (R.id
                                                                .RightSecondLayout);
                                                rv1.setVisibility(View.GONE);

                                                rv1 = (RelativeLayout) cardMainLayout.findViewById
                                                        (R.id
                                                                .RightThirdLayout);
                                                rv1.setVisibility(View.VISIBLE);
                                                TextView rightText1 = (TextView) cardMainLayout
                                                        .findViewById(R.id
                                                                .rightText1);
                                                if (answersList[0] != null)
                                                    rightText1.setText(answersList[0].toString());
                                                else if (answersList.length >= 2 && answersList[1] !=
                                                        null)
                                                    rightText1.setText(answersList[1].toString());
                                            }

                                            // The right half becomes tappable for the
                                            // text-question and edit variants when the detail part
                                            // is non-blank and the label was recognised.
                                            if (reportItems.get(i).getDailyReportQuestionType()
                                                    .getName()
                                                    .equals
                                                            ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION") ||
                                                    reportItems.get(i).getDailyReportQuestionType()
                                                            .getName()
                                                            .equals
                                                                    ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT"))
                                                try {
                                                    if (answersList.length > 1 && !(StringUtils
                                                            .isBlank(answersList[1])) && b) {

                                                        LinearLayout rightContainer =
                                                                (LinearLayout) cardMainLayout
                                                                        .findViewById(R.id.RightContainer);

                                                        showInfoOnClick(rightContainer,
                                                                reportItems.get(i).getQuestion()
                                                                , answersList[1]
                                                        );

                                                        ImageView rightIcon = (ImageView)
                                                                cardMainLayout.findViewById(R.id
                                                                        .RightIcon);
                                                        rightIcon.setVisibility(View.VISIBLE);

                                                    }
                                                } catch (ArrayIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }
                                            else if (reportItems.get(i).getDailyReportQuestionType()
                                                    .getName()
                                                    .equals
                                                            ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION"))

                                            {
                                                ImageView rightIcon = (ImageView)
                                                        cardMainLayout.findViewById(R.id
                                                                .RightIcon);
                                                TextView rightBody = (TextView) cardMainLayout
                                                        .findViewById
                                                                (R.id.RightTextBody);

                                                rightIcon.setVisibility(View.GONE);
                                                rightBody.setText(answersList[1]);
                                                foodIcon.setVisibility(View.GONE);
                                            }

                                        } else {
                                            try {

                                                rightLayout.setVisibility(View.GONE);

                                                {
                                                    LinearLayout foodLL = (LinearLayout)
                                                            cardMainLayout.findViewById(R.id
                                                                    .LeftLL);
                                                    foodLL.setLayoutParams(new
                                                            LinearLayout.LayoutParams(0,
                                                            LinearLayout.LayoutParams
                                                                    .WRAP_CONTENT, 2f));
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();

                                            }
                                            // Undoes the look-ahead, so the next item is handled
                                            // by the for loop as its own card. Example: three
                                            // paired-type items give one card for items 0 and 1 (i
                                            // ends at 1, loop moves to 2), then item 2 alone (i
                                            // goes 3, back to 2, loop ends).
                                            --i;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // On any error after the look-ahead, i is restored to the
                                        // left question's index, so the next loop pass starts
                                        // right after the current item.
                                        i = j;//set back the index
                                    }

                                    break;
                                default:
                                    break;
                            }

                        } while (++k < 2);
                        // The side-by-side card is added in every case, even when one of its
                        // halves failed.
                        mainLayout.addView(cardMainLayout);

                        break;
                    //card with constant short helper text question
                    case "CONSTANT_SHORT_HELPER_TEXT_QUESTION":

                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout
                                        .daily_report_main_card, null);

                        question = (TextView) cardMainLayout.findViewById(R.id.question);
                        question.setText(reportItems.get(i).getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        String[] answersList = reportItems.get(i).getAnswer().split("\\$+");

                        for (int j = 0; j < answersList.length; j++) {

                            LinearLayout cardItem;

                            cardItem = (LinearLayout)
                                    layoutInflater.inflate(R
                                            .layout.daily_report_card_item_hygiene, null);

                            TextView answerTv, value, answerTv2, value2;
                            answerTv = (TextView) cardItem.findViewById(R.id.answerTextView);
                            value = (TextView) cardItem.findViewById(R.id.value);
                            answerTv2 = (TextView) cardItem.findViewById(R.id.answerTextView2);
                            value2 = (TextView) cardItem.findViewById
                                    (R.id.value2);

                            answerTv.setText(answersList[j]);
                            // A missing parameter is caught only if the list throws
                            // ArrayIndexOutOfBoundsException; any other exception leaves to the
                            // outer try and ends rendering.
                            try {
                                value.setText(reportItems.get(i).getParametersList().get(j)
                                        .getValue());
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // Pre-increment moves j onto the second pair of the row, so the loop's
                            // increment continues at the next row's first answer.
                            if (++j < answersList.length) {
                                answerTv2.setText(answersList[j]);
                                value2.setText(reportItems.get(i).getParametersList().get(j)
                                        .getValue());
                            } else {


                                // Odd count: the last row has only one pair, so the right half is
                                // hidden and the left widened with weight 2.
                                View view = cardItem.findViewById(R.id.RightLL);
                                view.setVisibility(View.GONE);


                                LinearLayout foodLL = (LinearLayout)
                                        cardItem.findViewById(R.id.LeftLL);
                                foodLL.setLayoutParams(new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 2f));

                            }

                            layout.addView(cardItem);
                        }
                        // This card is added even when its answer is empty; an empty answer splits
                        // into one empty string and gives one row with that blank text.
                        mainLayout.addView(cardMainLayout);

                        break;
                    //card with short helper text question
                    case "SHORT_HELPER_TEXT_QUESTION":

                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        question = (TextView) cardMainLayout.findViewById(R.id.question);
                        question.setText(reportItems.get(i).getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        // Stays false unless at least one row is added, so a card whose pairs are
                        // all skipped never appears.
                        boolean shouldAddCard = false;

                        answersList = reportItems.get(i).getAnswer().split("\\$+");
                        for (int j = 0; j < answersList.length; j++) {

                            RelativeLayout cardItem = (RelativeLayout)
                                    layoutInflater.inflate
                                            (R.layout
                                                    .daily_report_card_item_naptime, null);

                            TextView answerTv = (TextView) cardItem.findViewById(R.id.text);

                            // Reads parameter j and advances j to the second answer of the pair;
                            // the loop's increment then moves to the next pair.
                            QuestionParameter questionParameter = reportItems.get(i)
                                    .getParametersList().get(j++);
                            if (j < answersList.length) {
                                // a pair of zero values is not shown at all
                                if (answersList[j - 1].toLowerCase().trim().equals("0") &&
                                        answersList[
                                                j
                                                        ].toLowerCase().trim().equals("0"))
                                    continue;

                                // Only the first parameter of the pair decides the format; the
                                // second parameter is used just as a label.
                                String questionHelperText2 = questionParameter.getValue().trim()
                                        .toLowerCase();
                                if (questionHelperText2.equals("from") || questionHelperText2
                                        .equals
                                                ("to")) {
                                    answerTv.setText(questionParameter.getValue() + " "
                                            + answersList[j - 1] + "  " + reportItems.get(i)
                                            .getParametersList().get(j).getValue() + " " +
                                            answersList[j]);
                                } else {
                                    answerTv.setText(answersList[j - 1] + " " +
                                            questionParameter
                                                    .getValue() + "  ,  " + answersList[j]
                                            + " " + reportItems.get(i).getParametersList().get
                                                    (j).getValue());
                                }

                            } else {
                                // Odd count: the final answer stands alone with its own parameter,
                                // for example "2 hours".
                                answerTv.setText(answersList[j - 1] + " " + questionParameter
                                        .getValue());
                            }

                            layout.addView(cardItem);
                            shouldAddCard = true;
                        }
                        if (shouldAddCard)
                            mainLayout.addView(cardMainLayout);

                        break;
                    //card with one view selected view
                    case "SINGLE_SHORT_TEXT_ONE_VIEW_SELECTED":
                    case "MULTI_SHORT_TEXT_ONE_VIEW_SELECTED":
                        // An empty answer adds no card.
                        if (!reportItems.get(i).getAnswer().isEmpty()) {
                            cardMainLayout = (LinearLayout) layoutInflater.inflate
                                    (R.layout.daily_report_main_card, null);

                            question = (TextView) cardMainLayout.findViewById(R.id.question);
                            question.setText(reportItems.get(i).getQuestion());

                            layout = (LinearLayout) cardMainLayout.findViewById
                                    (R.id.LeftContainer);

                            boolean isFound = false;

                            answersList = reportItems.get(i).getAnswer().split("\\$+");
                            for (int j = 0; j < answersList.length; j++) {

                                LinearLayout cardItem = (LinearLayout)
                                        layoutInflater.inflate
                                                (R.layout.daily_report_card_item_activity, null);
                                TextView text1 = (TextView) cardItem.findViewById(R.id.text1);
                                TextView text2 = (TextView) cardItem.findViewById(R.id.text2);

                                // SINGLE entries need at least two '&' parts and MULTI entries
                                // three; shorter entries throw and end rendering through the outer
                                // try.
                                String[] vals = answersList[j].split("\\&+");
                                // The first entry of a row is skipped only for the exact pair
                                // "0","0"; the partner search below also skips a text of "00".
                                if (!(vals[0].trim().toLowerCase().equals("0") && vals[1].trim()
                                        .toLowerCase().equals("0"))) {
                                    text1.setText(vals[0] + ") " + vals[1] + " " +
                                            (questionType.equals("MULTI_SHORT_TEXT_ONE_VIEW_SELECTED") ? vals[2]
                                                    : " "));
                                    boolean isSet2 = false;
                                    // Searches forward for the next entry that is not zero to fill
                                    // the second column, advancing j past every skipped entry.
                                    // Example: "1&Apple$0&0$2&Pear" puts "1) Apple" and "2) Pear"
                                    // in one row and leaves j on the last entry.
                                    for (; j < answersList.length - 1; ) {
                                        vals = answersList[++j].split("\\&+");

                                        if (!(vals[0].trim().toLowerCase().equals("0") && (vals[1]
                                                .trim()
                                                .toLowerCase().equals("0") || vals[1].trim()
                                                .toLowerCase().equals("00")))) {
                                            text2.setText(vals[0] + ") " + vals[1] + " " +
                                                    (questionType.equals
                                                            ("MULTI_SHORT_TEXT_ONE_VIEW_SELECTED") ?
                                                            vals[2]
                                                            : " "));
                                            isSet2 = true;
                                            break;
                                        }
                                    }
                                    // No non-zero partner left: the second column is hidden and
                                    // the first widened with weight 2.
                                    if (!isSet2) {
                                        View view = cardItem.findViewById(R.id.RLtext2);
                                        view.setVisibility(View.GONE);
                                        LinearLayout foodLL = (LinearLayout)
                                                cardItem
                                                        .findViewById
                                                                (R.id.LLtext1);
                                        foodLL.setLayoutParams(new LinearLayout
                                                .LayoutParams(0,
                                                LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
                                    }
                                    layout.addView(cardItem);
                                    isFound = true;
                                }
                            }
                            // Added only if at least one non-zero entry produced a row.
                            if (isFound)
                                mainLayout.addView(cardMainLayout);

                        }
                        break;
                    // Same parsing as the plain list card, but each row uses the numbered item
                    // layout.
                    case "whatever":
                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        question = (TextView) cardMainLayout.findViewById(R.id.question);
                        question.setText(reportItems.get(i).getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        if (reportItems.get(i).getAnswer() != null) {

                            listOfAnswersList = reportItems.get(i).getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    for (String anAnswers : answers) {

                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout
                                                                        .daily_report_card_item_main_with_number,
                                                                null);
                                        TextView answerTv = (TextView) item.findViewById(R
                                                .id.text);
                                        answerTv.setText(anAnswers);
                                        layout.addView(item);

                                    }
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }
                        break;
                    // Text-and-number card: each '$' entry of the first '|' piece is split on runs
                    // of '&' into text and number, using the _ar row layout.
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER_INPUT_BOX_AR":
                    case "DROPDOWN_MENU_ONE_VIEW_SELECTED_AR":
                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        question = (TextView) cardMainLayout.findViewById(R.id.question);
                        question.setText(reportItems.get(i).getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        if (reportItems.get(i).getAnswer() != null) {

                            listOfAnswersList = reportItems.get(i).getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    for (String anAnswers : answers) {
                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout.daily_report_card_item_main_with_number_ar,
                                                                null);
                                        String arr[] = anAnswers.split("\\&+");
                                        // Entries with fewer than two parts, a blank part, or a
                                        // first part of exactly "0" are skipped.
                                        if (arr.length < 2 || StringUtils.isBlank(arr[0]) || StringUtils.isBlank(arr[1]) || arr[0].equals("0"))
                                            continue;
                                        TextView answerTv = (TextView) item.findViewById(R
                                                .id.text);
                                        TextView value = (TextView) item.findViewById(R.id.number);
                                        answerTv.setText(arr[0]);
                                        value.setText(arr[1]);
                                        layout.addView(item);
                                    }
                                    // The card is added once the answer passes the blank check,
                                    // even if every entry was then skipped.
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }
                        break;
                    // Same text-and-number parsing as the _ar variant, using the plain numbered
                    // row layout, with the card added only when a row was made.
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER_INPUT_BOX_EN":
                    case "DROPDOWN_MENU_ONE_VIEW_SELECTED_EN":
                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        question = (TextView) cardMainLayout.findViewById(R.id.question);
                        question.setText(reportItems.get(i).getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        if (reportItems.get(i).getAnswer() != null) {

                            listOfAnswersList = reportItems.get(i).getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    boolean isSet = false;
                                    for (int j = 0; j < answers.length; j++) {

                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout.daily_report_card_item_main_with_number,
                                                                null);
                                        // Per-entry try: an entry without '&' has no second part,
                                        // the resulting index error is caught, and that entry
                                        // alone is skipped.
                                        try {
                                            String arr[] = answers[j].split("\\&+");
                                            // Blank parts or a first part of "0" skip the entry,
                                            // as in the _ar variant.
                                            if ((arr.length <= 0 && arr.length >= 2) || StringUtils
                                                    .isBlank
                                                            (arr[0]) || StringUtils.isBlank(arr[1]) || arr[0].equals("0"))
                                                continue;
                                            TextView tvNo = (TextView) item.findViewById(R
                                                    .id.text);
                                            TextView value = (TextView) item.findViewById(R.id.number);
                                            tvNo.setText(arr[0]);
                                            value.setText(arr[1]);
                                            layout.addView(item);
                                            isSet = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // isSet guards against adding a card whose entries were all
                                    // skipped.
                                    if (isSet)
                                        mainLayout.addView(cardMainLayout);

                                }
                            }
                        }
                        break;
                    default:
                        break;
                }


            }

        } catch (Exception e) {
            // Any failure ends the loop; cards already in mainLayout stay.
            e.printStackTrace();
        }

    }

    /**
     * Renders customReportItems into mainLayout with the same card layouts and answer parsing as
     * renderReportItems, with differences in the details: the plain card omits the NONE_ANSWER
     * short type, a partner is checked at i+1 and consumed with ++i, only the text-question
     * variant makes the right half tappable, and the zero checks of the numbered card are arranged
     * differently.
     */
    public void renderCustomReportItems() {
        if (showComments) {
            // Same 68dp collapsed panel height as the daily render; only the comments layout has
            // the panel.
            slidingLayout.setPanelHeight(AppUtils.scaleDpToPixels(68, activity));
        }
        // One try around the loop: an exception ends rendering for the remaining questions.
        try {
            for (int i = 0; i < customReportItems.size(); i++) {

                ReportQuestion question = customReportItems.get(i);

                // Card type is chosen by this exact, case-sensitive name; unmatched names fall to
                // default and add nothing.
                String questionType = question.getReportQuestionType().getName();


                LinearLayout cardMainLayout;
                TextView tv;
                LinearLayout layout;

                switch (questionType) {

                    //solid card
                    case "LONG_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER":
                    case "TEXT_QUESTION":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTISELECT_ANSWER_WITH_TEXT_QUESTION":

                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);
                        tv.setText(question.getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById(R.id.LeftContainer);

                        if (question.getAnswer() != null) {

                            String[] listOfAnswersList = question.getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    for (String anAnswers : answers) {
                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout.daily_report_card_item_main,
                                                                null);
                                        TextView answerTv = (TextView) item.findViewById(R
                                                .id.text);
                                        answerTv.setText(anAnswers);
                                        layout.addView(item);
                                    }
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }

                        break;
                    //activity
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTIPLE_ANSWER":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTIPLE_ANSWER_WITH_EDIT":

                        cardMainLayout = (LinearLayout)
                                layoutInflater.inflate
                                        (R.layout
                                                .daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);

                        tv.setText(question.getQuestion());

                        layout = (LinearLayout)
                                cardMainLayout.findViewById
                                        (R.id.LeftContainer);

                        String[] listOfAnswersList = question.getAnswer().split
                                ("\\|+");


                        if (listOfAnswersList.length > 0) {

                            String answer = listOfAnswersList[0];

                            // An empty first piece adds no card.
                            if (!answer.isEmpty()) {

                                String[] answersList = answer.split("\\$+");

                                if (answersList.length > 0) {


                                    for (int j = 0; j < answersList.length; j++) {

                                        LinearLayout cardItem = (LinearLayout)
                                                layoutInflater.inflate(R.layout
                                                        .daily_report_card_item_activity, null);

                                        TextView text1 = (TextView) cardItem.findViewById(R.id
                                                .text1);
                                        TextView text2 = (TextView) cardItem.findViewById(R.id
                                                .text2);


                                        text1.setText(answersList[j]);
                                        // Pairs only when both answers fit in 14 characters; ++j
                                        // consumes the second one. Example: "Draw$Paint" shares
                                        // one row, "Outdoor playtime$Run" does not.
                                        if (j + 1 < answersList.length && answersList[j + 1]
                                                .length() <= 14 &&
                                                answersList[j].length() <= 14)
                                            text2.setText(answersList[++j]);
                                        else {
                                            {
                                                View view = cardItem.findViewById(R.id.RLtext2);
                                                view.setVisibility(View.GONE);
                                                LinearLayout foodLL = (LinearLayout)
                                                        cardItem.findViewById(R.id.LLtext1);
                                                foodLL.setLayoutParams(new LinearLayout
                                                        .LayoutParams(0, LinearLayout
                                                        .LayoutParams.WRAP_CONTENT, 2f));
                                            }
                                        }

                                        layout.addView(cardItem);
                                    }
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }

                        break;
                    //special card

                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER":
                    case "LONG_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION":
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT":

                        cardMainLayout = (LinearLayout)
                                layoutInflater.inflate
                                        (R.layout
                                                .daily_report_food_mood_milk_card, null);

                        LinearLayout rightLayout = (LinearLayout)
                                cardMainLayout.findViewById(R.id.RightLL);

                        // Two passes: k 0 for the left half, k 1 for the optional right half.
                        for (int k = 0; k < 2; k++) {

                            switch (k) {
                                case 0://filling left side of the card

                                    try {
                                        tv = (TextView) cardMainLayout.findViewById(R.id
                                                .LeftQuestion);

                                        tv.setText(question.getQuestion());

                                        TextView foodText = (TextView)
                                                cardMainLayout.findViewById(R.id.LeftTextView);
                                        ImageView foodIcon = (ImageView)
                                                cardMainLayout.findViewById(R.id.LeftImageView);

                                        // First '$' part is the label for setMoodIcon, and the
                                        // optional second part is the detail shown on tap.
                                        String[] answersList = question.getAnswer().split
                                                ("\\$+");
                                        boolean b;
                                        if (answersList.length >= 2)
                                            b = setMoodIcon(answersList[0].toString(),
                                                    answersList[1].toString(), question.getQuestion()
                                                    , foodIcon,
                                                    foodText);
                                        else
                                            b = setMoodIcon(answersList[0].toString(),
                                                    null, question.getQuestion()
                                                    , foodIcon,
                                                    foodText);

                                        // Unrecognised label: the icon layouts are hidden and the
                                        // raw first part is shown as text.
                                        if (!b) {

                                            RelativeLayout rv1 = (RelativeLayout) cardMainLayout
                                                    .findViewById
                                                            (R.id.LeftFirstLayout);
                                            rv1.setVisibility(View.GONE);

                                            rv1 = (RelativeLayout) cardMainLayout
                                                    .findViewById
                                                            (R.id.LeftSecondLayout);
                                            rv1.setVisibility(View.GONE);

                                            rv1 = (RelativeLayout) cardMainLayout
                                                    .findViewById
                                                            (R.id.LeftThirdLayout);
                                            rv1.setVisibility(View.VISIBLE);

                                            TextView leftText1 = (TextView) cardMainLayout
                                                    .findViewById(R.id.leftText1);

                                            if (answersList[0] != null)
                                                leftText1.setText(answersList[0].toString());
                                            else if (answersList.length >= 2 && answersList[1] !=
                                                    null)
                                                leftText1.setText(answersList[1].toString());
                                        }
                                        // For text-question and edit questions with a recognised
                                        // label and non-blank detail, tapping the left half opens
                                        // the info dialog and the info icon appears.
                                        if (questionType.equals
                                                ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION")) {
                                            try {
                                                if (answersList.length > 1 && !(StringUtils
                                                        .isBlank(answersList[1])) && b) {

                                                    LinearLayout leftContainer =
                                                            (LinearLayout) cardMainLayout
                                                                    .findViewById(R.id.LeftContainer);

                                                    showInfoOnClick(leftContainer,
                                                            question.getQuestion()
                                                            , answersList[1]
                                                    );

                                                    ImageView leftIcon = (ImageView)
                                                            cardMainLayout.findViewById(R.id
                                                                    .LeftIcon);
                                                    leftIcon.setVisibility(View.VISIBLE);

                                                }
                                            } catch (ArrayIndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        } else if (questionType.equals
                                                ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT")) {
                                            try {
                                                if (answersList.length > 1 && !(
                                                        StringUtils.isBlank
                                                                (answersList[1])) && b) {

                                                    LinearLayout leftContainer =
                                                            (LinearLayout) cardMainLayout
                                                                    .findViewById(R.id.LeftContainer);

                                                    showInfoOnClick(leftContainer,
                                                            question.getQuestion()
                                                            , answersList[1]
                                                    );

                                                    ImageView leftIcon = (ImageView)
                                                            cardMainLayout.findViewById(R.id
                                                                    .LeftIcon);
                                                    leftIcon.setVisibility(View.VISIBLE);
                                                }
                                            } catch (ArrayIndexOutOfBoundsException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                // Unlike the daily render, i is not moved for the look-ahead; it
                                // advances only once the partner has been used.
                                case 1://filling right side of the card if possible

                                    try {
                                        // The partner must exist and have one of the tested
                                        // one-answer type names; the LONG_TEXT one-answer type
                                        // does not pair.
                                        if (i + 1 < customReportItems.size() && (customReportItems
                                                .get(i + 1)
                                                .getReportQuestionType().getName()
                                                .equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER")

                                                || customReportItems.get(i + 1)
                                                .getReportQuestionType().getName()
                                                .equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER")

                                                || customReportItems.get(i + 1)
                                                .getReportQuestionType().getName()
                                                .equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION")

                                                || customReportItems.get(i + 1)
                                                .getReportQuestionType().getName()
                                                .equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT")
                                                )) {
                                            tv = (TextView) cardMainLayout.findViewById(R.id
                                                    .RightQuestion);
                                            tv.setText(customReportItems.get(i + 1).getQuestion());

                                            TextView foodText = (TextView)
                                                    cardMainLayout.findViewById(R.id
                                                            .RightTextView);
                                            ImageView foodIcon = (ImageView)
                                                    cardMainLayout.findViewById(R.id.RightImageView);


                                            // Parsed like the left side: label first, optional
                                            // detail second.
                                            String[] answersList = customReportItems.get(i +
                                                    1).getAnswer()
                                                    .split("\\$+");
                                            boolean b;
                                            if (answersList.length >= 2)
                                                b = setMoodIcon(answersList[0].toString(),
                                                        answersList[1].toString(),
                                                        customReportItems.get(i + 1).getQuestion()
                                                        , foodIcon,
                                                        foodText);
                                            else
                                                b = setMoodIcon(answersList[0].toString(),
                                                        null, customReportItems.get(i + 1)
                                                                .getQuestion(),
                                                        foodIcon,
                                                        foodText);
                                            // An unrecognised right label shows the raw text
                                            // layout instead of the icon layouts.
                                            if (!b) {
                                                RelativeLayout
                                                        rv1 = (RelativeLayout) cardMainLayout
                                                        .findViewById(R.id
                                                                .RightFirstLayout);
                                                rv1.setVisibility(View.GONE);

                                                rv1 = (RelativeLayout) cardMainLayout.findViewById
                                                        (R.id
                                                                .RightSecondLayout);
                                                rv1.setVisibility(View.GONE);

                                                rv1 = (RelativeLayout) cardMainLayout.findViewById
                                                        (R.id
                                                                .RightThirdLayout);
                                                rv1.setVisibility(View.VISIBLE);
                                                TextView rightText1 = (TextView) cardMainLayout
                                                        .findViewById(R.id
                                                                .rightText1);
                                                if (answersList[0] != null)
                                                    rightText1.setText(answersList[0].toString());
                                                else if (answersList.length >= 2 && answersList[1] !=
                                                        null)
                                                    rightText1.setText(answersList[1].toString());
                                            }

                                            // Only the text-question variant gets the tap dialog
                                            // on the right; the edit variant does not here.
                                            if (customReportItems.get(i + 1).getReportQuestionType()
                                                    .getName()
                                                    .equals
                                                            ("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION"))
                                                try {
                                                    // No length check precedes this read; a right answer
                                                    // with a single part throws an index error that the
                                                    // surrounding catch logs.
                                                    if (!(StringUtils
                                                            .isBlank(answersList[1])) && b) {

                                                        LinearLayout rightContainer =
                                                                (LinearLayout) cardMainLayout
                                                                        .findViewById(R.id.RightContainer);

                                                        showInfoOnClick(rightContainer,
                                                                customReportItems.get(i + 1).getQuestion()
                                                                , answersList[1]
                                                        );

                                                        ImageView rightIcon = (ImageView)
                                                                cardMainLayout.findViewById(R.id
                                                                        .RightIcon);
                                                        // The right info icon is hidden here, while the tap
                                                        // listener is still attached.
                                                        rightIcon.setVisibility(View.GONE);

                                                    }
                                                } catch (ArrayIndexOutOfBoundsException e) {
                                                    e.printStackTrace();
                                                }


                                            // Consumes the partner, so the for loop's increment
                                            // moves past it and it is not rendered again.
                                            ++i;
                                        } else {
                                            // No partner: hide the right half and widen the left
                                            // with weight 2.
                                            rightLayout.setVisibility(View.GONE);
                                            {
                                                LinearLayout foodLL = (LinearLayout)
                                                        cardMainLayout.findViewById(R.id.LeftLL);
                                                foodLL.setLayoutParams(new LinearLayout
                                                        .LayoutParams(0, LinearLayout.LayoutParams
                                                        .WRAP_CONTENT, 2f));
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }

                                    break;
                                default:
                                    break;
                            }

                        }
                        // Added after both passes, whether or not the right half was filled.
                        mainLayout.addView(cardMainLayout);

                        break;
                    //card with constant short helper text question
                    case "CONSTANT_SHORT_HELPER_TEXT_QUESTION":

                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout
                                        .daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);
                        tv.setText(question.getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        String[] answersList = question.getAnswer().split("\\$+");

                        for (int j = 0; j < answersList.length; j++) {

                            LinearLayout cardItem;

                            cardItem = (LinearLayout)
                                    layoutInflater.inflate(R
                                            .layout.daily_report_card_item_hygiene, null);

                            TextView answerTv, value, answerTv2, value2;
                            answerTv = (TextView) cardItem.findViewById(R.id.answerTextView);
                            value = (TextView) cardItem.findViewById(R.id.value);
                            answerTv2 = (TextView) cardItem.findViewById(R.id.answerTextView2);
                            value2 = (TextView) cardItem.findViewById
                                    (R.id.value2);

                            answerTv.setText(answersList[j]);
                            try {
                                value.setText(question.getParametersList().get(j)
                                        .getValue());
                            } catch (ArrayIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            // Moves j to the second pair of the row so the loop continues at the
                            // next row.
                            if (++j < answersList.length) {
                                answerTv2.setText(answersList[j]);
                                value2.setText(question.getParametersList().get(j)
                                        .getValue());
                            } else {


                                View view = cardItem.findViewById(R.id.RightLL);
                                view.setVisibility(View.GONE);


                                LinearLayout foodLL = (LinearLayout)
                                        cardItem.findViewById(R.id.LeftLL);
                                foodLL.setLayoutParams(new LinearLayout.LayoutParams(0,
                                        LinearLayout.LayoutParams.WRAP_CONTENT, 2f));

                            }

                            layout.addView(cardItem);
                        }
                        mainLayout.addView(cardMainLayout);

                        break;
                    //card with short helper text question
                    case "SHORT_HELPER_TEXT_QUESTION":

                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);
                        tv.setText(question.getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        boolean shouldAddCard = false;

                        answersList = question.getAnswer().split("\\$+");
                        for (int j = 0; j < answersList.length; j++) {

                            RelativeLayout cardItem = (RelativeLayout)
                                    layoutInflater.inflate
                                            (R.layout
                                                    .daily_report_card_item_naptime, null);

                            TextView answerTv = (TextView) cardItem.findViewById(R.id.text);
                            // An empty parameter list makes no rows, so no card is added; rows are
                            // only added inside this block.
                            if (question.getParametersList().size() != 0) {

                                // Reads parameter j and moves j to the pair's second answer; the
                                // loop's increment goes to the next pair.
                                QuestionParameter questionParameter = question.getParametersList()
                                        .get
                                                (j++);
                                if (j < answersList.length) {
                                    // a pair of zero values is not shown at all
                                    if (answersList[j - 1].toLowerCase().trim().equals("0") &&
                                            answersList[
                                                    j
                                                            ].toLowerCase().trim().equals("0"))
                                        continue;

                                    String questionHelperText2 = questionParameter.getValue
                                            ().trim
                                            ().toLowerCase();

                                    if (questionHelperText2.equals("from") || questionHelperText2
                                            .equals
                                                    ("to"))
                                        answerTv.setText(questionParameter.getValue() + " "
                                                + answersList[j - 1] + "  " + question
                                                .getParametersList()
                                                .get
                                                        (j)
                                                .getValue() + "" +
                                                " " + answersList[j]);

                                    else
                                        answerTv.setText(answersList[j - 1] + " " + questionParameter.getValue()
                                                + "  ,  " + answersList[j] + " "
                                                + question.getParametersList().get(j)
                                                .getValue());
                                } else
                                    answerTv.setText(answersList[j - 1] + " " + questionParameter.getValue());

                                layout.addView(cardItem);
                                // Marks the card as worth adding once any row exists.
                                shouldAddCard = true;
                            }
                        }
                        if (shouldAddCard)
                            mainLayout.addView(cardMainLayout);

                        break;
                    //card with one view selected view
                    case "SINGLE_SHORT_TEXT_ONE_VIEW_SELECTED":
                    case "MULTI_SHORT_TEXT_ONE_VIEW_SELECTED":
                        if (!question.getAnswer().isEmpty()) {

                            cardMainLayout = (LinearLayout) layoutInflater.inflate
                                    (R.layout.daily_report_main_card, null);

                            tv = (TextView) cardMainLayout.findViewById(R.id.question);
                            tv.setText(question.getQuestion());

                            layout = (LinearLayout) cardMainLayout.findViewById
                                    (R.id.LeftContainer);

                            boolean isFound = false;

                            answersList = question.getAnswer().split("\\$+");

                            for (int j = 0; j < answersList.length; j++) {

                                LinearLayout cardItem = (LinearLayout)
                                        layoutInflater.inflate
                                                (R.layout.daily_report_card_item_activity, null);
                                TextView text1 = (TextView) cardItem.findViewById(R.id.text1);
                                TextView text2 = (TextView) cardItem.findViewById(R.id.text2);

                                String[] vals = answersList[j].split("\\&+");
                                // Here the first entry of a row is also skipped when the text is
                                // "00", while the partner search below only skips "0","0"; the
                                // daily render arranges these two checks the other way round.
                                if (!(vals[0].trim().toLowerCase().equals("0") && (vals[1].trim()
                                        .toLowerCase().equals("0") || vals[1].trim()
                                        .toLowerCase().equals("00")))) {

                                    text1.setText(vals[0] + ") " + vals[1] + " " +
                                            (questionType.equals("MULTI_SHORT_TEXT_ONE_VIEW_SELECTED") ? vals[2]
                                                    : " "));
                                    boolean isSet2 = false;
                                    // Advances j to the next entry that is not zero and puts it in
                                    // the second column, skipping the zero entries between.
                                    for (; j < answersList.length - 1; ) {
                                        vals = answersList[++j].split("\\&+");

                                        if (!(vals[0].trim().toLowerCase().equals("0") && vals[1]
                                                .trim()
                                                .toLowerCase().equals("0"))) {
                                            text2.setText(vals[0] + ") " + vals[1] + " " + (questionType.equals("MULTI_SHORT_TEXT_ONE_VIEW_SELECTED") ? vals[2]
                                                    : " "));
                                            isSet2 = true;
                                            break;
                                        }
                                    }


                                    // No partner left: hide the second column and widen the first.
                                    if (!isSet2) {

                                        View view = cardItem.findViewById(R.id.RLtext2);
                                        view.setVisibility(View.GONE);
                                        LinearLayout foodLL = (LinearLayout)
                                                cardItem.findViewById(R.id.LLtext1);
                                        foodLL.setLayoutParams(new LinearLayout
                                                .LayoutParams
                                                (0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
                                    }
                                    layout.addView(cardItem);
                                    isFound = true;
                                }
                            }
                            if (isFound)
                                mainLayout.addView(cardMainLayout);

                        }
                        break;
                    // Text-and-number card with the _ar row layout: entries with fewer than two
                    // '&' parts, a blank part, or a first part "0" are skipped.
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER_INPUT_BOX_AR":
                    case "DROPDOWN_MENU_ONE_VIEW_SELECTED_AR":
                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);
                        tv.setText(question.getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        if (question.getAnswer() != null) {

                            listOfAnswersList = question.getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    for (String anAnswers : answers) {
                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout.daily_report_card_item_main_with_number_ar,
                                                                null);
                                        String arr[] = anAnswers.split("\\&+");
                                        if ((arr.length <= 0 || arr.length < 2) || StringUtils.isBlank(arr[0]) || StringUtils.isBlank(arr[1]) || arr[0].equals("0"))

                                            continue;
                                        TextView answerTv = (TextView) item.findViewById(R
                                                .id.text);
                                        TextView value = (TextView) item.findViewById(R.id.number);
                                        answerTv.setText(arr[0]);
                                        value.setText(arr[1]);
                                        layout.addView(item);
                                    }
                                    // Added after the loop even when every entry was skipped.
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }
                        break;
                    // Plain list card drawn with numbered rows.
                    case "whatever":
                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);
                        tv.setText(question.getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        if (question.getAnswer() != null) {

                            listOfAnswersList = question.getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    for (String anAnswers : answers) {

                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout
                                                                        .daily_report_card_item_main_with_number,
                                                                null);
                                        TextView answerTv = (TextView) item.findViewById(R
                                                .id.text);
                                        answerTv.setText(anAnswers);
                                        layout.addView(item);

                                    }
                                    mainLayout.addView(cardMainLayout);

                                }
                            }
                        }
                        break;
                    // Text-and-number card with the plain numbered row; each entry sits in its own
                    // try, so an entry without '&' is skipped through the index error.
                    case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER_INPUT_BOX_EN":
                    case "DROPDOWN_MENU_ONE_VIEW_SELECTED_EN":
                        cardMainLayout = (LinearLayout) layoutInflater.inflate
                                (R.layout.daily_report_main_card, null);

                        tv = (TextView) cardMainLayout.findViewById(R.id.question);
                        tv.setText(question.getQuestion());

                        layout = (LinearLayout) cardMainLayout.findViewById
                                (R.id.LeftContainer);

                        if (question.getAnswer() != null) {

                            listOfAnswersList = question.getAnswer().split("\\|+");

                            if (listOfAnswersList.length > 0) {

                                String[] answers = listOfAnswersList[0].split("\\$+");

                                if (answers.length > 0 && !(answers.length == 1 && StringUtils
                                        .isBlank
                                                (answers[0]))) {

                                    boolean isSet = false;
                                    for (int j = 0; j < answers.length; j++) {


                                        RelativeLayout item = (RelativeLayout) layoutInflater
                                                .inflate
                                                        (R.layout.daily_report_card_item_main_with_number,
                                                                null);
                                        try {
                                            String arr[] = answers[j].split("\\&+");
                                            if ((arr.length <= 0 && arr.length >= 2) || StringUtils
                                                    .isBlank
                                                            (arr[0]) || StringUtils.isBlank(arr[1]) || arr[0].equals("0"))
                                                continue;
                                            TextView tvNo = (TextView) item.findViewById(R
                                                    .id.text);
                                            TextView value = (TextView) item.findViewById(R.id.number);
                                            tvNo.setText(arr[0]);
                                            value.setText(arr[1]);
                                            layout.addView(item);
                                            isSet = true;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only a card with at least one valid entry is added.
                                    if (isSet)
                                        mainLayout.addView(cardMainLayout);

                                }
                            }
                        }
                        break;

                    default:
                        break;

                }

            }//main loop ends here
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Requests the daily comments for reportDate and the current student with the access token,
     * and replaces the shown list with the result. Retrofit delivers these callbacks on the main
     * thread on Android, which is why they update views directly.
     */
    public void loadDailyComments() {


        // The student id is sent as a string; AppConfig.currentStudent must be set before this
        // page loads.
        commentsCall = App.getSecondaryService().getDailyReportComments(reportDate, Integer.toString(AppConfig.currentStudent.getId())
                , AppConfig.accessToken);
        timber.log.Timber.d("getDailyReportCommentsJSON");

        commentsCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                commentProgressBar.setVisibility(View.GONE);
                // The && below checks success before reading the body, so list.size() is evaluated
                // only when the response was successful.
                JsonArray list = response.body();

                if (response.isSuccessful() && list.size() > 0) {

                    // Clearing before adding makes each load a full replacement rather than an
                    // append.
                    comments.clear();
                    for (int i = 0; i < list.size(); i++) {
                        // Each element is converted separately into a DailyReportComment with a
                        // new Gson instance.
                        Gson gson = new Gson();
                        DailyReportComment comment = gson.fromJson(list.get(i), DailyReportComment.class);
                        comments.add(comment);
                    }
                    // The adapter holds the same list, so notifying is enough to redraw;
                    // scrollToBottom then jumps to the newest entry.
                    commentAdapter.notifyDataSetChanged();
                    scrollToBottom();

                    if (comments.size() == 0 && commentAdapter.getCount() == 0) {
                        noComment.setVisibility(View.VISIBLE);
                    } else {
                        // With comments present, the empty-state container is hidden and the list
                        // shown.
                        bodyRL.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }


                } else {
                    // An unsuccessful response and an empty list are both treated as "no
                    // comments".
                    noComment.setVisibility(View.VISIBLE);

                }
                // Stops the pull-to-refresh spinner on every response path.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(final Call<JsonArray> call, Throwable t) {
                // Any transport failure, including a cancelled request, also ends in the "no
                // comments" state.
                commentProgressBar.setVisibility(View.GONE);
                noComment.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Like loadDailyComments, but the report id is sent too. The response replaces the shown
     * list, so a pull-to-refresh does not repeat it.
     */
    public void loadCustomComments() {

        // Same request as the daily load, plus the custom report id as a string.
        commentsCall = App.getSecondaryService().getCustomReportComments(reportDate
                , Integer.toString(AppConfig.currentStudent.getId())
                , customReport.getId().toString(), AppConfig.accessToken);
        timber.log.Timber.d("getCustomReportCommentsJSON");

        commentsCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                // The response handling matches loadDailyComments: replace the list on a non-empty
                // success, otherwise show "no comments", and stop the spinner in all cases.
                commentProgressBar.setVisibility(View.GONE);
                JsonArray list = response.body();

                if (response.isSuccessful() && list.size() > 0) {

                    comments.clear();
                    for (int i = 0; i < list.size(); i++) {
                        Gson gson = new Gson();
                        DailyReportComment comment = gson.fromJson(list.get(i), DailyReportComment.class);
                        comments.add(comment);
                    }
                    commentAdapter.notifyDataSetChanged();
                    scrollToBottom();

                    if (comments.size() == 0 && commentAdapter.getCount() == 0) {
                        noComment.setVisibility(View.VISIBLE);
                    } else {
                        bodyRL.setVisibility(View.GONE);
                        lv.setVisibility(View.VISIBLE);
                    }


                } else {
                    noComment.setVisibility(View.VISIBLE);

                }
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(final Call<JsonArray> call, Throwable t) {
                commentProgressBar.setVisibility(View.GONE);
                noComment.setVisibility(View.VISIBLE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });


    }

    // Send Comment
    private void sendDailyComment() {

        // The dialog blocks input until a callback dismisses it; the body is built before the
        // request, from the text at this moment.
        waitingDialog.show();
        final JsonObject jsonObject = createDailyCommentBody();

        // Daily comments go to the primary service, while loads use the secondary one.
        sendCommentCall = App.getPrimaryService().sendDailyReportComment(jsonObject, AppConfig.accessToken);

        sendCommentCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                waitingDialog.dismiss();

                // On success the new comment is added locally instead of reloading from the
                // server.
                if (response.isSuccessful()) {
                    // createDailyComment reads the input text again, so it has to run before the
                    // box is cleared below.
                    DailyReportComment comment = createDailyComment();
                    comments.add(comment);
                    etComment.setText("");
                    commentAdapter.notifyDataSetChanged();
                    // Scrolls by comments.size() - 1 positions from the current one.
                    lv.smoothScrollByOffset(comments.size() - 1);
                    bodyRL.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                } else {
                    // A rejected response leaves the typed text in place so it can be resent.
                    SnackbarHelper.showSnackbarWithAction(getString(R.string.comment_error_mssg), activity, null, null);

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failed send also keeps the input text and shows the same error snackbar.
                waitingDialog.dismiss();
                SnackbarHelper.showSnackbarWithAction(getString(R.string.comment_error_mssg), activity, null, null);
                timber.log.Timber.d(t);
            }
        });
    }

    /**
     * Same flow as sendDailyComment but with the custom body and endpoint; the local entry is
     * still a DailyReportComment built by createDailyComment.
     */
    private void sendCustomComment() {
        waitingDialog.show();
        final JsonObject jsonObject = createCustomCommentBody();

        sendCommentCall = App.getPrimaryService().sendCustomReportComment(jsonObject, AppConfig.accessToken);

        sendCommentCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                waitingDialog.dismiss();

                if (response.isSuccessful()) {
                    // Must run before the input is cleared, since it copies the typed text.
                    DailyReportComment comment = createDailyComment();
                    comments.add(comment);
                    etComment.setText("");
                    commentAdapter.notifyDataSetChanged();
                    lv.smoothScrollByOffset(comments.size() - 1);
                    bodyRL.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                } else {
                    SnackbarHelper.showSnackbarWithAction(getString(R.string.comment_error_mssg), activity, null, null);

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                waitingDialog.dismiss();
                SnackbarHelper.showSnackbarWithAction(getString(R.string.comment_error_mssg), activity, null, null);
                timber.log.Timber.d(t);
            }
        });
    }

    /**
     * Builds the local copy of a just-sent comment: the student is both subject and sender with
     * sender type "STUDENT", and the post date is the device clock in milliseconds.
     */
    private DailyReportComment createDailyComment() {

        DailyReportComment comment = new DailyReportComment();
        comment.setStudentId(AppConfig.currentStudent.getId());
        comment.setDailyReportDate(reportDate);
        comment.setPostDate(System.currentTimeMillis());
        comment.setSenderId(AppConfig.currentStudent.getId());
        comment.setSenderType("STUDENT");
        comment.setComment(etComment.getText().toString());
        return comment;
    }

    /**
     * Request body for a daily comment; the date key is "dailyReportDate" and the student id
     * doubles as senderId.
     */
    private JsonObject createDailyCommentBody() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("studentId", AppConfig.currentStudent.getId());
        jsonObject.addProperty("dailyReportDate", reportDate);
        jsonObject.addProperty("senderId", AppConfig.currentStudent.getId());
        jsonObject.addProperty("senderType", "STUDENT");
        jsonObject.addProperty("comment", etComment.getText().toString());
        return jsonObject;
    }

    /**
     * Request body for a custom-report comment: the date key is "reportDate" instead of
     * "dailyReportDate", and the report id is added as a string.
     */
    private JsonObject createCustomCommentBody() {

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("studentId", AppConfig.currentStudent.getId());
        jsonObject.addProperty("reportDate", reportDate);
        jsonObject.addProperty("senderId", AppConfig.currentStudent.getId());
        jsonObject.addProperty("senderType", "STUDENT");
        jsonObject.addProperty("comment", etComment.getText().toString());
        jsonObject.addProperty("reportId", customReport.getId().toString());
        return jsonObject;
    }

    /**
     * Posting defers the jump until the list has processed notifyDataSetChanged; selecting count -
     * 1 moves to the last comment. It is called only after a non-empty load.
     */
    private void scrollToBottom() {
        lv.post(new Runnable() {
            @Override
            public void run() {
                lv.setSelection(commentAdapter.getCount() - 1);
            }
        });
    }


    /**
     * Attaches a tap listener that builds a fresh info dialog on each tap, showing the given title
     * and body; title and body are captured when the listener is attached.
     */
    public void showInfoOnClick(LinearLayout layout, final String title, final String body) {
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_info_with_ok);
                // The dialog can be closed by back or an outside tap as well as by its OK button.
                dialog.setCancelable(true);
                TextView tvTitle = (TextView) dialog.findViewById(R.id.title);
                tvTitle.setText(title);
                TextView tvBody = (TextView) dialog.findViewById(R.id.body);
                tvBody.setText(body);

                Button buttonOk = (Button) dialog.findViewById(R.id.ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }

        });

    }

    /**
     * Maps an answer label to an icon in foodIcon and returns true when a branch matched, or false
     * so callers switch to the text layout. The first matching branch wins. English labels are
     * compared after lower-casing and trimming, while each alternative string is compared exactly
     * as given, without trimming. foodText and value are not read.
     */
    public boolean setMoodIcon(String mood, String value, String question, ImageView foodIcon, TextView foodText) {

        // questions related to mood

        if (mood.toLowerCase().trim().equals("happy") || mood.equals("سعيد")) {

            setIconDrawable(foodIcon, R.drawable.mod_happy);

        } else if (mood.toLowerCase().trim().equals("sad") || mood.equals("حزين")) {

            setIconDrawable(foodIcon, R.drawable.mod_sad);

        } else if (mood.toLowerCase().trim().equals("crying") || mood.equals("يبكى")) {

            setIconDrawable(foodIcon, R.drawable.mod_crying);

        } else if (mood.toLowerCase().trim().equals("sick") || mood.equals("مريض")) {

            setIconDrawable(foodIcon, R.drawable.mod_sick);

        } else if (mood.toLowerCase().trim().equals("cheerful") || mood.equals("مرح")) {

            setIconDrawable(foodIcon, R.drawable.mod_cheerful);

        } else if (mood.toLowerCase().trim().equals("active") || mood.equals("نشط")) {

            setIconDrawable(foodIcon, R.drawable.mod_active);

        } else if (mood.toLowerCase().trim().equals("unhappy") || mood.equals("حزين")) {

            setIconDrawable(foodIcon, R.drawable.mod_unhappy);

        } else if (mood.toLowerCase().trim().equals("normal") || mood.equals("طبيعي") || mood.equals("\u0639\u0627\u062f\u0649")) {

            setIconDrawable(foodIcon, R.drawable.mod_normal);

        } else if (mood.toLowerCase().trim().equals("fussy") || mood.equals("فازي")) {

            setIconDrawable(foodIcon, R.drawable.mod_fazzy);

        } else if (mood.toLowerCase().trim().equals("energetic") || mood.equals("نشيط")) {

            setIconDrawable(foodIcon, R.drawable.mod_energetic);

        } else if (mood.toLowerCase().trim().equals("missed my mommy") || mood.equals("افتقد امى")) {

            setIconDrawable(foodIcon, R.drawable.mod_missedmymummy);

        } else if (mood.toLowerCase().trim().equals("difficult") || mood.equals("صعب")) {

            setIconDrawable(foodIcon, R.drawable.mod_difficult);

        } else if (mood.toLowerCase().trim().equals("different") || mood.equals("مختلف")) {

            setIconDrawable(foodIcon, R.drawable.mod_different);

        } else if (mood.toLowerCase().trim().equals("aggressive") || mood.equals("عدواني")) {

            setIconDrawable(foodIcon, R.drawable.mod_aggressive);

        } else if (mood.toLowerCase().trim().equals("cranky") || mood.equals("غريب الأطوار")) {

            setIconDrawable(foodIcon, R.drawable.mod_cranky);

        } else if (mood.toLowerCase().trim().equals("on and off") || mood.equals("على نحو متقطع")) {

            setIconDrawable(foodIcon, R.drawable.mod_on_off);

        } else if (mood.toLowerCase().trim().equals("sleepy") || mood.equals("نعسان")) {

            setIconDrawable(foodIcon, R.drawable.mod_sleepy);

        } else if (mood.toLowerCase().trim().equals("tired") || mood.equals("متعب")) {

            setIconDrawable(foodIcon, R.drawable.mod_tired);

        } else if (mood.toLowerCase().trim().equals("irritated") || mood.equals("غضب")) {

            setIconDrawable(foodIcon, R.drawable.mod_irretated);

        } else if (mood.toLowerCase().trim().equals("good") || mood.equals("جيد")) {

            setIconDrawable(foodIcon, R.drawable.mod_good);

        } else if (mood.toLowerCase().trim().equals("quiet") || mood.equals("هدوء")) {

            setIconDrawable(foodIcon, R.drawable.mod_quiet);

        } else if (mood.toLowerCase().trim().equals("excellent") || mood.equals("ممتاز")) {

            setIconDrawable(foodIcon, R.drawable.mod_excellent);

        } else if (mood.toLowerCase().trim().equals("very good") || mood.equals("جيد جدا")) {

            setIconDrawable(foodIcon, R.drawable.mod_verygood);

        } else if (mood.toLowerCase().trim().equals("lazy") || mood.equals("كسول")) {

            setIconDrawable(foodIcon, R.drawable.mod_lazy);

        } else if (mood.toLowerCase().trim().equals("naughty") || mood.equals("مشاغب")) {

            setIconDrawable(foodIcon, R.drawable.mod_naughty);

        } else if (mood.toLowerCase().trim().equals("yes")) {

            setIconDrawable(foodIcon, R.drawable.doctor_yes);

        } else if (mood.toLowerCase().trim().equals("no")) {

            setIconDrawable(foodIcon, R.drawable.doctor_no);

        } else if (mood.toLowerCase().trim().equals("some") || mood.equals("بعض") || mood.toLowerCase().trim().equals("finished part of meal")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.fsome);
            else
                setIconDrawable(foodIcon, R.drawable.msome);
        } else if (mood.toLowerCase().trim().equals("ate a little")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.flittle);
            else
                setIconDrawable(foodIcon, R.drawable.mlittle);
        } else if (mood.toLowerCase().trim().equals("more")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.fmore);
            else
                setIconDrawable(foodIcon, R.drawable.mmore);
        } else if (mood.toLowerCase().trim().equals("most")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.fmost);
            else
                setIconDrawable(foodIcon, R.drawable.mmost);
        } else if (mood.toLowerCase().trim().equals("half")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.fhalf);

            else
                setIconDrawable(foodIcon, R.drawable.mhalf);
        } else if (mood.toLowerCase().trim().equals("quarter")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.fquarter);


        } else if (mood.toLowerCase().trim().equals("few") || mood.equals("قليل")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.ffew);

        } else if (mood.toLowerCase().trim().equals("all") || mood.equals("كل") || mood.toLowerCase().trim().equals("finished meal")) {

            if (isFoodRelated(question))
                setIconDrawable(foodIcon, R.drawable.fall);

            else
                setIconDrawable(foodIcon, R.drawable.mall);
        } else if (mood.equals("N/A") || mood.toLowerCase().trim().equals("none") || mood.equals("مفيش") ||
                mood.equals("لا شيء") || mood.equals("ولا حاجة")) {

            if (isFoodRelated(question))

                setIconDrawable(foodIcon, R.drawable.fnone);
            else
                setIconDrawable(foodIcon, R.drawable.mnone);

        } else if (mood.toLowerCase().trim().equals("20 min") || mood.equals("20 دقيقة")) {

            setIconDrawable(foodIcon, R.drawable.tw_min);

        } else if (mood.toLowerCase().trim().equals("30 min") || mood.equals("30 دقيقة")) {

            setIconDrawable(foodIcon, R.drawable.th_min);

        } else if (mood.toLowerCase().trim().equals("40 min") || mood.equals("40 دقيقة")) {

            setIconDrawable(foodIcon, R.drawable.fo_min);

        } else if (mood.toLowerCase().trim().equals("no nap time") || mood.toLowerCase().trim().equals("no nap time")) {

            setIconDrawable(foodIcon, R.drawable.no_tap_time);

        } else {
            // Returning false lets the caller show the raw label instead of an icon.
            return false;
        }

        return true;
    }

    /**
     * The icon is set as the view's background, loaded through the activity's resources.
     */
    private void setIconDrawable(ImageView foodIcon, int pictureId) {
        foodIcon.setBackgroundDrawable(context.getResources().getDrawable(pictureId));
    }

    /**
     * True when the trimmed, lower-cased question is exactly "food" or contains one of the meal
     * keywords. Example: "Morning Snack" is true through "snack", while "Food intake" is false
     * because "food" must be the entire text.
     */
    private boolean isFoodRelated(String question) {
        if (question.toLowerCase().trim().equals("food") ||
                question.toLowerCase().trim().contains("breakfast") ||
                question.toLowerCase().trim().contains("snack") ||
                question.toLowerCase().trim().contains("lunch") ||
                question.toLowerCase().trim().contains("dessert") ||
                question.toLowerCase().trim().contains("extra meal") ||
                question.toLowerCase().trim().contains("dessert or juice") ||
                question.toLowerCase().trim().contains("late snack") ||
                question.toLowerCase().trim().contains("الطعام") ||
                question.toLowerCase().trim().contains("meal 1") ||
                question.toLowerCase().trim().contains("meal 2") ||
                question.toLowerCase().trim().contains("meal 3")

                )

            return true;
        else
            return false;
    }

    // loads the Daily Report Questions from the server

    private void loadDailyReportJson() {

        // Set before the request so the retry button ignores taps until a callback clears it.
        isLoading = true;

        // The daily report is fetched by date and student id on the secondary service.
        dailyReportCall = App.getSecondaryService().getDailyReportJson(reportDate, Integer.toString(AppConfig.currentStudent.getId())
                , AppConfig.accessToken);

        timber.log.Timber.d("getDailyReportRetro");

        dailyReportCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                if (response.isSuccessful()) {

                    // The progress bar is hidden on every response path.
                    progressBar.setVisibility(View.GONE);

                    JsonArray list = response.body();


                    // Only a non-empty list hides the loading views and renders; an empty one
                    // shows the retry state.
                    if (list.size() > 0) {

                        hideLoadingViews();

                        // Items are appended to reportItems; every earlier path that allows a
                        // retry added none, so a reload starts from an empty list.
                        for (int i = 0; i < list.size(); i++) {
                            Gson gson = new Gson();
                            DailyReportQuestion questionItem = gson.fromJson(list.get(i), DailyReportQuestion.class);
                            reportItems.add(questionItem);
                        }

                        // Rendering runs once, after all items are parsed, and adds cards to
                        // mainLayout.
                        renderReportItems();

                    } else {
                        progressBar.setVisibility(View.GONE);
                        showEmptyState();
                    }

                    // Cleared on success, on empty and on failure, so the retry button works again
                    // after each of them.
                    isLoading = false;

                } else {
                    progressBar.setVisibility(View.GONE);

                    showEmptyState();
                    isLoading = false;
                }

            }


            @Override
            public void onFailure(final Call<JsonArray> call, Throwable t) {

                progressBar.setVisibility(View.GONE);

                // A failure shows the same retry state as an empty or rejected response;
                // errorTextView is not used.
                showEmptyState();
                isLoading = false;
            }
        });


    }

    /**
     * Hides every loading and empty-state view; the progress bar is hidden separately by the
     * callers.
     */
    private void hideLoadingViews() {
        retryLoadingButton.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
        noResultsTextView.setVisibility(View.GONE);
    }

    /**
     * The parameter is the date to request and shadows the reportDate field.
     */
    public void loadCustomReport(String reportDate) {

        isLoading = true;

        // Ids go as numbers here, unlike the comment calls, which send them as strings.
        customReportCall = App.getSecondaryService().getCustomReportJson(AppConfig.currentStudent.getId(), reportDate,
                customReport.getId(), AppConfig.accessToken);

        customReportCall.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {

                if (response.isSuccessful()) {

                    // The loading views are hidden as soon as a successful response arrives,
                    // before its size is checked.
                    progressBar.setVisibility(View.GONE);

                    hideLoadingViews();

                    JsonArray list = response.body();

                    if (list.size() > 0) {

                        for (int i = 0; i < list.size(); i++) {
                            Gson gson = new Gson();
                            ReportQuestion questionItem = gson.fromJson(list.get(i), ReportQuestion.class);
                            customReportItems.add(questionItem);
                        }
                        // Renders all parsed questions into mainLayout in one pass.
                        renderCustomReportItems();

                    } else {
                        // An empty list shows the retry state and clears isLoading.
                        showEmptyState();
                        isLoading = false;
                    }
                } else {
                    showEmptyState();
                    isLoading = false;
                }
            }


            @Override
            public void onFailure(final Call<JsonArray> call, Throwable t) {
                // showEmptyState hides the progress bar itself, so no separate call is needed
                // here.
                showEmptyState();
                isLoading = false;
            }
        });


    }

    /**
     * Shows the no-results text and retry button and hides the progress and loading text; the
     * retry handler reverses exactly these views.
     */
    private void showEmptyState() {
        noResultsTextView.setVisibility(View.VISIBLE);
        retryLoadingButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        loadingTextView.setVisibility(View.GONE);
    }

}
