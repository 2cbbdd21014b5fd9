/*
 * Shows one leaderboard row: avatar, nickname, ranking and a ranked value whose format depends on
 * the rank type. setParams stores the rank type and display mode, and bindData reads both.
 * setParams must therefore be called before a row is bound, or both stay 0. initViews looks up the
 * children and gives the ranking text a font from assets, and release does nothing.
 */
package com.belrefen.index.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.index.model.RankData;
import com.belrefen.util.ui.view.AbsLinearLayout;
import com.ixberix.tiku.yhzp.R;

public class RankItemView extends AbsLinearLayout {

    private ImageView avatarImage;
    private TextView rankingText;
    private TextView nicknameText;
    private TextView rankNumText;
    private int rankType;
    private TextView rankTypeText;
    private int displayMode;

    public RankItemView(Context context) {
        super(context);
    }

    public RankItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RankItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        avatarImage = (ImageView) findViewById(R.id.idx_avatar_img);
        rankingText = (TextView) findViewById(R.id.idx_ranking_text);
        nicknameText = (TextView) findViewById(R.id.idx_nickname_text);
        rankNumText = (TextView) findViewById(R.id.idx_rank_num_text);
        rankTypeText = (TextView) findViewById(R.id.idx_rank_type_text);

        // The font is loaded from assets each time initViews runs. The file must exist under
        // assets/fonts or creating it throws.
        Typeface faceRanking = Typeface.createFromAsset(context.getAssets(), "fonts/miaowu.ttf");
        rankingText.setTypeface(faceRanking);
    }

    /**
     * Only stores the two values. Nothing is redrawn until the next bindData call.
     */
    public void setParams(int rankType, int displayMode) {
        this.rankType = rankType;
        this.displayMode = displayMode;
    }

    @Override
    protected void bindData(Object object) {
        RankData data = (RankData) object;

        // 模式 0 使用主色显示
        if (displayMode == 0) {
            rankingText.setTextColor(getResources().getColor(cn.udesk.R.color.app_main_color));
            nicknameText.setTextColor(getResources().getColor(cn.udesk.R.color.app_main_color));
            rankNumText.setTextColor(getResources().getColor(cn.udesk.R.color.app_main_color));
        } else {
            rankingText.setTextColor(getResources().getColor(cn.udesk.R.color.gen_txt_normal_content));
            nicknameText.setTextColor(getResources().getColor(cn.udesk.R.color.gen_txt_normal_content));
            rankNumText.setTextColor(getResources().getColor(cn.udesk.R.color.gen_txt_normal_content));
        }

        Glide.with(avatarImage.getContext().getApplicationContext())
                .load(data.getAvatar()).placeholder(cn.udesk.R.drawable.ac_default_avatar).into(avatarImage);

        nicknameText.setText(data.getNickname());
        // A ranking of -1 is shown as "--". Any other value, including 0, is printed as a number.
        if (data.getRanking() != -1) {
            rankingText.setText(data.getRanking() + "");
        } else {
            rankingText.setText("--");
        }


        // 100：时长排行，数值为秒；200：次数排行
        if (rankType == 100) {
            int timeSeconds = data.getRankNum();

            if (timeSeconds > 0) {
                // Values from 1 to 59 seconds round up to one minute, so a short nonzero time
                // never shows as zero.
                if (timeSeconds < 60) {
                    // 只有几秒钟
                    rankNumText.setText("00时01分");
                } else {
                    // 计算小时数
                    int hour = timeSeconds / 3600;
                    // Seconds split into whole hours and leftover minutes, and leftover seconds
                    // are dropped: 3725 gives 1 hour and 2 minutes, shown as "01时02分". Hours of 10
                    // or more print without padding, so 36000 gives "10时00分".
                    int minute = timeSeconds % 3600 / 60;
                    int second = timeSeconds % 3600 % 60;

                    String hourStr = hour >= 10 ? hour + "" : "0" + hour;
                    String minuteStr = minute >= 10 ? minute + "" : "0" + minute;
                    rankNumText.setText(hourStr +"时"+ minuteStr + "分");

                }
            } else {
                // Zero or negative seconds show as "00时00分".
                rankNumText.setText("00时00分");
            }
        } else if (rankType == 200) {
            // For any rankType other than 100 or 200, including the default 0, the value text is
            // left as it was.
            rankNumText.setText(data.getRankNum() + "次");
        }
    }


    @Override
    protected void release() {
    }
}
