package com.meltavex.estate.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AssignDialogTest {

    private static List<MemberFragmentItem> members() {
        List<MemberFragmentItem> members = new ArrayList<>();
        for (String name : new String[]{"Ann", "Bob"}) {
            MemberFragmentItem member = new MemberFragmentItem();
            member.firstName = name;
            member.lastName = "Lee";
            members.add(member);
        }
        return members;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ticksAreReadBackOnOkAndResetClearsThem() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] okClicks = {0};
        AssignDialog dialog = new AssignDialog.Builder(activity).setTitle("Assign to").setMembers(members(), null, false)
                .setPositiveButton("OK", v -> okClicks[0]++).create();
        dialog.show();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, 1, 1);

        assertEquals(2, dialog.getItemCount());
        assertFalse(dialog.getCheckedStates().get(0));
        assertTrue(dialog.getCheckedStates().get(1));
        TestApp.press(find(dialog.getWindow().getDecorView(), Button.class));
        assertEquals(1, okClicks[0]);

        dialog.reset();
        assertFalse(dialog.getCheckedStates().get(1));
    }

    @Test
    public void singleChoiceHandsTheTappedMemberToTheListener() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final int[] tapped = {-1};
        AssignDialog dialog = new AssignDialog.Builder(activity)
                .setMembers(members(), (parent, view, position, id) -> tapped[0] = position, true).create();
        dialog.show();
        find(dialog.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        assertEquals(0, tapped[0]);
    }
}
