/*
 * Shows and edits the signed-in user's profile: avatar, nickname, city and phone, read from the
 * UserAccount singleton. Tapping the avatar opens an action sheet. The camera path (request 1)
 * writes to a cache file and the gallery path (request 0) returns a URI; both feed crop request 2,
 * whose 180 by 180 bitmap is JPEG-encoded and sent by AvatarUploadTask under command id 5. The
 * other rows open AccountActivity pages 12 to 15. In first-setup mode a save button and a
 * top-right button appear, and both clear the first-setup flag and queue tab 0 on MainActivity
 * before closing.
 */
package com.belrefen.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.belrefen.account.model.UserAccount;
import com.belrefen.account.task.AvatarUploadTask;
import com.belrefen.account.task.CityUpdateTask;
import com.belrefen.account.task.NameUpdateTask;
import com.belrefen.common.framework.TitleBarFragment;
import com.belrefen.common.stat.FileUtils;
import com.belrefen.common.ui.ActionDialog;
import com.belrefen.db.UserPreferences;
import com.belrefen.util.net.ResultCallback;
import com.belrefen.util.ui.view.RoundImageView;
import com.ixberix.tiku.yhzp.AccountActivity;
import com.ixberix.tiku.yhzp.MainActivity;
import com.ixberix.tiku.yhzp.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

public class PersonalFragment extends TitleBarFragment implements
        ResultCallback {

    private RoundImageView ivHead;
    private TextView tvName, tvCity, tvPhone;
    private LinearLayout llToHide;
    private Button btSave;
    /**
     * Rows routed to onClick; each id needs a matching case there.
     */
    private int[] clickableIds = {R.id.ll_head, R.id.ll_name, R.id.ll_city,
            R.id.ll_mobile, R.id.ll_pass};
    private NameUpdateTask nameUpdateTask;
    private CityUpdateTask cityUpdateTask;
    /**
     * Name of the camera output file. It is created once and then reused, so the camera and the
     * later crop refer to the same file.
     */
    private String avatarFileName;
    /**上次上传头像的时间*/
    public static long lastUploadTime  =0;
    /**显示头像选择对话框*/
    private void showAvatarPicker(){

        String[] list = {getString(R.string.ac_take_picture), getString(R.string.ac_select_picture)};
        avatarDialog= new ActionDialog.ActionSheetBuilder(activity, getChildFragmentManager())
                .setCancelable(true)
                .setCancelText(cn.udesk.R.string.gen_cancel)
                .setItems(list)
                .setListener(new ActionDialog.ActionSheetListener() {
                    @Override
                    public void onItemClick(ActionDialog dialog, int position) {

                        // Position 0 is the camera, whose image goes to the cache file from
                        // createAvatarUri. Position 1 is the gallery picker, limited to image
                        // types.
                        if (position == 0) {
                            Intent cameraIntent = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);
                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    createAvatarUri());
                            cameraIntent.putExtra(
                                    MediaStore.EXTRA_VIDEO_QUALITY, 0);
                            startActivityForResult(cameraIntent,
                                    1);
                        } else if (position == 1) {

                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setType("image/*");
                            startActivityForResult(intent,
                                    0);
                        }

                    }

                    @Override
                    public void onDismiss(ActionDialog dialog, boolean isCancel) {
                        // Clears the picking flag however the sheet closes, so interceptBack stops
                        // routing the back key to the dialog.
                        isPickingAvatar=false;

                    }
                })
                .show();

    }

    /**判断是否在选择头像*/
   private boolean isPickingAvatar;
   /**获取对话框引用*/
   private ActionDialog avatarDialog;

   /**编辑出来的头像*/
    private Bitmap avatarBitmap;


    // 上传头像任务
    private AvatarUploadTask avatarUploadTask;

    /**
     * Does nothing until a cropped bitmap exists, so saving without picking a picture skips the
     * upload. Quality 100 gives the largest JPEG.
     */
    private void uploadAvatar() {
        if (avatarBitmap == null) {
            return;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        avatarBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] bytes = baos.toByteArray();

        avatarUploadTask = new AvatarUploadTask(this, (short) 5, bytes);
        avatarUploadTask.start();
    }

    private Uri createAvatarUri() {
        if (TextUtils.isEmpty(avatarFileName)) {
            // The name is a random UUID with a leading dot, which makes it a hidden file. It is
            // generated only once per fragment instance.
            avatarFileName = '.' + UUID.randomUUID().toString();
        }
        return Uri.fromFile(new File(FileUtils.getAnyCacheDir(activity, "avatar"), avatarFileName));
    }

    public PersonalFragment() {
    }

    @Override
    public void onInit() {
        createBackButton();
        setTitle(getString(R.string.ac_personal));
        llToHide = (LinearLayout) titleBar.findViewById(R.id.llToHide);
        btSave = (Button) titleBar.findViewById(R.id.bt_save);
        tvName = (TextView) titleBar.findViewById(R.id.name);
        tvCity = (TextView) titleBar.findViewById(R.id.tv_city);
        tvPhone = (TextView) titleBar.findViewById(R.id.bindPhone);
        tvPhone.setText(UserAccount.getInstance().getPhone() + "");
        ivHead = (RoundImageView) titleBar.findViewById(R.id.head);
        // During first setup the extra rows are hidden, and the save button plus a text button on
        // the title bar are shown instead; both are routed to onClick.
        if (AccountActivity.isFirstSetup) {
            llToHide.setVisibility(View.GONE);
            btSave.setVisibility(View.VISIBLE);
            btSave.setOnClickListener(this);
            createTextButton(R.string.jump).setOnClickListener(this);
        }

        for (int id : clickableIds) {
            titleBar.findViewById(id).setOnClickListener(this);
        }
    }

    /**
     * 裁剪出的图片通过回调传出来
     */
    public void cropAvatar(Uri data) {
        // 裁剪出需要的图片
        Intent intentc = new Intent("com.android.camera.action.CROP");
        intentc.setDataAndType(data, "image/*");
        intentc.putExtra("crop", "true");
        // Requests a 1:1 crop scaled to 180 by 180 px. return-data asks for the bitmap in the
        // result's data extra, which onActivityResult reads for request 2.
        intentc.putExtra("aspectX", 1);
        intentc.putExtra("aspectY", 1);
        intentc.putExtra("outputX", 180);
        intentc.putExtra("outputY", 180);
        intentc.putExtra("return-data", true);

        startActivityForResult(intentc,
                2);
    }

    @Override
    public boolean interceptBack() {
        // 返回键时 自己处理
        boolean intercept = false;
        // 取消选择图片对话框
        if (isPickingAvatar) {
            // While the sheet is up, back only closes it and false is returned. Otherwise the base
            // class decides.
            avatarDialog.dismiss();
        } else {
            intercept = super
                    .interceptBack();
        }
        return intercept;
    }

    @Override
    public void onResult(short cmdID) {
        switch (cmdID) {
            case 5:
                // Code 100 is success. The new URL and the current time are stored on the account
                // before the activity check, so they are kept even if the fragment is detached.
                // Preferences and the image view are updated only while it is attached.
                if (avatarUploadTask.getCode() == 100) {
                    showToast(R.string.ac_upload_head_success);
                    // The uptime of this upload becomes the Glide cache signature below. Each new
                    // upload changes the key, so the previously cached picture is not reused.
                    lastUploadTime = SystemClock.uptimeMillis();
                    long now = System.currentTimeMillis();
                    UserAccount.getInstance().setAvatarUrl(
                            avatarUploadTask.avatarUrl);
                    UserAccount.getInstance().setLoginTime(
                            now);
                    if (activity == null) {
                        break;
                    }
                    UserPreferences.saveAvatarModifyTime(activity, now);
                    Glide.with(activity.getApplicationContext())
                            .load(UserAccount.getInstance().getAvatarUrlWithTimestamp())
                            .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                            .error(cn.udesk.R.drawable.ac_default_avatar)
                            .signature(new StringSignature(""+lastUploadTime))
                            .into(ivHead);
                } else {
                    showToast(avatarUploadTask.getMessage());

                }
                // The task is dropped once its result is handled. Only command 5 has a case here,
                // so any other id does nothing.
                avatarUploadTask = null;
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ac_fragment_personal;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent intent) {

        // Cancelled or failed camera, gallery and crop results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:
                if (intent != null) {
                    avatarBitmap = intent
                            .getParcelableExtra("data");
                    uploadAvatar();
                }
                break;
            case 0:
                // 图库中选取
                cropAvatar(intent.getData());
                break;
            case 1:
                // The camera wrote to the cached file name, so createAvatarUri returns that same
                // file for cropping.
                cropAvatar(createAvatarUri());
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case cn.udesk.R.id.gen_btn_topleft:
                finishActivity();
                break;
            case cn.udesk.R.id.gen_btn_topright:
                MainActivity.setPendingTab(0);
                // The top-right title button ends first setup without uploading or sending
                // anything.
                AccountActivity.isFirstSetup = false;
                finishActivity();
                break;
            case R.id.ll_head:
                isPickingAvatar=true;
                showAvatarPicker();
                break;
            case R.id.ll_name:
                AccountActivity.start(activity,
                        (short) 12);

                break;
            case R.id.ll_city:
                AccountActivity.start(activity,
                        (short) 13);

                break;
            case R.id.ll_mobile:
                AccountActivity.start(activity,
                        (short) 14);
                break;
            case R.id.ll_pass:
                AccountActivity.start(activity,
                        (short) 15);

                break;
            case R.id.bt_save:
                // Uploads the avatar if one was cropped, then sends the name and city when
                // non-empty, with ids 6 and 7. The screen closes right away without waiting for
                // those results.
                uploadAvatar();
                String n = tvName.getText().toString();
                if (!TextUtils.isEmpty(n)) {
                    nameUpdateTask = new NameUpdateTask(n,
                            this, (short) 6);
                    nameUpdateTask.start();
                }
                String c = tvCity.getText().toString();
                if (!TextUtils.isEmpty(c)) {
                    cityUpdateTask = new CityUpdateTask(c, this,
                            (short) 7);
                    cityUpdateTask.start();
                }
                AccountActivity.isFirstSetup = false;
                MainActivity.setPendingTab(0);
                finishActivity();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so values changed in other account screens appear on return.
        // An empty phone shows as blank.
        tvCity.setText(UserAccount.getInstance().getCity());
        tvName.setText(UserAccount.getInstance().getNickname());
        String mobile = UserAccount.getInstance().getPhone();
        tvPhone.setText(TextUtils.isEmpty(mobile) ? "" : mobile);
        Glide.with(this).load(UserAccount.getInstance().getAvatarUrlWithTimestamp())
                .placeholder(cn.udesk.R.drawable.ac_default_avatar)
                .error(cn.udesk.R.drawable.ac_default_avatar)
                .into(ivHead);

    }

}
