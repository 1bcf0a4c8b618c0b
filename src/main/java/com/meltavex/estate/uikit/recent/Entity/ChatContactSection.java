/*
 * A Section that adds a count and an expandable flag, which starts true; the constructor passes
 * the position and title on to Section.
 */
package com.meltavex.estate.uikit.recent.Entity;

import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;

public class ChatContactSection extends Section {

    public int count;

    public boolean expandable = true;

    public ChatContactSection(int sectionedPosition, String title, int count) {
        super(sectionedPosition, title);
        this.count = count;
    }

}
