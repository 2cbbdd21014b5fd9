/*
 * Hosts the question-bank screens. Each launch carries a short id under the "KEY" extra, and
 * loadContent turns that id into the fragment to show. Fragments report user actions through
 * onEvent, which opens other screens of this activity, dialogs, payment, video, sharing or a web
 * page. Most of these read their inputs from the shared ExamState singletons rather than from
 * params. The static instance field remembers one do-question screen, so that a later event 6 from
 * any instance can close it.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.WindowManager;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belrefen.account.model.UserAccount;
import com.belrefen.common.framework.AbsFragmentActivity;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.ToastUtil;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.media.VideoItem;
import com.belrefen.media.MediaDataHolder;
import com.belrefen.media.activity.FullScreenMediaActivity;
import com.belrefen.order.adapter.OrderPayManager;
import com.belrefen.tiku.adapter.ExamState;
import com.belrefen.tiku.fragment.AbilityFragment;
import com.belrefen.tiku.fragment.AnswerPreviewFragment;
import com.belrefen.tiku.fragment.AnswerSheetFragment;
import com.belrefen.tiku.fragment.CategoryFragment;
import com.belrefen.tiku.fragment.DoQuestionFragment;
import com.belrefen.tiku.fragment.DownloadHandoutFragment;
import com.belrefen.tiku.fragment.ErrorSubmitFragment;
import com.belrefen.tiku.fragment.FreeComboPaperFragment;
import com.belrefen.tiku.fragment.FreeComboPaperFragment2;
import com.belrefen.tiku.fragment.MockListFragment;
import com.belrefen.tiku.fragment.NoteEditFragment;
import com.belrefen.tiku.fragment.NoteFragment;
import com.belrefen.tiku.fragment.NoteListFragment;
import com.belrefen.tiku.fragment.NotePermissionFragment;
import com.belrefen.tiku.fragment.QuestionStemFragment;
import com.belrefen.tiku.fragment.RecordFragment;
import com.belrefen.tiku.fragment.ReportFragment;
import com.belrefen.tiku.fragment.TestingDetailFragment;
import com.belrefen.tiku.fragment.TestingListFragment;
import com.belrefen.tiku.fragment.WrongQuestionsFragment;
import com.belrefen.tiku.fragment.VipFragment;
import com.belrefen.tiku.model.AdInfo;
import com.belrefen.tiku.model.Paper;
import com.belrefen.tiku.model.Question;
import com.belrefen.tiku.request.RequestManager;
import com.belrefen.util.ui.listener.CalendarListener;
import com.mob.MobSDK;

import java.io.File;
import java.util.ArrayList;

/**
 * @description：答题界面
 */
public final class TikuActivity extends AbsFragmentActivity
        implements CalendarListener {

    /**
     * Holds the screen opened with id 103 while ExamState.locked is false. Because it is static,
     * another TikuActivity can close that screen through event 6.
     */
    private static TikuActivity instance;

    /**
     * Maps the launch id to a new fragment. For example, start(this, (short) 182) leads here to
     * TestingListFragment.
     */
    @Override
    protected final Fragment loadContent(short id) {
        BaseFragment f = null;
        switch (id) {
            case 100:
                f = new MockListFragment();
                break;
            case 6:
                f = new DoQuestionFragment();
                break;
            // Shows the same fragment as id 6, but also records this activity in instance unless
            // ExamState.locked is set.
            case 103:
                if (!ExamState.locked)
                    instance = this;
                f = new DoQuestionFragment();
                break;
            case 101:
                f = new AnswerPreviewFragment();
                break;
            case 102:
                f = new AnswerSheetFragment();
                break;
            case 104:
                // Resize mode makes the window shrink above the keyboard instead of being covered
                // by it.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                f = new ErrorSubmitFragment();
                break;
            case 105: // 讲义Fragment
                // Ids 105 and 106 show the same fragment class.
                f = new DownloadHandoutFragment();
                break;
            case 106: // 下载讲义
                f = new DownloadHandoutFragment();
                break;
            // 试题笔记
            case 200:
                f = new NoteFragment();
                break;
            // 笔记编辑
            case 201:
                // Sets the same resize mode as id 104 before the note editor is shown.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                f = new NoteEditFragment();
                break;
            case 202: // 笔记权限
                f = new NotePermissionFragment();
                break;
            case 203: // 我的笔记与收藏的笔记
                f = new NoteListFragment();
                break;
            case 180: // 我的错题本
                f = new WrongQuestionsFragment(2);
                break;
            case 151: // 免费组合卷
                f = new FreeComboPaperFragment();
                break;
            case 152: // 免费组合卷
                f = new FreeComboPaperFragment2();
                break;
            case 160:
                f = new VipFragment();
                break;
            case 161:
                f = new CategoryFragment();
                break;
            case 162:
                f = new QuestionStemFragment();
                break;
            // 个人能力
            case 3:
                f = new AbilityFragment();
                break;
            // 考试报告
            case 5:
                f = new ReportFragment();
                break;
            // 做题记录
            case 7:
                f = new RecordFragment();
                break;
            //测试
            case 181:
                f = new TestingDetailFragment();
                break;
            //测试列表
            case 182:
                f = new TestingListFragment();
                break;

            // An unknown id returns null, so every id passed to start must have a case here.
            default:
                break;
        }
        return f;
    }

    /**
     * Puts the id into a fresh intent as a short extra under "KEY". Use launchWithIntent when
     * other extras must go along.
     */
    public final static void start(Activity ac, short id) {
        Intent intent = new Intent();
        intent.putExtra("KEY", id);
        intent.setClass(ac, TikuActivity.class);
        ac.startActivity(intent);
    }

    /**
     * Adds the id and the target class to the caller's intent and keeps any extras already on it,
     * as event 142 does with tkContent and tkUrl.
     */
    public final static void launchWithIntent(Activity ac, short id, Intent intent) {
        intent.putExtra("KEY", id);
        intent.setClass(ac, TikuActivity.class);
        ac.startActivity(intent);
    }

    /**
     * 接收处理从Fragment发来的事件和参数
     */
    @Override
    public final void onEvent(short evtCode, Object... params) {
        switch (evtCode) {
            // Reopens this activity on whichever screen id ExamState.pendingAction holds.
            case 5:
                start(this, ExamState.pendingAction);
                break;
            case 6:
                // 关闭做题页
                if (instance != null) {
                    instance.finish();
                    // Clearing the reference makes a repeated event 6 do nothing until another id
                    // 103 screen records itself.
                    instance = null;
                }
                break;
            case 100:
            {
                // Logs the user out first, then opens the account screen with id 1.
                UserAccount.getInstance().logout2(this);
                AccountActivity.start(this, (short) 1);
                break;
            }
            case 103:
            {
                // 购买详情中的VIP试卷：生成订单后打开支付
                Paper paper = ExamState.getSecondaryInstance().vipInfo;
                // paperId is turned into a string by concatenating it with an empty string.
                // vipInfo must be set before this event, otherwise paper.title throws a
                // NullPointerException.
                OrderPayManager.createOrder(paper.title, paper.paperId + "", this);
                break;
            }
            case 131:
                // 打开已购买的VIP试卷，如模考列表打开试卷
                new RequestManager().startQuestionTask(6, ExamState.getInstance().paperId, new RequestManager.Listener() {
                    @Override
                    public void onStart(short code) {
                    }

                    @Override
                    public void onError(short code, int errCode, String message) {
                        new ToastUtil(TikuActivity.this).showToast(message);
                    }

                    @Override
                    public void onSuccess(short code) {
                        start(TikuActivity.this, (short) 103);
                    }
                });
                break;
            case 104:
                // Ids 104, 105 and 106 open dialog screens with codes 2, 1 (with position 2) and
                // 8.
                CustomDialogActivity.start(this, (short) 2);
                break;
            case 105:
            {
                Bundle bundle = new Bundle();
                bundle.putInt("PARAM_POSITION", 2);
                CustomDialogActivity.start(this, (short) 1, bundle);
                break;
            }
            case 106:
                CustomDialogActivity.start(this, (short) 8);
                break;

            case 142:
                // Needs at least two params, read as content and url through toString. With fewer,
                // the event is ignored.
                if (params.length > 1) {
                    Intent it = new Intent();
                    it.putExtra("tkContent", params[0].toString());
                    it.putExtra("tkUrl", params[1].toString());
                    launchWithIntent(this, (short) 162, it);
                }
                break;

            case 1077:
                // Event 1077 opens the answer preview screen, id 101.
                start(this, (short) 101);
                break;

            case 507:
                CustomDialogActivity.start(this, (short) 32);
                break;
            case 134:
            {
                AdInfo adinfo = ExamState.getInstance().examDetail ;
                // Skipped when examDetail is null. Otherwise the link opens in a web view titled
                // with the ad's title.
                if(adinfo != null) {
                    WebViewActivity.startWebViewWithTitle(adinfo.getLinkUrl(),adinfo.getTitle(), this);
                }
                 break;
            }
            case 135:
                if( ExamState.getInstance().examDetail != null ) {
                }
                break;
            case 139:
            {
                Question.QuestionVideo video = ExamState.getInstance().reportKind;
                if (video != null){
                    VideoItem item = new VideoItem();
                    // Filled as PlaylistManager fills a chapter video: the encryption type goes in
                    // the duration field.
                    item.setRemoteUrl(video.getVideoId());
                    item.setCdnUrl(video.getTitle());
                    item.setTitle(video.getTitle());
                    //视频类型
                    item.setType(2);
                    item.setLocalUrl(video.getSourceId());
                    item.setDuration(video.getEncType());
                    item.setExtra(video.getKey());
                    item.setLocal(video.isEncrypted());
                    // The play list is replaced rather than appended to, so the player receives
                    // exactly this one video with play type 2.
                    MediaDataHolder.getInstance().videoList = new ArrayList<>() ;
                    MediaDataHolder.getInstance().videoList.add(item);
                    MediaDataHolder.getInstance().playType = 2;
                    FullScreenMediaActivity.launch((short) 0, this);
                }

                break;
            }

            case 140:
                ZoomImageActivity.startZoomImage(this, ExamState.getInstance().title);
                break;

            case 141:// 分享
            {
                // MobSDK.init runs on every share event, before the share panel is built.
                MobSDK.init(this);
                final OnekeyShare oks = new OnekeyShare();
                oks.disableSSOWhenAuthorize();
                oks.setTitle(ExamState.getInstance().shareTitle);
                oks.setTitleUrl(ExamState.getInstance().shareUrl);
                oks.setText(ExamState.getInstance().shareText);
                // With no share image, the icon written by the splash screen is shared. An http or
                // https share image is passed as a url, and anything else is treated as a local path.
                if (CommonUtils.isNullOrEmpty(ExamState.getInstance().shareImage)) {
                    oks.setImagePath(new File(FileUtils.getAnyCacheDir(this, "img"), "app_icon.png").getAbsolutePath());
                } else {
                    if (ExamState.getInstance().shareImage.startsWith("http://") || ExamState.getInstance().shareImage.startsWith("https://")) {
                        oks.setImageUrl(ExamState.getInstance().shareImage);
                    } else {
                        oks.setImagePath(ExamState.getInstance().shareImage);
                    }
                }
                // The share url also serves as the title link and the site link. The comment is
                // left empty, and the site name is the app name.
                oks.setUrl(ExamState.getInstance().shareUrl);
                oks.setComment("");
                oks.setSite(getString(R.string.app_name));
                oks.setSiteUrl(ExamState.getInstance().shareUrl);
                oks.show(TikuActivity.this);
                // The statistics event is logged right after the panel is requested.
                UmengStats.logSimpleEvent(this, "report_share");
                break;
            }

            case 181:
                // Event 181 opens the testing detail screen, id 181.
                start(this, (short) 181);
                break;

            case 107:

                com.xiaoneng.a.ConsultChat.open(this);

                break;

            default:
                break;
        }
    }


}
