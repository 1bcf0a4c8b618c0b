/*
 * Enables a target view only when every watched field holds acceptable text. All instances share a
 * static set of watched views whose text is non-blank and, if expectedText is set, differs from
 * it, plus a static count of constructed watchers. Each text change updates the set and enables
 * the target when its size equals that count. Because the count only grows, reset has to run
 * before a new group of watchers is built.
 */
package com.meltavex.estate.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

public class EnableTextWatcher implements TextWatcher {
    private static Set<View> pendingViews = new HashSet<>();
    private static int watcherCount;
    private String expectedText;
    private View targetView;
    private View watchedView;

    public static void reset() {
        pendingViews.clear();
        watcherCount = 0;
    }

    public EnableTextWatcher(View watchedView, View targetView) {
        this.watchedView = watchedView;
        this.targetView = targetView;
        watcherCount++;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public EnableTextWatcher(View watchedView, View targetView, String expectedText) {
        this.watchedView = watchedView;
        this.targetView = targetView;
        this.expectedText = expectedText;
        watcherCount++;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Blank or whitespace-only text removes the view, whatever expectedText is.
        if (s.length() == 0 || TextUtils.isEmpty(s.toString()) || TextUtils.isEmpty(s.toString().trim())) {
            pendingViews.remove(this.watchedView);
        } else {
            if (TextUtils.isEmpty(this.expectedText)) {
                pendingViews.add(this.watchedView);
            } else if (!TextUtils.equals(this.expectedText, s)) {
                pendingViews.add(this.watchedView);
            } else {
                pendingViews.remove(this.watchedView);
            }
        }
        this.targetView.setEnabled(pendingViews.size() == watcherCount);
    }
}
