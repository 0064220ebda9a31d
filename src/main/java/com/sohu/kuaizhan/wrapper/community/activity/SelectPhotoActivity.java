/*
 * Lets the user pick images from the device's media store, grouped by folder. In onCreate, a
 * background thread queries the MediaStore for JPEG and PNG entries and builds one ImgFolder per
 * distinct parent directory name. The folder with the most image files becomes the main folder and
 * is placed first. MyHandler brings the result back to the UI thread, where
 * showSelectPhotoFragment hands the main folder's paths to a SelectPhotoFragment and builds the
 * folder popup. Choosing a folder in the popup reloads the fragment's list on another thread, and
 * EventBus events keep the confirm button's count in step with the fragment's selection.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.event.SelectPhotoEvent;
import com.sohu.kuaizhan.wrapper.community.event.ShowPhotosActivityFinishEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.fragment.SelectPhotoFragment;
import com.sohu.kuaizhan.wrapper.community.model.ImgFolder;
import com.sohu.kuaizhan.wrapper.community.widget.PhotoDirSelectorPopupwindow;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra; when true, addList restores the earlier selection from GetPhotoListUtils
     * before the fragment is built.
     */
    public static final String KEY_READD = "re_add";
    /**
     * The what value of the message sent when scanning finishes; MyHandler reacts only to this
     * value.
     */
    private static int DONE = 0;
    /**
     * Picture files by suffix (.jpg, .png, .jpeg), in any case, so ".JPG" counts too.
     */
    private static final FilenameFilter IMAGE_FILTER = new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
            String name = filename.toLowerCase(Locale.US);
            return name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".jpeg");
        }
    };
    private TextView mTextViewDir;
    private TextView mTextViewSurePhotos;
    private View viewPutPop;
    private View viewMask;

    /**
     * Set by the scan thread; refreshPhotoSelectFragment compares against it by identity to tell
     * the fragment whether the main folder is shown.
     */
    private ImgFolder mainImgFolder;
    private List<ImgFolder> folderList = new ArrayList<>();
    /**
     * Written by the scan thread and, with a chosen folder's paths, on the UI thread; read on the
     * UI thread once the scan's result is handed over.
     */
    private List<String> imgList;
    /**
     * Directory names already seen during a scan; it is created at the start of the scan and set
     * back to null when the scan ends.
     */
    private HashSet<String> selectedDirList;
    private List<String> selectedPhotoList = new ArrayList<>();

    /**
     * Set in onDestroy so that a DONE message arriving after the activity is gone does not attach
     * a fragment.
     */
    private boolean isDead;
    private ProgressBar progressBar;
    private SelectPhotoFragment selectPhotoFragment;
    private PhotoDirSelectorPopupwindow photoDirSelector;
    private Handler mHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isDead = false;
        setContentView(R.layout.activity_select_photo);
        initView();
        // The scan is asynchronous, but its DONE message is handled on this UI thread only after
        // onCreate returns, so addList below still runs before showSelectPhotoFragment reads
        // selectedPhotoList.
        searchPhotos();
        addList();
        EventBus.getDefault().register(this);
        // Runs after addList so the button shows the count of a restored selection.
        initTextViewSureNum();
    }

    private void addList() {
        if (getIntent().getBooleanExtra(KEY_READD, false)) {
            selectedPhotoList = GetPhotoListUtils.getInstance().getSelectedPhotoList();
        }
    }

    private void searchPhotos() {
        // Created on the UI thread, so the no-argument Handler constructor binds it to the main
        // looper; it is created before the storage check so it exists even when no scan starts.
        mHandler = new MyHandler(this);

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            ToastUtils.showMessage(this, "暂无外部存储");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> imgs = new ArrayList<>();
                selectedDirList = new HashSet<>();        // 用于过滤，防止多个相同目录下的图片都进行扫描
                int imgCount = 0;
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = SelectPhotoActivity.this.getContentResolver();
                // Only rows whose MIME type is image/jpeg or image/png are returned, ordered by
                // DATE_MODIFIED.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"}, MediaStore.Images.Media.DATE_MODIFIED);
                if (mCursor == null) {
                    ToastUtils.showMessage(SelectPhotoActivity.this, "暂无图片");
                    return;
                }

                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(path).getParentFile();
                    if (parentFile == null) {
                        continue;
                    }
                    String dirPathName = parentFile.getName();
                    String dirPath = parentFile.getAbsolutePath();
                    // Directories are deduplicated by name, not full path: for /a/Camera and
                    // /b/Camera only the one reached first gets a folder entry.
                    if (selectedDirList.contains(dirPathName)) {     // 跳过已选目录
                        continue;
                    }
                    selectedDirList.add(dirPathName);
                    String firstImage = path;
                    // The directory is listed directly, so the count covers every file with a
                    // matching suffix, not just indexed rows; the suffix test ignores case, so
                    // ".JPG" is counted too.
                    String[] names = parentFile.list(IMAGE_FILTER);
                    // A directory that is gone or unreadable lists as null and gets no folder.
                    if (names == null) {
                        continue;
                    }
                    List<String> list = Arrays.asList(names);
                    // The cursor path that first revealed this directory becomes the folder's
                    // firstImg; refreshPhotoSelectFragment later uses it to find the directory
                    // again.
                    ImgFolder imgFolder = new ImgFolder(dirPathName, dirPath, firstImage, list.size(), false);
                    folderList.add(imgFolder);
                    // The comparison is strict, so on a tie the earlier folder stays main: for
                    // sizes 12, 30, 30 the first folder with 30 wins.
                    if (list.size() > imgCount) {
                        imgs = list;
                        imgCount = list.size();
                        mainImgFolder = imgFolder;
                    }
                }
                mCursor.close();
                // 将"照片"置于第一位; with no image found there is no main folder, and imgs stays
                // empty.
                if (mainImgFolder != null) {
                    folderList.remove(mainImgFolder);
                    mainImgFolder.isMain = true;
                    mainImgFolder.folderName = getResources().getString(R.string.photo);
                    folderList.add(0, mainImgFolder);
                }
                // The main folder's bare file names are turned into full paths for the initial
                // fragment.
                imgList = getAbsolutePath(imgs, mainImgFolder == null ? null : mainImgFolder.path);

                selectedDirList = null;
                // Hands control to the UI thread, where MyHandler calls showSelectPhotoFragment.
                mHandler.sendEmptyMessage(DONE);
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file for request code 1 is held by the fragment. On success, the image goes through
        // BitmapUtils.changePhotoDegree, and the resulting path and the grid's selection are
        // stored in GetPhotoListUtils before ShowPhotosActivity opens with type 3.
        if (requestCode == SelectPhotoFragment.REQUEST_TAKE_PHOTO) {
            File mPhotoFile = this.selectPhotoFragment.getmPhotoFile();
            if (resultCode == RESULT_OK) {
                //旋转图片
                String imagePath = BitmapUtils.changePhotoDegree(this, mPhotoFile.getPath()).getPath();
                Intent intent = new Intent(this, ShowPhotosActivity.class);
                GetPhotoListUtils.getInstance().setImgPhoto(imagePath);
                GetPhotoListUtils.getInstance().setSelectedPhotoList(selectPhotoFragment.getSelectPhotoList());
                intent.putExtra("type", ShowPhotosActivity.KEY_FROM_CAMERA);
                startActivity(intent);
            }
        }
    }

    /**
     * Each name is joined to the directory and inserted at index 0, so the order is reversed:
     * ["a.jpg","b.jpg"] with "/x" gives ["/x/b.jpg","/x/a.jpg"].
     */
    private List<String> getAbsolutePath(List<String> list, String path) {
        List<String> imgList = new ArrayList<>();
        for (String name : list) {
            imgList.add(0, path + "/" + name);
        }
        return imgList;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        TextView mTextViewBack = (TextView) findViewById(R.id.tv_back);
        TextView mTextViewTitle = (TextView) findViewById(R.id.tv_show_title);
        mTextViewSurePhotos = (TextView) findViewById(R.id.tv_sure_big_photos);

        // viewPutPop anchors the folder dropdown; viewMask is shown only while the popup is open.
        viewPutPop = findViewById(R.id.layout_photo_dir);
        viewMask = findViewById(R.id.pop_mask);
        mTextViewSurePhotos.setOnClickListener(this);
        mTextViewDir = (TextView) findViewById(R.id.tv_photo_dir);
        findViewById(R.id.layout_show_popupwindow).setOnClickListener(this);

        mTextViewTitle.setText(R.string.photo);
        mTextViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sure_big_photos:
                // Before the scan has built the fragment, the selection is the restored one.
                EventBus.getDefault().post(new SureImgEvent(selectPhotoFragment == null ? selectedPhotoList
                        : selectPhotoFragment.getSelectPhotoList()));
                finish();
                break;
            case R.id.tv_back:
                finish();
                break;
            case R.id.layout_show_popupwindow:
                mTextViewDir.performClick();
                // The popup exists only once the scan has finished; until then there is no folder
                // to choose.
                if (photoDirSelector == null) {
                    break;
                }
                if (photoDirSelector.isShowing()) {
                    photoDirSelector.dismiss();
                    viewMask.setVisibility(View.GONE);
                } else {
                    photoDirSelector.showAsDropDown(viewPutPop);
                    viewMask.setVisibility(View.VISIBLE);
                    // The listener is set again each time the popup opens; pos indexes folderList,
                    // the same list the popup was built from, so position 0 is the main folder.
                    photoDirSelector.setItemClickListener(new PhotoDirSelectorPopupwindow.ItemClickListener() {
                        @Override
                        public void itemClick(int pos) {
                            ImgFolder imgFolder = folderList.get(pos);
                            refreshPhotoSelectFragment(imgFolder);
                            mTextViewDir.setText(imgFolder.folderName);
                            viewMask.setVisibility(View.GONE);
                        }
                    });
                }
                break;
        }
    }

    /**
     * 初始化完成按钮的文本显示
     */
    private void initTextViewSureNum() {
        // Reads selectedPhotoList directly because the fragment does not exist yet. With 3
        // selected, 3 is formatted into btn_select_img_number and that text into btn_select; with
        // 0, an empty string is used and the button is disabled.
        String showNumber;
        int num = selectedPhotoList.size();
        if (num != 0) {
            showNumber = String.format(getString(R.string.btn_select_img_number), num);
            mTextViewSurePhotos.setSelected(true);
            mTextViewSurePhotos.setClickable(true);
        } else {
            showNumber = "";
            mTextViewSurePhotos.setSelected(false);
            mTextViewSurePhotos.setClickable(false);
        }
        mTextViewSurePhotos.setText(String.format(getString(R.string.btn_select), showNumber));
    }

    private void showSelectPhotoFragment() {
        // Skips the work when the activity has already been destroyed before the scan finished.
        if (!isDead) {
            progressBar.setVisibility(View.GONE);
            selectPhotoFragment = new SelectPhotoFragment();
            // The fragment starts on the main folder's paths and the current, possibly restored,
            // selection.
            selectPhotoFragment.setImgList(imgList, selectedPhotoList);
            // The scan may end after the state was saved (the app went to the background); the
            // fragment is still added and shows when the screen comes back.
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.layout_fragment, selectPhotoFragment)
                    .commitAllowingStateLoss();

            // The popup is built only here, after the scan has filled folderList.
            photoDirSelector = new PhotoDirSelectorPopupwindow(this, folderList);
        }
    }

    /**
     * Re-lists the chosen folder's directory off the UI thread; the folder label is updated at
     * once, before the new list arrives.
     */
    private void refreshPhotoSelectFragment(final ImgFolder imgFolder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File parentFile = new File(imgFolder.firstImg).getParentFile();
                String[] names = parentFile.list(IMAGE_FILTER);
                // A directory removed since the scan lists as null and shows as empty.
                List<String> list = names == null ? new ArrayList<String>() : Arrays.asList(names);
                final List<String> paths = getAbsolutePath(list, imgFolder.path);
                // Fragment updates must run on the UI thread; the third argument tells the
                // fragment whether the main folder is being shown. Each thread hands over its own
                // folder's paths, so two quick choices cannot swap lists.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imgList = paths;
                        selectPhotoFragment.refreshImgList(imgList, selectedPhotoList, imgFolder == mainImgFolder);
                    }
                });
            }
        }).start();
        mTextViewDir.setText(imgFolder.folderName);
    }

    @Override
    public void onBackPressed() {
        // While the folder popup is open, Back closes it instead of leaving the screen.
        if (photoDirSelector != null && photoDirSelector.isShowing()) {
            photoDirSelector.dismiss();
            viewMask.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while the popup is open only closes it and is consumed, so it never reaches
        // the views underneath.
        if (photoDirSelector != null && photoDirSelector.isShowing()) {
            photoDirSelector.dismiss();
            viewMask.setVisibility(View.GONE);
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe
    public void finishAfterPick(SureImgEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Marks the activity dead before unregistering, so later DONE messages and events are
        // ignored.
        isDead = true;
        EventBus.getDefault().unregister(this);
        // Releases the GetPhotoListUtils singleton that addList and onActivityResult read and
        // write.
        GetPhotoListUtils.getInstance().releaseInstance();
        super.onDestroy();
    }

    @Subscribe
    public void refreshSelectedList(ShowPhotosActivityFinishEvent event) {
        // The preview screen's result replaces both the selection and the displayed list, and the
        // fragment is refreshed with them.
        selectedPhotoList = event.selectedPhotoList;
        imgList = event.imgPhotoList;
        selectPhotoFragment.refreshImgList(imgList, selectedPhotoList);
        changeTextViewSureNum();
    }

    @Subscribe
    public void changeTextViewSurePhotos(SelectPhotoEvent event) {
        changeTextViewSureNum();
    }

    /**
     * Same label logic as initTextViewSureNum, but it counts the fragment's own selection, which
     * is the current one once the fragment exists.
     */
    private void changeTextViewSureNum() {
        String showNumber;
        int num = selectPhotoFragment.getSelectPhotoList().size();
        if (num != 0) {
            showNumber = String.format(getString(R.string.btn_select_img_number), num);
            mTextViewSurePhotos.setSelected(true);
            mTextViewSurePhotos.setClickable(true);
        } else {
            showNumber = "";
            mTextViewSurePhotos.setSelected(false);
            mTextViewSurePhotos.setClickable(false);
        }
        mTextViewSurePhotos.setText(String.format(getString(R.string.btn_select), showNumber));
    }

    /**
     * Static, and holds the activity only weakly, so a pending message does not keep a finished
     * activity alive; if it has been collected, the message is dropped.
     */
    public static class MyHandler extends Handler {

        private WeakReference<SelectPhotoActivity> mRef;

        public MyHandler(SelectPhotoActivity activity) {
            super();
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == DONE) {
                if (mRef.get() != null) {
                    mRef.get().showSelectPhotoFragment();
                }
            }
        }
    }
}
