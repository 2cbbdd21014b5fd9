/*
 * Builds a custom practice paper from settings the user picks, then sends a paper-creation
 * request. onInit sets up three MarkedSeekBar controls for question count, difficulty and time
 * limit, a knowledge ComboGroup, and a RadioGroup built in code; their callbacks keep the matching
 * fields up to date, and onClick packs those fields into a CreatePaperRequest. Picking a non-zero
 * knowledge option either reuses the chapter list cached for paperId or fetches it with a
 * FirstCateRequest, puts it in the shared ExamState singleton and notifies the host with 507; the
 * picked ids come back through ExamState.paperName, which onResume copies into knowledgeIds.
 * onResult tells the two requests apart by their ids 18 and 19, and after a paper is created it
 * fills ExamState and closes the activity after a short delay through run().
 */
package com.belrefen.tiku.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.Chapter;
import com.belrefen.tiku.model.ModuleInfo;
import com.belrefen.tiku.paper.CreatePaperRequest;
import com.belrefen.tiku.paper.FirstCateRequest;
import com.belrefen.tiku.widget.ComboGroup;
import com.belrefen.tiku.widget.MarkedSeekBar;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

public class FreeComboPaperFragment2 extends TitleBarFragment implements
        RadioGroup.OnCheckedChangeListener, ComboGroup.OnSelectedChangedListener,
        MarkedSeekBar.OnProgressChangedListener, ResultCallback, Runnable {

    /**
     * Default of 15 seeds countBar through setProgressQuiet, and it is sent as is if the user
     * never moves that bar.
     */
    private int questionCount = 15;
    private EditText nameEdit;
    private ComboGroup knowledgeGroup;
    private MarkedSeekBar countBar;
    private MarkedSeekBar timeBar;
    private MarkedSeekBar difficultyBar;
    private RadioGroup contraposeGroup;
    RadioButton selectedButton;

    private CreatePaperRequest createRequest;
    private FirstCateRequest listRequest;
    private String paperName;
    /**
     * Comma-joined chapter ids, or empty when knowledge option 0 is selected; refilled in onResume
     * while hasKnowledgeSelected is set.
     */
    private String knowledgeIds = "";
    /**
     * Id of the first entry in papers; both requests and the knowledgeCache key use it, and it
     * stays 0 when ExamState has no sections.
     */
    private int paperId;
    /**
     * Tells onResume to pick up the ids that IcidSelectFragment writes to ExamState.paperName.
     */
    private boolean hasKnowledgeSelected;
    private ModuleInfo[] papers;
    /**
     * Default 30 seeds timeBar, whose range is 1 to 90.
     */
    private int timeLimit = 30;
    /**
     * 0 is the first of the four difficulty stops.
     */
    private int difficulty = 0;
    /**
     * 3 matches radio button 0, the one checked at start (see the mapping in onCheckedChanged).
     */
    private int contraposeType = 3;

    /**
     * Chapter lists keyed by paperId, so picking a knowledge option again skips the network fetch
     * once a non-empty list has loaded.
     */
    private SparseArray<List<Chapter>> knowledgeCache = new SparseArray<>();

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_free_combo_paper_new;
    }

    @Override
    public void onInit() {
        setTitle(R.string.tk_free_combo_paper);
        createBackButton();
        UmengStats.logSimpleEvent(activity, "tkFreeDetails");

        // With more than three sections, only the first three are copied into papers; otherwise
        // the shared array itself, possibly null, is used.
        if (ExamState.getInstance().sections != null && ExamState.getInstance().sections.length > 3) {
            papers = new ModuleInfo[3];
            for (int i = 0; i < papers.length; i++) {
                papers[i] = ExamState.getInstance().sections[i];
            }
        } else {
            papers = ExamState.getInstance().sections;
        }

        // Default name is today's date, built from seconds since the epoch; it is shown as the
        // hint and used when the field is left blank.
        paperName = CommonUtils.formatDate(System.currentTimeMillis() / 1000, "yyyy-MM-dd");
        nameEdit = (EditText) titleBar.findViewById(R.id.tk_fcp_name_edit_text);
        nameEdit.setHint(paperName);

        titleBar.findViewById(R.id.tk_free_combo_paper_new_btn).setOnClickListener(this);

        countBar = (MarkedSeekBar) titleBar.findViewById(R.id.tk_fcp_seek_bar);
        // Count range is 1 to 60, with marked stops at 5, 10, 20 and 30; setProgressQuiet places
        // the bar at questionCount before the listener is attached.
        countBar.setRange(1, 60)
                .setDotRadius(3)
                .setLineStrokeWidth(2)
                .setShowBubble(true)
                .setProgressQuiet(questionCount)
                .setStops(new int[]{5, 10, 20, 30}, null)
                .setShowEnds(true)
                .refresh();
        countBar.setOnProgressChangedListener(this);

        // paperId comes from the first section only; with no sections it stays 0.
        if (papers != null && papers.length > 0) {
            paperId = papers[0].getId();
            int papersLen = papers.length;
            String[] temp = new String[papersLen];
            for (int i = 0; i < papersLen; i++) {
                temp[i] = papers[i].getTitle();
            }
        }

        contraposeGroup = (RadioGroup) titleBar.findViewById(R.id.tk_fcp_contrapose_group);
        knowledgeGroup = (ComboGroup) titleBar.findViewById(R.id.tk_fcp_subjuect_group);
        knowledgeGroup.setTexts(getResources().getStringArray(R.array.tk_fcp_knowledges));
        knowledgeGroup.setOnSelectedChangedListener(this);
        String[] contraposes = getResources().getStringArray(R.array.tk_fcp_contrapose);
        // Pixel padding of 6 dp horizontal and 8 dp vertical, scaled by screen density; hp also
        // becomes the right margin between buttons.
        int hp = (int) (6 * AppConfig.density), vp = (int) (8 * AppConfig.density);
        for (int i = 0; i < contraposes.length; i++) {
            RadioButton radioButton = new RadioButton(getActivity());
            radioButton.setText(contraposes[i]);
            radioButton.setBackgroundResource(R.drawable.tk_fm_sel_combo_new_btn_bg);
            radioButton.setPadding(hp, vp, hp, vp);
            // Each button's id equals its index, which onCheckedChanged relies on both for
            // getChildAt(checkedId) and for mapping to contraposeType.
            radioButton.setId(i);
            radioButton.setTextSize(13);
            // A BitmapDrawable with a null bitmap replaces the radio circle, so only the
            // background selector shows.
            radioButton.setButtonDrawable(new BitmapDrawable((Bitmap) null));
            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = hp;
            radioButton.setLayoutParams(lp);
            // The first button starts checked and white; selectedButton stays null until the first
            // change, so onCheckedChanged falls back to child 0.
            if (i == 0) {
                radioButton.setTextColor(getResources().getColor(R.color.white));
                radioButton.setChecked(true);
            } else {
                radioButton.setTextColor(getResources().getColor(R.color.gen_txt_tint_content));
            }
            contraposeGroup.addView(radioButton);
            contraposeGroup.setOnCheckedChangeListener(this);
        }

        difficultyBar = (MarkedSeekBar) titleBar.findViewById(R.id.tk_fcp_difficulty_seek_bar);
        // Difficulty has four stops, 0 to 3, labelled from tk_fcp_difficulty, with no bubble and
        // no end marks.
        difficultyBar.setRange(0, 3)
                .setDotRadius(3)
                .setLineStrokeWidth(2)
                .setShowBubble(false)
                .setProgressQuiet(difficulty)
                .setStops(new int[]{0, 1, 2, 3}, getResources().getStringArray(R.array.tk_fcp_difficulty))
                .setShowEnds(false)
                .refresh();
        difficultyBar.setOnProgressChangedListener(this);

        timeBar = (MarkedSeekBar) titleBar.findViewById(R.id.tk_fcp_time_seek_bar);
        // Time range is 1 to 90, with marked stops at 8, 15, 30 and 45.
        timeBar.setRange(1, 90)
                .setDotRadius(3)
                .setLineStrokeWidth(2)
                .setShowBubble(true)
                .setProgressQuiet(timeLimit)
                .setStops(new int[]{8, 15, 30, 45}, null)
                .setShowEnds(true)
                .refresh();
        timeBar.setOnProgressChangedListener(this);
    }

    /**
     * Option 0 clears the knowledge filter. Any other option loads chapters for paperId: a cached
     * non-empty list is published at once with host action 507; otherwise a loading view shows and
     * FirstCateRequest id 19 runs, finishing in onResult.
     */
    @Override
    public void onSelectionChanged(ComboGroup group, int selected) {
        if (group == knowledgeGroup) {
            if (selected == 0) {
                knowledgeIds = "";
                hasKnowledgeSelected = false;
            } else {
                hasKnowledgeSelected = true;
                if (knowledgeCache.get(paperId) != null && knowledgeCache.get(paperId).size() > 0) {
                    ExamState.getInstance().questionTypes = knowledgeCache.get(paperId);
                    notifyActivity((short) 507);
                } else {
                    showLoading2();
                    listRequest = new FirstCateRequest(this, (short) 19, paperId);
                    listRequest.start();
                }
            }
        }
    }

    @Override
    public void onDragStart(MarkedSeekBar skb) {

    }

    /**
     * Writes the same fields as onProgressChanged, so the value is kept on commit as well as while
     * the user drags.
     */
    @Override
    public void onProgressCommitted(MarkedSeekBar skb, int progress) {
        if (skb == countBar) {
            questionCount = progress;
        } else if (skb == difficultyBar) {
            this.difficulty = progress;
        } else if (skb == timeBar) {
            timeLimit = progress;
        }
    }

    @Override
    public void onProgressChanged(MarkedSeekBar skb, int progress, boolean fromUser) {
        // Changes not made by the user are ignored; only user moves update the fields.
        if (!fromUser) {
            return;
        }
        if (skb == countBar) {
            questionCount = progress;
        } else if (skb == difficultyBar) {
            difficulty = progress;
        } else if (skb == timeBar) {
            timeLimit = progress;
        }
    }

    @Override
    public void onDragEnd(MarkedSeekBar skb) {

    }

    /**
     * getCode gives the id passed to the request (18 for create, 19 for the chapter list) and
     * getCategory the outcome: 0 means success, 4096 shows the request's message, 8192 shows the
     * logout text and notifies the host with 100, and anything else shows a network error.
     */
    @Override
    public void onResult(short actionID) {
        dismissLoading();
        short result = JsonApiRequest.getCategory(actionID);
        switch (JsonApiRequest.getCode(actionID)) {
            case 18:
                switch (result) {
                    case 0:
                        // On success the new paper's questions and fixed state values go into
                        // ExamState, the host is notified with 5, ready is set, and the activity
                        // closes 512 ms later.
                        ExamState.getInstance().index = 20;
                        ExamState.getInstance().questions = createRequest.papers;
                        ExamState.pendingAction = 103;
                        ExamState.getInstance().state = 132;
                        notifyActivity((short) 5);
                        ExamState.getInstance().ready = true;
                        // postDelayed on the title bar calls this fragment's run(), which finishes
                        // the activity.
                        titleBar.postDelayed(this, 512);
                        break;
                    case 4096:
                        showToast(createRequest.message);
                        break;
                    case 8192:
                        showToast(R.string.gen_logout);
                        notifyActivity((short) 100);
                        break;
                    default:
                        showToast(R.string.gen_network_error);
                        break;
                }
                break;
            case 19:
                switch (result) {
                    case 0:
                        // Caching before publishing lets the next non-zero selection skip the
                        // request; an empty list is cached too, but onSelectionChanged fetches
                        // again when the cached list is empty.
                        knowledgeCache.put(paperId, listRequest.categories);
                        ExamState.getInstance().questionTypes = listRequest.categories;
                        notifyActivity((short) 507);
                        break;
                    case 4096:
                        showToast(listRequest.message);
                        break;
                    case 8192:
                        showToast(R.string.gen_logout);
                        notifyActivity((short) 100);
                        break;
                    default:
                        showToast(R.string.gen_network_error);
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // On the first change the initially checked child 0 is treated as the previous selection,
        // so its text colour gets reset.
        if (selectedButton == null) {
            selectedButton = (RadioButton) group.getChildAt(0);
        }
        selectedButton.setTextColor(getResources().getColor(R.color.gen_txt_tint_content));
        RadioButton temp = (RadioButton) group.getChildAt(checkedId);
        temp.setTextColor(getResources().getColor(R.color.white));
        selectedButton = temp;
        // Index maps in reverse order: 0 to 3, 1 to 2, 2 to 1, 3 to 0; any other id leaves
        // contraposeType unchanged.
        switch (checkedId) {
            case 0:
                contraposeType = 3;
                break;
            case 1:
                contraposeType = 2;
                break;
            case 2:
                contraposeType = 1;
                break;
            case 3:
                contraposeType = 0;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tk_free_combo_paper_new_btn) {
            // A blank or whitespace-only entry keeps the previous paperName, which is the date by
            // default.
            String name = nameEdit.getText().toString().trim();
            if (!TextUtils.isEmpty(name)) {
                paperName = name;
            }
            showLoading2();
            UmengStats.logSimpleEvent(activity, "tkFreeCreatePaper");
            // Count and difficulty are sent as strings, time limit and contrapose type as ints;
            // knowledgeIds stays empty unless chapters were picked.
            createRequest = new CreatePaperRequest(this, (short) 18, paperName, paperId, knowledgeIds, questionCount + "", contraposeType, difficulty + "", timeLimit);
            createRequest.start();
        } else if (viewId == R.id.gen_btn_topleft) {
            finishActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ids are copied back only after a non-zero knowledge option was chosen; option 0 keeps
        // knowledgeIds empty.
        if (hasKnowledgeSelected) {
            knowledgeIds = ExamState.getInstance().paperName;
        }
    }

    /**
     * Runnable target for the delayed close after a paper is created.
     */
    @Override
    public void run() {
        finishActivity();
    }
}
