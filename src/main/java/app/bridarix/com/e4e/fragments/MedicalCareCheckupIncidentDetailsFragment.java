/*
 * Renders the question-and-answer list of a checkup report or incident from the fragment arguments
 * as a column of cards, or an empty-state view when the arguments do not match. onCreateView picks
 * the question list, walks it, and switches on each question's type name to choose a card layout
 * and parse its answer string. Answers are split on runs of '$' into parts; some parts are split
 * further on '&' into fields, and for several types the answer is first cut at '|'. Cards are
 * appended to the main container in question order, and some cases advance the loop indexes to
 * place two answer parts, or two consecutive questions, side by side. An exception while building
 * stops the remaining cards but still returns the view.
 */
package app.bridarix.com.e4e.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bridarix.com.e4e.checkup.Checkup;
import app.bridarix.com.e4e.checkup.Incident;
import app.bridarix.com.e4e.checkup.QuestionAnswer;
import app.bridarix.com.e4e.checkup.ReportAnswer;
import app.bridarix.com.e4e.utils.SnackbarHelper;
import app.bridarix.com.e4e.utils.StringUtils;

import butterknife.BindView;

import com.bridarix.roboto.R;

import java.util.ArrayList;

/**
 * Keeps three pieces of state that onCreateView sets and every card branch reads: the container
 * cards go into, the inflater used to build them, and the question list being rendered.
 */
public class MedicalCareCheckupIncidentDetailsFragment extends Fragment {

    /**
     * Target container for all cards. onCreateView assigns it from the content layout by id before
     * building any card, so every main.addView goes into the view that is returned.
     */
    @BindView(R.id.main)
    LinearLayout main;
    /**
     * Obtained from the activity's LAYOUT_INFLATER_SERVICE and used for every card and row, while
     * the inflater passed to onCreateView only inflates the two root layouts. Cards are inflated
     * with a null parent, so each stays detached until it is added to a container.
     */
    private LayoutInflater inflater;
    /**
     * Question list taken from the Checkup or Incident in the arguments; it is set only on the
     * content path and replaced on each onCreateView call.
     */
    private ArrayList<QuestionAnswer> questions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Calls the static SnackbarHelper.dismissSnackbar before passing teardown to the superclass;
     * the helper gets no reference to this fragment.
     */
    @Override
    public void onDestroy() {
        SnackbarHelper.dismissSnackbar();
        super.onDestroy();
    }

    /**
     * Returns either the empty-state view or the content view. On the content path the cards are
     * added to main before the view is returned, so the caller receives a fully built hierarchy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        Bundle bundle = getArguments();

        // Content is shown only when the object and view_id agree: a non-null checkup_report with
        // view_id "checkup_report", or a non-null incident with view_id "incident". A null bundle,
        // or a bundle holding an incident with view_id "checkup_report", falls to the empty state.
        if (bundle == null || !(
                (bundle.getSerializable("checkup_report") != null && bundle.getString("view_id").equals("checkup_report")
                        || (bundle.getSerializable("incident") != null && bundle.getString("view_id").equals("incident"))))) {
            // Empty-state layout with its single text view set to the empty_state_nothing_here
            // string resource; no questions are read on this path.
            view = inflater.inflate(R.layout.fragment_medical_care_details_empty_state, container, false);
            ((TextView) view.findViewById(R.id.textView)).setText(R.string.empty_state_nothing_here);
        } else {
            // Inflated against container with attachToRoot false, so the layout params come from
            // container but the view is not added to it here.
            view = inflater.inflate(R.layout.fragment_medical_care_details_checkup_incident, container, false);
            main = (LinearLayout) view.findViewById(R.id.main);

            this.inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // A non-null checkup_report always takes precedence over an incident, even when
            // view_id is "incident" and both objects are present.
            if (bundle.getSerializable("checkup_report") != null)
                questions = ((Checkup) bundle.getSerializable("checkup_report")).getCheckupQuestionAnswerList();
            else if (bundle.getSerializable("incident") != null)
                questions = ((Incident) bundle.getSerializable("incident")).getIncidentQuestionAnswerList();

            // One try guards the whole loop. An exception in any card stops the remaining
            // questions, but cards already added stay in main and the partly filled view is still
            // returned.
            try {

                // The index i can also be advanced inside the paired-question case, so one pass
                // may render two consecutive questions.
                for (int i = 0; i < questions.size(); i++) {
                    // Dispatches on the question type name, and names without a case reach default
                    // and render nothing. Several cases break out of the switch early on missing
                    // answers, and their card is then never attached.
                    switch (questions.get(i).getQuestionType().getName()) {
                        case "SINGLE_SHORT_TEXT_ONE_VIEW_SELECTED":
                        case "MULTI_SHORT_TEXT_ONE_VIEW_SELECTED": {
                            // Becomes true once any row receives text, and the card is attached
                            // only then, so an answer whose entries are all zero pairs leaves no
                            // card.
                            boolean addedToMain = false;
                            LinearLayout mainCard = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestion = (TextView) mainCard.findViewById(R.id.question);
                            mainQuestion.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain = (LinearLayout) mainCard.findViewById(R.id.LeftContainer);
                            String ansString2 = questions.get(i).getAnswer();
                            // Runs of '$' act as one separator: "A&1&x$$B&2&z" gives two entries,
                            // and String.split drops trailing empty pieces. A null answer throws
                            // here and ends the loop through the outer catch.
                            String[] numbers2 = ansString2.split("\\$+");
                            for (int j = 0; j < numbers2.length; j++) {
                                LinearLayout lLItem = (LinearLayout) this.inflater.inflate(R.layout.daily_report_card_item_activity, null);

                                TextView tilTV = (TextView) lLItem.findViewById(R.id.text1);
                                TextView tvTV = (TextView) lLItem.findViewById(R.id.text2);

                                // Both types share the pairing logic but format differently: the
                                // MULTI type shows "f0: f1 f2" from three '&' fields, the SINGLE
                                // type shows "At f0: f1" from two.
                                if (questions.get(i).getQuestionType().getName().equals("MULTI_SHORT_TEXT_ONE_VIEW_SELECTED")) {
                                    String ansStr = numbers2[j];
                                    String[] answerParts = ansStr.split("\\&+");
                                    // A leading entry whose first two fields are both "0" produces
                                    // no row; continue skips the addView, so the inflated row is
                                    // discarded.
                                    if (answerParts[0].trim().toLowerCase().equals("0") && answerParts[1].trim().toLowerCase().equals("0")) {
                                        continue;
                                    }
                                    // Requires at least three '&' fields. Fewer throws
                                    // ArrayIndexOutOfBoundsException, which the outer catch turns
                                    // into the end of rendering.
                                    tilTV.setText("" + answerParts[0] + ": " + answerParts[1] + " " + answerParts[2]);
                                    addedToMain = true;
                                    boolean isTwoItemAdded = false;
                                    // Looks ahead for the next entry that is not empty to fill the
                                    // right slot. Example: entries "A&1&x", "0&0&y", "B&2&z" give
                                    // one row "A: 1 x" | "B: 2 z"; the middle entry is passed over
                                    // and j moves to 2.
                                    for (int k = j + 1; k < numbers2.length; k++) {
                                        ansStr = numbers2[k];
                                        answerParts = ansStr.split("\\&+");
                                        // A look-ahead entry counts as empty when field 0 is "0"
                                        // and field 1 is "0" or "00".
                                        if (answerParts[0].trim().toLowerCase().equals("0") && (answerParts[1].trim().toLowerCase().equals("0") || answerParts[1].trim().toLowerCase().equals("00"))) {
                                            continue;
                                        } else {
                                            tvTV.setText("" + answerParts[0] + ": " + answerParts[1] + " " + answerParts[2]);
                                            // Moving j to the partner's index makes the loop's j++
                                            // resume after it, so entries passed over in the
                                            // look-ahead are never revisited.
                                            j = k;
                                            isTwoItemAdded = true;
                                            break;
                                        }
                                    }
                                    if (!isTwoItemAdded) {
                                        // all remaining answers are empty, so they are skipped
                                        j = numbers2.length - 1;
                                        // Width 0 with weight 2 lets the left block fill the row
                                        // alone once the right block is hidden; j was set to the
                                        // last index, so the entry loop ends after this row.
                                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                                        lLItem.findViewById(R.id.RLtext2).setVisibility(View.GONE);
                                        LinearLayout LLText1 = (LinearLayout) lLItem.findViewById(R.id.LLtext1);
                                        LLText1.setLayoutParams(param);
                                    }
                                } else {
                                    // Same pairing as above, with two '&' fields per entry.
                                    // Example: "8&30$0&0$9&15" renders one row "At 8: 30  " | "At
                                    // 9: 15  ".
                                    String ansStr = numbers2[j];
                                    String[] answerParts = ansStr.split("\\&+");
                                    if (answerParts[0].trim().toLowerCase().equals("0") && (answerParts[1].trim().toLowerCase().equals("0"))) {
                                        continue;
                                    }
                                    tilTV.setText("At " + answerParts[0] + ": " + answerParts[1] + " " + " ");
                                    addedToMain = true;
                                    LinearLayout.LayoutParams param;
                                    boolean isTwoItemAdded = false;
                                    for (int k = j + 1; k < numbers2.length; k++) {
                                        ansStr = numbers2[k];
                                        answerParts = ansStr.split("\\&+");
                                        if (answerParts[0].trim().toLowerCase().equals("0") && (answerParts[1].trim().toLowerCase().equals("0") || answerParts[1].trim().toLowerCase().equals("00"))) {
                                            continue;
                                        } else {
                                            tvTV.setText("At " + answerParts[0] + ": " + answerParts[1] + " " + " ");
                                            j = k;
                                            isTwoItemAdded = true;
                                            break;
                                        }
                                    }
                                    if (!isTwoItemAdded) {
                                        // all remaining answers are empty, so they are skipped
                                        j = numbers2.length - 1;
                                        param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                                        lLItem.findViewById(R.id.RLtext2).setVisibility(View.GONE);

                                        LinearLayout LLText1 = (LinearLayout) lLItem.findViewById(R.id.LLtext1);
                                        LLText1.setLayoutParams(param);
                                    }
                                }
                                lLMain.addView(lLItem);
                            }
                            if (addedToMain) {
                                main.addView(mainCard);
                            }
                            break;
                        }
                        // Each '$' part is paired with the parameter at the same index, and parts
                        // are consumed two per row. The card is attached only if at least one row
                        // was added.
                        case "SHORT_HELPER_TEXT_QUESTION": {
                            boolean addedToMain = false;
                            LinearLayout mainCard = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestion = (TextView) mainCard.findViewById(R.id.question);
                            mainQuestion.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain = (LinearLayout) mainCard.findViewById(R.id.LeftContainer);
                            String ansString2 = questions.get(i).getAnswer();
                            String[] numbers2 = ansString2.split("\\$+");
                            // answers are shown in pairs, each with the label of its parameter
                            for (int j = 0; j < numbers2.length; j++) {
                                RelativeLayout lLItem = (RelativeLayout) this.inflater.inflate(R.layout.daily_report_card_item_naptime, null);

                                TextView tilTV = (TextView) lLItem.findViewById(R.id.text);
                                // Needs a parameter entry for every answer part it reaches; a
                                // shorter parameter list throws IndexOutOfBoundsException, which
                                // the outer handler catches.
                                ReportAnswer param = questions.get(i).getParametersList().get(j);
                                if (j + 1 < numbers2.length) {
                                    // A pair in which both parts are "0" is skipped as a whole:
                                    // j++ here plus the loop's increment moves past both parts.
                                    if (numbers2[j].toLowerCase().trim().equals("0") && numbers2[j + 1].toLowerCase().trim().equals("0")) {
                                        j++;
                                        continue;
                                    }
                                    String label = param.getLabel().trim().toLowerCase();
                                    // Labels "from" and "to", compared trimmed and lowercased, go
                                    // before their values: params From, To with answer "8$10" give
                                    // "From 8  To 10". Other labels follow their values: params h,
                                    // m with "2$30" give "2h  ,  30 m".
                                    if (!label.equals("from") && !label.equals("to")) {
                                        tilTV.setText(numbers2[j] + param.getLabel() + "  ,  " + numbers2[j + 1] + " "
                                                + questions.get(i).getParametersList().get(j + 1).getLabel());
                                    } else {
                                        tilTV.setText(param.getLabel() + " " + numbers2[j] + "  "
                                                + questions.get(i).getParametersList().get(j + 1).getLabel() + " " + numbers2[j + 1]);
                                    }
                                    j++;
                                } else {
                                    // An odd last part is shown alone with its label appended
                                    // directly, so "5" with label "min" gives "5min".
                                    tilTV.setText(numbers2[j] + param.getLabel());
                                }
                                lLMain.addView(lLItem);
                                addedToMain = true;
                            }
                            if (addedToMain) {
                                main.addView(mainCard);
                            }
                            break;
                        }
                        // Shows every '$' part with its parameter label, two per row. Unlike the
                        // cases above, the card is always attached, even when the answer yields a
                        // single empty part.
                        case "CONSTANT_SHORT_HELPER_TEXT_QUESTION": {
                            LinearLayout mainCard = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestion = (TextView) mainCard.findViewById(R.id.question);
                            mainQuestion.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain = (LinearLayout) mainCard.findViewById(R.id.LeftContainer);
                            String ansString2 = questions.get(i).getAnswer();
                            String[] numbers2 = ansString2.split("\\$+");
                            for (int j = 0; j < numbers2.length; j++) {
                                LinearLayout lLItem = (LinearLayout) this.inflater.inflate(R.layout.daily_report_card_item_hygiene, null);

                                TextView answerTextView = (TextView) lLItem.findViewById(R.id.answerTextView);
                                TextView valueTv = (TextView) lLItem.findViewById(R.id.value);
                                TextView answerTextView2 = (TextView) lLItem.findViewById(R.id.answerTextView2);
                                TextView valueTv2 = (TextView) lLItem.findViewById(R.id.value2);

                                answerTextView.setText(numbers2[j]);
                                try {
                                    valueTv.setText((questions.get(i).getParametersList().get(j).getLabel()));
                                } catch (ArrayIndexOutOfBoundsException e) {
                                    e.printStackTrace();
                                }

                                // A second part fills the right block and consumes j; without one,
                                // the right block is hidden and the left block widened to weight
                                // 2. Three parts therefore give rows (0,1) and (2).
                                if (j + 1 < numbers2.length) {
                                    j++;
                                    answerTextView2.setText(numbers2[j]);
                                    valueTv2.setText(questions.get(i).getParametersList().get(j).getLabel());
                                } else {
                                    lLItem.findViewById(R.id.RightLL).setVisibility(View.GONE);
                                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                                    LinearLayout LLText1 = (LinearLayout) lLItem.findViewById(R.id.LeftLL);
                                    LLText1.setLayoutParams(param);
                                }
                                lLMain.addView(lLItem);
                            }
                            main.addView(mainCard);
                            break;
                        }
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER":
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION":
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT": {
                            // Card with a left and a right half, each holding three alternative
                            // layouts. Only the third layout is made visible, and it shows the
                            // first '$' part of the answer.
                            LinearLayout mainCard = (LinearLayout) this.inflater.inflate(R.layout.medical_care_card, null);

                            LinearLayout lLMain = (LinearLayout) mainCard.findViewById(R.id.RightLL);
                            // the left half shows this question, the right half the next one if it is of the same kind
                            for (int j = 0; j < 2; j++) {
                                if (j == 0) {
                                    // A failure in either half is printed and swallowed, so the
                                    // card is still attached below with whatever was filled in.
                                    try {
                                        TextView leftQuestion = (TextView) mainCard.findViewById(R.id.LeftQuestion);
                                        leftQuestion.setText(questions.get(i).getQuestion());

                                        String ansString = questions.get(i).getAnswer();
                                        String[] answer = ansString.split("\\$+");
                                        RelativeLayout rl1 = (RelativeLayout) mainCard.findViewById(R.id.LeftFirstLayout);
                                        rl1.setVisibility(View.GONE);
                                        rl1 = (RelativeLayout) mainCard.findViewById(R.id.LeftSecondLayout);
                                        rl1.setVisibility(View.GONE);
                                        rl1 = (RelativeLayout) mainCard.findViewById(R.id.LeftThirdLayout);
                                        rl1.setVisibility(View.VISIBLE);
                                        TextView text1 = (TextView) mainCard.findViewById(R.id.leftText1);
                                        if (answer[0] != null) {
                                            text1.setText(answer[0]);
                                        } else {
                                            if (answer.length >= 2) {
                                                if (answer[1] != null)
                                                    text1.setText(answer[1]);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        // The right half is hidden and the left widened to weight
                                        // 2 when this is the last question, or when the next
                                        // question is not one of the three types this case
                                        // handles.
                                        if (!(i + 1 < questions.size()) ||
                                                !(questions.get(i + 1).getQuestionType().getName().equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER") ||
                                                        questions.get(i + 1).getQuestionType().getName().equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION") ||
                                                        questions.get(i + 1).getQuestionType().getName().equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_EDIT"))) {
                                            lLMain.setVisibility(View.GONE);
                                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                                            LinearLayout lLLeft = (LinearLayout) mainCard.findViewById(R.id.LeftLL);
                                            lLLeft.setLayoutParams(param);
                                        } else {
                                            TextView rightQuestion = (TextView) mainCard.findViewById(R.id.RightQuestion);
                                            rightQuestion.setText(questions.get(i + 1).getQuestion());

                                            ImageView rightImageView = (ImageView) mainCard.findViewById(R.id.RightImageView);

                                            String ansString = questions.get(i + 1).getAnswer();
                                            String[] answer = ansString.split("\\$+");
                                            RelativeLayout rl1 = (RelativeLayout) mainCard.findViewById(R.id.RightFirstLayout);
                                            rl1.setVisibility(View.GONE);
                                            rl1 = (RelativeLayout) mainCard.findViewById(R.id.RightSecondLayout);
                                            rl1.setVisibility(View.GONE);
                                            rl1 = (RelativeLayout) mainCard.findViewById(R.id.RightThirdLayout);
                                            rl1.setVisibility(View.VISIBLE);
                                            TextView text1 = (TextView) mainCard.findViewById(R.id.rightText1);
                                            if (answer[0] != null) {
                                                text1.setText(answer[0]);
                                            } else {
                                                if (answer.length >= 2) {
                                                    if (answer[1] != null)
                                                        text1.setText(answer[1]);
                                                }
                                            }

                                            // This type shows the text after the first '$' in the
                                            // body; an answer of one part leaves the body empty.
                                            if (questions.get(i + 1).getQuestionType().getName().equals("SHORT_TEXT_MULTISELECT_VIEW_SELECTED_ONE_ANSWER_WITH_TEXT_QUESTION")) {
                                                ImageView rightIcon = (ImageView) mainCard.findViewById(R.id.RightIcon);
                                                TextView rightTextBody = (TextView) mainCard.findViewById(R.id.RightTextBody);

                                                rightIcon.setVisibility(View.GONE);
                                                rightTextBody.setText(answer.length > 1 ? answer[1] : "");
                                                rightImageView.setVisibility(View.GONE);
                                            }
                                            // Marks the next question as consumed. With the loop's
                                            // own increment, types [ONE_ANSWER, WITH_EDIT,
                                            // TEXT_QUESTION] render as one paired card for indexes
                                            // 0 and 1, and index 2 is handled on its own.
                                            i++;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            main.addView(mainCard);
                            break;
                        }
                        // Only the text before the first run of '|' is used. It is split on '$'
                        // into entries, and each entry on '&' into a name and a number. Example:
                        // "Fever&2$0&1|x" gives one row Fever / 2; "0&1" is skipped and "x" is
                        // ignored.
                        case "DROPDOWN_MENU_ONE_VIEW_SELECTED_AR":
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER_INPUT_BOX_AR": {
                            LinearLayout mainCardGreen = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestionGreen = (TextView) mainCardGreen.findViewById(R.id.question);
                            mainQuestionGreen.setText(questions.get(i).getQuestion());
                            LinearLayout lLMainGreen = (LinearLayout) mainCardGreen.findViewById(R.id.LeftContainer);
                            // These breaks leave the whole switch, not just this block, so a null
                            // or blank answer attaches no card.
                            if (questions.get(i).getAnswer() == null)
                                break;
                            String[] inputBoxParts = questions.get(i).getAnswer().split("\\|+");
                            if (!(inputBoxParts.length > 0))
                                break;
                            String ansAr = inputBoxParts[0];
                            String[] answersAr = ansAr.split("\\$+");
                            if (!(answersAr.length > 0) || (answersAr.length == 1 && StringUtils.isBlank(answersAr[0])))
                                break;
                            for (int j = 0; j < answersAr.length; j++) {
                                if (StringUtils.isBlank(answersAr[j])) {
                                    continue;
                                }
                                RelativeLayout lLItemGreen = (RelativeLayout) this.inflater.inflate(R.layout.daily_report_card_item_main_with_number_ar, null);
                                String[] item = answersAr[j].split("\\&+");
                                // Entries with fewer than two '&' fields, a blank field or a first
                                // field of "0" produce no row, and the already inflated row is
                                // discarded.
                                if (!(item.length > 0) || item.length < 2) {
                                    continue;
                                }
                                if (StringUtils.isBlank(item[0]) || StringUtils.isBlank(item[1])) {
                                    continue;
                                }
                                if (item[0].equals("0")) {
                                    continue;
                                }
                                TextView tilTV = (TextView) lLItemGreen.findViewById(R.id.text);
                                TextView tvTV = (TextView) lLItemGreen.findViewById(R.id.number);
                                tilTV.setText(item[0]);
                                tvTV.setText(item[1]);

                                lLMainGreen.addView(lLItemGreen);
                            }
                            // Attached even when every entry was skipped, so the card can appear
                            // with only its question.
                            main.addView(mainCardGreen);
                        }
                        break;

                        // Same parsing as the AR case, but with the other row layout, and the card
                        // is attached only when addedToFirst shows that a row was added.
                        case "DROPDOWN_MENU_ONE_VIEW_SELECTED_EN":
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER_INPUT_BOX_EN": {
                            boolean addedToFirst = false;
                            LinearLayout mainCard2 = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestion2 = (TextView) mainCard2.findViewById(R.id.question);
                            mainQuestion2.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain2 = (LinearLayout) mainCard2.findViewById(R.id.LeftContainer);
                            if (questions.get(i).getAnswer() == null)
                                break;
                            String[] inputBoxParts = questions.get(i).getAnswer().split("\\|+");
                            if (!(inputBoxParts.length > 0))
                                break;
                            String ansEn = inputBoxParts[0];
                            String[] answersEn = ansEn.split("\\$+");
                            if (!(answersEn.length > 0) || (answersEn.length == 1 && StringUtils.isBlank(answersEn[0])))
                                break;
                            for (int j = 0; j < answersEn.length; j++) {
                                if (StringUtils.isBlank(answersEn[j])) {
                                    continue;
                                }
                                RelativeLayout lLItem = (RelativeLayout) this.inflater.inflate(R.layout.daily_report_card_item_main_with_number, null);
                                String[] item = answersEn[j].split("\\&+");
                                try {
                                    if (!(item.length > 0) && !(item.length < 2)) {
                                        continue;
                                    }
                                    // An entry with a single '&' field fails on item[1]. The catch
                                    // prints the exception and skips only that entry, so the loop
                                    // goes on with the next one.
                                    if (StringUtils.isBlank(item[0]) || StringUtils.isBlank(item[1])) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                if (item[0].equals("0")) {
                                    continue;
                                }
                                TextView tilTV = (TextView) lLItem.findViewById(R.id.text);
                                TextView tvTV = (TextView) lLItem.findViewById(R.id.number);
                                tilTV.setText(item[0]);
                                tvTV.setText(item[1]);
                                lLMain2.addView(lLItem);
                                addedToFirst = true;
                            }
                            if (addedToFirst) {
                                main.addView(mainCard2);
                            }
                        }
                        break;
                        // Every '$' part of the text before the first '|' becomes a row shown
                        // verbatim, including blank parts after the first one; "a$b|c" gives rows
                        // "a" and "b".
                        case "TEXT_QUESTION":
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTISELECT_ANSWER_WITH_TEXT_QUESTION":
                        case "LONG_TEXT_MULTISELECT_VIEW_SELECTED_NONE_ANSWER": {
                            LinearLayout mainCard = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestion = (TextView) mainCard.findViewById(R.id.question);
                            mainQuestion.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain = (LinearLayout) mainCard.findViewById(R.id.LeftContainer);
                            if (questions.get(i).getAnswer() == null) {
                                break;
                            }
                            String[] inputBoxParts = questions.get(i).getAnswer().split("\\|+");
                            if (!(inputBoxParts.length > 0)) {
                                break;
                            }
                            String ansAr = inputBoxParts[0];
                            String[] answersAr = ansAr.split("\\$+");
                            if (!(answersAr.length > 0) || (answersAr.length == 1 && StringUtils.isBlank(answersAr[0]))) {
                                break;
                            }
                            for (int j = 0, answersArLength = answersAr.length; j < answersArLength; j++) {
                                String ansStr = answersAr[j];
                                RelativeLayout lLItem = (RelativeLayout) this.inflater.inflate(R.layout.daily_report_card_item_main, null);
                                TextView tilTV = (TextView) lLItem.findViewById(R.id.text);
                                tilTV.setText(ansStr);
                                lLMain.addView(lLItem);
                            }
                            main.addView(mainCard);
                            break;
                        }
                        // Runs only for a type name equal to "whatever". It parses like the case
                        // above but uses the numbered row layout and sets only its text field.
                        case "whatever": {
                            LinearLayout mainCard = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);

                            TextView mainQuestion = (TextView) mainCard.findViewById(R.id.question);
                            mainQuestion.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain = (LinearLayout) mainCard.findViewById(R.id.LeftContainer);
                            if (questions.get(i).getAnswer() == null) {
                                break;
                            }
                            String[] inputBoxParts = questions.get(i).getAnswer().split("\\|+");
                            if (!(inputBoxParts.length > 0)) {
                                break;
                            }
                            String[] answers = inputBoxParts[0].split("\\$+");
                            if (!(answers.length > 0) || (answers.length == 1 && StringUtils.isBlank(answers[0]))) {
                                break;
                            }
                            for (int j = 0; j < answers.length; j++) {
                                RelativeLayout lLItem = (RelativeLayout) this.inflater.inflate(R.layout.daily_report_card_item_main_with_number, null);
                                TextView tilTV = (TextView) lLItem.findViewById(R.id.text);
                                tilTV.setText(answers[j]);
                                lLMain.addView(lLItem);
                            }
                            main.addView(mainCard);
                            break;
                        }

                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTIPLE_ANSWER_WITH_EDIT":
                        case "SHORT_TEXT_MULTISELECT_VIEW_SELECTED_MULTIPLE_ANSWER": {
                            LinearLayout mainCard3 = (LinearLayout) this.inflater.inflate(R.layout.daily_report_main_card, null);
                            TextView mainQuestion3 = (TextView) mainCard3.findViewById(R.id.question);
                            mainQuestion3.setText(questions.get(i).getQuestion());

                            LinearLayout lLMain3 = (LinearLayout) mainCard3.findViewById(R.id.LeftContainer);
                            if (questions.get(i).getAnswer() == null) {
                                break;
                            }
                            String[] inputBoxParts = questions.get(i).getAnswer().split("\\|+");
                            if (!(inputBoxParts.length > 0)) {
                                break;
                            }
                            String ansAr = inputBoxParts[0];
                            // An empty piece before the first '|', as in "|x", attaches no card.
                            if (ansAr.isEmpty()) {
                                break;
                            }
                            String[] answersAr = ansAr.split("\\$+");
                            if (!(answersAr.length > 0)) {
                                break;
                            }
                            // two short answers share one row, a long one takes the whole row
                            for (int j = 0, answersArLength = answersAr.length; j < answersArLength; j++) {
                                // j is bumped to peek at the following part. Two parts of at most
                                // 14 characters share a row; otherwise j is stepped back so the
                                // loop's increment gives that part its own row. Example:
                                // "Rice$Milk$A very long answer" gives the row Rice | Milk, then
                                // the long answer alone.
                                String ansStr = answersAr[j];
                                LinearLayout lLItem = (LinearLayout) this.inflater.inflate(R.layout.daily_report_card_item_activity, null);
                                TextView tilTV = (TextView) lLItem.findViewById(R.id.text1);
                                TextView tvTV = (TextView) lLItem.findViewById(R.id.text2);
                                tilTV.setText(ansStr);
                                j++;
                                if (j < answersArLength) {
                                    if (answersAr[j].length() <= 14 && answersAr[j - 1].length() <= 14) {
                                        tvTV.setText(answersAr[j]);
                                    } else {
                                        j--;
                                        lLItem.findViewById(R.id.RLtext2).setVisibility(View.GONE);
                                        LinearLayout LLText1 = (LinearLayout) lLItem.findViewById(R.id.LLtext1);
                                        LLText1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                                    }
                                } else {
                                    // With no following part, j is restored and the single part
                                    // takes the full row width.
                                    j--;
                                    lLItem.findViewById(R.id.RLtext2).setVisibility(View.GONE);
                                    LinearLayout LLText1 = (LinearLayout) lLItem.findViewById(R.id.LLtext1);
                                    LLText1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
                                }
                                lLMain3.addView(lLItem);
                            }
                            main.addView(mainCard3);
                            break;
                        }
                        // Unrecognised type names add nothing.
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return view;
    }
}
