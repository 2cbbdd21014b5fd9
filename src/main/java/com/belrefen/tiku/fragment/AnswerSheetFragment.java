/*
 * Shows the result of a submitted exercise from the lists the submit step left in ExamState,
 * reading wrongQuestions as the full list and favorites as the wrong ones. The right count is the
 * difference of their sizes. It appears with a grid that reveals answers and counts unanswered
 * items as wrong, plus a smile or sad face based on a 60 percent mark. The analysis buttons and
 * grid taps hand one of the lists back through ExamState with action 78 and pendingAction 103,
 * then notify the host with 5. onRelease clears the user code, the share texts and the questions.
 */
package com.belrefen.tiku.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.ui.ScrollLessGridView;
import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.adapter.SubmitGridAdapter;
import com.belrefen.tiku.model.Question;

import java.util.List;

public class AnswerSheetFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView rightButton;
	private LinearLayout sheetTopLayout;

	private ImageView faceImage;
	private TextView resultText;

	private TextView rightNumText;
	private TextView sizeNumText;
	private ScrollLessGridView analysisGrid;
	private SubmitGridAdapter analysisAdapter;
	
	private Button allButton;
	private Button wrongButton;
	
	private List<Question> allQuestions;
	private List<Question> wrongQuestions;
	private int totalCount = 0;
	private int rightCount = 0;
	
	/**
	 * Sets each question's part number to its position in the chosen list, so the wrong-only list
	 * is numbered 0, 1, 2 in its own order. A null list does nothing, and no notification is sent.
	 */
	private void startAnalysis( List<Question> questions , int selectedIndex ){
		if ( null != questions ) {
			ExamState.getInstance().selectedIndex = selectedIndex;
			ExamState.getInstance().state = 130;
			for ( int i = 0 , size = questions.size() ; i < size ; i++ ) {
				questions.get( i ).setPartNum( i );
			}
			ExamState.getInstance().questions = questions;
			ExamState.getInstance().action = 78;
			ExamState.pendingAction = 103;
			notifyActivity( (short) 5 );
		}
	}
	
	@TargetApi(16)
	private void showResult() {
		analysisAdapter = new SubmitGridAdapter( allQuestions ) ;
		analysisAdapter.setShowAnswer( true );
		analysisAdapter.setUndoAsWrong( true );
		analysisGrid.setAdapter( analysisAdapter );

		rightNumText.setText( getString( R.string.tk_num_size , "" + rightCount ) );
		sizeNumText.setText( getString( R.string.tk_num_size , "" + totalCount ) );

		// This uses integer division: 6 right out of 10 gives 60 and a smile, while 4 out of 7
		// gives 57 and a sad face. totalCount is never zero here because onInit returns earlier
		// for an empty list.
		if( rightCount * 100 / totalCount >= 60 ){
			faceImage.setImageResource( R.drawable.tk_face_smile  );
			resultText.setText( getString( R.string.tk_face_smile ) );
		}else{
			faceImage.setImageResource( R.drawable.tk_face_sad  );
			resultText.setText( getString( R.string.tk_face_sad  ) );
		}
		
		// 全对时禁用错题解析按钮
		if ( rightCount == totalCount ) {
			wrongButton.setEnabled( false );
		}
	}
	
	@TargetApi(16)
	@Override
	public void onInit() {
		// From API 19 the title_gen view becomes a spacer exactly as tall as the status bar.
		if (Build.VERSION.SDK_INT >= 19) {
			View titleView = contentView.findViewById(R.id.title_gen);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
			titleView.setLayoutParams(lp);
		}
		rightButton = (TextView) contentView.findViewById(R.id.gen_btn_topright);
		rightButton.setOnClickListener(this);

		sheetTopLayout = (LinearLayout) contentView.findViewById(R.id.tk_sheet_top_layout);
		faceImage = (ImageView) contentView.findViewById(R.id.tk_face_img);
		resultText = (TextView) contentView.findViewById(R.id.tk_result_text);

		rightNumText = (TextView) contentView.findViewById(R.id.tk_num_right);
		sizeNumText = (TextView) contentView.findViewById(R.id.tk_num_size);

		analysisGrid = (ScrollLessGridView) contentView.findViewById(R.id.tk_analysis_grid);
		analysisGrid.setOnItemClickListener(this);
		
		allButton = (Button) contentView.findViewById( R.id.tk_analysis_all );
		allButton.setOnClickListener(this);
		wrongButton  = (Button) contentView.findViewById( R.id.tk_analysis_wrong );
		wrongButton.setOnClickListener(this);
		
		contentView.findViewById( R.id.gen_btn_topleft ).setOnClickListener(this);

		allQuestions = ExamState.getInstance().wrongQuestions;
		wrongQuestions = ExamState.getInstance().favorites;

		// Returning here keeps showResult from dividing by a zero totalCount and from showing an
		// empty grid.
		if ( null == allQuestions || 0 == allQuestions.size() ) {
			finishActivity();
			return;
		}
		totalCount = allQuestions.size();
		rightCount = totalCount - wrongQuestions.size();

		showResult();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.tk_fm_answer_sheet;
	}

	@Override
	public void onRelease() {
		// Clears the user code, share fields and questions stored in ExamState when its host ends.
		ExamState.getInstance().userCode = "";
		ExamState.getInstance().shareTitle = "";
		ExamState.getInstance().shareText = "";
		ExamState.getInstance().shareImage = "";
		ExamState.getInstance().questions = null;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gen_btn_topleft) {
			finishActivity();
		} else if (id == R.id.gen_btn_topright) {
			// The notification 141 is sent only while a user code is present; onRelease resets the
			// code to an empty string.
			if (!CommonUtils.isNullOrEmpty(ExamState.getInstance().userCode)) {
				notifyActivity((short) 141);
			}
		} else if (id == R.id.tk_analysis_all) {
			startAnalysis( allQuestions , 0 );
		} else if (id == R.id.tk_analysis_wrong) {
			startAnalysis( wrongQuestions, 0 );
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A grid tap opens the analysis of all questions, starting at the tapped position.
		startAnalysis( allQuestions, position );
	}
}
