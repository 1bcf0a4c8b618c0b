/*
 * Lets the user pick request types from a list. Each row shows a type name and a check box bound
 * to that item's matched flag. A tap flips matched on the item object itself, so the result can be
 * read through the objects the caller passed in. In single-choice mode a new pick clears every
 * other item. In multi-choice mode at most three items can be matched, and checkedCount counts
 * them, starting from the flags already set when the adapter is built.
 */
package com.meltavex.estate.android.people.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.PeopleSelectRequestTypeInfo;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class PeopleSelectReuqestTypeAdapter extends BaseAdapter{

    private List<PeopleSelectRequestTypeInfo> requestTypes = new ArrayList<PeopleSelectRequestTypeInfo>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept in step with the matched flags on each tap, so the three-item limit can be checked
     * without scanning the list.
     */
    private int checkedCount = 0;
    private final boolean singleChoice;
    
    public PeopleSelectReuqestTypeAdapter(List<PeopleSelectRequestTypeInfo> requestTypes, Context context, boolean isSingleChoice) {
        // Copies the references into a new list, so later reordering of the caller's list does not
        // move rows, but the item objects are shared.
        this.requestTypes.addAll(requestTypes);
        this.context = context;
        singleChoice = isSingleChoice;
        inflater = LayoutInflater.from(context);
        for(PeopleSelectRequestTypeInfo t : requestTypes) {
            if(t.matched) {
                checkedCount ++;
            }
        }
    }
    
    @Override
    public int getCount() {
        return requestTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return requestTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.people_select_request_type_item_layout, null);
            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.people_select_request_type_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.chk_people_select_request_type);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        holder.nameText.setText(requestTypes.get(position).type);
        
        // Set on every bind, because a recycled view may still show the state of a different row.
        if(requestTypes.get(position).matched) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        
        final ViewHolder capturedHolder = holder;
        // The listener is replaced on each bind and captures this position, so a tap acts on the
        // item the row now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if(requestTypes.get(position).matched) {
                    capturedHolder.checkBox.setChecked(false);
                    requestTypes.get(position).matched = false;
                    checkedCount  -- ;
                } else {
                    
                    // Clearing every flag and rebinding all rows unchecks the old pick on screen.
                    // checkedCount is then reset to 1 because exactly one item is matched.
                    if(singleChoice) {
                       for(PeopleSelectRequestTypeInfo info : requestTypes) {
                           info.matched = false;
                       }
                        requestTypes.get(position).matched = true;
                        checkedCount = 1;
                        notifyDataSetChanged();
                    } else {
                        // Counts of 0, 1 or 2 accept a tap and rise to 1, 2 or 3. At 3, the tap
                        // shows the lead_property_type string as a toast and forces this item back
                        // to unchecked.
                        if(checkedCount >= 3) {
                            Methods.showToast(context.getResources().getString(R.string.lead_property_type), true);
                            capturedHolder.checkBox.setChecked(false);
                            requestTypes.get(position).matched = false;
                        } else {
                            capturedHolder.checkBox.setChecked(true);
                            requestTypes.get(position).matched = true;
                            checkedCount  ++ ;
                        }
                    }
                }
            }
        });
        
        return convertView;
    }
    
    private class ViewHolder {
        TextView nameText;
        CheckBox checkBox;
    }
}
