/*
 * Shows photos full screen in a pager and lets the user pick up to nine of them, then confirm or
 * leave. initView reads the entry type from the intent and takes the photo list and the current
 * selection from the GetPhotoListUtils singleton. It copies the selection into a HashSet for
 * lookups, attaches the adapter and sets the starting page. Page changes record currentPosition
 * and refresh the selector icon. onClick toggles the current photo in the list and the set
 * together, then relabels the confirm button through changeSureBtnNum. Confirm posts SureImgEvent,
 * and onDestroy posts ShowPhotosActivityFinishEvent unless a camera photo was loaded.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.activity.BaseActivity;
import com.sohu.kuaizhan.wrapper.community.GetPhotoListUtils;
import com.sohu.kuaizhan.wrapper.community.adapter.PhotoPagerAdapter;
import com.sohu.kuaizhan.wrapper.community.event.ShowPhotosActivityFinishEvent;
import com.sohu.kuaizhan.wrapper.community.event.SureImgEvent;
import com.sohu.kuaizhan.wrapper.community.model.ImgFolder;
import com.sohu.kuaizhan.wrapper.plugins.viewpager.KZPhotoViewPager;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

 public class ShowPhotosActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Photos shown in the pager, indexed by page position.
     */
    private List<String> imgPhotoList;
    /**
     * Ordered selection. Its size drives the confirm label and the nine-photo limit.
     */
    private List<String> selectedList;
    private TextView mTextVIewSurePhoto;

    public static final String KEY_TYPE = "type";
    public static final int KEY_FROM_SELECT = 1;
    public static final int KEY_FROM_PUBLISH = 2;

    public static final int KEY_FROM_CAMERA = 3;
    // 标记从哪里进来,1：从相册选择，2：发布页进入，3：相机拍完进入
    private int type;

    /**
     * Copy of selectedList used for membership tests on page changes. onClick updates both in the
     * same step so they hold the same paths.
     */
    private HashSet<String> selectedSet;
    private ImageView mImageViewSelect;

    // 记录当前页面
    private int currentPosition = 0;
    /**
     * Assigned only on camera entry. onDestroy checks it for null to decide whether to post the
     * finish event.
     */
    private String selectedImgPhoto;

    private ImgFolder imgFolder;
    public static final String KEY_CURRENT_NUM = "current_num";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_photos);
        imgPhotoList = new ArrayList<>();
        selectedList = new ArrayList<>();
        initView();
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        TextView mTextViewBack = (TextView) findViewById(R.id.tv_back);
        mImageViewSelect = (ImageView) findViewById(R.id.img_selector);
        mImageViewSelect.setVisibility(View.VISIBLE);
        mImageViewSelect.setOnClickListener(this);
        mTextViewBack.setOnClickListener(this);
        TextView mTextViewTitle = (TextView) findViewById(R.id.tv_show_title);
        mTextVIewSurePhoto = (TextView) findViewById(R.id.tv_sure_big_photos);
        mTextVIewSurePhoto.setOnClickListener(this);
        KZPhotoViewPager viewPager = (KZPhotoViewPager) findViewById(R.id.viewpager_photos);
        mTextViewTitle.setText(R.string.photo);
        // A missing extra yields 0, which matches no branch, so both lists stay the empty lists
        // created in onCreate.
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        if (type == KEY_FROM_SELECT) {
            imgPhotoList = GetPhotoListUtils.getInstance().getImgPhotoList();
            selectedList = GetPhotoListUtils.getInstance().getSelectedPhotoList();

        } else if (type == KEY_FROM_PUBLISH) {
            selectedList = GetPhotoListUtils.getInstance().getSelectedPhotoList();
            // The pager gets its own copy, so deselecting a photo here keeps its page.
            imgPhotoList = new ArrayList<>(selectedList);
        } else if (type == KEY_FROM_CAMERA) {
            selectedImgPhoto = GetPhotoListUtils.getInstance().getImgPhoto();
            selectedList = GetPhotoListUtils.getInstance().getSelectedPhotoList();
            // The shot is appended to the empty pager list, giving a single page, and is also
            // counted as selected.
            imgPhotoList.add(selectedImgPhoto);
            selectedList.add(selectedImgPhoto);
        }
        selectedSet = new HashSet<>(selectedList);
        viewPager.setAdapter(new PhotoPagerAdapter(this, imgPhotoList));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // onClick reads this to find which photo to toggle.
                currentPosition = position;
                mImageViewSelect.setSelected(selectedSet.contains(imgPhotoList.get(position)));

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        int currentNum = getIntent().getIntExtra(KEY_CURRENT_NUM, 0);
        // A nonzero start page goes through setCurrentItem, whose page change sets the icon. Page
        // 0 is shown from the start without that callback, so its icon is set here directly.
        if (currentNum != 0) {
            viewPager.setCurrentItem(currentNum);
        } else {
            if (selectedSet.contains(imgPhotoList.get(0))) {
                mImageViewSelect.setSelected(true);
            }
        }
        changeSureBtnNum();
    }

    /**
     * With 3 selected, btn_select_img_number is formatted with 3 and placed into btn_select, and
     * the button becomes active. With 0, an empty string is placed and the button is deselected
     * and unclickable.
     */
    private void changeSureBtnNum() {
        String showNumber;
        int num = selectedList.size();
        if (num != 0) {
            mTextVIewSurePhoto.setSelected(true);
            mTextVIewSurePhoto.setClickable(true);
            showNumber = String.format(getString(R.string.btn_select_img_number), num);
        } else {
            showNumber = "";
            mTextVIewSurePhoto.setSelected(false);
            mTextVIewSurePhoto.setClickable(false);

        }
        mTextVIewSurePhoto.setText(String.format(getString(R.string.btn_select), showNumber));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure_big_photos:
                EventBus.getDefault().post(new SureImgEvent(selectedList));
                this.finish();
                break;
            case R.id.tv_back:
                this.finish();
                break;
            case R.id.img_selector:
                if (mImageViewSelect.isSelected()) {
                    mImageViewSelect.setSelected(false);
                    // The String argument selects List.remove(Object), which drops the first equal
                    // path rather than removing by index.
                    selectedList.remove(imgPhotoList.get(currentPosition));
                    selectedSet.remove(imgPhotoList.get(currentPosition));

                } else {
                    // At nine photos a new selection is refused with a toast. The break skips
                    // changeSureBtnNum because nothing changed.
                    if (selectedList.size() == 9) {
                        ToastUtils.showMessage(this, getResources().getString(R.string.pics_limit));
                        break;
                    }
                    mImageViewSelect.setSelected(true);
                    selectedList.add(imgPhotoList.get(currentPosition));
                    selectedSet.add(imgPhotoList.get(currentPosition));

                }
                changeSureBtnNum();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        if (selectedImgPhoto == null) {
            EventBus.getDefault().post(new ShowPhotosActivityFinishEvent(imgPhotoList,selectedList));
        }
        super.onDestroy();
    }
}
