/*
 * Full-screen pager for browsing images by URL. The two static starters put a start index and
 * either a URL list or a single URL into the launching Intent. initData reads those extras back
 * into one list, and initViews builds one ThumbDetailFragment page per URL over that same list.
 * initData must therefore run before initViews. A "current / total" indicator text is kept in step
 * with the selected page.
 */
package com.jalvonex.tpl.sns.common.ui.thumb.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvonex.tpl.sns.common.R;
import com.jalvonex.tpl.sns.common.component.HackyViewPager;
import com.jalvonex.tpl.sns.common.ui.thumb.detail.ThumbDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片高清浏览界面
 */
public class ThumbActivity extends FragmentActivity {
    private HackyViewPager pager;
    private int currentIndex;
    private TextView indicator;
    private ArrayList<String> urls;
    private ThumbPagerAdapter adapter;

    /**
     * The extra keys here must match the ones initData reads; index is zero-based, so 0 opens the
     * first URL.
     */
    public static void startWithUrls(Context context, ArrayList<String> urls, int index) {
        Intent it = new Intent(context, ThumbActivity.class);
        it.putExtra("image_index", index);
        it.putExtra("image_urls", urls);
        context.startActivity(it);
    }

    /**
     * The single URL is appended to the list in initData, so with no list extra it becomes page 0
     * and index should be 0.
     */
    public static void startWithUrl(Context context, String url, int index) {
        Intent it = new Intent(context, ThumbActivity.class);
        it.putExtra("image_index", index);
        it.putExtra("image_url", url);
        context.startActivity(it);
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutInflater.from(this).inflate(R
                .layout.comm_act_thumb, null));
        initData();
        initViews();
    }

    /**
     * Besides reading the extras, this also makes the window full-screen.
     */
    private void initData() {
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentIndex = getIntent().getIntExtra("image_index", 0);
        // A missing list extra yields null, which is replaced by an empty list so the adapter's
        // getCount returns 0 instead of failing.
        urls = getIntent().getStringArrayListExtra("image_urls");
        if (urls == null) urls = new ArrayList<>();
        String url = getIntent().getStringExtra("image_url");
        // When both extras are present, the single URL is appended after the list: a list of 3
        // plus one URL gives 4 pages, with the single URL at index 3.
        if (!TextUtils.isEmpty(url)) {
            urls.add(url);
        }
    }

    private void initViews() {
        pager = (HackyViewPager) findViewById(R.id.pager);
        indicator = (TextView) findViewById(R.id.tvIndicator);
        adapter = new ThumbPagerAdapter(getSupportFragmentManager(), urls);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        // The indicator is one-based: index 2 of 5 images formats the string with 3 and 5.
        String indi = getString(R.string.comm_indicator, currentIndex + 1, pager.getAdapter()
                .getCount());
        indicator.setText(indi);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                String indi =  getString(R.string.comm_indicator, i + 1, pager.getAdapter()
                        .getCount());
                indicator.setText(indi);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies a fade-out exit animation to the transition that super.onBackPressed starts, so
        // it must come after that call.
        overridePendingTransition(0, R.anim.comm_fade_out);
    }

    /**
     * Being a state adapter, it can destroy pages out of view and rebuild them later from their
     * position through getItem.
     */
    class ThumbPagerAdapter extends FragmentStatePagerAdapter {
        List<String> urls;
        /**
         * The list is held by reference, so it is the activity's own urls list, not a copy.
         */
        public ThumbPagerAdapter(FragmentManager fm, List urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is made on every call, including when the adapter rebuilds a page
            // it destroyed earlier.
            return ThumbDetailFragment.newInstance(urls.get(position));
        }

        @Override
        public int getCount() {
            return urls.size();
        }
    }
}
