/*
 * Shows four full-screen intro pages in a ViewPager, with a row of dots that marks the current
 * page. Page swipes and dot taps both go through setCurDot, which keeps exactly one dot disabled
 * as the current marker. toLogin leaves the intro for the main or the login screen, depending on a
 * saved user id.
 */
package com.garlelor.baoliaoyuan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elvarex.bly.R;
import com.garlelor.adapter.MyAdapter;
import com.garlelor.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {

    private ViewPager viewPager;
    private ImageView[]  dots;
    List<View> data;
    private int currentIndex;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                        //设置全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title and full-screen flags must be set before setContentView, because
        // requestWindowFeature throws once content has been added.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_adver);

        data = new ArrayList<View>();
        data.add(getLayoutInflater().inflate(R.layout.splash_adver1,null));
        data.add(getLayoutInflater().inflate(R.layout.splash_adver2,null));
        data.add(getLayoutInflater().inflate(R.layout.splash_adver3,null));
        data.add(getLayoutInflater().inflate(R.layout.splash_adver4,null));
        MyAdapter myAdapter = new MyAdapter(data);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(myAdapter);
        viewPager.setOnPageChangeListener(onPageChangeListener);
        initDots();

    }

    public void toLogin(View v) {
        // The id comes from the "loginMsg" preferences with "" as the default, so a missing id
        // counts as logged out. Both branches finish this activity, so Back does not return to the
        // intro.
        String userid = getSharedPreferences("loginMsg", MODE_PRIVATE).getString("userid", "");
        if(!"".equals(userid)) {//若id不为空，直接进入主页
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }else{
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            SplashActivity.this.finish();
        }
    }
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tag set in initDots gives the page index. The pager moves there and the dots
            // update at once; if onPageSelected then calls setCurDot again, it returns early
            // because the index already matches.
            int position = (Integer)v.getTag();
            viewPager.setCurrentItem(position);
            setCurDot(position);

        }
    };
    private int lastValue = -1;
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurDot(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            lastValue = position;

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE ) {
                if(lastValue == data.size() - 1)
                {

                }
            }
        }

    };

    private void initDots() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        // This expects the linearLayout to hold at least four ImageView children, one per page.
        // Each dot's tag stores its page index for onClickListener.
        dots = new ImageView[data.size()];

        for(int i = 0; i < data.size(); i++) {
            dots[i] = (ImageView) linearLayout.getChildAt(i);
            dots[i].setEnabled(true);
            dots[i].setOnClickListener(onClickListener);
            dots[i].setTag(i);
        }


        currentIndex = 0;
        // Page 0 starts as the current page, so its dot is the disabled one.
        dots[currentIndex].setEnabled(false);
    }

    private void setCurDot(int position) {
        // Out-of-range positions and reselecting the current page are ignored. For example, with
        // currentIndex 0, a tap on dot 2 disables dot 2, enables dot 0 and sets currentIndex to 2.
        if(position < 0 || position > data.size()- 1  || currentIndex == position) {
            return;
        }

        dots[position].setEnabled(false);
        dots[currentIndex].setEnabled(true);

        currentIndex = position;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        data.clear();
        System.gc();
    }

}
