package com.belrefen.tiku.fragment;

import static com.belrefen.tiku.fragment.TikuHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrefen.tiku.R;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.model.CatalogNode;
import com.belrefen.tiku.model.Chapter2;
import com.belrefen.tiku.model.ProgressState;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.DoQuestionItemView;
import com.belrefen.tiku.widget.CustomViewPager;
import com.belrefen.tiku.widget.OptionContainer;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.Backend;

/** The screens of chapter practice, answering, the answer sheet and the wrong book, each with its own host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TikuScreensTest {

    private static final int RIGHT = 0xFF4CAF50, WRONG = 0xFFF44336;
    @ClassRule
    public static final Backend BACKEND = new Backend();

    @Before
    public void login() throws Exception {
        TikuHost.login();
    }

    /** The chapter picker lists the subject's chapters; a section opens its questions on the question page. */
    private TikuHost pickSection() throws Exception {
        final TikuHost picker = TikuHost.show(new PickChapterFragment());
        final ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.gen_empty_data_container);
        await("chapters", new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null;
            }
        });
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("会计基础", ((TextView) picker.findViewById(R.id.pick_title)).getText().toString());
        CatalogNode chapter = (CatalogNode) list.getExpandableListAdapter().getGroup(0);
        assertEquals("第一章 总论", chapter.getName());

        list.expandGroup(0);
        list.performItemClick(null, 1, 0);
        await("the question page", new Callable<Boolean>() {
            public Boolean call() {
                return picker.events.contains((short) 103);
            }
        });
        assertEquals(1011, ExamState.getInstance().chapter.getDone());
        return picker;
    }

    private static DoQuestionItemView page(CustomViewPager pager, Question question) throws Exception {
        Field f = DoQuestionItemView.class.getDeclaredField("question");
        f.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (f.get(pager.getChildAt(i)) == question) {
                return (DoQuestionItemView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page for question " + question.getId());
    }

    /** Picks the options (0 = A) of a question and reveals its answer; returns the colour of the result mark. */
    private static int answer(DoQuestionItemView page, int... options) {
        ViewGroup container = (OptionContainer) page.findViewById(R.id.tk_option_container);
        for (int option : options) {
            container.getChildAt(option).performClick();
        }
        page.findViewById(R.id.tk_question_step_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView mark = (ImageView) page.findViewById(R.id.tk_iv_isaright);
        return ((GradientDrawable) mark.getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void practiceAChapterThenSubmitItsAnswerSheet() throws Exception {
        pickSection();
        assertEquals(2, ExamState.getInstance().questions.size());

        final TikuHost questions = TikuHost.show(new DoQuestionFragment());
        final CustomViewPager pager = (CustomViewPager) questions.findViewById(R.id.tk_question_viewpager);
        await("the questions", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getChildCount() > 1;
            }
        });
        Question single = ExamState.getInstance().questions.get(0), multi = ExamState.getInstance().questions.get(1);
        assertEquals("1 / 2", ((TextView) questions.findViewById(R.id.tk_qustion_serial_text)).getText().toString());
        assertEquals(WRONG, answer(page(pager, single), 1));
        assertEquals("B", single.getUserAnswer());
        // "A,B,D" against the answer "ABD": right, though the shown texts differ.
        assertEquals(RIGHT, answer(page(pager, multi), 0, 1, 3));
        assertEquals("A,B,D", multi.getUserAnswer());

        questions.findViewById(R.id.tk_favor).performClick();
        await("the favourite", new Callable<Boolean>() {
            public Boolean call() {
                return "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        final TikuHost favourites = TikuHost.show(new RecordListFragment(3));
        final ListView favoured = (ListView) favourites.findViewById(R.id.gen_empty_data_container);
        await("the favourites", new Callable<Boolean>() {
            public Boolean call() {
                return favoured.getAdapter().getCount() == 1;
            }
        });
        assertEquals(single.getId(), ((Question) favoured.getAdapter().getItem(0)).getId());

        questions.findViewById(R.id.tk_answer_sheet).performClick();
        assertEquals(101, ExamState.pendingAction);

        final TikuHost sheet = TikuHost.show(new AnswerPreviewFragment());
        sheet.findViewById(R.id.tk_submit_btn).performClick();
        await("the result", new Callable<Boolean>() {
            public Boolean call() {
                return sheet.events.contains((short) 5);
            }
        });
        assertTrue(sheet.events.contains((short) 6));
        assertEquals(102, ExamState.pendingAction);

        TikuHost result = TikuHost.show(new AnswerSheetFragment());
        assertEquals("1题", ((TextView) result.findViewById(R.id.tk_num_right)).getText().toString());
        assertEquals("2题", ((TextView) result.findViewById(R.id.tk_num_size)).getText().toString());
    }

    @Test
    public void theWrongBookListsAWrongAnswerUntilItIsRemoved() throws Exception {
        pickSection();
        TikuHost questions = TikuHost.show(new DoQuestionFragment());
        final CustomViewPager pager = (CustomViewPager) questions.findViewById(R.id.tk_question_viewpager);
        await("the questions", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getChildCount() > 1;
            }
        });
        answer(page(pager, ExamState.getInstance().questions.get(0)), 2);
        answer(page(pager, ExamState.getInstance().questions.get(1)), 0, 1, 3);
        final TikuHost sheet = TikuHost.show(new AnswerPreviewFragment());
        sheet.findViewById(R.id.tk_submit_btn).performClick();
        await("the submission", new Callable<Boolean>() {
            public Boolean call() {
                return sheet.events.contains((short) 5);
            }
        });

        final TikuHost book = TikuHost.show(new WrongQuestionsFragment(2));
        assertEquals("错题本", ((TextView) book.findViewById(R.id.titleText)).getText().toString());
        final ListView list = (ListView) book.findViewById(R.id.gen_empty_data_container);
        await("the wrong book", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals(1001, ((Question) list.getAdapter().getItem(0)).getId());
        list.performItemClick(null, 0, 0);
        await("the wrong question", new Callable<Boolean>() {
            public Boolean call() {
                return book.events.contains((short) 5);
            }
        });
        assertEquals(103, ExamState.pendingAction);

        final TikuHost review = TikuHost.show(new DoQuestionFragment());
        View remove = review.findViewById(R.id.tk_remove_wrong);
        assertEquals(View.VISIBLE, remove.getVisibility());
        final CustomViewPager reviewPager = (CustomViewPager) review.findViewById(R.id.tk_question_viewpager);
        await("the wrong question's page", new Callable<Boolean>() {
            public Boolean call() {
                return reviewPager.getAdapter() != null;
            }
        });
        remove.performClick();
        await("the removal", new Callable<Boolean>() {
            public Boolean call() {
                return review.isFinishing();
            }
        });

        final TikuHost again = TikuHost.show(new WrongQuestionsFragment(2));
        final View empty = again.findViewById(R.id.gen_empty_layout);
        await("an empty wrong book", new Callable<Boolean>() {
            public Boolean call() {
                return empty.getVisibility() == View.VISIBLE;
            }
        });
    }

    private static Question question(int id, int type) {
        Question q = new Question();
        q.setId(id);
        q.setType(type);
        return q;
    }

    private static ListView myNotes(TikuHost host) {
        return (ListView) host.findViewById(R.id.tk_my_note_container).findViewById(R.id.gen_empty_data_container);
    }

    @Test
    public void aNoteOnAQuestionIsWrittenEditedAndListedInMyNotes() throws Exception {
        ExamState.getInstance().currentQuestion = question(1001, 1);
        final TikuHost notes = TikuHost.show(new NoteFragment());
        notes.findViewById(R.id.gen_btn_topright).performClick();
        assertEquals(201, ExamState.pendingAction);

        final TikuHost edit = TikuHost.show(new NoteEditFragment());
        ((TextView) edit.findViewById(R.id.tk_note_edit)).setText("核算与监督");
        edit.findViewById(R.id.gen_btn_topright).performClick();
        await("the saved note", new Callable<Boolean>() {
            public Boolean call() {
                return edit.isFinishing();
            }
        });

        final TikuHost mine = TikuHost.show(new NoteListFragment());
        await("my notes", new Callable<Boolean>() {
            public Boolean call() {
                return myNotes(mine).getAdapter() != null && myNotes(mine).getAdapter().getCount() == 1;
            }
        });
        ProgressState note = (ProgressState) myNotes(mine).getAdapter().getItem(0);
        assertEquals("核算与监督", note.getTitle());

        NoteFragment.editingNote = note;
        final TikuHost again = TikuHost.show(new NoteEditFragment());
        ((TextView) again.findViewById(R.id.tk_note_edit)).setText("核算与监督两项");
        again.findViewById(R.id.gen_btn_topright).performClick();
        await("the edited note", new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        final TikuHost edited = TikuHost.show(new NoteListFragment());
        await("the edited note in my notes", new Callable<Boolean>() {
            public Boolean call() {
                ListView list = myNotes(edited);
                return list.getAdapter() != null && list.getAdapter().getCount() == 1
                        && "核算与监督两项".equals(((ProgressState) list.getAdapter().getItem(0)).getTitle());
            }
        });
    }

    @Test
    public void anErrorReportNeedsATypeAndAText() throws Exception {
        ExamState.getInstance().currentQuestion = question(1002, 2);
        final TikuHost report = TikuHost.show(new ErrorSubmitFragment());
        report.findViewById(R.id.tk_err_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择错误类型", ShadowToast.getTextOfLatestToast());
        ((android.widget.RadioButton) report.findViewById(R.id.tk_err_btn3)).setChecked(true);
        ((TextView) report.findViewById(R.id.tk_err_edittext)).setText("答案应为ABD");
        report.findViewById(R.id.tk_err_btn).performClick();
        await("the report", new Callable<Boolean>() {
            public Boolean call() {
                return report.isFinishing();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aKnowledgePointOpensItsDetailAndIsMarkedKnown() throws Exception {
        final TikuHost points = TikuHost.show(new TestingListFragment());
        final ListView list = (ListView) points.findViewById(R.id.gen_empty_data_container);
        await("the knowledge points", new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 3 && list.getChildCount() > 1;
            }
        });
        View row = list.getChildAt(list.getHeaderViewsCount());
        ((android.widget.GridView) row.findViewById(R.id.testing_all_list_dot_ll)).performItemClick(null, 0, 0);
        assertTrue(points.events.contains((short) 181));
        final Chapter2 point = ExamState.getInstance().currentPoint;
        assertEquals("会计职能", point.getName());

        TikuHost detail = TikuHost.show(new TestingDetailFragment());
        final android.support.v4.view.ViewPager pager =
                (android.support.v4.view.ViewPager) detail.findViewById(R.id.home_testing_detail_vp);
        await("the detail pages", new Callable<Boolean>() {
            public Boolean call() {
                return pager.getChildCount() > 1;
            }
        });
        assertEquals(1, pager.getCurrentItem());
        View grasp = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.testing_detail_i_grasp_btns);
            if (b.getVisibility() == View.VISIBLE) {
                grasp = b;
            }
        }
        grasp.performClick();
        final Chapter2 son = point.getSonChapters().get(0);
        await("the point marked known", new Callable<Boolean>() {
            public Boolean call() {
                return son.getStudentKnow() == 1;
            }
        });
    }
}
