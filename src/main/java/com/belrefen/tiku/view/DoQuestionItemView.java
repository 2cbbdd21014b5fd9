/*
 * Renders one exam question inside a pager page and passes user actions on to a CalendarListener.
 * After inflation, initViews binds the child views and registers this view as their listener;
 * setCanShowAnswer and setIsChild must be called before setQuestion to affect the rendering.
 * setQuestion loads the parsed question data from QuestionCache, fills in a missing option count,
 * and calls refreshQuestionView. That method picks one of three layouts: a composite layout with a
 * nested ViewPager of sub-questions for type 5, a web-rendered option stem when the data has
 * select options, or a single-question layout with an OptionContainer or a text field. The answer
 * callbacks store the user answer in the Question, mark ExamState dirty, and emit numbered events
 * to the listener.
 */
package com.belrefen.tiku.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.TagGroup;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.QuestionAdapter;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.ApiModules;
import com.belrefen.tiku.widget.OptionContainer;
import com.belrefen.tiku.widget.QuestionWebView;
import com.belrefen.tiku.widget.StepButton;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;
import com.belrefen.util.ui.view.ErasableEditText;

import java.util.List;
import java.util.Map;

public class DoQuestionItemView extends FrameLayout implements ViewPager.OnPageChangeListener, View.OnClickListener, TagGroup.OnTagClickListener, OptionContainer.OptionChangeListener, QuestionWebView.OnWebClickListener, StepButton.OnStepChangeListener, CalendarListener, ControlListener {

    private Context context;
    private Question question;
    private Question.QuestionData questionData;
    /**
     * Zero-based index of this question and the count of questions; position < total - 1 decides
     * whether a step button to the next question is shown.
     */
    private int position;
    private int total;
    /**
     * Whatever the composite stem last showed, either inline HTML or a server URL, is recorded in
     * these two fields and sent with event 142 when the pull button is clicked.
     */
    private String lastContent;
    private String lastUrl;
    private RelativeLayout compositeLayout;
    private LinearLayout questionCompositeLayout;
    private QuestionWebView compositeWebView;
    private ViewPager sonsViewPager;
    private TextView showPullBtn;
    private ScrollView alongLayout;
    private QuestionWebView stemWebView;
    private OptionContainer optionContainer;
    private TextView hintText;
    private View videoImage;
    private LinearLayout answerLayout;
    private QuestionWebView analysisWebView;
    private LinearLayout extLayout;
    private TextView noteBtn;
    private TextView noteText;
    private TagGroup tagGroup;
    private StepButton stepButton;
    private TextView myAnswerText;
    private ImageView resultIcon;
    private TextView correctAnswerText;
    private TextView typeIndexText;
    private View correctFillingLayout;
    private TextView correctFillingDesc;
    private ErasableEditText answerEdit;
    private TextView submitBtn;
    private TextView importText;
    /**
     * Both flags are read while setQuestion and refreshQuestionView run. isChild adds the
     * index/type header and suppresses event 2. canShowAnswer allows revealing results and
     * analysis.
     */
    private boolean isChild;
    private boolean canShowAnswer;
    /**
     * Receives every event this view emits. Most emit paths check it for null first.
     */
    private CalendarListener listener;
    //解析要点提示
    private static String analysisTips;

    /**
     * The constructor does not look up child views, so initViews must run before any other method
     * here touches a widget.
     */
    public DoQuestionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Any value other than 1 returns the cached analysis HTML. Both lookups are keyed by the
     * question id.
     */
    private String getHtmlContent(int which) {
        if (which == 1) {
            return QuestionCache.getExamHtml(context, question.getId());
        } else {
            return QuestionCache.getAnalysisHtml(context, question.getId());
        }
    }

    /**
     * With canShowAnswer, this method reveals the result: the analysis, note count, video button,
     * both answer texts, the result icon and the knowledge tags. Without it, only the user's
     * option states are marked. isBlue = true only updates the marks through setAnswer2, while
     * false re-renders the stem. Within this view it is only called from showSubQuestionView, with
     * false.
     */
    private void updateAnswerView(boolean isBlue) {
        if (canShowAnswer) {
            extLayout.setVisibility(View.VISIBLE);
            setAnswerState(question.getOptionResults(), isBlue);

            if (TextUtils.isEmpty(analysisTips)) {
                analysisTips = getResources().getString(R.string.tk_analysis_tips);
            }
            // Unlike showSingleQuestionView, this path uses the analysis text from questionData,
            // not the cached analysis HTML.
            String content = analysisTips + "<br />" + questionData.getAnalysis();
            analysisWebView.setContent(content).render();
            analysisWebView.setVisibility(View.VISIBLE);
            // The note count is turned into a string by concatenation, so the format argument is a
            // String.
            noteText.setText(getResources().getString(R.string.tk_note_num, question.getNoteCount() + ""));
            videoImage.setVisibility(questionData.isVideo() ? View.VISIBLE : View.GONE);

            String myAnswer = question.getLocalizedUserAnswer(context);
            myAnswerText.setText(myAnswer);
            correctAnswerText.setText(question.getAnswer(context));
            int qId = question.getType();
            // The answer row is only made visible for types 1, 2, 3 and 7. For other types it
            // keeps the GONE that showSubQuestionView set just before.
            if (qId == 1 || qId == 2 || qId == 3 || qId == 7) {
                answerLayout.setVisibility(View.VISIBLE);
            }
            // The icon follows the question's own scoring.
            if (!question.isCorrect()) {
                resultIcon.setImageResource(R.drawable.tk_do_question_wrong);
            } else {
                resultIcon.setImageResource(R.drawable.tk_do_question_right);
            }
            String[] ts = question.getKnowledgePointNames();
            // A null or empty tag array hides the tag group, so no stale tags stay on screen.
            if (ts == null || ts.length == 0) {
                tagGroup.setVisibility(GONE);
            } else {
                tagGroup.setVisibility(VISIBLE);
                tagGroup.setTags(ts);
            }
        } else {
            // With isBlue false, setAnswerState re-renders the stem with these states, and
            // setAnswer2 then applies the same states again.
            setAnswerState(question.getOptionStates(), isBlue);
            stemWebView.setAnswer2(question.getOptionStates());

        }
    }

    /**
     * Renders the stem title and marks the options with result, one int per option as taken by the
     * web view. Type 3 is built as a judge question. Every other type goes through buildOptions
     * with the option texts.
     */
    private void setAnswerState(int[] result, boolean isBlue) {
        if (isBlue) {
            stemWebView.setAnswer2(result);
        } else {
            String content = questionData.getTitle();
            int qId = question.getType();
            if (qId == 3) {
                stemWebView.buildJudge(qId == 3, result).setContent(content).render();
            } else {
                stemWebView.setContent(content).buildOptions(qId, true, questionData.getSelectTexts(), result).render();
            }
        }
    }

    /**
     * Builds the request URL for the item's content from fixed parameters, the item id and a
     * generated token. For example, type 2 on question id 42 yields item_id=42 and type=analysis.
     * Any type other than 1 asks for the analysis.
     */
    private String buildItemUrl(int type) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("act", "getItemInfoByUrl");
        params.put("session_id", "");
        params.put("source", "89");
        params.put("item_id", question.getId() + "");
        params.put("token", ApiUrls.generateToken(null, null, "getItemInfoByUrl"));
        if (type == 1) {
            params.put("type", "title");
        } else {
            params.put("type", "analysis");
        }
        return ApiModules.TIKU_MODULE + CommonUtils.buildQuery(params);
    }

    private void refreshQuestionView() {
        List<Question.QuestionOption> options = questionData.getSelects();
        // The type is checked before the options, so a type-5 question always uses the composite
        // layout even if its data has select options.
        if (question.getType() == 5) {//复合题
            showCompositeView();
        } else if (options != null && options.size() > 0) {
            showSubQuestionView();
        } else {
            showSingleQuestionView();
        }

        // The stem is only locked once the answer has been revealed. An answered question stays
        // editable when canShowAnswer is false.
        if (question.isAnswered() && canShowAnswer) {
            stemWebView.setEditable(false);
        } else {
            stemWebView.setEditable(true);
        }

    }

    /**
     * 复合题
     */
    private void showCompositeView() {
        compositeLayout.setVisibility(VISIBLE);
        alongLayout.setVisibility(GONE);

        // The inline title is preferred, then the cached exam HTML. Only when both are empty is
        // the stem loaded from the server URL.
        if (!CommonUtils.isNullOrEmpty(questionData.getTitle())) {
            compositeWebView.setOptions("");
            compositeWebView.setQuestionType(question.getType());
            compositeWebView.setContent(questionData.getTitle()).render();
            lastContent = questionData.getTitle();
        } else {
            String data = getHtmlContent(1);
            if (TextUtils.isEmpty(data)) {
                //加载中显示
                compositeWebView.loadUrl(buildItemUrl(1));

                lastUrl = buildItemUrl(1);
            } else {
                compositeWebView.loadHtml(data);

                lastContent = data;
            }
        }

        // A new adapter is set on every refresh. It receives this view as its event sink, so
        // sub-question events come back through onEvent.
        QuestionAdapter adapter = new QuestionAdapter(context, question.getSubQuestions(), this, canShowAnswer, true);
        sonsViewPager.setAdapter(adapter);
        typeIndexText.setVisibility(View.VISIBLE);
    }

    /**
     * Used for questions whose data has select options. The options are drawn inside the stem web
     * view, so every widget of the single-question layout is hidden here.
     */
    private void showSubQuestionView() {
        compositeLayout.setVisibility(View.GONE);
        alongLayout.setVisibility(View.VISIBLE);
        submitBtn.setVisibility(View.GONE);
        answerEdit.setVisibility(View.GONE);
        importText.setVisibility(View.GONE);
        correctFillingLayout.setVisibility(View.GONE);

        analysisWebView.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);

        optionContainer.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
        setAnswerState(question.getOptionStates(), false);

        // In the answered branch, updateAnswerView either reveals the results or, without
        // permission, only marks the user's choices.
        if (question.isAnswered()) {
            //当前是否是最后一题，最后一题不存在步进按钮
            if (canShowAnswer && position < total - 1) {
                stepButton.setVisibility(View.VISIBLE);
                stepButton.setStep(1);
            } else {
                stepButton.setVisibility(View.GONE);
            }
            updateAnswerView(false);
        } else {
            extLayout.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);

            // INVISIBLE keeps the button's space while it is hidden. It shows only once an answer
            // exists and revealing is allowed.
            stepButton.setVisibility(TextUtils.isEmpty(question.getUserAnswer()) || !canShowAnswer ? View.INVISIBLE : View.VISIBLE);
            // In this branch isAnswered() is false, so the step is always 0.
            stepButton.setStep(question.isAnswered() ? 1 : 0);
        }
    }

    /**
     * 单个题目（非复合题）
     */
    private void showSingleQuestionView() {

        //初始化，默认所有都不可见
        submitBtn.setVisibility(View.GONE);
        answerEdit.setVisibility(View.GONE);
        // The edit field is re-enabled first, because a revealed type-4 answer disables it further
        // down.
        answerEdit.setEnabled(true);
        importText.setVisibility(View.GONE);
        correctFillingLayout.setVisibility(View.GONE);
        compositeLayout.setVisibility(View.GONE);
        alongLayout.setVisibility(View.VISIBLE);

        optionContainer.setVisibility(View.VISIBLE);

        int qId = question.getType();

        stemWebView.setQuestionType(qId);
        // The description is cleared on every refresh and not refilled anywhere in this view.
        correctFillingDesc.setText("");

        String data = questionData.getTitle();
        if (!CommonUtils.isNullOrEmpty(data)) {
            if (qId == 4 || qId == 5) {
                //题型4和5不显示选项
                stemWebView.setOptions("");
                stemWebView.setContent(data).render();
            } else {
                stemWebView.setOptions(questionData.getOption());
                stemWebView.setContent(data).render();
            }
        } else {
            // The fallback order is the same as in the composite view: cached exam HTML, then the
            // server URL.
            String html = getHtmlContent(1);
            if (TextUtils.isEmpty(html)) {
                stemWebView.loadUrl(buildItemUrl(1));
            } else {
                stemWebView.loadHtml(html);
            }
        }

        // Types 1 and 3 allow a single choice only. The other option types allow multiple choices.
        optionContainer.setSingleSelection(qId == 3 || qId == 1);

        // Old option views are removed first because the same container is refilled on every
        // refresh.
        optionContainer.removeAllViews();
        if (qId == 3) {//判断
            optionContainer.addJudgeOptions();
        } else if (qId == 1 || qId == 2 || qId == 7) {
            // getOptionCount is reliable here because setQuestion fills it from the data when it
            // is 0.
            optionContainer.addOptions(question.getOptionCount());
        } else if (qId == 4) {
            answerLayout.setVisibility(View.GONE);
            importText.setVisibility(View.VISIBLE);
            // The submit button only appears while this question has no saved answer. Later, a
            // saved answer hides it again.
            if (question.getLocalizedUserAnswer(context).isEmpty()) {
                submitBtn.setVisibility(View.VISIBLE);
            }
            answerEdit.setVisibility(View.VISIBLE);
        }
        // Restores the saved text answer, or clears text left over from a previously bound
        // question.
        if (qId == 4) {
            if (!question.getLocalizedUserAnswer(context).isEmpty()) {
                answerEdit.setText(question.getLocalizedUserAnswer(context));
                submitBtn.setVisibility(View.GONE);
            } else {
                answerEdit.setText("");
            }
        }
        if (qId == 6) {
            hintText.setVisibility(View.VISIBLE);
        } else {
            hintText.setVisibility(View.GONE);
        }

        // For type 6, showing the step at 0 lets the user reveal the answer without entering
        // anything.
        if (canShowAnswer) {
            if (qId == 6) {
                stepButton.setVisibility(View.VISIBLE);
                stepButton.setStep(0);
            }
        } else {
            stepButton.setVisibility(View.GONE);
        }
        // This branch overrides the step-button visibility that was just set above.
        if (question.isAnswered()) {
            if (canShowAnswer) {
                //当前是否是最后一题，最后一题不存在步进按钮
                if (position < total - 1) {
                    stepButton.setVisibility(View.VISIBLE);
                    stepButton.setStep(1);
                } else {
                    stepButton.setVisibility(View.GONE);
                }
            } else {
                stepButton.setVisibility(View.GONE);
            }

            // Options are locked once the question is answered, whether or not results are shown.
            optionContainer.setEnabled(false);
            if (canShowAnswer) {
                //设置选项的答案
                optionContainer.setResultOptionStatus(question.getOptionResults());
                //加载解析
                String resultData = getHtmlContent(2);
                // The analysis comes from the cache when possible, otherwise it is loaded from the
                // server.
                if (TextUtils.isEmpty(resultData)) {
                    analysisWebView.loadUrl(buildItemUrl(2));
                } else {

                    // The tips string is static and loaded lazily, so it is read from resources
                    // once and shared by every instance.
                    if (TextUtils.isEmpty(analysisTips)) {
                        analysisTips = getResources().getString(R.string.tk_analysis_tips);
                    }
                    String content = analysisTips + "<br />" + resultData;
                    analysisWebView.setContent(content).render();
                }
                extLayout.setVisibility(View.VISIBLE);
                //视频
                videoImage.setVisibility(questionData.isVideo() ? View.VISIBLE : View.GONE);
                //笔记
                noteText.setText(getResources().getString(R.string.tk_note_num, question.getNoteCount() + ""));
                videoImage.setVisibility(questionData.isVideo() ? View.VISIBLE : View.GONE);
                //解析
                analysisWebView.setVisibility(View.VISIBLE);

                if (qId == 1 || qId == 2 || qId == 3 || qId == 7) {
                    answerLayout.setVisibility(View.VISIBLE);
                } else {
                    if (qId == 4) {
                        submitBtn.setVisibility(View.GONE);
                        answerEdit.setEnabled(false);
                    }
                }


                String myAnswer = question.getLocalizedUserAnswer(context);
                String correctAnswer = question.getAnswer(context);
                // Type 6 has no correct-answer text shown.
                if (qId != 6) {
                    correctAnswerText.setText(correctAnswer);
                } else {
                    correctAnswerText.setText("");
                }
                // An empty user answer shows the "undo" string resource instead of a blank.
                if (TextUtils.isEmpty(myAnswer)) {
                    myAnswerText.setText(R.string.tk_question_undo);
                } else {
                    myAnswerText.setText(myAnswer);
                }


                // Unanswered questions are scored wrong, so they show the wrong icon.
                if (!question.isCorrect()) {
                    resultIcon.setImageResource(R.drawable.tk_do_question_wrong);
                } else {
                    resultIcon.setImageResource(R.drawable.tk_do_question_right);
                }
                String[] ts = question.getKnowledgePointNames();
                if (ts == null || ts.length == 0) {
                    tagGroup.setVisibility(GONE);
                } else {
                    tagGroup.setVisibility(VISIBLE);
                    tagGroup.setTags(ts);
                }
            } else {
                //显示用户的选项
                answerLayout.setVisibility(View.GONE);
                // Without answer permission, only the user's own checks are shown on the locked
                // options.
                optionContainer.setUserOptionStatus(question.getOptionChecks());
            }
        } else {//未查看答案

            optionContainer.setEnabled(true);
            optionContainer.setUserOptionStatus(question.getOptionChecks());

            answerLayout.setVisibility(View.GONE);
            analysisWebView.setVisibility(View.GONE);
            extLayout.setVisibility(View.GONE);
            videoImage.setVisibility(View.GONE);
            // For type 6 the step button keeps the state set above.
            if (qId != 6) {
                if (!canShowAnswer) {
                    stepButton.setVisibility(View.GONE);
                } else {
                    stepButton.setVisibility(TextUtils.isEmpty(question.getUserAnswer()) ? View.INVISIBLE : View.VISIBLE);
                    stepButton.setStep(question.isAnswered() ? 1 : 0);
                }
            }

        }


    }

    @Override
    public void onIndexChanged(int index, String content) {
        if (listener != null) {
            listener.onEvent((short) 8, index);
        }
    }


    @Override
    public void onControlEvent(View editView, int state) {
        // Only events from the answer edit field are handled. State 3 stores the trimmed text and
        // enables submit, and state 4 disables submit. Other states are ignored.
        if (editView.getId() == R.id.tk_do_question_edittext) {
            switch (state) {
                case 3:
                    question.setUserAnswer(answerEdit.getText().toString().trim());
                    ExamState.getInstance().dirty = true;
                    // When answers can be shown, submit is enabled but its visibility is left
                    // unchanged.
                    if (!canShowAnswer) {
                        submitBtn.setVisibility(View.VISIBLE);
                    }
                    submitBtn.setEnabled(true);
                    break;
                case 4:
                    submitBtn.setEnabled(false);
                    break;
            }
        }
    }


    /**
     * 加载题目数据
     */
    public void setQuestion(Question question, int index, int total) {
        // The index is zero-based. For example, index 2 of total 10 gives a header of "3/10 "
        // followed by the type name.
        this.question = question;
        this.position = index;
        this.total = total;
        questionData = Question.QuestionData.parse(QuestionCache.getInfo(context, this.question.getId()));

        //选项数为0时，按题目数据补全
        if (this.question.getOptionCount() == 0) {
            List<Question.QuestionOption> options = questionData.getSelects();
            // A count of 0 is replaced by the number of select options, or by getPartNum when
            // there are none.
            if (options != null && options.size() > 0) {
                this.question.setOptionCount(options.size());
            } else {
                this.question.setOptionCount(questionData.getPartNum());
            }

        }

        if (isChild) {
            StringBuffer sb = new StringBuffer();
            sb.append(index + 1).append("/").append(total).append(" ")
                    .append(QuestionCache.getQuestionTypeName(question.getType()));
            typeIndexText.setText(sb.toString());
            typeIndexText.setVisibility(View.VISIBLE);
        } else {
            typeIndexText.setVisibility(View.GONE);
        }


        // The edit listener is detached during the refresh, so the setText calls made while
        // refreshing do not reach onControlEvent. The null checks cover calls made before
        // initViews.
        if (answerEdit != null) {
            answerEdit.setEventListener(null);
        }
        refreshQuestionView();
        if (answerEdit != null) {
            answerEdit.setEventListener(this);
        }
    }

    public void setCanShowAnswer(boolean canShowAnswer) {
        this.canShowAnswer = canShowAnswer;
    }

    public void setIsChild(boolean isChild) {
        this.isChild = isChild;
    }

    public void setUIEventListener(CalendarListener l) {
        listener = l;
    }


    /**
     * Must run after the layout is inflated and before setQuestion. It registers this view as the
     * listener for the web views, pager, options, step button, tags and buttons.
     */
    public void initViews() {
        compositeLayout = (RelativeLayout) findViewById(R.id.tk_composite_layout);
        questionCompositeLayout = (LinearLayout) findViewById(R.id.tk_question_composite_layout);
        compositeWebView = (QuestionWebView) findViewById(R.id.tk_question_composite_webview);
        compositeWebView.setOnWebClickListener(this);

        sonsViewPager = (ViewPager) findViewById(R.id.tk_sons_viewpager);
        sonsViewPager.addOnPageChangeListener(this);

        showPullBtn = (TextView) findViewById(R.id.tk_show_pull_btn);
        showPullBtn.setOnClickListener(this);

        alongLayout = (ScrollView) findViewById(R.id.tk_along_layout);
        alongLayout.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        stemWebView = (QuestionWebView) findViewById(R.id.tk_question_stem_webview);
        stemWebView.setEditable(false);
        stemWebView.setOnWebClickListener(this);

        optionContainer = (OptionContainer) findViewById(R.id.tk_option_container);
        optionContainer.setOnCheckedChangedListener(this);

        videoImage = findViewById(R.id.tk_video_image);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(getResources().getColor(R.color.app_main_color));
        // A 12dp corner radius converted with the screen density. For example, density 2.0 gives a
        // radius of 24 px.
        gd.setCornerRadius(AppConfig.density * 12);
        videoImage.setBackgroundDrawable(gd);

        videoImage.setOnClickListener(this);
        answerLayout = (LinearLayout) findViewById(R.id.tk_answer_layout);
        myAnswerText = (TextView) findViewById(R.id.tk_my_answer_text);
        resultIcon = (ImageView) findViewById(R.id.tk_iv_isaright);
        correctAnswerText = (TextView) findViewById(R.id.tk_correct_answer_text);
        analysisWebView = (QuestionWebView) findViewById(R.id.tk_question_analysis_webview);
        analysisWebView.setOnWebClickListener(this);
        hintText = (TextView) findViewById(R.id.tk_tv_hint_jiandati_not_can_do);
        stepButton = (StepButton) findViewById(R.id.tk_question_step_btn);
        String[] label = getResources().getStringArray(R.array.tk_step_btn);
        stepButton.setLabels(label);
        stepButton.setOnStepChangeListener(this);

        extLayout = (LinearLayout) findViewById(R.id.tk_question_ext_layout);
        noteBtn = (TextView) findViewById(R.id.tk_note_btn);
        noteBtn.setOnClickListener(this);
        noteText = (TextView) findViewById(R.id.tk_note_text);

        correctFillingLayout = findViewById(R.id.tk_ll_correct_response_filling);
        tagGroup = (TagGroup) findViewById(R.id.tk_tag_group);
        tagGroup.setOnTagClickListener(this);

        answerEdit = (ErasableEditText) findViewById(R.id.tk_do_question_edittext);
        submitBtn = (TextView) findViewById(R.id.do_question_edittext_submit);
        submitBtn.setOnClickListener(this);
        correctFillingDesc = (TextView) findViewById(R.id.desc_correct_response_filling);
        importText = (TextView) findViewById(R.id.tk_do_question_import_text);
        typeIndexText = (TextView) findViewById(R.id.tk_question_type_and_index);
    }

    @Override
    public void onOptionChanged(OptionContainer container, String result) {
        question.setUserAnswer(result);
        ExamState.getInstance().dirty = true;
        if (canShowAnswer) {
            if (TextUtils.isEmpty(result)) {
                stepButton.setVisibility(GONE);
            } else {
                stepButton.setVisibility(VISIBLE);
            }
        } else {
            int qId = question.getType();
            if ((qId == 1 || qId == 3) && listener != null) {
                if (!TextUtils.isEmpty(question.getUserAnswer())) {
                    listener.onEvent((short) 1);
                }
            }
        }
    }

    @Override
    public void onOptionSelected2(QuestionWebView w, String result) {
        question.setUserAnswer(result);
        ExamState.getInstance().dirty = true;
        if (canShowAnswer) {
            if (TextUtils.isEmpty(result)) {
                stepButton.setVisibility(GONE);
            } else {
                stepButton.setVisibility(VISIBLE);
            }
        } else {
            int qId = question.getType();
            if ((qId == 1 || qId == 3) && listener != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(question.getUserAnswer())) {
                            listener.onEvent((short) 1);
                        }
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onStepChanged(StepButton b, int step) {
        if (step == 0) {//查看答案
            if (!UserAccount.getInstance().isLoggedIn()) {
                if (listener != null) {
                    listener.onEvent((short) 100);
                }
                stepButton.setStep(0);
            } else {
                question.setAnswered(true);
                refreshQuestionView();
                stemWebView.setEnabled(false);
                if (question.getType() == 6) {
                    // A single space counts as non-empty for TextUtils.isEmpty, so a later "next"
                    // step on a type-6 question is not blocked.
                    question.setUserAnswer(" ");
                    ExamState.getInstance().dirty = true;
                }
                if (!isChild && listener != null) {
                    listener.onEvent((short) 2);
                }
            }
        } else {//下一步
            if (!TextUtils.isEmpty(question.getUserAnswer()) || canShowAnswer) {
                if (listener != null) {
                    listener.onEvent((short) 1);
                }
            }
        }
    }

    @Override
    public void onEvent(final short type, Object... args) {
        switch (type) {
            case 1:
                int index = sonsViewPager.getCurrentItem();
                List<Question> tmp = question.getSubQuestions();
                if (tmp != null && index < tmp.size() - 1) {
                    sonsViewPager.setCurrentItem(++index);
                }
                break;
            case 4:
                if (listener != null) {
                    listener.onEvent((short) 4);
                }
                break;
            case 8:
                if (listener != null) {
                    int c = 0;
                    try {
                        // A missing or non-Integer argument leaves c at 0.
                        c = (Integer) args[0];
                    } catch (Exception e) {
                    }
                    listener.onEvent((short) 8, c);
                }
                break;
            case 100:
                if (listener != null) {
                    listener.onEvent((short) 100);
                }
                break;
            case 107:
                if (listener != null) {
                    listener.onEvent((short) 107);
                }
                break;
            case 140:

                if (listener != null) {
                    listener.onEvent((short) 140);
                }
                break;
            case 32:
                if (listener != null) {
                    listener.onEvent((short) 32, questionData.getVideoInfo());
                }
                break;
        }

    }

    @Override
    public void onImageClick(QuestionWebView webView, String url) {
        if (listener != null) {
            ExamState.getInstance().title = url;
            listener.onEvent((short) 140, url);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.tk_note_btn) {
            if (listener != null) {
                listener.onEvent((short) 4);
            }
        } else if (id == R.id.tk_video_image) {
            if (listener != null) {
                listener.onEvent((short) 32, questionData.getVideoInfo());
            }
        } else if (id == R.id.do_question_edittext_submit) {
            question.setUserAnswer(answerEdit.getText().toString().trim());
            if (canShowAnswer) {
                refreshQuestionView();
            } else {
                listener.onEvent((short) 1);
            }
            submitBtn.setVisibility(View.GONE);
        } else if (id == R.id.tk_analyze_weak_points) {
            if (listener != null) {
                listener.onEvent((short) 107);
            }
        } else if (id == R.id.tk_show_pull_btn) {
            if (listener != null) {
                listener.onEvent((short) 142, "" + lastContent, "" + lastUrl);
            }
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The selected sub-question index is recorded on the parent question.
        question.setSubIndex(i);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
