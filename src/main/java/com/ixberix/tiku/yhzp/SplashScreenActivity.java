/*
 * Shows the launch screen, optionally shows a cached splash ad with a countdown, then opens the
 * main screen for a logged-in user or the guide screen otherwise. onCreate starts an AdRequest.
 * Its buildParams first loads the ad cached in the "ad" preferences, and its response handler
 * downloads a changed ad image and saves it for later launches. Two seconds after onCreate, run
 * reads adRequest.ad: with no ad image on disk it leaves at once, otherwise it shows the image,
 * flips to the flipper's second child and starts a one-second countdown. Tapping skip, the
 * countdown reaching zero, or tapping a linked ad all end in finish, which sets the finishing flag
 * that the countdown checks.
 */
package com.ixberix.tiku.yhzp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.bumptech.glide.Glide;
import com.belrefen.account.model.UserAccount;
import com.belrefen.common.config.ApiUrls;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.stat.SharedPrefs;
import com.belrefen.common.stat.UmengStats;
import com.belrefen.common.stat.CommonUtils;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.util.AppState;
import com.belrefen.util.net.AsyncRequest;
import com.belrefen.util.net.HttpClient;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.RoundRectButton;
import com.umeng.message.PushAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述: 闪屏类，启动图
 */
public class SplashScreenActivity extends BaseFragmentActivity implements
        View.OnClickListener, Runnable {

    private ImageView splashImage;
    private RoundRectButton skipButton;
    /**
     * Label shown after the remaining seconds on the skip button, read from a string resource in
     * onCreate.
     */
    private String skipText;

    private ViewFlipper flipper;
    private Handler handler;
    /**
     * Set by finish, so that a countdown tick running after the user has already left does not
     * open the next screen a second time.
     */
    private boolean finishing;

    /**
     * One splash ad, as received from the server or restored from the "ad" preferences. path and
     * exists describe the downloaded image file, and isUrl says whether tapping the image opens
     * url.
     */
    class SplashAd {
        String url;
        String picUrl;

        String path;
        boolean isUrl;

        boolean exists;

        /**
         * Two ads match when both url and picUrl are equal, and a match lets onStringReceived skip
         * the download. When url is null, only the other ad's url being null is checked.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof SplashAd)) {
                return false;
            }
            SplashAd other = (SplashAd) o;
            if (url == null) {
                return other.url == null;
            }
            if (picUrl == null) {
                return other.picUrl == null;
            }
            return url.equals(other.url) && picUrl.equals(other.picUrl);
        }

        @Override
        public String toString() {
            return "";
        }
    }

    /**
     * Fetches the current splash ad. The ad field holds the cached ad from the moment buildParams
     * runs and is replaced once a response is handled, so run sees whichever value is set at the
     * two-second mark.
     */
    class AdRequest extends AsyncRequest {

        public AdRequest(ResultCallback callback) {
            super(callback, (short) 256);

            this.url = ApiUrls.otherUrl;
        }

        /**
         * Each download gets a new random hexadecimal name in the "ads" cache directory, so a new
         * image does not reuse the file name a saved ad points to.
         */
        private File getCacheFile() {
            File dir = FileUtils.getAnyCacheDir(SplashScreenActivity.this,
                    "ads");
            String fileName = CommonUtils.toHexDigest(UUID.randomUUID().toString());
            return new File(dir, fileName);
        }

        @Override
        protected Map<String, String> buildParams() {
            // Loaded here, before the request is sent, so the response handler can compare the
            // fresh ad against the cached one.
            ad = loadCachedAd();
            Map<String, String> params = new ArrayMap<String, String>();
            params.put("project_id", UserAccount.getInstance().getPrimaryCategoryId());
            ApiUrls.putSignedParams(params, "OpenImg");
            return params;
        }

        @Override
        protected void onStringReceived(String content) throws JSONException {
            JSONObject responseObj = new JSONObject(content);
            SplashAd splashAd = null;
            // Only status 100 counts as an ad. Any other status, or a missing data object, clears
            // the saved ad below, so no ad is shown on the next launch.
            if (responseObj.optInt("status") == 100) {
                JSONObject data = responseObj.optJSONObject("data");
                splashAd = parseAd(data);
            }
            if (splashAd != null) {
                // An unchanged ad keeps the cached copy and its file, while a changed one is
                // downloaded and saved. A failed download is still saved but without a path, so
                // loadCachedAd finds no file on the next launch, returns null, and the download is
                // tried again.
                if (!splashAd.equals(ad)) {
                    File f = getCacheFile();
                    boolean ok = new HttpClient().download(
                            splashAd.picUrl, f, null);
                    if (ok) {
                        splashAd.exists = true;
                        splashAd.path = f.getAbsolutePath();
                    }
                    saveAd(splashAd);
                    ad = splashAd;
                }
            } else {
                ad = null;
                saveAd(null);
            }
        }

        public SplashAd ad;

    }

    private AdRequest adRequest;

    /**
     * Seconds the ad stays up. run shows 5, each tick lowers it by one, and at 0 the next screen
     * opens, about five seconds after the ad appears.
     */
    private int countdown = 5;
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            countdown--;
            // Each tick reposts itself one second later until the count hits zero. If finish was
            // already called, the tick only updates the label instead of opening the next screen
            // again.
            if (countdown == 0 && !finishing) {
                startActivity(getNextIntent());
                finish();
            } else {
                skipButton.setText(countdown + "  " + skipText);
                handler.postDelayed(countdownTask, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        UmengStats.logSimpleEvent(this, "Launch");
        //集成推送
        if (SharedPrefs.getBoolean2(this, "open_push", true))
            pushHandler.post(pushRegisterTask);


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        flipper = (ViewFlipper) findViewById(R.id.splash_flipper);
        splashImage = (ImageView) findViewById(R.id.splash_image);
        splashImage.setOnClickListener(this);

        AppState.getInstance().setContext(this);
        AppState.getInstance().startDefaultTask();
        skipButton = (RoundRectButton) findViewById(R.id.splash_time);
        skipButton.setOnClickListener(this);
        skipButton.setBgColor(0x40000000);
        skipButton.setCorner(12);
        // Calls run on this activity two seconds from now, and run then reads whatever ad
        // AdRequest has set by that moment.
        new Handler().postDelayed(this, 2000);
        adRequest = new AdRequest(null);
        adRequest.start();
        skipText = getString(R.string.splash_ener);

        // 确保app_icon存在
        File appIcon = new File(FileUtils.getAnyCacheDir(this, "img"),
                "app_icon.png");
        // The icon is written once into the "img" cache, so sharing can use it as a fallback image
        // when there is no share image. A failed write is ignored and is retried on the next launch.
        if (!appIcon.exists()) {
            appIcon = new File(FileUtils.getAnyCacheDir(this, "img"),
                    "app_icon.png");
            // The launcher drawable must be a BitmapDrawable for this cast. The quality value 100
            // has no effect on PNG, which is lossless.
            Bitmap icon = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
            try {
                OutputStream os = new FileOutputStream(appIcon.getAbsolutePath());
                icon.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.close();
            } catch (Exception e) {
            }
        }

        // AppIcon缓存存在时，超过4天则刷新更新时间
        new Thread(new Runnable() {

            @Override
            public void run() {
                File f = FileUtils.getAnyCacheDir(SplashScreenActivity.this,
                        "image");
                File anchor = new File(f, "appIcon");
                if (anchor.exists()) {
                    long lastUpdated = getSharedPreferences("user",
                            Context.MODE_PRIVATE).getLong("updateIconTime",
                            0);
                    // Four days is 4 * 24 * 60 * 60 * 1000 = 345,600,000 ms, which still fits in
                    // an int. A time that is older or was never set (default 0) is replaced with
                    // the current time.
                    if (System.currentTimeMillis() - lastUpdated > 4 * 24 * 60 * 60 * 1000) {
                        getSharedPreferences("user", Context.MODE_PRIVATE)
                                .edit()
                                .putLong("updateIconTime",
                                        System.currentTimeMillis()).commit();
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the ad saved by saveAd only when the "url" key exists and the image file at the
     * saved path is still on disk. A deleted or never-downloaded image yields null, so the next
     * response is treated as a new ad.
     */
    SplashAd loadCachedAd() {
        SharedPreferences cached = getSharedPreferences("ad", MODE_PRIVATE);
        if (cached.contains("url")) {
            SplashAd ad = new SplashAd();
            ad.url = cached.getString("url", "");
            ad.picUrl = cached.getString("pic", "");
            ad.path = cached.getString("path", "");
            ad.isUrl = cached.getBoolean("isUrl", false);
            ad.exists = new File(ad.path).exists();
            if (!ad.exists) {
                return null;
            }
            return ad;
        } else {
            return null;
        }
    }

    /**
     * Missing fields become empty strings through optString, and isUrl is true only when isurl is
     * exactly 1.
     */
    SplashAd parseAd(JSONObject item) {
        if (item == null) {
            return null;
        }
        SplashAd ad = new SplashAd();
        ad.url = item.optString("url");
        ad.picUrl = item.optString("pic_url");
        ad.isUrl = item.optInt("isurl") == 1;
        return ad;
    }

    /**
     * Null clears every key in the "ad" preferences, which makes loadCachedAd return null from
     * then on. commit writes synchronously.
     */
    void saveAd(SplashAd ad) {
        SharedPreferences cached = getSharedPreferences("ad", MODE_PRIVATE);
        if (ad == null) {
            cached.edit().clear().commit();
            return;
        }
        cached.edit().putString("url", ad.url)
                .putString("pic", ad.picUrl)
                .putString("path", ad.path)
                .putBoolean("isUrl", ad.isUrl)
                .commit();
    }

    /**
     * Every exit from the splash screen uses this, so logged-in users reach MainActivity and all
     * others reach GuideActivity.
     */
    private Intent getNextIntent() {
        if (UserAccount.getInstance().isLoggedIn()) {
            return new Intent(this, MainActivity.class);
        } else {
            return new Intent(this, GuideActivity.class);
        }
    }

    private Handler pushHandler = new Handler();
    // 推送注册ID为空时每3秒重试
    private Runnable pushRegisterTask = new Runnable() {

        @Override
        public void run() {
        	PushAgent.getInstance(SplashScreenActivity.this).setDebugMode(true);
        	// Polling stops as soon as a non-empty registration id is returned. Until then there
        	// is no limit on the number of retries.
        	if (TextUtils.isEmpty(PushAgent.getInstance(SplashScreenActivity.this).getRegistrationId())) {
                pushHandler.postDelayed(pushRegisterTask, 3000);
            }
        }
    };

    /**
     * handler is set only once an ad is showing. Nulling it turns a second call into a no-op.
     */
    private void cancelCountdown() {
        if (handler != null) {
            handler.removeCallbacks(countdownTask);
            handler = null;
        }
    }

    @Override
    protected void onRelease() {
        cancelCountdown();
    }

    @Override
    public void finish() {
        // The flag is set before the base finish so countdownTask can tell that the activity is
        // already leaving.
        finishing = true;
        super.finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_image:
                // Taps on the image do nothing unless the current ad is marked as a link and has a
                // url. The url is trimmed and checked again, so a url made only of blanks is
                // ignored too.
                if (adRequest.ad == null || TextUtils.isEmpty(adRequest.ad.url) || !adRequest.ad.isUrl) {
                    break;
                }
                String url = adRequest.ad.url.trim();
                if(!TextUtils.isEmpty(url)){
                    UmengStats.logSimpleEvent(this, "openSpreadAd");
                    Intent urlIntent = new Intent(this, WebViewActivity.class);
                    urlIntent.putExtra("url", url);
                    urlIntent.putExtra("shenCeAdvType", "openscreen");
                    urlIntent.putExtra("shenCeAdaFrom", "welcome");
                    // Both screens are launched at once with the web view on top, so leaving the
                    // web view lands on the next screen rather than the splash.
                    startActivities(new Intent[]{getNextIntent(), urlIntent});
                    finish();
                }
                break;
            // Skip goes straight to the next screen. Any pending countdown tick is removed by
            // cancelCountdown through onRelease.
            case R.id.splash_time:
                startActivity(getNextIntent());
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void run() {
        // No ad, or an ad whose image is not on disk, means there is no splash image to show, so
        // the next screen opens right away.
        if (adRequest.ad == null || !adRequest.ad.exists) {
            startActivity(getNextIntent());
            finish();
        } else {
            Glide.with(this).fromFile()
                    .load(new File(adRequest.ad.path))
                    .into(splashImage);
            flipper.setDisplayedChild(1);
            skipButton.setText(countdown + "  " + skipText);
            // handler is created only here, so cancelCountdown has something to cancel only after
            // an ad was shown.
            handler = new Handler();
            handler.postDelayed(countdownTask, 1000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed so the user cannot leave the splash screen before it decides where to
        // go. Other keys go to the base class.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
