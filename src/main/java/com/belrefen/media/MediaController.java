/*
 * Drives the video player screen in full-screen or inline mode, choosing what to play from the
 * shared MediaDataHolder list and index. computeSeekPosition picks the item at the index and
 * stores its address in currentUrl, which startPlay and playSegment then read, so it must run
 * first. startPlay either sets a plain source, or gets a key and iv from the item's extra or from
 * a SewiseKeyRequest answered in onResult, then calls playSegment. Player callbacks update the
 * time texts, loading hint and overlays, and user actions reach the ControlListener as integer
 * event codes.
 */
package com.belrefen.media;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.framework.JsonApiRequest;
import com.belrefen.common.stat.Logger;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.media.adapter.VideoPlayer;
import com.belrefen.media.controller.AbsVideoPlayerCtrl;
import com.belrefen.media.controller.PlayerHolder;
import com.belrefen.media.request.SewiseKeyRequest;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.listener.ControlListener;

import java.util.List;

/**
 * 媒体播放
 */
public final class MediaController extends AbsVideoPlayerCtrl implements
        View.OnSystemUiVisibilityChangeListener, ResultCallback, CalendarListener {
    /**
     * Set from the system UI visibility callback. It is true when either of the two flags tested
     * there is set.
     */
    public boolean systemUiShown;


    private ImageView screenButton;

    private ImageView bannerImage;
    private View playButton2;
    private View maskView;
    private TextView contentText;

    private TextView videoNameText;

    public TextView loadingText;

    /**
     * 当前时间文本
     */
    private TextView currTimeText;

    /**
     * 总时间文本
     */
    private TextView totalTimeText;

    /**
     * 当前播放视频地址
     */
    private String currentUrl = "";

    private boolean fullMode;



   

    /**
     * 绑定播放界面
     *
     * @param fullMode 是否为全屏模式
     * @param needFix  是否延时载入当前视频
     */
    public MediaController(View root, boolean fullMode, boolean needFix) {
        this.fullMode = fullMode;
        bindViews(root);
        screenButton = (ImageView) root.findViewById(R.id.btn_screen);
        screenButton.setOnClickListener(this);

        // videoLayer is set by bindViews, so this must come after it.
        videoLayer.setOnSystemUiVisibilityChangeListener(this);

        contentText = (TextView) root.findViewById(R.id.gen_tv_video_content);
        videoNameText = (TextView) root.findViewById(R.id.tv_video_name);
        loadingText = (TextView) root.findViewById(R.id.tv_loading);
        loadingText.setOnClickListener(this);
        root.findViewById(R.id.img_title_back).setOnClickListener(this);

        // In full mode with needFix, the loading text shows at once and playback starts 768 ms
        // later through hideLoadingDelayed. Without needFix, nothing starts here and the loading
        // text is hidden.
        if (fullMode) {
            if (needFix) {
                if (loadingText != null) {
                    loadingText.setVisibility(View.VISIBLE);
                }
                hideLoadingDelayed(root);
                if (screenButton != null) {
                    // 隐藏全屏按钮
                    screenButton.setVisibility(View.INVISIBLE);
                }
            } else {
                if (loadingText != null) {
                    loadingText.setVisibility(View.GONE);
                }
            }
        } else {
            playButton2 = root.findViewById(R.id.iv_play);
            playButton2.setOnClickListener(this);
            bannerImage = (ImageView) root.findViewById(R.id.iv_banner);
            maskView = root.findViewById(R.id.gen_view_mask);
            maskView.setVisibility(View.GONE);

            // The player box is sized to 16:9 of the screen width with integer division, so 1080
            // pixels give a height of 607. root must already have layout params, or
            // getLayoutParams returns null and this throws.
            int width = root.getResources().getDisplayMetrics().widthPixels;
            root.getLayoutParams().height = width * 9 / 16;
            root.requestLayout();
        }

        currTimeText = (TextView) root.findViewById(R.id.tv_curr_time);
        totalTimeText = (TextView) root.findViewById(R.id.tv_total_time);
    }

    /**
     * 延时载入当前视频并播放
     */
    private void hideLoadingDelayed(final View root) {
        // The runnable goes through root's message queue, so it runs on the UI thread 768
        // milliseconds later. It calls fixDisplaySize, which resolves and starts the current item.
        root.postDelayed(new Runnable() {

            @Override
            public void run() {
                fixDisplaySize();
            }
        }, 768);
    }

    /**
     * 切换封面与播放界面的显示
     */
    private void setControlsVisible(boolean show) {
        if (bannerImage == null) {
            return;
        }

        if (show) {
            bannerImage.setVisibility(View.VISIBLE);
            maskView.setVisibility(View.GONE);
            if (playButton2 != null) {
                playButton2.setVisibility(View.VISIBLE);
            }
            if (loadingText != null) {
                loadingText.setVisibility(View.GONE);
            }
            if (contentText != null) {
                contentText.setVisibility(View.VISIBLE);
            }
            videoLayer.setVisibility(View.INVISIBLE);
        } else {
            bannerImage.setVisibility(View.GONE);
            maskView.setVisibility(View.GONE);
            if (playButton2 != null) {
                playButton2.setVisibility(View.GONE);
            }
            if (contentText != null) {
                contentText.setVisibility(View.GONE);
            }
            videoLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getViewId(int id) {
        // Maps the base class's slot numbers to this layout's view ids. Any slot other than 1 to 6
        // gives 0.
        switch (id) {
            case 4:
                return R.id.btn_play;
            case 5:
                return R.id.sbar_video;
            case 2:
                return R.id.gp_ctrlbar;
            case 6:
                return R.id.gp_infobar;
            case 1:
                return R.id.gp_playerctrl;
            case 3:
                return R.id.sv_video;
        }
        return 0;
    }

    public final void fixDisplaySize() {
        // Replaces any earlier currentItem. confirm is true, so even a plain-URL source is
        // scheduled at once. isPlayEnd is false, so startPlay does not show the loading text
        // itself.
        currentItem = computeSeekPosition();
        if (currentItem != null) {
            startPlay(currentItem, true, false);
        }
    }

    /**
     * 片尾播放下一节
     */
    @Override
    protected void onPlayComplete() {
        currentItem = null;
        if (MediaDataHolder.getInstance().videoList == null || MediaDataHolder.getInstance().videoList.size() < 2) {
            // 暂无数据或不存在视频片段
            return;
        }

        // 自动下一节
        int nextIndex = MediaDataHolder.getInstance().getIndex() + 1;
        MediaDataHolder.getInstance().setIndex(nextIndex);
        currentItem = computeSeekPosition();
        if (currentItem == null) {
            return;
        }

        // 根据视频是否加密来做选择
        if (currentItem.isEncrypted()) {
            paused = false;
        } else {
            paused = true;
        }
        startPlay(currentItem, false, true);
        if (paused) {
            if (playButton2 != null) {
                playButton2.setVisibility(View.GONE);
            }
            if (contentText != null) {
                contentText.setVisibility(View.GONE);
            }
        } else {
            if (playButton2 != null) {
                playButton2.setVisibility(View.VISIBLE);
            }
            if (contentText != null) {
                contentText.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 开始播放指定视频
     */
    private void startPlay(VideoItem item, boolean confirm, boolean isPlayEnd) {
        // 显示加载界面
        if (loadingText != null && isPlayEnd) {
            loadingText.setVisibility(View.VISIBLE);
        }
        if (videoNameText != null) {
            videoNameText.setText(item.getTitle());
        }
        // 播放
        setControlsVisible(false);
        String startTime = formatTime(0);
        currTimeText.setText(startTime);
        totalTimeText.setText(startTime);
        if (item.getDuration() > 0) {
            // extra 中以 | 分隔密钥与向量
            if (item.getType() == 2) {
                String extra = item.getExtra();
                // An empty extra leaves this branch without setting any source, so nothing plays.
                if (TextUtils.isEmpty(extra)) {
                    // 信息不足
                } else {
                    // extra holds the hex key, then '|', and the hex iv is the 32 characters right
                    // after that separator.
                    int splitIndex = extra.indexOf("|");
                    // extra must contain '|' with at least 32 characters after it, or substring
                    // throws StringIndexOutOfBoundsException. For "K|" plus 32 hex characters,
                    // splitIndex is 1, the key is "K" and the iv is characters 2 to 33.
                    playSegment(currentUrl, extra.substring(0, splitIndex), extra.substring(splitIndex + 1, splitIndex + 1 + 32));
                }
            } else {
                // 获取播放地址
                fetchTask = new SewiseKeyRequest(this, (short) 4073, item);
                // The request reports to onResult with code 4073, which reads its sewiseKey and
                // continues in playSegment.
                fetchTask.start();
            }

        } else {
            // Local items get their URL from ApiUrls.videoUrl and remote items from
            // ApiUrls.bokeccUrl, both built from currentUrl.
            String url = item.isLocal() ? ApiUrls.videoUrl(currentUrl) : ApiUrls.bokeccUrl(currentUrl);
            AbsVideoPlayerCtrl.getMediaItem().setSource(url, (byte) 0);
            AbsVideoPlayerCtrl.getMediaItem().mode = 1;

            // Without confirm, the source is only prepared. A later scheduleInit call, such as the
            // one in onPlayStopped, must start it.
            if (confirm) {
                scheduleInit();
            }
        }
    }

    /**
     * name is the address from computeSeekPosition. startTime and endTime receive the key and iv
     * strings, not times, and are stored on the shared media item.
     */
    private void playSegment(String name, String startTime, String endTime) {
        String url = ApiUrls.videoUrl(name);
        // Key and iv are set before the source and scheduleInit, so initialisation sees them.
        getMediaItem().key = startTime;
        getMediaItem().iv = endTime;
        AbsVideoPlayerCtrl.getMediaItem().setSource(url, (byte) 1);
        AbsVideoPlayerCtrl.getMediaItem().mode = 1;
        scheduleInit();
    }

    @Override
    protected final void onControlsToggled(boolean value) {
        if (controlListener != null) {
            if (value) {
                controlListener.onControlEvent(null, 11);
            } else {
                controlListener.onControlEvent(null, 12);
            }
        }
    }

    @Override
    protected final void onControlClick(View target) {
        final int id = target.getId();
        if (id == R.id.btn_screen) {
            if (controlListener != null) {
                controlListener.onControlEvent(target, 1);
            }
        } else if (id == R.id.img_title_back) {
            if (controlListener != null) {
                controlListener.onControlEvent(target, 13);
            }
        } else if (id == R.id.iv_play) {
            UmengStats.logSimpleEvent(target.getContext(), "playVideoSmall");
            // 获取播放地址与参数
            if (currentItem == null) {
                currentItem = computeSeekPosition();
            }
            // With no playable item, the listener gets event 15 and nothing starts.
            if (currentItem == null) {
                if (controlListener != null) {
                    controlListener.onControlEvent(target, 15);
                }
            } else {
                if (getMediaItem().isActive()) {
                    setControlsVisible(false);
                    resumeMedia();
                } else {
                    // 重新开始播放
                    if (loadingText != null) {
                        loadingText.setVisibility(View.VISIBLE);
                    }
                    fixDisplaySize();
                }
            }
        }
    }

    @Override
    protected final int getPlayIconRes(View button) {
        final int id = button.getId();
        if (id == R.id.btn_play) {
            // Besides choosing the icon, this hides the large play button and description while
            // playing and shows them while not. Any other button gets 0.
            if (player.isPlaying()) {
                if (playButton2 != null) {
                    playButton2.setVisibility(View.GONE);
                }
                if (contentText != null) {
                    contentText.setVisibility(View.GONE);
                }
                return R.drawable.media_ic_stop;
            } else {
                if (playButton2 != null) {
                    playButton2.setVisibility(View.VISIBLE);
                }
                if (contentText != null) {
                    contentText.setVisibility(View.VISIBLE);
                }
                return R.drawable.media_ic_play;
            }
        }
        return 0;
    }

    @Override
    protected void onPlayStarted() {
        final int duration = player.getDuration();
        totalTimeText.setText(formatTime(duration));
        if (loadingText != null) {
            loadingText.setVisibility(View.GONE);
        }
        if (playButton2 != null) {
            playButton2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onProgressTick() {
        // show time and progress
        final int progress = player.getPosition();
        currTimeText.setText(formatTime(progress));
        Logger.log("onMediaPlay---->" + surfaceView.isShown());
        if (playButton2 != null && playButton2.isShown()) {
            playButton2.setVisibility(View.GONE);
        }
        if (contentText != null && contentText.isShown()) {
            contentText.setVisibility(View.GONE);
        }

        final int curr = player.getPosition();
        // While waitingForBuffer is set, a tick whose player position differs from position ends
        // the wait and hides the loading text. Otherwise bufferCounter counts stalled ticks, and
        // the loading text appears from the fourth one, when the counter passes 3.
        if (position != curr && waitingForBuffer) {
            waitingForBuffer = false;
            bufferCounter = 0;
            if (loadingText != null) {
                loadingText.setVisibility(View.GONE);
            }
        } else if (waitingForBuffer) {
            bufferCounter++;
            // 持续缓冲时显示加载提示
            if (bufferCounter > 3 && loadingText != null) {
                loadingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * currentItem is the item last resolved by computeSeekPosition and may be null. paused marks
     * an auto-advanced item whose start waits for onPlayStopped.
     */
    private VideoItem currentItem;
    private boolean paused;
    private boolean waitingForBuffer;
    private int bufferCounter;

    private SewiseKeyRequest fetchTask;

    @Override
    public void onEvent(short msg, Object... data) {
        // Message 899 restarts the current item through fixDisplaySize, 900 sets isSeeking, and
        // any other message is ignored.
        switch (msg) {
            case 899:
                fixDisplaySize();
                break;
            case 900:
                isSeeking = true;
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayStopped() {
        // A paused auto-advance consumes this stop: the flag is cleared, initialisation is
        // scheduled, and the cover is not shown.
        if (paused) {
            // 继续播放
            paused = false;
            scheduleInit();
            return;
        }

        // 显示播放停止界面
        setControlsVisible(true);
        // controlListener is called here without a null check, so setControlListener must be
        // called before playback can stop.
        controlListener.onControlEvent(maskView, 14);
    }

    public VideoItem computeSeekPosition() {
        // 查找播放列表，载入地址
        List<VideoItem> videos = MediaDataHolder.getInstance().videoList;
        int index = MediaDataHolder.getInstance().getIndex();
        if (videos == null) {
            return null;
        } else if (videos.size() <= index) {
            return null;
        } else {
            VideoItem item = videos.get(index);
            if (item == null) {
                return null;
            }
            // 优先播放本地下载
            if (item.isLocal()) {
                currentUrl = item.getLocalUrl();
            } else {
                currentUrl = item.getRemoteUrl();
            }

            return currentUrl == null || currentUrl.trim().length() <= 0 ? null : item;
        }
    }

    public void setPlayMode(int delta) {
        if (contentText != null) {
            // TextView.setText(int) treats delta as a string resource id, so it must name an
            // existing string resource.
            contentText.setText(delta);
        }
    }

    /**
     * 屏幕是否全屏显示
     */
    public void setFullScreen(boolean hide) {
        // hide true shows the full-screen icon, enables the bottom bar and hides the description.
        // false shows the small-screen icon, leaves the bar disabled and shows the description.
        bottomBarEnabled = false;
        int id;
        if (hide) {
            id = R.drawable.media_ic_full_screen;
            bottomBarEnabled = true;
            if (contentText != null) {
                contentText.setVisibility(View.GONE);
            }
        } else {
            id = R.drawable.media_ic_small_screen;
            if (contentText != null) {
                contentText.setVisibility(View.VISIBLE);
            }
        }
        if (screenButton != null) {
            screenButton.setImageResource(id);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        // Only flags 4 and 2 are kept. A visibility of 6 or 4 sets systemUiShown and hides the
        // controls, while 0 or 1 clears it and shows them.
        int diff = visibility & (4 | 2);
        systemUiShown = diff != 0;
        showControls(!systemUiShown);
    }

    @Override
    public void onResult(short msg) {
        // Only category 0 for request code 4073 is handled. The key uses the same key|iv layout as
        // extra.
        short code = JsonApiRequest.getCategory(msg);
        if (JsonApiRequest.getCode(msg) == 4073) {
            switch (code) {
                case 0:
                    if (fetchTask != null) {
                        String key = fetchTask.sewiseKey;
                        if (key != null) {
                            int splitIndex = key.indexOf("|");
                            // The key must also contain '|' followed by at least 32 characters, or
                            // substring throws.
                            playSegment(currentUrl, key.substring(0, splitIndex), key.substring(splitIndex + 1, splitIndex + 1 + 32));
                        }
                    }
                    break;
            }
        }
    }

    private ControlListener controlListener;

    public final void setControlListener(ControlListener controlListener) {
        this.controlListener = controlListener;
    }

    /**
     * 加载 banner
     */
    public void loadBanner(String imgUri, int defImageRes) {
        if (bannerImage == null || bannerImage.getContext() == null) {
            return;
        }
        // A positive defImageRes is used as the placeholder, and zero or negative falls back to
        // gen_bg_default. Nothing loads in full mode, where bannerImage is null.
        if (defImageRes > 0) {
            Glide.with(bannerImage.getContext().getApplicationContext())
                    .load(imgUri)
                    .placeholder(defImageRes)
                    .into(bannerImage);
        } else {
            Glide.with(bannerImage.getContext().getApplicationContext())
                    .load(imgUri)
                    .placeholder(R.drawable.gen_bg_default)
                    .into(bannerImage);
        }
    }

    /**
     * 在播放当前列表需要刷新播放的列表数据
     */
    public void refreshCurrentItem() {
        // Also refreshes currentUrl, so the next start uses the address of the item now at the
        // holder's index.
        currentItem = computeSeekPosition();
    }

    @Override
    protected VideoPlayer createPlayer() {
        VideoPlayer videoPlayer = PlayerHolder.getInstance();
        return videoPlayer;
    }

}
