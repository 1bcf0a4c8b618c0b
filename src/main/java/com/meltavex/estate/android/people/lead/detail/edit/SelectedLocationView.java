/*
 * A chip that shows one selected location's label and a delete button. Clicking the button calls
 * the listener set through setDeleteListener, and does nothing if none is set. The owner removes
 * the chip and its data inside onDelete.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class SelectedLocationView extends FrameLayout {
    private TextView nameView;

    private ImageView deleteButton;

    OnDeleteListener deleteListener;

    public SelectedLocationView(Context context) {
        super(context);
        View frame = FrameLayout.inflate(context, R.layout.selected_location_item, this);
        nameView = (TextView) frame.findViewById(R.id.tv_selected_location_name);
        deleteButton = (ImageView) frame.findViewById(R.id.iv_delete_selected_location);
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete();
                }
            }
        });
    }

    /**
     * Returns the label text last passed to setData.
     */
    public String getLocationName() {
       return nameView.getText().toString();
    }

    public void setData(String name) {
        nameView.setText(name);
    }

    public void setDeleteListener(OnDeleteListener listener) {
        this.deleteListener = listener;
    }

    public interface OnDeleteListener {
        void onDelete();
    }
}
