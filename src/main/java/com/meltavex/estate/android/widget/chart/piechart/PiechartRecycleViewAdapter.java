/*
 * Binds a list of agents to RecyclerView rows that show an avatar, a full name and an activity
 * count. The constructor copies the given agents into its own list, so later changes to the
 * caller's list do not appear, and a null list throws. Every row inflates one layout and keeps its
 * views in the inner holder.
 */
package com.meltavex.estate.android.widget.chart.piechart;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class PiechartRecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private ArrayList<AgentInfo> agents;
    private LoadOptions imageOptions;


    public PiechartRecycleViewAdapter(Context context, ArrayList<AgentInfo> agents){
        this.context = context;
        this.agents = new ArrayList<>();
        this.agents.addAll(agents);
        imageOptions = new LoadOptions();
        // The default head drawable serves both as the failure image and as the placeholder while
        // loading.
        imageOptions.imageOnFail = R.drawable.default_head_image;
        imageOptions.stubImage = R.drawable.default_head_image;

    }

    @Override
    public int getItemCount() {
        return agents.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every holder comes from onCreateViewHolder, which builds only MyHodler, so this cast
        // holds.
        MyHodler holder = (MyHodler) viewHolder;
        AgentInfo item = agents.get(position);

        holder.avatarView.loadImage(item.headUrl,imageOptions, null);

        // The name joins only the non-empty parts. "Ann" and "Lee" give "Ann Lee", only "Lee"
        // gives "Lee", and neither gives an empty string.
        String name = "";
        if (!TextUtils.isEmpty(item.firstName))
            name += item.firstName;
        if (!TextUtils.isEmpty(item.lastName))
            name += (name.isEmpty() ? "" : " ") + item.lastName;
        holder.nameText.setText(name);
        // Concatenating with "" turns the long count into its decimal text for setText.
        holder.countText.setText(""+item.activityNum);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.piechart_recycle_item_layout,viewGroup,false);
        return new MyHodler(view);
    }

    class MyHodler extends RecyclerView.ViewHolder{
        TextView nameText;
        TextView countText;
        RoundedImageView avatarView;
        public MyHodler(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.piechart_recycleview_nametv);
            countText = (TextView) itemView.findViewById(R.id.piechart_recycleview_counttv);
            avatarView = (RoundedImageView) itemView.findViewById(R.id.piechart_recycleview_riv);


        }
    }



}
