/*
 * Shows one news topic taken from IndexHolder.selectedTopic: a 16:9 cover image, the title and the
 * HTML body, with back and share buttons. onInit shows the content the list item already carries.
 * It loads the cover from a per-topic cache file or downloads it, and starts a ZixunTask whose
 * result replaces the topic with the full detail. A touch listener on the scroll view stretches
 * the cover while the user pulls down at the top, and resetImageSize animates it back on release.
 * shareTopic opens a share panel with the cover file, falling back to the bundled default picture.
 */
package com.belrefen.index.fragment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragment;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.ui.InnerWebView;
import com.belrefen.index.model.ZixunItem;
import com.belrefen.index.task.ZixunTask;
import com.belrefen.util.IndexHolder;
import com.belrefen.util.net.DownloadTask;
import com.belrefen.util.net.HttpClient.DownloadListener;
import com.belrefen.util.net.ResultCallback;
import com.ixberix.tiku.yhzp.R;
import com.mob.MobSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class ZixunDetailFragment extends BaseFragment implements
        OnClickListener, DownloadListener, ResultCallback
{
    private ZixunItem topic;
    private ZixunTask loadTask;
    private ImageView coverImage;
    private TextView titleView;
    private ScrollView scrollView;
    private InnerWebView webView;
    /**
     * Filled in onInit from the default display; widthPixels is the base width of the cover.
     */
    private DisplayMetrics metrics;
    /**
     * Cache file of the cover, named by topic id. It is set to null when a downloaded file cannot
     * be decoded, which makes shareTopic use the default picture.
     */
    private File coverFile;

    private float touchStartY = 0.0f;
    private Boolean pulling = false;

    private void initTouchListener()
    {

        scrollView.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event)
            {
                ViewGroup.LayoutParams layout = coverImage.getLayoutParams();
                switch (event.getAction())
                {
                    // Lifting the finger always ends the pull and animates the cover back, even
                    // when no pull took place.
                    case MotionEvent.ACTION_UP:
                        pulling = false;
                        resetImageSize();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A pull starts only on a move made while the scroll view is at its very
                        // top. The first such move records its Y as the start, so its height is 0
                        // and pulling turns on. Moves made while scrolled down are left to the
                        // scroll view.
                        if (!pulling)
                        {
                            if (scrollView.getScrollY() != 0)
                            {
                                return false;
                            }
                            else
                            {
                                touchStartY = event.getY();
                            }
                        }
                        // The cover grows by 60% of the drag distance and stays 16:9. For example,
                        // on a 1080 px wide screen a 100 px drag gives 60, so the cover becomes
                        // 1140 by 1140 × 9 / 16 = 641 px. Dragging back above the start breaks out
                        // without resizing and returns false.
                        int height = (int) ((event.getY() - touchStartY) * 0.6);
                        if (height < 0)
                        {
                            break;
                        }

                        pulling = true;
                        layout.width = metrics.widthPixels + height;
                        layout.height = (metrics.widthPixels + height) * 9 / 16;
                        coverImage.setLayoutParams(layout);
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
    }

    private void resetImageSize()
    {

        final ViewGroup.LayoutParams layout = coverImage.getLayoutParams();

        // The start size is whatever the pull left behind, and the end size is the resting 16:9
        // size from onInit. The end height uses integer division, e.g. 1080 × 9 / 16 = 607.
        final float strWidth = coverImage.getLayoutParams().width;
        final float strHeight = coverImage.getLayoutParams().height;
        final float endWidth = metrics.widthPixels;
        final float endHeight = metrics.widthPixels * 9 / 16;

        ValueAnimator va = ObjectAnimator.ofFloat(new float[] { 0.0f, 1.0f })
                .setDuration(200);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float f = (float) animation.getAnimatedValue();

                // Each frame interpolates between start and end by the animated fraction f; for
                // example, a width going from 1140 to 1080 is 1110 at f = 0.5.
                layout.width = (int) (strWidth - (strWidth - endWidth) * f);
                layout.height = (int) (strHeight - (strHeight - endHeight) * f);
                coverImage.setLayoutParams(layout);
            }
        });

        va.start();

    }

    private void shareTopic()
    {

        // The share SDK is initialised on every share before the panel is built. Title, text and
        // all urls come from the current topic, which may already be the detail version set in
        // onResult.
        MobSDK.init(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(topic.getTitle());
        oks.setTitleUrl(topic.getUrl());
        oks.setText(topic.getTitle());
        oks.setUrl(topic.getUrl());
        oks.setComment("");
        oks.setSite(getString(cn.udesk.R.string.app_name));
        oks.setSiteUrl(topic.getUrl());
        // When the topic has no usable cover file, the bundled default picture is written once as
        // a full-quality JPEG to default.0 in the same cache folder, and later shares reuse that
        // file.
        if (coverFile == null || !coverFile.exists())
        {
            coverFile = new File(
                    FileUtils.getAnyCacheDir(activity, "cover"), "default.0");
            if (!coverFile.exists())
            {
                Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                        R.drawable.zixun_list_defpic);
                try
                {
                    OutputStream stream = new FileOutputStream(coverFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.flush();
                    stream.close();
                }
                catch (IOException e)
                {
                }
            }
        }
        oks.setImagePath(coverFile.getAbsolutePath());
        oks.show(activity);
        Map<String, String> map = new ArrayMap<>();
        map.put("topicId", topic.getId() + "");
        map.put("topicTitle", topic.getTitle());
        UmengStats.logEvent(activity, "ShareTopic", map);
    }

    @Override
    public void onInit()
    {

        topic = IndexHolder.selectedTopic;
        metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        scrollView = (ScrollView) contentView.findViewById(R.id.scollview);
        coverImage = (ImageView) contentView.findViewById(R.id.img);
        titleView = (TextView) contentView.findViewById(R.id.detailTitle);
        webView = (InnerWebView) contentView.findViewById(R.id.detail_webview);
        contentView.findViewById(R.id.zixunBack).setOnClickListener(this);
        contentView.findViewById(R.id.zixunShare).setOnClickListener(this);
        // init img size
        ViewGroup.LayoutParams layout = coverImage.getLayoutParams();
        // The cover starts at full screen width with a 16:9 height, which is the same size
        // resetImageSize returns to.
        layout.width = metrics.widthPixels;
        layout.height = metrics.widthPixels * 9 / 16;
        coverImage.setLayoutParams(layout);
        // init the img with animation feature
        initTouchListener();
        // The body from the list item is shown at once; onResult replaces it when the detail
        // arrives.
        webView.loadHtml(topic.getContent());
        titleView.setText(topic.getTitle());
        coverFile = new File(FileUtils.getAnyCacheDir(activity, "cover"),
                topic.getId() + ".0");
        // A cover already cached for this topic id is loaded with Glide, falling back to the
        // default picture on error. Otherwise the cover is downloaded only when the topic has a
        // cover url, and with neither, nothing is loaded.
        if (coverFile.exists())
        {
            Glide.with(this).fromFile().load(coverFile).error(R.drawable.zixun_list_defpic).into(coverImage);
        }
        else if (!TextUtils.isEmpty(topic.getCoverUrl()))
        {
            // This fragment is the download listener. The downloaded file is shown from onFinished,
            // the callback used by this listener.
            DownloadTask task = new DownloadTask(topic.getCoverUrl(), coverFile);
            task.setListener(this);
            task.start();
        }

        showLoading2();
        // Command 801 fetches the full topic by id; the loading indicator shown just above is
        // cleared in onResult.
        loadTask = new ZixunTask(this, (short) 801, topic.getId());
        loadTask.start();
        Map<String, String> map = new ArrayMap<>();
        map.put("topicId", topic.getId() + "");
        map.put("topicTitle", topic.getTitle());
        UmengStats.logEvent(activity, "ReadTopic", map);
    }

    @Override
    public void onProgress(long current, long fileSize)
    {

    }

    @Override
    public void onError(Exception e)
    {

    }

    @Override
    public void onResult(short command)
    {
        dismissLoading();
        // A null detail leaves the list item's content on screen.
        if (loadTask.getTopicDetail() != null)
        {
            topic = loadTask.getTopicDetail();
            webView.loadHtml(topic.getContent());
        }

    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.home_fm_zixun_detail;
    }

    @Override
    public void onRelease()
    {
        // Only the detail request is released here; the cover download is not kept in a field.
        CommonUtils.releaseResource(loadTask);
    }

    @Override
    public void onFinished()
    {
        // show the downloaded cover, or drop the file if it cannot be decoded
        if (coverFile != null && coverFile.exists())
        {
            // The file is decoded only to check that it is a valid image. The check bitmap is then
            // recycled, and Glide loads the file on its own.
            Bitmap bitmap = BitmapFactory.decodeFile(coverFile
                    .getAbsolutePath());
            if (bitmap != null)
            {
                Glide.with(this).fromFile().load(coverFile).into(coverImage);
                bitmap.recycle();
            }
            else
            {
                // An undecodable file is deleted so that the next visit downloads it again, and
                // coverFile becomes null so that shareTopic uses the default picture.
                coverFile.delete();
                coverFile = null;
            }
        }
    }

    @Override
    public void onCancelled()
    {

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.zixunBack:
                finishActivity();
                break;
            case R.id.zixunShare:
                shareTopic();
                break;
        }
    }

}
