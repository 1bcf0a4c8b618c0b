/*
 * Builds one configurable dialog from a single inflated layout whose optional parts (title,
 * message, input field, check box, item list and up to three buttons) are switched on by the show
 * and set methods. The nested Builder only records settings; create() builds a new dialog, applies
 * the settings in a fixed order and applies the button bit mask last, so the mask decides final
 * button visibility. Each button click hides the soft keyboard, asks the dialog to dismiss, then
 * runs the plain listener and, if a Binder is stored, the binder listener. The private list
 * adapter colours the rows listed as special and picks each row's background from its position.
 * show and dismiss act only while the constructor's context is an Activity that is not finishing
 * or destroyed.
 */
package com.meltavex.estate.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

/**
 * 对话框，可展示标题、内容、输入框、勾选框以及文字列表（可设置特殊项）等形式。
 * 使用过程中可以使用创建内部类Builder来进行调用
 */
public class RenrenConceptDialog extends Dialog {

	/**
	 * These views are looked up once in initViews from rootView, which becomes the window content
	 * only in onCreate, so setters can be called before the dialog is first shown.
	 */
	private View rootView;
	private View contentLayout;
	private TextView titleView;
	private TextView messageView;
	private SearchEditText editText;
	private View checkLayout;
	private CheckBox checkBox;
	private TextView checkMessageView;
	private View buttonsLayout;
	private Button cancelButton;
	private Button okButton;
	private Button neutralButton;
	private ListView listView;

	private Context context;
	/**
	 * Each button has two independent callbacks: a plain click listener and a binder listener that
	 * also receives the stored Binder; one click can run both, plain first.
	 */
	private View.OnClickListener negativeClickListener;
	private View.OnClickListener positiveClickListener;
	private View.OnClickListener neutralClickListener;
	private BinderOnClickListener negativeBinderListener;
	private BinderOnClickListener positiveBinderListener;
	private BinderOnClickListener neutralBinderListener;
	/**
	 * One Binder is shared by all three binder listeners; each set...BinderListener call
	 * overwrites it, so the last call supplies the Binder every binder listener receives.
	 */
	private Binder binder;

	/**
	 * Kept as a field because the list adapter inflates its rows with the same inflater.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * 列表选中项目位置
	 */
	private int selectedPosition = -1;

	/**
	 * 点击列表项后是否关闭dialog
	 */
	private boolean dismissOnItemClick = true;

	/**
	 * 按钮显示情况
	 */
	private int buttonMode = 0x00000000;

	/**
	 * 设置按钮显示模式：0x1确定、0x10中间按钮，0x100取消
	 * 
	 * @param buttonMode
	 */
	public void applyButtonMode(int buttonMode) {
		// Each flag is one hex digit, not one binary bit: 0x101 shows OK and cancel and hides
		// neutral, while 3 (binary 11) shows only OK because the neutral flag is 0x10, which is
		// 16.
		this.buttonMode = buttonMode;
		if ((buttonMode & 0x00000001) == 0x00000001) {
			setOkButtonVisible(true);
		} else {
			setOkButtonVisible(false);
		}
		if ((buttonMode & 0x00000010) == 0x00000010) {
			neutralButton.setVisibility(View.VISIBLE);
		} else {
			neutralButton.setVisibility(View.GONE);
		}
		if ((buttonMode & 0x00000100) == 0x00000100) {
			setCancelButtonVisible(true);
		} else {
			setCancelButtonVisible(false);
		}
	}

	/**
	 * 创建Dialog
	 * 
	 * @param context
	 * @param theme
	 */
	public RenrenConceptDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// The inflater comes from the application-wide context, not from the context passed in,
		// which is kept only for the Activity checks in show and dismiss.
		layoutInflater = (LayoutInflater) EstateApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating in the constructor is what lets every show and set method reach its views
		// right after construction.
		initViews(layoutInflater);
	}

	private void initViews(LayoutInflater layoutInflater) {
		// Inflated with no parent; it is attached later through setContentView in onCreate.
		rootView = layoutInflater.inflate(R.layout.vc_0_0_1_renren_dialog_layout, null);
		contentLayout = rootView.findViewById(R.id.renren_dialog_content_layout);
		titleView = (TextView) rootView.findViewById(R.id.renren_dialog_title_view);
		messageView = (TextView) rootView.findViewById(R.id.renren_dialog_message_view);
		editText = (SearchEditText) rootView.findViewById(R.id.renren_dialog_edit_text);
		checkLayout = rootView.findViewById(R.id.renren_dialog_check_layout);
		checkBox = (CheckBox) rootView.findViewById(R.id.renren_dialog_check_box);
		checkMessageView = (TextView) rootView.findViewById(R.id.renren_dialog_check_message_view);
		buttonsLayout = rootView.findViewById(R.id.buttons_layout);
		cancelButton = (Button) rootView.findViewById(R.id.renren_dialog_cancel_btn);
		okButton = (Button) rootView.findViewById(R.id.renren_dialog_ok_btn);
		neutralButton = (Button) rootView.findViewById(R.id.renren_dialog_neutral_btn);
		listView = (ListView) rootView.findViewById(R.id.renren_dialog_list_view);

		listView.setVerticalFadingEdgeEnabled(false);
		listView.setScrollingCacheEnabled(false);
		// A cache colour hint of 0 is transparent, so the list does not paint a solid colour
		// behind its rows while scrolling.
		listView.setCacheColorHint(0);
		// The left icon starts hidden; showEditText turns it on only for a non-zero icon id.
		editText.setIsShowLeftIcon(false);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden before dismissing; the callbacks below run after the
				// dismiss request even when dismiss does nothing because the Activity is
				// destroyed.
				Methods.hideSoftInput(editText);
				dismiss();
				if (negativeClickListener != null) {
					negativeClickListener.onClick(view);
				}
				// The binder listener needs both itself and a stored Binder; with a listener but
				// no Binder it is skipped silently.
				if (negativeBinderListener != null && binder != null) {
					negativeBinderListener.onClick(view, binder);
				}
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Methods.hideSoftInput(editText);
				dismiss();
				if (positiveClickListener != null) {
					positiveClickListener.onClick(view);
				}
				if (positiveBinderListener != null && binder != null) {
					positiveBinderListener.onClick(view, binder);
				}
			}
		});

		neutralButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Methods.hideSoftInput(editText);
				dismiss();
				if (neutralClickListener != null) {
					neutralClickListener.onClick(view);
				}
				if (neutralBinderListener != null && binder != null) {
					neutralBinderListener.onClick(view, binder);
				}
			}
		});
	}

	/**
	 * 将Dialog绑定到当前activity的Binder
	 * 
	 * @param onClickListener
	 * @param activitybinder
	 */
	public void setNegativeBinderListener(BinderOnClickListener onClickListener, Binder activitybinder) {
		// Unlike the positive and neutral versions, this does not change the cancel button's
		// visibility.
		this.negativeBinderListener = onClickListener;
		this.binder = activitybinder;
	}

	/**
	 * 添加negative的button上的事件
	 * 
	 * @param buttonText
	 * @param onClickListener
	 */
	public void setNegativeButton(String buttonText, View.OnClickListener onClickListener) {
		// Empty or null text keeps the button's current label, while the listener is replaced even
		// with null.
		if (!TextUtils.isEmpty(buttonText)) {
			cancelButton.setText(buttonText);
		}
		negativeClickListener = onClickListener;
	}

	/**
	 * 将Dialog绑定到当前activity的Binder
	 * 
	 * @param onClickListener
	 * @param activitybinder
	 */
	public void setNeutralBinderListener(BinderOnClickListener onClickListener, Binder activitybinder) {
		// The button is made visible here, but a later applyButtonMode call can hide it again, so
		// call order decides the result.
		neutralButton.setVisibility(View.VISIBLE);
		this.neutralBinderListener = onClickListener;
		this.binder = activitybinder;
	}

	/**
	 * 添加neutral的button上的事件
	 * 
	 * @param buttonText
	 * @param onClickListener
	 */
	public void setNeutralButton(String buttonText, View.OnClickListener onClickListener) {
		neutralButton.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(buttonText)) {
			neutralButton.setText(buttonText);
		}
		neutralClickListener = onClickListener;
	}

	/**
	 * 设置ok按钮是否显示
	 * 
	 * @param visible
	 */
	public final void setOkButtonVisible(boolean visible) {
		// GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
		if (visible) {
			okButton.setVisibility(View.VISIBLE);
		} else {
			okButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置取消按钮是否显示
	 * 
	 * @param visible
	 */
	public void setCancelButtonVisible(boolean visible) {
		if (visible) {
			cancelButton.setVisibility(View.VISIBLE);
		} else {
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 将Dialog绑定到当前activity的Binder
	 * 
	 * @param onClickListener
	 * @param activitybinder
	 */
	public void setPositiveBinderListener(BinderOnClickListener onClickListener, Binder activitybinder) {
		// Forces the OK button visible; applyButtonMode, if called afterwards, still has the final
		// say.
		okButton.setVisibility(View.VISIBLE);
		this.positiveBinderListener = onClickListener;
		this.binder = activitybinder;
	}

	/**
	 * 添加positive的button上的事件
	 * 
	 * @param buttonText
	 * @param onClickListener
	 */
	public void setPositiveButton(String buttonText, View.OnClickListener onClickListener) {
		// Shows the OK button even with null text and listener, in which case it only dismisses
		// the dialog.
		okButton.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(buttonText)) {
			okButton.setText(buttonText);
		}
		positiveClickListener = onClickListener;
	}

	/**
	 * 设置是否默认选中
	 * 
	 * @param checked
	 */
	public void setCheckBoxChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	/**
	 * 显示checkbox内容
	 * 
	 * @param message
	 */
	public void showCheckMessage(String message) {
		// Nothing in this class hides the check layout again once it is shown.
		checkLayout.setVisibility(View.VISIBLE);
		checkMessageView.setText(message);
	}

	/**
	 * 显示title内容
	 * 
	 * @param title
	 */
	public void showTitle(String title) {
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
	}

	/**
	 * 显示dialog内容
	 * 
	 * @param message
	 */
	public void showMessage(String message) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	/**
	 * 显示输入框
	 * 
	 * @param defaultContent
	 * @param hint
	 * @param iconId
	 */
	public void showEditText(String defaultContent, String hint, int iconId) {
		editText.setVisibility(View.VISIBLE);
		// 设置hint
		if (!TextUtils.isEmpty(hint)) {
			editText.setHint(hint);
		}
		// 是否显示默认内容
		if (!TextUtils.isEmpty(defaultContent)) {
			editText.setText(defaultContent);
		}
		// 是否显示左边的icon
		if (iconId != 0) {
			editText.setIsShowLeftIcon(true);
			editText.setLeftIcon(iconId);
		}
	}

	/**
	 * 设置输入框最大长度
	 * 
	 * @param maxLength
	 */
	public void setEditMaxLength(int maxLength) {
		// Values of 0 or less are ignored; a positive value replaces any filters already on the
		// field with a single length filter.
		if (maxLength > 0) {
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
		}
	}

	/**
	 * 显示项目列表
	 * 
	 * @param titles
	 * @param itemClickListener
	 * @param specialIndexs
	 * @param customSpecialIndexImage
	 */
	public void showItemList(final String[] titles, final AdapterView.OnItemClickListener itemClickListener,
			int[] specialIndexs, Hashtable<Integer, Integer> customSpecialIndexImage) {
		// List mode hides the content and buttons layouts and shows only the list.
		contentLayout.setVisibility(View.GONE);
		buttonsLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		// The special indexes are handed to the adapter; the icon table is passed along too.
		listView.setAdapter(new RenrenDialogListAdapter(titles, specialIndexs, customSpecialIndexImage));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With the default dismissOnItemClick of true, the dialog is asked to close before
				// the caller's listener runs.
				if (dismissOnItemClick) {
					dismiss();
				}

				// A null listener still gives the dismiss-on-click behaviour above.
				if (itemClickListener != null) {
					itemClickListener.onItemClick(parent, view, position, id);
				}
			}

		});
	}

	/**
	 * 仅在所属Activity未销毁时关闭
	 */
	@Override
	public void dismiss() {
		// Dismissal happens only for a live Activity context; for any other context type the call
		// does nothing.
		if (context instanceof Activity && !((Activity) context).isDestroyed()) {
			super.dismiss();
		}
	}

	/**
	 * 仅在所属Activity未结束时显示
	 */
	@Override
	public void show() {
		// show checks isFinishing while dismiss checks isDestroyed, so a dialog can be dismissed
		// while its Activity is finishing but cannot be shown then.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			super.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootView, built in the constructor, becomes the window content here, when the dialog is
		// created on first show.
		setContentView(rootView);
	}

	/**
	 * 按钮点击事件的Binder
	 */
	public static class Binder {
		/**
		 * Holds the dialog it was made for; create() makes one per binder-backed button, each
		 * pointing to the same dialog.
		 */
		private RenrenConceptDialog dialog;

		public Binder(RenrenConceptDialog dialog) {
			this.dialog = dialog;
		}

	}

	/**
	 * Dialog按钮点击事件的接口
	 */
	public interface BinderOnClickListener {
		public void onClick(View v, Binder binder);
	}

	/**
	 * Gives each title one row and colours the rows whose positions are in the special set.
	 */
	private class RenrenDialogListAdapter extends BaseAdapter {

		private String[] items;
		private Set<Integer> specialIndexes;

		public RenrenDialogListAdapter(String[] items, int[] specialIndexs,
				Hashtable<Integer, Integer> customSpecialIndexImage) {
			// The array is copied into a set for quick lookup; a null array gives an empty set and
			// repeated indexes collapse to one entry.
			specialIndexes = new HashSet<Integer>();

			this.items = items;

			if (specialIndexs != null) {
				for (int i : specialIndexs) {
					specialIndexes.add(i);
				}
			}

		}

		@Override
		public String getItem(int position) {
			return items[position];
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.vc_0_0_1_renren_dialog_list_item, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.menu_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Colour is set on every bind, because a recycled row may still carry the special
			// colour from an earlier position.
			if (specialIndexes.size() > 0 && specialIndexes.contains(position)) {
				viewHolder.textView.setTextColor(EstateApplication.getContext().getResources()
						.getColor(R.color.renren_dialog_list_special_item_text));
			} else {
				viewHolder.textView.setTextColor(EstateApplication.getContext().getResources()
						.getColor(R.color.renren_dialog_list_normal_item_text));
			}
			// Position 0 is tested first, so a one-item list gets the first-row background; with
			// three items, row 0 is first, row 2 is last and row 1 is middle.
			if (position == 0) {
				viewHolder.textView.setBackgroundResource(R.drawable.renren_dialog_list_item_first_bg_selector);
			} else if (position == getCount() - 1) {
				viewHolder.textView.setBackgroundResource(R.drawable.renren_dialog_list_item_last_bg_selector);
			} else {
				viewHolder.textView.setBackgroundResource(R.drawable.vc_0_0_1_renren_dialog_list_item_bg_selector);
			}
			// -1 means no selection; a selected row's background overrides the positional
			// background set just above.
			if (selectedPosition != -1 && selectedPosition == position) {
				viewHolder.textView.setBackgroundResource(R.color.renren_dialog_list_item_bg_pressed);
			}
			// Text is set last, after colour and background, on the new or recycled row.
			viewHolder.textView.setText(getItem(position));
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so the id passed to item click listeners equals the
			// position.
			return position;
		}

		private class ViewHolder {
			TextView textView;
		}
	}

	/**
	 * dialog builder，通过build参数进行控制
	 * 
	 */
	public static class Builder {

		/**
		 * Builder fields only record settings; nothing reaches a dialog until create() is called.
		 */
		private Context mContext;
		private String mTitleString;
		private String mCheckMessageString;
		private String mNegativeBtnTextString;
		private String mPositiveBtnTextString;
		private String mNeutralBtnTextString;
		private View.OnClickListener mNegativeClickListener;
		private View.OnClickListener mPositiveClickListener;
		private View.OnClickListener mNeutralClickListener;
		private BinderOnClickListener mNegativeBinderOnClickListener;
		private BinderOnClickListener mPositiveBinderOnClickListener;
		private BinderOnClickListener mNeutralBinderOnClickListener;
		private String[] mItemsStrings;
		private int[] mSpecialIndexes;
		/**
		 * Set only by setEditText; the length limit is applied only when this is true.
		 */
		private boolean isShowEditText = false;
		private String mEditTextHint;
		private String mEditTextContent;
		private int mEditTextLeftIconResId;
		private int mEditMaxLenght;
		private String mMessageString;
		/**
		 * Created non-null so create() always passes a table to showItemList, even when no icons
		 * were given.
		 */
		private Hashtable<Integer, Integer> mSpecialDefineIcon = new Hashtable<Integer, Integer>();
		private AdapterView.OnItemClickListener mOnItemClickListener;

		/**
		 * 点击其余空白地方是否可取消dialog，默认可取消
		 */
		private boolean isCanceledOnTouchOutside = true;

		/**
		 * checkbox默认状态，默认不选择
		 */
		private boolean checkBoxDefaultState = false;

		/**
		 * 0 means no mask, so button visibility follows which buttons were configured; any
		 * positive value is passed to applyButtonMode.
		 */
		private int mButtonNum = 0;

		/**
		 * 取消时的回调
		 */
		private DialogInterface.OnCancelListener mOnCancelListener;

		public Builder(Context context) {
			this.mContext = context;
		}
		
		/**
		 * Stored by this constructor and by the setItems overloads that take it.
		 */
		public int newsfeedtype;
		public Builder(Context context,int newsfeedtype)
		{
			this.mContext = context;
			this.newsfeedtype = newsfeedtype;
		}

		/**
		 * 设置checkbox的内容，如果不设置则不显示checkbox
		 * 
		 * @param checkMessage
		 * @return
		 */
		public Builder setCheckMessage(String checkMessage) {
			mCheckMessageString = checkMessage;
			return this;
		}

		/**
		 * 点击其余空白地方是否可取消dialog
		 * 
		 * @param canceledOnTouchOutside
		 * @return
		 */
		public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
			isCanceledOnTouchOutside = canceledOnTouchOutside;
			return this;
		}

		/**
		 * checkbox默认状态，默认不选中
		 * 
		 * @param checkBoxDefaultState
		 * @return
		 */
		public Builder setCheckBoxDefaultState(boolean checkBoxDefaultState) {
			this.checkBoxDefaultState = checkBoxDefaultState;
			return this;
		}

		/**
		 * @param content
		 * @param hint
		 * @param leftIconId
		 * @return
		 */
		public Builder setEditText(String content, String hint, int leftIconId) {
			isShowEditText = true;
			mEditTextContent = content;
			mEditTextHint = hint;
			mEditTextLeftIconResId = leftIconId;
			return this;
		}

		/**
		 * 设置输入框最大长度
		 * 
		 * @param editNum
		 * @return
		 */
		public Builder setEditTextLenght(int editNum) {
			mEditMaxLenght = editNum;
			return this;
		}

		/**
		 * The base overload; the others set special indexes, icons or newsfeedtype first and then
		 * delegate here.
		 */
		public Builder setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener) {
			mItemsStrings = items;
			mOnItemClickListener = onItemClickListener;
			return this;
		}

		public Builder setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener,
				int[] specialIndexs) {
			// Passing null clears any special indexes set by an earlier call.
			mSpecialIndexes = specialIndexs;
			return setItems(items, onItemClickListener);
		}

		public Builder setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener,
				int[] specialIndexs, Hashtable<Integer, Integer> customSpecialIndexImage) {
			mSpecialIndexes = specialIndexs;
			// A null table keeps previous entries; a non-null table replaces them all.
			if (customSpecialIndexImage != null) {
				mSpecialDefineIcon.clear();
				mSpecialDefineIcon.putAll(customSpecialIndexImage);
			}
			return setItems(items, onItemClickListener);
		}
		public Builder setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener,
				int[] specialIndexs, int newsfeedtype) {
			mSpecialIndexes = specialIndexs;
			this.newsfeedtype = newsfeedtype;
			return setItems(items, onItemClickListener);
		}

		public Builder setItems(String[] items, AdapterView.OnItemClickListener onItemClickListener,
				int[] specialIndexs, Hashtable<Integer, Integer> customSpecialIndexImage, int newsfeedtype) {
			mSpecialIndexes = specialIndexs;
			if (customSpecialIndexImage != null) {
				mSpecialDefineIcon.clear();
				mSpecialDefineIcon.putAll(customSpecialIndexImage);
			}
			this.newsfeedtype = newsfeedtype;
			return setItems(items, onItemClickListener);
		}


		
		/**
		 * 设置内容
		 * 
		 * @param messageString
		 * @return
		 */
		public Builder setMessage(String messageString) {
			mMessageString = messageString;
			return this;
		}

		/**
		 * 设置内容
		 * 
		 * @param messageResId
		 * @return
		 */
		public Builder setMessage(int messageResId) {
			// Resource ids are resolved right away with mContext's resources, not when create()
			// runs.
			mMessageString = mContext.getResources().getString(messageResId);
			return this;
		}

		/**
		 * 负面按钮
		 * 
		 * @param nagativeTextString
		 * @param nagativeBinderOnClickListener
		 * @return
		 */
		public Builder setNegativeBinderButton(String nagativeTextString,
				BinderOnClickListener nagativeBinderOnClickListener) {
			// Setting only a binder listener, with null text, is still enough for create() to
			// configure the cancel button.
			mNegativeBtnTextString = nagativeTextString;
			mNegativeBinderOnClickListener = nagativeBinderOnClickListener;
			return this;
		}

		/**
		 * 负面按钮
		 * 
		 * @param nagativeTextResId
		 * @param nagativeBinderOnClickListener
		 * @return
		 */
		public Builder setNegativeBinderButton(int nagativeTextResId, BinderOnClickListener nagativeBinderOnClickListener) {
			mNegativeBtnTextString = mContext.getResources().getString(nagativeTextResId);
			mNegativeBinderOnClickListener = nagativeBinderOnClickListener;
			return this;
		}

		/**
		 * 添加negative的button上的事件
		 * 
		 * @param buttonText
		 * @param onClickListener
		 */
		public Builder setNegativeButton(String buttonText, View.OnClickListener onClickListener) {
			mNegativeBtnTextString = buttonText;
			mNegativeClickListener = onClickListener;
			return this;
		}

		/**
		 * 添加negative的button上的事件
		 * 
		 * @param buttonText
		 * @param onClickListener
		 */
		public Builder setNegativeButton(int buttonText, View.OnClickListener onClickListener) {
			mNegativeBtnTextString = mContext.getResources().getString(buttonText);
			mNegativeClickListener = onClickListener;
			return this;
		}

		/**
		 * 中间按钮
		 * 
		 * @param neutralTextString
		 * @param neutralBinderOnClickListener
		 * @return
		 */
		public Builder setNeutralBinderButton(String neutralTextString, BinderOnClickListener neutralBinderOnClickListener) {
			mNeutralBtnTextString = neutralTextString;
			mNeutralBinderOnClickListener = neutralBinderOnClickListener;
			return this;
		}

		/**
		 * 中间按钮
		 * 
		 * @param neutralTextResId
		 * @param neutralBinderOnClickListener
		 * @return
		 */
		public Builder setNeutralBinderButton(int neutralTextResId, BinderOnClickListener neutralBinderOnClickListener) {
			mNeutralBtnTextString = mContext.getResources().getString(neutralTextResId);
			mNeutralBinderOnClickListener = neutralBinderOnClickListener;
			return this;
		}

		/**
		 * 添加neutral的button上的事件
		 * 
		 * @param buttonText
		 * @param onClickListener
		 */
		public Builder setNeutralButton(String buttonText, View.OnClickListener onClickListener) {
			mNeutralBtnTextString = buttonText;
			mNeutralClickListener = onClickListener;
			return this;
		}

		/**
		 * 添加neutral的button上的事件
		 * 
		 * @param buttonText
		 * @param onClickListener
		 */
		public Builder setNeutralButton(int buttonText, View.OnClickListener onClickListener) {
			mNeutralBtnTextString = mContext.getResources().getString(buttonText);
			mNeutralClickListener = onClickListener;
			return this;
		}

		/**
		 * 设置取消时的回调
		 * 
		 * @param onCancelLisnter
		 * @return
		 */
		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelLisnter) {
			this.mOnCancelListener = onCancelLisnter;
			return this;
		}

		/**
		 * 正面按钮
		 * 
		 * @param positiveTextString
		 * @param positiveBinderOnClickListener
		 * @return
		 */
		public Builder setPositiveBinderButton(String positiveTextString,
				BinderOnClickListener positiveBinderOnClickListener) {
			mPositiveBtnTextString = positiveTextString;
			mPositiveBinderOnClickListener = positiveBinderOnClickListener;
			return this;
		}

		/**
		 * 正面按钮
		 * 
		 * @param positiveTextResId
		 * @param positiveBinderOnClickListener
		 * @return
		 */
		public Builder setPositiveBinderButton(int positiveTextResId, BinderOnClickListener positiveBinderOnClickListener) {
			mPositiveBtnTextString = mContext.getResources().getString(positiveTextResId);
			mPositiveBinderOnClickListener = positiveBinderOnClickListener;
			return this;
		}

		/**
		 * 添加positive的button上的事件
		 * 
		 * @param buttonText
		 * @param onClickListener
		 */
		public Builder setPositiveButton(String buttonText, View.OnClickListener onClickListener) {
			mPositiveBtnTextString = buttonText;
			mPositiveClickListener = onClickListener;
			return this;
		}

		/**
		 * 添加positive的button上的事件
		 * 
		 * @param buttonText
		 * @param onClickListener
		 */
		public Builder setPositiveButton(int buttonText, View.OnClickListener onClickListener) {
			mPositiveBtnTextString = mContext.getResources().getString(buttonText);
			mPositiveClickListener = onClickListener;
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param titleId
		 */
		public Builder setTitle(int titleId) {
			mTitleString = mContext.getResources().getString(titleId);
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param titleString
		 */
		public Builder setTitle(String titleString) {
			mTitleString = titleString;
			return this;
		}

		/**
		 * 按已设置的参数创建dialog
		 * 
		 * @param dialogStyle
		 * @return
		 */
		public RenrenConceptDialog create(int dialogStyle) {
			// Each call builds a new dialog, so one Builder can produce several dialogs with the
			// same settings.
			RenrenConceptDialog dlg = new RenrenConceptDialog(mContext, dialogStyle);
			Log.d("RenrenConceptDialog", "create"+dialogStyle);
			// Empty or null strings skip their section, leaving it as the layout defines it.
			if (!TextUtils.isEmpty(mTitleString)) {
				dlg.showTitle(mTitleString);
			}

			if (!TextUtils.isEmpty(mMessageString)) {
				dlg.showMessage(mMessageString);
			}

			if (isShowEditText) {
				dlg.showEditText(mEditTextContent, mEditTextHint, mEditTextLeftIconResId);
				// The length limit is applied only when the input field is enabled; setting a
				// length alone has no effect.
				if (mEditMaxLenght > 0) {
					dlg.setEditMaxLength(mEditMaxLenght);
				}
			}

			if (!TextUtils.isEmpty(mCheckMessageString)) {
				dlg.showCheckMessage(mCheckMessageString);
			}

			// Items are shown only when the array is non-empty and an item listener is set; items
			// without a listener are ignored.
			if (mItemsStrings != null && mItemsStrings.length > 0 && mOnItemClickListener != null) {
				dlg.showItemList(mItemsStrings, mOnItemClickListener, mSpecialIndexes, mSpecialDefineIcon);
			}

			// A button is configured when any of its text, plain listener or binder listener is
			// set; with only a binder listener, setNegativeButton(null, null) keeps the default
			// label.
			if (!TextUtils.isEmpty(mNegativeBtnTextString) || mNegativeClickListener != null
					|| mNegativeBinderOnClickListener != null) {
				dlg.setNegativeButton(mNegativeBtnTextString, mNegativeClickListener);
				if (mNegativeBinderOnClickListener != null) {
					// A new Binder per button; because the dialog stores only one, the last
					// binder-backed button configured here (neutral after positive after negative)
					// provides the Binder all of them receive.
					Binder binder = new Binder(dlg);
					dlg.setNegativeBinderListener(mNegativeBinderOnClickListener, binder);
				}
			}

			if (!TextUtils.isEmpty(mPositiveBtnTextString) || mPositiveClickListener != null
					|| mPositiveBinderOnClickListener != null) {
				dlg.setPositiveButton(mPositiveBtnTextString, mPositiveClickListener);
				if (mPositiveBinderOnClickListener != null) {
					Binder binder = new Binder(dlg);
					dlg.setPositiveBinderListener(mPositiveBinderOnClickListener, binder);
				}
			}

			if (!TextUtils.isEmpty(mNeutralBtnTextString) || mNeutralClickListener != null
					|| mNeutralBinderOnClickListener != null) {
				dlg.setNeutralButton(mNeutralBtnTextString, mNeutralClickListener);
				if (mNeutralBinderOnClickListener != null) {
					Binder binder = new Binder(dlg);
					dlg.setNeutralBinderListener(mNeutralBinderOnClickListener, binder);
				}
			}

			// The cancel listener is attached only when set; Dialog calls it when the dialog is
			// cancelled, not when a button dismisses it.
			if (mOnCancelListener != null) {
				dlg.setOnCancelListener(mOnCancelListener);
			}

			// Always applied, so the default of true takes effect even when the setter is never
			// called.
			dlg.setCanceledOnTouchOutside(isCanceledOnTouchOutside);

			// Applied even when no check message is shown, setting the hidden check box to the
			// default state.
			dlg.setCheckBoxChecked(checkBoxDefaultState);
			
			// Runs last so the mask overrides visibility set above: a positive button configured
			// with mask 0x100 ends up hidden, with only cancel showing.
			if (mButtonNum > 0) {
				dlg.applyButtonMode(mButtonNum);
			}

			return dlg;
		}

		/**
		 * 使用默认主题R.style.RenrenConceptDialog创建
		 * 
		 * @return
		 */
		public RenrenConceptDialog create() {
			// Uses R.style.RenrenConceptDialog as the theme.
			return create(R.style.RenrenConceptDialog);
		}

		/**
		 * 设置组合按钮状态，0x1确定、0x10中间按钮，0x100取消
		 * 
		 * @param buttonNum
		 * @return
		 */
		public Builder setButtonNumber(int buttonNum) {
			// Takes the same hex-digit flags as applyButtonMode: 0x1 OK, 0x10 neutral, 0x100
			// cancel.
			mButtonNum = buttonNum;
			return this;
		}

	}
}
