package com.meltavex.estate.android.view.recyclerView.pullToRefresh;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XRecyclerViewTest {

    private static class Names extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> names = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(names.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }

    @Test
    public void emptyViewFollowsTheAdapter() {
        Context context = RuntimeEnvironment.getApplication();
        XRecyclerView list = new XRecyclerView(context);
        View empty = new View(context);
        Names adapter = new Names();
        list.setEmptyView(empty);
        list.addHeaderView(new TextView(context));
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, empty.getVisibility());

        adapter.names.add("Ann");
        adapter.names.add("Bob");
        adapter.notifyItemRangeInserted(0, 2);

        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(adapter, list.getAdapter());
    }
}
