/*
 * Runs the question bank's request classes directly against the Backend class rule and checks what
 * they parse and what server state they leave. Plain requests are Threads: run resets result and
 * starts one, and finish joins it for up to ten seconds, then idles the main looper so callbacks
 * posted there have run. RequestManager tasks report through listener into events as "success
 * code" or "error code". Each test logs in a fresh Student, sets category ids 1 and 2 and resets
 * ExamState, which requests read and write as state shared across a test's steps.
 */
package com.belrefen.tiku.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belrefen.Student;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.cache.QuestionCache;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.net.DownloadTask;
import com.belrefen.util.net.ResultCallback;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;


/** The question bank's requests of chapter practice, wrong book, favourites, notes and papers against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TikuRequestsTest {

    @ClassRule
    public static final Backend BACKEND = new Backend();

    /** Last result of a plain request, and the codes a RequestManager listener got. */
    private short result = -1;
    /**
     * Kept in arrival order, so tests compare the exact sequence of outcome codes.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The last code is stored whole; JsonApiRequest.getCategory and getCode split it for the
     * asserts.
     */
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(short code) {
            result = code;
        }
    };
    private final RequestManager.Listener listener = new RequestManager.Listener() {
        // Starts are not recorded, so events holds only outcomes.
        @Override
        public void onStart(short code) {
        }

        @Override
        public void onError(short code, int errCode, String message) {
            events.add("error " + code);
        }

        @Override
        public void onSuccess(short code) {
            events.add("success " + code);
        }
    };

    /** Each test is a fresh student, logged in as the login act would leave it. */
    @Before
    public void login() throws Exception {
        Student.login();
        UserAccount.getInstance().setPrimaryCategoryId("1");
        UserAccount.getInstance().setSecondaryCategoryId("2");
        ExamState.getInstance().reset();
    }

    private static <T extends Thread> T finish(T request) throws InterruptedException {
        // join does not fail on timeout; a request still running after ten seconds shows up only
        // through the asserts that follow.
        request.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }

    private <T extends Thread> T run(T request) throws InterruptedException {
        // Reset to -1 so a request that never calls back leaves -1 rather than an earlier step's
        // code.
        result = -1;
        request.start();
        return finish(request);
    }

    private CatalogNode section(int chapter, int child) throws Exception {
        // Chapters are fetched again on every call, so the returned section reflects the server's
        // current progress.
        CategoryTask task = run(new CategoryTask(callback, (short) 1, 100));
        return task.categories.get(chapter).getChildren().get(child);
    }

    /** Submits answers to the questions of a section through ExamState, as the question pages leave them. */
    private SubmitOneByOneTask answer(CatalogNode node, String... answers) throws Exception {
        RequestManager manager = new RequestManager();
        // startExamTask fills ExamState.questions; answers are written onto them in order and
        // chapter is set before startChapterTask submits.
        finish(manager.startExamTask(node, listener));
        List<Question> questions = ExamState.getInstance().questions;
        for (int i = 0; i < answers.length; i++) {
            questions.get(i).setUserAnswer(answers[i]);
        }
        ExamState.getInstance().chapter = node;
        return finish(manager.startChapterTask(listener));
    }

    @Test
    public void chaptersShowProgressOfSubmittedAnswers() throws Exception {
        FirstCateRequest subjects = run(new FirstCateRequest(callback, (short) 1));
        assertEquals(0, JsonApiRequest.getCategory(result));
        assertEquals(100, subjects.categories.get(0).getId());
        CategoryTask chapters = run(new CategoryTask(callback, (short) 1, 100));
        assertEquals(2, chapters.categories.size());
        CatalogNode section = chapters.categories.get(0).getChildren().get(0);
        assertEquals(1011, section.getId());
        // Before any answer the first section of chapter 0 has id 1011, two questions and level 0.
        assertEquals(2, section.getTotal());
        assertEquals(0, section.getLevel());

        SubmitOneByOneTask submit = answer(section, "A", "A,B");
        // Loading reports code 2 and then submitting code 4.
        assertEquals(Arrays.asList("success 2", "success 4"), events);
        List<Question> questions = ExamState.getInstance().questions;
        assertEquals(Arrays.asList(1, 2), Arrays.asList(questions.get(0).getType(), questions.get(1).getType()));
        // Of the two answered questions only the second is left in pendingItems.
        assertEquals(Arrays.asList(questions.get(1)), submit.pendingItems);
        assertFalse(ExamState.getInstance().shareUrl.isEmpty());

        // After the submit the section's level is 2, the subject's rates are 40 and 50, and
        // reloading restores the second answer as A,B, hidden, with result 2.
        assertEquals(2, section(0, 0).getLevel());
        run(subjects = new FirstCateRequest(callback, (short) 1));
        assertEquals(40, subjects.categories.get(0).getAlreadyDoRate());
        assertEquals(50, subjects.categories.get(0).getExamRate());
        OneByOneItemsRequest again = finish(new RequestManager().startExamTask(section, listener));
        assertEquals("A,B", again.items.get(1).getUserAnswer());
        assertTrue(again.items.get(1).isHidden());
        assertEquals(2, again.items.get(1).getResult());

        EmptyOneByOneRequest clear = run(new EmptyOneByOneRequest(callback, (short) 2, 100, "normal"));
        // Clearing reports status 100 and brings the section's level back to 0.
        assertEquals(100, clear.status);
        assertEquals(0, section(0, 0).getLevel());
    }

    @Test
    public void sectionHandoutDownloads() throws Exception {
        CategoryTask chapters = run(new CategoryTask(callback, (short) 1, 100));
        // Only the first chapter's first section has a handout; the file downloaded into the cache
        // dir must be as long as its stated size.
        assertNull(chapters.categories.get(1).getVideo());
        CatalogNode.VideoResource handout = chapters.categories.get(0).getChildren().get(0).getVideo();
        assertEquals("第一节讲义", handout.getTitle());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "1011.pdf");
        run(new DownloadTask(handout.getUrl(), file));
        assertEquals(handout.getFileSize(), file.length());
    }

    @Test
    public void questionTextIsPreloadedForTheQuestionPage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Question q = question(1002, 2, "ABD", "");
        // startWrongTask for one question reports code 16 and caches its exam HTML, analysis HTML
        // and info, which QuestionCache then returns by id.
        finish(new RequestManager().startWrongTask(context, Arrays.asList(q), listener));
        assertEquals(Arrays.asList("success 16"), events);
        assertTrue(QuestionCache.getExamHtml(context, 1002).contains("下列属于会计要素的有哪些"));
        assertTrue(QuestionCache.getAnalysisHtml(context, 1002).contains("预算不是会计要素"));
        Question.QuestionData data = Question.QuestionData.parse(QuestionCache.getInfo(context, 1002));
        assertEquals(4, data.getPartNum());
        assertTrue(data.getOption().contains("D. 收入"));
    }

    @Test
    public void theWrongBookCountsTypesAndRefusesAQuestionNotInIt() throws Exception {
        // Answering the second section with 0 puts question 1003 in the wrong book, counted as one
        // 判断题; removing 1002, which is not in it, fails.
        answer(section(0, 1), "0");
        UserItemsRequest wrong = run(new UserItemsRequest(callback, (short) 1, 2, 1, null, true));
        assertEquals(1003, wrong.items.get(0).getId());
        assertEquals("判断题", wrong.itemTypeNums.get(0).getName());
        assertEquals(1, wrong.itemTypeNums.get(0).getCount());

        CancelErrorItemRequest remove = run(new CancelErrorItemRequest(callback, (short) 17, question(1002, 2, "ABD", "A")));
        assertFalse(remove.success);
    }

    @Test
    public void favouriteAddAndRemove() throws Exception {
        RequestManager manager = new RequestManager();
        // startPracticeTask adds the favourite with true and removes it with false; both report
        // code 1, and after removal the favourites list parses to null items, not an empty list.
        FavoriteExamRequest add = finish(manager.startPracticeTask(1004, true, listener));
        assertTrue(add.favorite);
        ItemDetailRequest detail = run(new ItemDetailRequest(callback, (short) 2, 1004));
        assertTrue(detail.items.get(0).isFavorite());

        finish(manager.startPracticeTask(1004, false, listener));
        assertEquals(Arrays.asList("success 1", "success 1"), events);
        UserItemsRequest favourites = run(new UserItemsRequest(callback, (short) 1, 3, 1, null, true));
        assertNull(favourites.items);
    }

    @Test
    public void aPrivateNoteIsListedOnItsQuestionOnlyToItsWriter() throws Exception {
        // The note written by this student is listed on question 1004; login() then makes a new
        // student, who sees no note there.
        NoteHandleRequest add = run(new NoteHandleRequest(callback, (short) 256, false, "恒等式要背", 1004, null));
        assertEquals(100, add.status);
        NoteListRequest ofQuestion = run(new NoteListRequest(callback, (short) 100, 0, 1004, false, 1));
        assertEquals("恒等式要背", ofQuestion.notes.get(0).getTitle());
        assertTrue(ofQuestion.notes.get(0).isFinished());

        login();
        ofQuestion = run(new NoteListRequest(callback, (short) 100, 0, 1004, false, 1));
        assertTrue(ofQuestion.notes.isEmpty());
    }

    @Test
    public void personalListsNeedALogin() throws Exception {
        // With an empty session id the wrong book request fails with category 8192 and code 1.
        UserAccount.getInstance().setSessionId("");
        run(new UserItemsRequest(callback, (short) 1, 2, 1, null, true));
        assertEquals(8192, JsonApiRequest.getCategory(result));
        assertEquals(1, JsonApiRequest.getCode(result));
    }

    @Test
    public void requestManagerPassesOnTheChargePaperResult() throws Exception {
        // The record task reports exactly once, with a code ending in 2305, whether as success or
        // error.
        finish(new RequestManager().startRecordTask(1, listener));
        assertEquals(1, events.size());
        assertTrue(events.get(0).endsWith(" 2305"));
    }

    @Test
    public void submitSendsOnlyNewAnswersAndScoresThem() throws Exception {
        Question right = question(1, 1, "B", "B");
        Question restored = question(2, 1, "A", "C");
        restored.setHidden(true);
        Question skipped = question(3, 2, "AB", "");
        Question composite = question(4, 5, "", "");
        composite.addSubQuestion(question(5, 3, "1", "0"));
        composite.addSubQuestion(question(6, 4, "x", ""));
        ExamState.getInstance().questions = new ArrayList<>(Arrays.asList(right, restored, skipped, composite));

        SubmitOneByOneTask task = new SubmitOneByOneTask(callback, (short) 4);
        JSONArray sent = new JSONArray(task.buildParams().get("do_item_record"));
        // Only answered, not hidden questions are sent: 1's B and sub-question 5's 0; restored is
        // hidden, skipped has an empty answer, and sub-question 6 has none, so the composite goes
        // out by its answered part.
        assertEquals("[{\"id\":1,\"userAnswer\":\"B\"},{\"id\":5,\"userAnswer\":\"0\"}]", sent.toString());
        assertEquals(Arrays.asList(right, composite), task.submittedItems);
        assertEquals(Arrays.asList(composite), task.pendingItems);
        // right scores 1, composite scores 2 and is also left pending, and restored keeps 0
        // because it was not sent.
        assertEquals(1, right.getResult());
        assertEquals(2, composite.getResult());
        assertEquals(0, restored.getResult());

        // a reply without a share block keeps the share the exam has
        ExamState.getInstance().shareUrl = "http://api.example/share/chapter/1011";
        task.parseData("{}");
        assertEquals("http://api.example/share/chapter/1011", ExamState.getInstance().shareUrl);
    }

    private static Question question(int id, int type, String answer, String userAnswer) {
        Question q = new Question();
        q.setId(id);
        q.setType(type);
        q.setAnswer(answer);
        q.setUserAnswer(userAnswer);
        return q;
    }

    /** Gives the answers to the paper's questions in order (a composite's sub-questions after it) and submits them. */
    private void submit(String submitType, String... answers) throws Exception {
        // One running index covers all answers; a composite (type 5) takes one per sub-question,
        // and parts past the end of answers get an empty answer.
        int i = 0;
        for (Question q : ExamState.getInstance().questions) {
            List<Question> parts = q.getType() == 5 ? q.getSubQuestions() : Arrays.asList(q);
            for (Question part : parts) {
                part.setUserAnswer(i < answers.length ? answers[i] : "");
                i++;
            }
        }
        finish(new RequestManager().startReportTask(submitType, 33, listener));
    }

    @Test
    public void aSavedPaperHasNoReportAndJoinsTheHistoryOnceHandedIn() throws Exception {
        // startQuestionTask loads paper 811 and sets ExamState.pdid, which the later requests look
        // the paper up by.
        finish(new RequestManager().startQuestionTask(4, 811, listener));
        int pdid = ExamState.getInstance().pdid;
        submit("2", "A,B,D");
        TestReportRequest none = run(new TestReportRequest(callback, (short) 1, pdid, 0));
        // Submit type 2 leaves the paper with no report: status 101 and null items.
        assertEquals(101, none.status);
        assertNull(none.items);

        // handing it in closes the saved log rather than adding one
        submit("1", "A,B,D", "0", "所有者权益", "A", "1");
        ExerciseHistoryRequest history = run(new ExerciseHistoryRequest(callback, (short) 1, 1));
        // After submit type 1 the history's first paper is this pdid, still with one log.
        assertEquals(pdid, history.papers.get(0).getId());
        assertEquals(1, history.papers.get(0).getLogs().size());
    }

    @Test
    public void aPaperFromKnowledgePointsHonoursTheChosenTypesAndCounts() throws Exception {
        CreatePaperRequest two = run(new CreatePaperRequest(callback, (short) 18, "我的组卷", 0, "1011,1012", "2", 3, "0", 10));
        assertEquals(0, JsonApiRequest.getCategory(result));
        // Knowledge points 1011 and 1012 with type 2 give questions 1001 and 1002, and the paper's
        // duration and title land in ExamState.
        assertEquals(Arrays.asList(1001, 1002), Arrays.asList(two.papers.get(0).getId(), two.papers.get(1).getId()));
        assertEquals(600, ExamState.getInstance().duration);
        assertEquals("我的组卷", ExamState.getInstance().pageTitle);

        // difficulty 2: the questions whose knowledge points rank 2
        CreatePaperRequest ranked = run(new CreatePaperRequest(callback, (short) 18, "难度", 0, "", "15", 3, "2", 10));
        // Only question 1001 matches, so the paper has one question.
        assertEquals(1, ranked.papers.size());
        assertEquals(1001, ranked.papers.get(0).getId());
    }
}
