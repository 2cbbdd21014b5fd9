/*
 * Edits the text and visibility of a note on the current question and saves it with a
 * NoteHandleRequest. The question comes from ExamState.currentQuestion and an existing note from
 * NoteFragment.editingNote. After a successful save the resulting note is handed back through
 * NoteFragment.pendingNote and the screen closes. Visibility is kept in the static publicNote,
 * which onResume redraws every time, so a value changed while this screen was paused shows on
 * return.
 */
package com.belrefen.tiku.fragment;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.AppConfig;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.EmojiUtils;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.NoteHandleRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.screen.SoftInputAdjuster;
import com.belrefen.util.ui.listener.ControlListener;
import com.belrefen.util.ui.view.ErasableEditText;

public class NoteEditFragment extends TitleBarFragment implements ResultCallback, ControlListener {

    private ErasableEditText editText;
    private TextView wordCountText;
    private TextView permissionText;
    private TextView saveButton;

    private Question question;
    private ProgressState note;
    /**
     * Static, so it outlives this instance; onInit resets it from the note being edited, or to
     * true for a new note.
     */
    public static boolean publicNote;

    private NoteHandleRequest saveTask;
    /**
     * Snapshot of the text taken on control event 5, put back when event 3 finds an emoji.
     */
    private String lastInput;
    private boolean originalPublic;

    @Override
    protected int getLayoutId() {
        return R.layout.tk_fm_note_edit;
    }

    /**
     * Shows how many characters remain of the 500 limit: 480 typed shows 20 in the normal color,
     * and 512 shows -12 in red. onClick refuses to save past the same limit.
     */
    private void updateWordCount(int inputCount) {

        int left = 500 - inputCount;
        wordCountText.setText(left + "");
        if (left < 0) {
            wordCountText.setTextColor(0xFFFF0000);
        } else {
            wordCountText.setTextColor(0xFF89CDE0);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onInit() {

        setTitle(R.string.tk_note_title);
        createBackButton();
        SoftInputAdjuster.assistActivity(getActivity());
        // Below KitKat the note layout gets bottom padding equal to the status bar height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            titleBar.findViewById(R.id.tk_note_edit_ll).setPadding(0, 0, 0, getStatusBarHeight());
        }

        saveButton = (TextView) createTextButton(R.string.gen_save);
        saveButton.setOnClickListener(this);
        // Save stays hidden until event 3 reports an edit.
        saveButton.setVisibility(View.GONE);

        editText = (ErasableEditText) titleBar.findViewById(R.id.tk_note_edit);
        editText.setEventListener(this);

        wordCountText = (TextView) titleBar.findViewById(R.id.tk_note_input_num);
        permissionText = (TextView) titleBar.findViewById(R.id.tk_note_permiss_btn);
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius((int) (AppConfig.density * 13));
        // Three equal colors give a solid fill with rounded corners of 13 dp.
        gd.setColors(new int[]{0xFFF9F9F9, 0xFFF9F9F9, 0xFFF9F9F9});
        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        permissionText.setBackgroundDrawable(gd);
        permissionText.setOnClickListener(this);

        question = ExamState.getInstance().currentQuestion;
        if (question == null) {
            finishActivity();
        }

        note = NoteFragment.editingNote;
        // An existing note preloads its title as the text and takes isLocked as publicNote; a new
        // note is public and its counter starts at 500.
        if (note != null && note.getTitle() != null) {
            String dt = note.getTitle();
            editText.setText(dt);
            publicNote = note.isLocked();
        } else {
            publicNote = true;
            updateWordCount(0);
        }

        originalPublic = publicNote;
    }

    @Override
    public void onControlEvent(View view, int msgid) {
        if (view.getId() != R.id.tk_note_edit) {
            return;
        }

        // Event 3 rejects text that contains an emoji by putting back lastInput and moving the
        // cursor to the end, then shows Save and recounts. Event 4 clears the snapshot and hides
        // Save, and event 5 takes the snapshot that event 3 restores.
        switch (msgid) {
            case 3:
                int len;
                if (EmojiUtils.containsEmoji(editText.getText().toString())) {
                    showToast(R.string.tk_hint_not_send_emoji);
                    editText.setText(lastInput);
                    editText.setSelection(editText.getText().length());
                }
                saveButton.setVisibility(View.VISIBLE);
                len = editText.getText().toString().length();
                updateWordCount(len);
                break;
            case 4:
                lastInput = null;
                saveButton.setVisibility(View.GONE);
                break;
            case 5:
                lastInput = editText.getText().toString();
                break;
        }

    }

    @Override
    public void onResult(short flag) {
        switch (flag) {
            case 256:
                dismissLoading();
                // Status 100 means success; any other status shows the request's message and
                // leaves the screen open.
                if (saveTask.status == 100) {
                    ProgressState n = saveTask.note;
                    // A new note takes the note the server returned. An existing note is updated
                    // in place with the returned text and the chosen visibility, then handed back
                    // through NoteFragment.pendingNote.
                    if (note == null) {
                        note = n;
                    } else {
                        note.setTitle(n.getTitle());
                        note.setLocked(publicNote);
                    }
                    NoteFragment.pendingNote = note;
                    finishActivity();
                } else {
                    showToast(saveTask.message);
                }
                break;
        }
    }

    @Override
    public void onRelease() {
        CommonUtils.releaseResource(saveTask);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.gen_btn_topleft) { // 返回
            CommonUtils.hideKeyboard(activity);
            finishActivity();
        } else if (id == R.id.tk_note_permiss_btn) {
            // Asks the activity, through pendingAction 202, to handle the visibility choice.
            ExamState.pendingAction = 202;
            notifyActivity((short) 5);
        } else if (id == R.id.gen_btn_topright) {
            String mInput = editText.getText().toString();
            if (TextUtils.isEmpty(mInput)) {
                showToast(R.string.tk_note_error_input_none);
            } else if (mInput.length() > 500) {
                showToast(R.string.tk_note_error_input_overflow);
            } else {
                showLoading2();
                int quesId = 0;

                // For type 5, the note attaches to the sub-question at index getSubIndex(). An index
                // out of range leaves the question id at 0.
                if (question.getType() == 5) {// 复合题
                    int subIndex = question.getSubIndex();
                    if (subIndex >= 0 && question.getSubQuestions() != null
                            && subIndex < question.getSubQuestions().size()) {
                        quesId = question.getSubQuestions().get(subIndex).getId();
                    }
                } else {// 单一题目
                    quesId = question.getId();
                }

                // Request id 256 matches the onResult case; note is null when a new note is being
                // written.
                saveTask = new NoteHandleRequest(NoteEditFragment.this, (short) 256,
                        publicNote, mInput, quesId, note);
                saveTask.start();
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        int imgId = publicNote ? R.drawable.tk_note_pub : R.drawable.tk_note_lock;
        int txtId = publicNote ? R.string.tk_note_pub : R.string.tk_note_lock;
        Drawable drawable = getResources().getDrawable(imgId);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        permissionText.setCompoundDrawables(drawable, null, null, null);
        permissionText.setText(txtId);

        if (originalPublic != publicNote) {
            originalPublic = publicNote;
        }
    }

}
