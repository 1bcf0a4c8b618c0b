/*
 * Shows the drip mails of one lead and mail pair in a list and opens a paging dialog on a tapped
 * row. On the entry animation it renders the JSON cached under "dripList" with key leadId_mailId,
 * then fetches fresh data; a successful reply is written back to that cache and rendered without
 * starting another fetch. A loading view appears only when the cache has nothing to show.
 * Arguments come from start and are read in onEnterCreated, and the views built in onCreateView
 * must exist before onEnterAnimation renders.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.adapter.DripMailListAdapter;
import com.meltavex.estate.android.people.lead.dripmail.model.DripMail;
import com.meltavex.estate.android.people.lead.dripmail.parser.DripMailParser;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class DripMailListFragment extends BaseFragment {
    private long leadId;
    private long mailId;

    private View topLine;

    private ListView listView;
    private DripMailListAdapter adapter;

    private RelativeLayout emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    private TextView bottomButton;

    private DripMailViewDialog.Builder dialogBuilder;

    /**
     * The callback hides the loading view whenever it is visible, but caches and renders only
     * replies passing Methods.noError, so a failed request leaves the current list as it is.
     */
    private void loadMails(boolean isRefresh) {
        if (isRefresh) {
            showLoadingView();
        }
        ServiceProvider.getDripmailApplicationDetail(mailId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
                if (jsonValue != null && jsonValue instanceof JsonObject) {
                    if (Methods.noError((JsonObject) jsonValue)) {
                        JsonCache.saveJsonById("dripList", String.valueOf(leadId) + "_" + String.valueOf(mailId), jsonValue);
                        handleMailResponse(jsonValue, false);
                    }
                }
            }
        });
    }

    private void setupItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The builder copies the adapter's current mails, and build creates a new dialog
                // for every tap, opened at the tapped position.
                dialogBuilder.setMails(adapter.getMails(), position).build().show();
            }
        });
    }

    /**
     * Parses data.emailList, skipping entries that are not objects or that DripMailParser rejects.
     * refresh is true only for cached data and then starts a fetch whose loading view shows only
     * if the cache gave no mails, so 3 cached mails refresh silently. A null value renders nothing
     * and starts nothing.
     */
    private void handleMailResponse(JsonValue jsonValue, boolean refresh) {
        List<DripMail> mails = new ArrayList<>();
        if (jsonValue != null && jsonValue instanceof JsonObject) {
            JsonArray array = ((JsonObject) jsonValue).getJsonObject("data").getJsonArray("emailList");
            if (array != null && array.size() > 0) {
                for (int i = 0; i < array.size(); i++) {
                    JsonValue object = array.get(i);
                    if (object != null && object instanceof JsonObject) {
                        DripMail mail = DripMailParser.parse((JsonObject) object);
                        if (mail != null) {
                            mails.add(mail);
                        }
                    }
                }
            }
            if (refresh) {
                loadMails(mails.size() == 0);
            }
            showMails(mails);
        }
    }

    /**
     * Posted through runOnUiThreadIfAttached because it can run from the network callback; an
     * empty or null list still reaches the adapter so old rows are cleared, and the empty view
     * replaces the top line.
     */
    private void showMails(final List<DripMail> mails) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (mails == null || mails.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    topLine.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    topLine.setVisibility(View.VISIBLE);
                }
                adapter.setMails(mails);
            }
        });
    }

    /**
     * Packs the ids under "lead_id" and "mail_id", the keys onEnterCreated reads back with 0 as
     * the fallback.
     */
    public static void start(Context context, long leadId, long mailId) {
        final Bundle args = new Bundle();
        args.putLong("lead_id", leadId);
        args.putLong("mail_id", mailId);
        TerminalIAcitvity.launchPage(context, DripMailListFragment.class, args);
    }

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        if (arguments != null) {
            leadId = arguments.getLong("lead_id", 0);
            mailId = arguments.getLong("mail_id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dripmail_fragment_layout, null);
        initViews(view);
        return view;
    }

    /**
     * The empty view starts hidden with its bottom button gone, and showMails later decides its
     * visibility; dialogBuilder is created once and reused by every row tap.
     */
    public void initViews(View view) {
        topLine = view.findViewById(R.id.top_line);
        listView = (ListView) view.findViewById(R.id.drip_mail_lv);
        adapter = new DripMailListAdapter(getHostActivity());
        listView.setAdapter(adapter);

        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(getHostResources().getString(R.string.drip_mail_list_empty));
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.people_common_empty_image);
        bottomButton = (TextView) emptyView.findViewById(R.id.bottom_btn);
        bottomButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);

        showLoading((ViewGroup) view);

        setTitle(getHostActivity().getResources().getString(R.string.drip_mail_list_title));

        dialogBuilder = new DripMailViewDialog.Builder(getHostActivity());

        setupItemClick();
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // On a cache miss the fetch starts with its loading view and handleMailResponse(null,
        // true) then does nothing; on a hit the cached list shows at once and handleMailResponse
        // starts the refresh.
        JsonValue value = JsonCache.getCachedJsonById("dripList", String.valueOf(leadId) + "_" + String.valueOf(mailId));
        if (value == null) {
            loadMails(true);
        }

        handleMailResponse(value, true);
    }
}
