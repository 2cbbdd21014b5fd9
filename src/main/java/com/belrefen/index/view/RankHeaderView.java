/*
 * Inflates the rank header layout into this LinearLayout and looks up its avatar, nickname, rank
 * type, number, ranking and word views. Each of the three constructors runs the same initView, so
 * the children exist whether the view is built from code or from XML.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrefen.util.ui.view.RoundImageView;
import com.ixberix.tiku.yhzp.R;

public class RankHeaderView extends LinearLayout {

    private TextView nicknameText;
    private RoundImageView avatarImage;
    private TextView rankTypeText;
    private TextView numText;
    private TextView rankingText;
    private TextView wordText;

    public RankHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public RankHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RankHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // inflate attaches the layout as children of this view, so the findViewById lookups below
        // search that layout and must run after it.
        inflate(context, R.layout.idx_item_rank_header, this);
        avatarImage = (RoundImageView) findViewById(R.id.idx_avatar_img);
        nicknameText = (TextView) findViewById(R.id.idx_nickname_text);
        rankTypeText = (TextView) findViewById(R.id.idx_rank_type_text);
        numText = (TextView) findViewById(R.id.idx_num_text);
        rankingText = (TextView) findViewById(R.id.idx_ranking_text);
        wordText = (TextView) findViewById(R.id.idx_word_text);
    }
}
