/*
 * Pages through questions with a pool of five question views, indexed by position modulo five.
 * instantiateItem() takes the pooled view for that slot, fills it through getItemView() with the
 * listener, answer flag, child flag and the question at that position, and moves it into the
 * container. destroyItem() removes nothing, so a view stays in the container until its slot is
 * used again.
 */
package com.belrefen.tiku.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrefen.tiku.R;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.view.DoQuestionItemView;
import com.belrefen.util.ui.listener.CalendarListener;

import java.util.List;

/**
 * 试题Adapter
 */
public class QuestionAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private int count;
    private List<Question> questions;
    private CalendarListener uiEventListener;
    private View[] itemViews;
    private View currentView;
    private boolean isChild;
    private boolean canShowAnswer = true;

    public QuestionAdapter(Context context, List<Question> questions, CalendarListener listener, boolean canShowAnswer,
                           boolean isChild) {
        this.inflater = LayoutInflater.from(context);
        // Five slots: positions 0 and 5 share slot 0, so at most five pages can hold distinct
        // views at the same time.
        this.itemViews = new View[5];
        this.questions = questions;
        // count is fixed here and passed to each view, while getCount() reads the list size on
        // each call.
        this.count = questions == null ? 0 : questions.size();
        this.uiEventListener = listener;
        this.canShowAnswer = canShowAnswer;
        this.isChild = isChild;
    }

    public View getItemView(View v, ViewGroup parent, int position) {
        DoQuestionItemView item = null;
        if (v == null) {
            v = inflater.inflate(R.layout.tk_item_do_question, parent, false);
            item = (DoQuestionItemView) v;
            // initViews() runs only for freshly inflated views; a reused view keeps the children
            // it already has.
            item.initViews();
        } else {
            item = (DoQuestionItemView) v;
        }
        item.setUIEventListener(uiEventListener);
        item.setCanShowAnswer(canShowAnswer);
        item.setIsChild(isChild);
        // Every setting is applied again on each call, so a reused view shows the question for its
        // new position.
        item.setQuestion(questions.get(position), position, count);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public int getCount() {
        return questions == null ? 0 : questions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 最多复用5个页面视图
        int index = position % 5;
        // Position 7, for example, uses slot 2, the view last used for position 2.
        itemViews[index] = getItemView(itemViews[index], container, position);
        // A reused view may still be attached, and adding a view that already has a parent throws
        // IllegalStateException, so it is detached first.
        if (itemViews[index].getParent() != null) {
            container.removeView(itemViews[index]);
        }

        container.addView(itemViews[index]);
        return itemViews[index];
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the view itself, so an identity comparison is enough.
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentView = (View) object;
    }

}
