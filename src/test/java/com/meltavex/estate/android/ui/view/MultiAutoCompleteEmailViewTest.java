package com.meltavex.estate.android.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.KeyEvent;

import org.robolectric.RuntimeEnvironment;

import com.meltavex.estate.android.ui.TokenCompleteTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiAutoCompleteEmailViewTest {

    @Test
    public void enterTurnsTypedNameIntoAnAddressTokenOnce() {
        MultiAutoCompleteEmailView view = new MultiAutoCompleteEmailView(RuntimeEnvironment.getApplication());
        final List<String> added = new ArrayList<>();
        view.setTokenListener(new TokenCompleteTextView.TokenListener<String>() {
            @Override
            public void onTokenAdded(String token) {
                added.add(token);
            }

            @Override
            public void onTokenRemoved(String token) {
            }
        });
        view.allowDuplicates(false);

        view.append("bob smith");
        view.setSelection(view.length());
        view.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        view.addObject("bobsmith@example.com");
        view.addObject("ann@mail.org");

        assertEquals(Arrays.asList("bobsmith@example.com", "ann@mail.org"), view.getObjects());
        assertEquals(Arrays.asList("bobsmith@example.com", "ann@mail.org"), added);
    }
}
