/*
 * A full-width dialog that shows a single-choice list of phone choices near the top of the screen.
 * A tap on a row goes to the caller's item listener and then closes the dialog. A tap on the mask
 * view around the list also closes it. The caller sets an adapter, whose first row starts checked,
 * and then calls showAt with a vertical offset. The dialog resizes its window to the display width
 * and to the display height minus 75dp. Closing goes through the dismiss override, which notifies
 * the dismiss listener.
 */
package com.meltavex.estate.android.people.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

public class LeadSelectPhonePopWindowView extends Dialog {
    /**
     * The context given to the constructor. Its Activity state decides whether showAt and dismiss
     * do anything.
     */
    private Context context;
    private View contentView;
    private View maskView;
    private ListView listView;
    private OnSortItemClickListener itemClickListener;
    private OnSortPopWindowDismissListener dismissListener;

    public LeadSelectPhonePopWindowView(Context context) {
        this(context, R.style.PeopleGroupDialog);
    }

    public LeadSelectPhonePopWindowView(Context context, int theme) {
        super(context, theme);
        this.context = context;

        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.lead_select_phone_pop_window, null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        listView = (ListView) contentView.findViewById(R.id.lv_lead_phone);
        maskView = contentView.findViewById(R.id.full_view);

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The dialog closes only when a listener is set. Without one, a tap only changes the
        // checked row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                    dismiss();
                }
            }
        });

        // The mask fills the area outside the list, so tapping it works like tapping outside the
        // dialog.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        // Checks row 0 by default.
        setAdapterAt(adapter, 0);
    }

    @Override
    public void dismiss() {
        // Nothing is dismissed when the context is not an Activity or is destroyed.
        // dismissListener fires only after a real dismiss.
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();

            if (dismissListener != null)
                dismissListener.onDismiss();
        }
    }

    public void setAdapterAt(ListAdapter adapter, int index) {
        listView.setAdapter(adapter);

        // The index is checked only when it is below the adapter's count. For example, index 3
        // with 2 rows leaves nothing checked.
        if (index < adapter.getCount())
            listView.setItemChecked(index, true);
    }

    public void setDismissListener(
            OnSortPopWindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setItemClickListener(OnSortItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 显示在屏幕顶部，纵向偏移 startY。
     */
    public void showAt(int startY) {
        // Not on a finishing Activity. With a non-Activity context the dialog is never shown.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();

            Window m_curWindow = getWindow();
            WindowManager.LayoutParams dl = m_curWindow.getAttributes();

            // The window is placed startY pixels below the top, because gravity is set to TOP
            // below.
            dl.y = startY;

            Display display = m_curWindow.getWindowManager().getDefaultDisplay();
            dl.width = (int) (display.getWidth() * 1.0);
            // For example, a display 1920 pixels tall at a density that makes 75dp equal 225
            // pixels gives a height of 1695.
            dl.height = (int) (display.getHeight() * 1.0) - Methods.dpToPx(75);
            m_curWindow.setAttributes(dl);
            m_curWindow.setGravity(Gravity.TOP);
        }
    }

    @Override
    public boolean isShowing() {
        return super.isShowing();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the same view again with MATCH_PARENT params once the dialog is created, so the
        // content fills the window that showAt sizes.
        setContentView(contentView, new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT));
    }

    public interface OnSortPopWindowDismissListener {
        void onDismiss();
    }

    public interface OnSortItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int positon, long id);
    }
}
