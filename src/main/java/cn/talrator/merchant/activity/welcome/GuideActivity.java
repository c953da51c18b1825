/*
 * Shows a fixed set of four full-screen guide images in a ViewPager, with a row of dot indicators
 * built to match. Each dot is tagged with its page index as a string. When a page is selected,
 * setimageview_dian uses those tags to repaint the dots. The ViewpagerAdapter receives this
 * activity as its PagerOnclic callback. A click reported for the last page clears the open-time
 * flag in Preferences, then opens either the screen WelcomeManager picks for a logged-in user or
 * LoginActivity, and closes the guide.
 */
package cn.talrator.merchant.activity.welcome;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.talrator.merchant.R;
import cn.talrator.merchant.activity.login.LoginActivity;
import cn.talrator.merchant.adapter.ViewpagerAdapter;
import cn.talrator.merchant.manager.welcome.WelcomeManager;
import cn.talrator.merchant.utils.Preferences;
import cn.talrator.merchant.view.WaitingDialog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements ViewpagerAdapter.PagerOnclic {

    ViewPager mViewPager;
    LinearLayout mLLPoint;

    List<ImageView> mImageList;

    private WaitingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        mViewPager = (ViewPager) findViewById(R.id.guideViewPager);//指引页
        //记录指引点的容器
        mLLPoint = (LinearLayout) findViewById(R.id.guide_dian);

        // The dot count is taken from the image list size, so pages and dots stay one-to-one, and
        // the dots exist before any page selection can look them up by tag.
        mImageList = getImageList();
        getPointImage(mImageList.size());

        dialog = new WaitingDialog(this);
        mViewPager.setAdapter(new ViewpagerAdapter(mImageList, this));
        // pageChangeListener is a field initialized when the activity is constructed, so it is
        // already non-null when onCreate registers it here.
        mViewPager.setOnPageChangeListener(pageChangeListener);
        // Page 0 matches the dot that getPointImage already painted point_ok, so indicator and
        // page agree before any swipe.
        mViewPager.setCurrentItem(0);
    }

    private List<ImageView> getImageList() {
        List<ImageView> list = new ArrayList<>();
        // The page count is fixed at four, and the switch supplies one background for each index
        // from 0 to 3. Index 3, the last, is the page onclicPager treats as the exit.
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(this);
            ViewGroup.LayoutParams viewPagerImageViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            imageView.setLayoutParams(viewPagerImageViewParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            switch (i) {
                case 0:
                    imageView.setBackgroundResource(R.mipmap.app_start_1);
                    break;
                case 1:
                    imageView.setBackgroundResource(R.mipmap.app_start_2);
                    break;
                case 2:
                    imageView.setBackgroundResource(R.mipmap.app_start_3);
                    break;
                case 3:
                    imageView.setBackgroundResource(R.mipmap.app_start_4);
                    break;
            }
            list.add(imageView);
        }
        return list;
    }

    //动态增加指引点
    private void getPointImage(int size) {
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // setMargins takes pixels, so each dot gets 15 px on every side whatever the screen
            // density.
            layoutParams.setMargins(15, 15, 15, 15);
            imageView.setLayoutParams(layoutParams);
            // The tag is the index as a string, the same key setimageview_dian rebuilds with i +
            // "" to find this dot.
            imageView.setTag(i + "");
            //设置第一个点为可点
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.point_ok);
            } else {
                imageView.setBackgroundResource(R.drawable.point_no);
            }
            mLLPoint.addView(imageView);
        }
    }

    //这页view页面加载完成以后，完成指引点的变化
    public void setimageview_dian(int position) {
        // Every dot is repainted, not only the old and new ones, so no record of the previous page
        // is needed. For position 2 with four pages, dot "2" becomes point_ok and dots "0", "1"
        // and "3" become point_no.
        for (int i = 0; i < mImageList.size(); i++) {
            if (position == i) {
                mLLPoint.findViewWithTag(i + "").setBackgroundResource(R.drawable.point_ok);
            } else {
                mLLPoint.findViewWithTag(i + "").setBackgroundResource(R.drawable.point_no);
            }
        }
    }

    //监听回调,点击最后一页指引页时，跳到主页或登录
    @Override
    public void onclicPager(int position) {
        // With four images only position 3 leaves the guide, and clicks on earlier pages do
        // nothing.
        if (position == mImageList.size() - 1) {
            //记录不是第一次登陆
            Preferences.getPreferences().setOpenTime(false);

            Intent intent = new Intent();
            // A logged-in user goes wherever WelcomeManager.startActivityByStep points the
            // returned intent, and everyone else goes to LoginActivity.
            if (Preferences.getPreferences().getIsLogin()) {
                intent = WelcomeManager.startActivityByStep(this, intent);
            } else {
                intent.setClass(this, LoginActivity.class);
            }
            startActivity(intent);
            // Finishing takes the guide off the back stack, so Back from the next screen does not
            // come back here.
            finish();
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Runs on swipes as well as programmatic page changes, so the dots follow whichever
            // page is showing.
            setimageview_dian(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };


}
