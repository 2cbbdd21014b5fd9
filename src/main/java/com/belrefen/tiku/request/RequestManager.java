/*
 * Starts network tasks on behalf of a screen and reports them to a Listener by request code. Each
 * start method sends onStart with its code, builds the task with a new TaskCallback around the
 * listener, stores it in the field for that kind, starts it and returns it. TaskCallback splits
 * the result code into a request code and a category, and the matching handler reads the stored
 * task. Category 0 gives onSuccess; any other category gives onError with that category and the
 * task's message. The paper, question and collect handlers first copy the questions into ExamState
 * and set its state to 132, and most handlers then clear their field.
 */
package com.belrefen.tiku.request;

import android.content.Context;

import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.paper.ChargePaperTask;
import com.belrefen.tiku.paper.CreatePaperTask;
import com.belrefen.tiku.paper.ExportPaperRequest;
import com.belrefen.tiku.paper.FavoriteExamRequest;
import com.belrefen.tiku.paper.ItemPreloadThread;
import com.belrefen.tiku.paper.OneByOneItemsRequest;
import com.belrefen.tiku.paper.RepeatExamRequest;
import com.belrefen.tiku.paper.SubmitOneByOneTask;
import com.belrefen.tiku.paper.SubmitPaperTask;
import com.belrefen.util.net.ResultCallback;

import java.util.List;

public class RequestManager {

	/**
	 * One field per kind of task. Starting a kind again replaces its field, and handlers read
	 * whichever task of that kind is stored when a result arrives.
	 */
	private SubmitPaperTask reportTask;
	private SubmitOneByOneTask chapterTask;
	private FavoriteExamRequest practiceTask;
	private OneByOneItemsRequest examTask;
	private RepeatExamRequest paperTask;
	private ExportPaperRequest collectTask;
	private CreatePaperTask questionTask;
	private ChargePaperTask recordTask;

	public RequestManager() {

	}

	/**
	 * Inner class, so its handlers read the manager's task fields. The listener may be null, and
	 * every notification checks for that.
	 */
	private class TaskCallback implements ResultCallback {

		private Listener listener;

		public TaskCallback(Listener listener) {
			this.listener = listener;
		}

		@Override
		public void onResult(short code) {
			// Unknown request codes match no case and are dropped here, so the listener never gets
			// onSuccess or onError for them.
			switch (JsonApiRequest.getCode(code)) {
			case 2305:
				handleRecordResult(JsonApiRequest.getCategory(code));
				break;
			case 256:
				handleQuestionResult(JsonApiRequest.getCategory(code));
				break;
			case 1024:
				handlePaperResult(JsonApiRequest.getCategory(code));
				break;
			case 512:
				handleCollectResult(JsonApiRequest.getCategory(code));
				break;
			case 8:
				handleReportResult(JsonApiRequest.getCategory(code));
				break;
			case 4:
				handleChapterResult(JsonApiRequest.getCategory(code));
				break;
			case 1:
				handlePracticeResult(JsonApiRequest.getCategory(code));
				break;
			case 2:
				handleExamResult(JsonApiRequest.getCategory(code));
				break;
			default:
				break;
			}
		}

		/**
		 * The report and chapter handlers keep their task field after the result, unlike the other
		 * handlers.
		 */
		private void handleReportResult(int code) {
			if (reportTask != null) {
				if (code == 0) {
					if (null != listener) {
						listener.onSuccess((short) 8);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 8, code, reportTask.message);
					}
				}
			}
		}

		private void handleChapterResult(int code) {
			if (chapterTask != null) {
				if (code == 0) {
					if (null != listener) {
						listener.onSuccess((short) 4);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 4, code, chapterTask.message);
					}
				}
			}
		}

		private void handlePracticeResult(int code) {
			if (practiceTask != null) {
				if (code == 0) {
					if (null != listener) {
						listener.onSuccess((short) 1);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 1, code, practiceTask.message);
					}
				}
				// Clearing the field means a later result for code 1 finds null and is dropped
				// until a new practice task starts.
				practiceTask = null;
			}
		}

		private void handleExamResult(int code) {
			if (examTask != null) {
				if (code == 0) {
					// Questions are stored before onSuccess so the listener can read them from
					// ExamState.
					ExamState.getInstance().questions = examTask.items;
					if (null != listener) {
						listener.onSuccess((short) 2);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 2, code, examTask.message);
					}
				}
				examTask = null;
			}
		}

		private void handlePaperResult(int code) {
			if (paperTask != null) {
				if (code == 0) {
					ExamState.getInstance().questions = paperTask.papers;
					ExamState.getInstance().state = 132;
					if (null != listener) {
						listener.onSuccess((short) 1024);
					}
					
				} else {
					if (null != listener) {
						listener.onError((short) 1024, code, paperTask.message);
					}
				}
				paperTask = null;
			}
		}

		private void handleQuestionResult(int code) {
			if (questionTask != null) {
				if (code == 0) {
					ExamState.getInstance().questions = questionTask.papers;
					ExamState.getInstance().state = 132;
					if (null != listener) {
						listener.onSuccess((short) 256);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 256, code, questionTask.message);
					}
				}
				questionTask = null;
			}
		}

		private void handleRecordResult(int code) {
			if (recordTask != null) {
				if (code == 0) {
					if (null != listener) {
						listener.onSuccess((short) 2305);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 2305, code, recordTask.message);
					}
				}
				recordTask = null;
			}
		}

		private void handleCollectResult(int code) {
			if (collectTask != null) {
				if (code == 0) {
					ExamState.getInstance().questions = collectTask.papers;
					ExamState.getInstance().state = 132;
					if (null != listener) {
						listener.onSuccess((short) 512);
					}
				} else {
					if (null != listener) {
						listener.onError((short) 512, code, collectTask.message);
					}
				}
				collectTask = null;
			}
		}

	}

	public SubmitOneByOneTask startChapterTask(Listener listener) {
		if (null != listener) {
			listener.onStart((short) 4);
		}
		chapterTask = new SubmitOneByOneTask(new TaskCallback(listener), (short) 4);
		chapterTask.start();
		return chapterTask;
	}

	public FavoriteExamRequest startPracticeTask(int userExerciseId, boolean retry, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 1);
		}
		// A retry sends type 2 and a first attempt sends type 1.
		int type = 1;
		if (retry) {
			type = 2;
		}
		int typeValue = type;
		practiceTask = new FavoriteExamRequest(userExerciseId, typeValue, new TaskCallback(listener), (short) 1);
		practiceTask.start();
		return practiceTask;
	}

	public OneByOneItemsRequest startExamTask(CatalogNode node, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 2);
		}
		examTask = new OneByOneItemsRequest(node, new TaskCallback(listener), (short) 2);
		examTask.start();
		return examTask;
	}

	public SubmitPaperTask startReportTask(String submitType, int usedSeconds, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 8);
		}
		reportTask = new SubmitPaperTask(new TaskCallback(listener), (short) 8, submitType, usedSeconds);
		reportTask.start();
		return reportTask;
	}

	public RepeatExamRequest startPaperTask(int index, int paperId, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 1024);
		}
		// The index is stored in ExamState before the task starts, so it is already in place when
		// the result handler fills in the questions.
		ExamState.getInstance().index = index;
		paperTask = new RepeatExamRequest(new TaskCallback(listener), (short) 1024, paperId);
		paperTask.start();
		return paperTask;
	}

	public ExportPaperRequest startCollectTask(int index, int shouldedCount, int examId, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 512);
		}
		ExamState.getInstance().index = index;
		collectTask = new ExportPaperRequest(new TaskCallback(listener), (short) 512, shouldedCount, examId);
		collectTask.start();
		return collectTask;
	}

	public CreatePaperTask startQuestionTask(int index, int paperId, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 256);
		}
		ExamState.getInstance().index = index;
		// The paper id is passed to the task as a decimal string, for example 20 becomes "20".
		questionTask = new CreatePaperTask(new TaskCallback(listener), (short) 256, paperId + "");
		questionTask.start();
		return questionTask;
	}

	/**
	 * Preloads the given questions under code 16. The thread is neither kept in a field nor routed
	 * through TaskCallback, so it never produces onError.
	 */
	public ItemPreloadThread startWrongTask(Context context, List<Question> items, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 16);
		}
		ItemPreloadThread itemPreloadThread = new ItemPreloadThread(context, items, new ForwardListener(listener));
		itemPreloadThread.start();
		return itemPreloadThread;
	}

	private class ForwardListener implements ItemPreloadThread.ProgressListener {

		private Listener listener;

		public ForwardListener(Listener listener) {
			this.listener = listener;
		}

		@Override
		public void onProgress(int current, int total) {
			if (null != listener) {
				listener.onSuccess((short) 16);
			}
		}
	}

	public ChargePaperTask startRecordTask(int page, Listener listener) {
		if (null != listener) {
			listener.onStart((short) 2305);
		}
		// Code 2305 routes this task's result to handleRecordResult, and the page number is passed
		// through unchanged.
		recordTask = new ChargePaperTask(page, (short) 2305, new TaskCallback(listener));
		recordTask.start();
		return recordTask;
	}

	/**
	 * Callbacks keyed by the request code given at start: 1, 2, 4, 8, 16, 256, 512, 1024 or 2305.
	 * In onError, errCode is the result category and is never 0.
	 */
	public interface Listener {
		void onStart(short code);

		void onError(short code, int errCode, String message);

		void onSuccess(short code);
	}

}
