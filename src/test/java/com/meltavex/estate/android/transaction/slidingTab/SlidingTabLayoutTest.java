package com.meltavex.estate.android.transaction.slidingTab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import com.meltavex.estate.android.TestApp;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SlidingTabLayoutTest {

    private static class Pages extends PagerAdapter implements SlidingTabLayout.CustomTabProvider {
        final List<String> events = new ArrayList<>();

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public View createTabView(ViewGroup parent, int position) {
            TextView tab = new TextView(parent.getContext());
            tab.setText("tab" + position);
            return tab;
        }

        @Override
        public void onTabSelected(View tab, int position) {
            events.add("selected " + position);
        }

        @Override
        public void onTabUnselected(View tab, int position) {
        }
    }

    @Test
    public void oneTabPerPageAndATapShowsItsPage() {
        Context context = RuntimeEnvironment.getApplication();
        ViewPager pager = new ViewPager(context);
        Pages pages = new Pages();
        pager.setAdapter(pages);
        SlidingTabLayout tabs = new SlidingTabLayout(context);
        final List<Integer> selected = new ArrayList<>();
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        tabs.setViewPager(pager);

        assertEquals(3, tabs.getChildCount());
        assertEquals("tab1", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        Robolectric.buildActivity(android.app.Activity.class).setup().get().setContentView(tabs);
        TestApp.press(tabs.getChildAt(2));

        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        assertEquals(2, (int) selected.get(selected.size() - 1));
        assertEquals("selected 2", pages.events.get(pages.events.size() - 1));
    }
}
