/*
 * Shows one image, given by URL, full screen in a zoomable PhotoView loaded through Glide. The
 * static starter puts the URL in the intent, and onCreate reads it back. The screen closes from
 * its back button or when the PhotoView sends event 0x0d11 to onEvent, and it skips the closing
 * animation when it finishes.
 */
package com.ixberix.tiku.yhzp;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.belrefen.common.framework.BaseFragmentActivity;
import com.belrefen.util.ui.listener.CalendarListener;
import com.belrefen.util.ui.zoom.PhotoView;

public class ZoomImageActivity extends BaseFragmentActivity implements View.OnClickListener, CalendarListener {


    public static final void startZoomImage(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, ZoomImageActivity.class);
        intent.putExtra("imageUrl", imageUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoom_fm_image);

        View backView = findViewById(R.id.gen_btn_topleft);
        // With a see-through status bar the layout runs under the system bar, so the back button's
        // top margin is pushed down by the inherited getStatusBarHeight().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //返回按钮下移状态栏高度
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backView.getLayoutParams();
            lp.topMargin = getStatusBarHeight();
        }

        backView.setOnClickListener(this);

        PhotoView photoView = (PhotoView) findViewById(R.id.zoom_img);
        // This activity is the PhotoView's event listener, which is how 0x0d11 reaches onEvent.
        photoView.setIUIEventListener(this);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("imageUrl");
        Glide.with(this).load(imageUrl).into(photoView);
    }

    @Override
    public void onEvent(short eventType, Object... objs) {
        switch (eventType) {
            case 0x0d11:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.gen_btn_topleft) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only on a real finish is the exit animation turned off; an ordinary pause keeps the
        // default transition.
        if (isFinishing()) {
            this.overridePendingTransition(0, 0);
        }
    }
}
