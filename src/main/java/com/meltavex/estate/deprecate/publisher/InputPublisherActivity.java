/*
 * Hosts one InputPublisherFragment inside a view pager and forwards activity callbacks to it.
 * launchPhotoPublisher packs the photo list, document model, title, hint and length limits into
 * intent extras. onCreate first finishes any other instance of this class found on
 * Variables.activityStack, then hands those extras to the fragment as its arguments. Activity
 * results and saved or restored state reach the fragment only after currentFragment is set at the
 * end of onCreate, so none of it is forwarded if onCreate returned early for a null intent.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.RenrenBaseViewPager;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;
import com.meltavex.estate.android.utils.Variables;

import java.util.ArrayList;
import java.util.Stack;

public class InputPublisherActivity extends BaseActivity {

    /**
     * Pages shown by the pager; onCreate adds exactly one, and onDestroy calls onEnterDestroyed on
     * each before the activity goes away.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();

	public static String publishTag = "photo publisher";
	/**
	 * Character limit sent as "maxlength" by launchPhotoPublisher; being static and non-final, a
	 * change here affects every later launch.
	 */
	public static int maxLength = 240;
	public static boolean isPublishing = false;
    public static String hintText = "";

	/**
	 * Set to null in onDestroy, so the static field holds no handler once the activity is gone.
	 */
	private static Handler handler2;

	private static void setHandler(Handler handler2) {
		InputPublisherActivity.handler2 = handler2;
	}

    public RenrenBaseViewPager viewPager;
    private BaseFragment currentFragment;

    /**
     * 当前页面是图片上传
     *
     * @param activity
     * @param uploadFrom 具体配置信息见InputPublisherFragment
     * @param list       photomodel列表
     */

	public static void launchPhotoPublisher(BaseActivity activity, int uploadFrom,
            ArrayList<PhotoInfoModel> list, DocumentModel docModel) {
        // These extras become the fragment's arguments unchanged in onCreate; "initlength" always
        // starts at 0.
        Intent intent = new Intent(activity, InputPublisherActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("tag", publishTag);
        bundle.putParcelableArrayList("photo_info_list", list);
        bundle.putInt("upload_from", uploadFrom);
        bundle.putBoolean("is_photolist", true);
        // Title and hint text are resolved from the caller's resources at launch time, not by the
        // publisher.
        bundle.putString("title", activity.getResources().getString(R.string.publisher_publish_photo));
        bundle.putString("hint", activity.getResources().getString(R.string.publisher_add_hint));
        bundle.putInt("maxlength", maxLength);
        bundle.putInt("initlength", 0);
        // putSerializable requires DocumentModel to be Serializable.
        bundle.putSerializable("docModel", docModel);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public boolean usesFragmentHelper() {
        return false;
    }

    @Override
	public void applyDefaultTransition(boolean isTop) {
        // Only the non-top case differs, swapping the base transition for the still_when_down and
        // roll_down animation pair.
        if (isTop) {
            super.applyDefaultTransition(isTop);
        } else {
            overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handed to the fragment and super is not called, so BaseActivity's own result
        // handling is skipped here.
        if (currentFragment instanceof InputPublisherFragment && currentFragment != null) {
            Log.d("Wyy_Publisher", "InputPublisherActivity  onActivityResult  1");
            ((InputPublisherFragment) currentFragment).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs only when there is no fragment; otherwise the fragment must
        // close the activity itself if back should leave.
        if (currentFragment != null) {
            // 将返回键事件交给当前Fragment处理
            KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            currentFragment.onKeyEvent(KeyEvent.KEYCODE_BACK, event);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Pops every entry off the shared stack, finishing each instance of this same class and
		// keeping the rest in tempStack, so at most one publisher stays open.
		int size = Variables.activityStack.size();
		Stack<BaseActivity> tempStack = new Stack<BaseActivity>();
		for (int index = 0; index < size; index++) {
			BaseActivity activity = Variables.activityStack.pop();
			if (activity.getClass() == this.getClass()) {
				activity.finish();
			} else {
				tempStack.push(activity);
			}
		}

        // Popping reversed the order once, so popping tempStack again restores it: bottom-to-top
        // A, P, B becomes temp B, A, then A, B on the shared stack.
        int tmpSize = tempStack.size();
        for (int index = 0; index < tmpSize; index++) {
            BaseActivity activity = tempStack.pop();
            Variables.activityStack.push(activity);
        }
        tempStack.clear();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_publisher_main);
		viewPager = (RenrenBaseViewPager) findViewById(R.id.publisher_viewpager);
		Intent intent = getIntent();
		// With no intent the pager keeps no adapter and currentFragment stays null.
		if (intent == null) {
			return;
		}
        BaseFragment fragment = new InputPublisherFragment();
        fragment.arguments = intent.getExtras();
        fragments.add(fragment);
		RRFragmentAdapter adapter = new RRFragmentAdapter(this) {

            @Override
            public BaseFragment getItem(int position) {
                // The fragment's own title bar is switched off each time the pager fetches it.
                fragments.get(position).showTitleBar = false;
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        };
        viewPager.setAdapter(adapter);
        // Only page 0 exists, so every later forward goes to this fragment.
        currentFragment = fragments.get(0);
	}

    @Override
    protected void onDestroy() {
        if (fragments != null && fragments.size() > 0) {
            for (BaseFragment fra : fragments) {
                fra.onEnterDestroyed();
            }
        }
        super.onDestroy();
        // Cleared after super.onDestroy, once every fragment has been notified.
        InputPublisherActivity.setHandler(null);
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Home finishes the publisher and reports the key as handled; all other keys go to the
		// base class.
		case KeyEvent.KEYCODE_HOME:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after super restores the views, then gives the fragment its own extra state back.
        if (currentFragment instanceof InputPublisherFragment && currentFragment != null) {
            ((InputPublisherFragment) currentFragment).onRestoreExtraState(savedInstanceState);
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The fragment adds its extra state to the same bundle after the base class has written
        // its own.
        if (currentFragment instanceof InputPublisherFragment && currentFragment != null) {
            ((InputPublisherFragment) currentFragment).onSaveExtraState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

	@Override
	protected void onStop() {
		super.onStop();
	}
}
