/*
 * Binds Drive file entries to rows, each with a name, a line of modified time plus size, and a
 * radio button, keeping a single selection. The index of the chosen row lives in selectedPosition,
 * which the activity reads on save. The button handed in by the activity is shown once a row is
 * chosen.
 */
package com.meltavex.estate.android.transaction.document.googleDrive;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;

import java.util.ArrayList;
import java.util.List;

public class PickFileAdapter extends RecyclerView.Adapter<PickFileAdapter.ViewHolder>{

    private static final String TAG = "PickFileAdapter";

    public Button saveButton;
    public List<Pickfile> items=new ArrayList<Pickfile>();

    /**
     * -1 means nothing is picked; otherwise it is an index into items.
     */
    public int selectedPosition = -1;
    public PickFileAdapter( List<Pickfile> items) {
      // Copies the given entries, so later additions must go through items.
      this.items.addAll(items);
    }

    /**
     * From MB up, the value is truncated to one decimal place. For 1,536,000 bytes, sizeInK is
     * 1500, which reaches 1024, so sizeInM is 1 and the decimal is (1500 % 1024) * 10 / 1024 = 4,
     * giving "1.4MB". Below 1024 bytes the raw count is shown with "B".
     */
    private String formatSize(long sizeInBytes) {
        if (sizeInBytes < 1024)
            return ""+sizeInBytes+"B";
        long sizeInK = sizeInBytes / 1024;
        if (sizeInK < 1024)
            return ""+sizeInK+"KB";
        long sizeInM = sizeInK / 1024;
        if (sizeInM < 1024)
            return ""+sizeInM+"."+((sizeInK % 1024) * 10 / 1024)+"MB";
        long sizeinG = sizeInM / 1024;

        return ""+sizeinG+"."+(((sizeInM % 1024) * 10) / 1024)+"GB";
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PickFileAdapter.ViewHolder holder, int position) {
        Pickfile item = items.get(position);

        holder.nameView.setText(item.name);
        holder.timeView.setText(item.modifiedTime+" "+formatSize(item.size));
        // The tag carries the bound position to the click listener; the listener is set again on
        // every bind, so it stays current when views are recycled.
        holder.selectedRadio.setTag(new Integer(position));
        // Checked state is set on every bind because a recycled view keeps the previous row's
        // state.
        if (position == selectedPosition) {
            holder.selectedRadio.setChecked(true);
        } else {
            holder.selectedRadio.setChecked(false);
        }

        holder.selectedRadio.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        RadioButton rb = (RadioButton) v;
                                                        selectedPosition = (Integer) (rb.getTag());

                                                        Log.i(TAG, "Selected "+selectedPosition);
                                                        if (selectedPosition > -1 && saveButton != null)
                                                            saveButton.setVisibility(View.VISIBLE);
                                                        // Rebinds every row so only the row at
                                                        // selectedPosition stays checked.
                                                        notifyDataSetChanged();
                                                    }
                                                });


    }

    @Override
    public PickFileAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_googledrive_pickfile_item,parent,false);
        return new PickFileAdapter.ViewHolder(view);
    }


    static class ViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView sizeView;
        TextView timeView;
        RadioButton selectedRadio;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView=(TextView)itemView.findViewById(R.id.filename);
            sizeView=(TextView)itemView.findViewById(R.id.filesize);
            timeView=(TextView)itemView.findViewById(R.id.filetime);
            selectedRadio = itemView.findViewById(R.id.file_selected);

        }
    }

}
