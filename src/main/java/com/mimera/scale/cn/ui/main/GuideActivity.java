/*
 * Shows a two-page image guide in a ViewPager, with the neighbouring pages peeking in from the
 * sides and two dots marking the current page. Each page is an ImageFragment, created with a
 * drawable id in its arguments and added to the adapter. The close button stores VieWGuide as true
 * in preferences and finishes the activity.
 */
package com.mimera.scale.cn.ui.main;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mimera.scale.cn.R;
import com.mimera.scale.cn.ui.TOIBaseActivity;
import com.mimera.scale.cn.ui.main.adapter.GuidePagerAdapter;
import com.mimera.scale.cn.ui.main.fragment.ImageFragment;
import com.mimera.scale.cn.util.TOIPreferencesUtil;

import java.util.ArrayList;

public class GuideActivity extends TOIBaseActivity {

    protected ImageView mOne;
    protected ImageView mTwo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        Button btClose = findViewById(R.id.bt_close);
        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TOIPreferencesUtil preferencesUtil = new TOIPreferencesUtil(GuideActivity.this);
                // The key is written with this exact casing, so any code that reads it must use
                // the same string.
                preferencesUtil.putBoolean("VieWGuide",true);
                GuideActivity.this.finish();
            }
        });

        ViewPager vpGuideViewPager = findViewById(R.id.vp_guide);

        GuidePagerAdapter guidePagerAdapter = new GuidePagerAdapter(this.getSupportFragmentManager());
        vpGuideViewPager.setAdapter(guidePagerAdapter);
        vpGuideViewPager.setClipToPadding(false);

        // This is 16dp converted to pixels; with density 2.0 it gives 32px of side padding and a
        // 16px gap between pages. Because clipToPadding is false, the neighbouring pages draw
        // inside that padding.
        final int itempadding = (int)(16*getResources().getDisplayMetrics().density) ;
        vpGuideViewPager.setPadding(itempadding, 0, itempadding, 0);
        vpGuideViewPager.setPageMargin(itempadding/2) ;

        mOne = findViewById(R.id.iv_one) ;
        mTwo = findViewById(R.id.iv_two);

        vpGuideViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Any position other than 0 lights the second dot, which covers the two pages
                // added below.
                if (position == 0) {
                    mOne.setBackgroundResource(R.drawable.shape_indicator_circle_on);
                    mTwo.setBackgroundResource(R.drawable.shape_indicator_circle_off);
                } else {
                    mOne.setBackgroundResource(R.drawable.shape_indicator_circle_off);
                    mTwo.setBackgroundResource(R.drawable.shape_indicator_circle_on);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ArrayList<Integer> guideImages = new ArrayList<Integer>();

        guideImages.add(R.drawable.guide_01_input);
        guideImages.add(R.drawable.guide_02_long_tap);

        for(int i =0; i <guideImages.size(); i++){
            ImageFragment fragmentImage = new ImageFragment();
            Bundle bundle = new Bundle();
            // Each page gets its drawable id under the imgRes key.
            bundle.putInt("imgRes", guideImages.get(i));
            fragmentImage.setArguments(bundle);
            guidePagerAdapter.addItem(fragmentImage); // 뷰페이저 어댑터에 추가!
        }
        // The pages are added after setAdapter, so the adapter must be told that its count
        // changed.
        guidePagerAdapter.notifyDataSetChanged();
    }
}
