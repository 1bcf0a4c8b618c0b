/*
 * Shows the groups a user can pick from, in one of two modes given by the "isFromWhere" argument:
 * "choose_a_group" returns a single group at once, and "choose_some_groups" collects checks until
 * Done. launch and launchWithFrom pack the mode, the preselected ids and the caller tag into a
 * Bundle. onEnterCreated reads them back, and onCreateView builds the views and starts the
 * request. The response is parsed into items; those whose ids appear in checkedGroupIds are marked
 * checked and collected in selectedItems before the adapter is refreshed. Taps, the title button,
 * the back arrow and the back key all work on that shared selectedItems list.
 */
package com.meltavex.estate.android.people.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PeopleChooseGroupFragment extends BaseFragment {
    private View contentView;
    private ScrollOverListView listView;
    private PeopleChooseGroupAdapter adapter;

    private boolean loading;
    private long stageId;
    private SavedFilterInfo savedFilterInfo;
    private String selectMode = "";

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView bottomButton;
    private TextView actionButton;
    /**
     * Comma-separated ids of groups to show as already checked, taken from the "isCheckGroupId"
     * argument.
     */
    private String checkedGroupIds = "";
    private boolean multiSelect = true;
    private String from;
    /**
     * Items currently checked; contains() and remove() compare by object identity, since the item
     * class defines no equals.
     */
    private List<PeopleChooseGroupItem> selectedItems = new ArrayList<PeopleChooseGroupItem>();





    private void loadGroups() {
      // Clears the list first, so the empty view shows until the response arrives.
      refreshAdapter(null);
      fetchGroups(true);
    }

    private void fetchGroups(boolean showProgress) {
        // The loading view is shown only when a progress indicator is wanted and none is already
        // up.
        if (!loading&&!isLoadingVisible() && showProgress) {
            showLoadingView();
        }
        // Sent as true for every mode except "choose_some_groups".
        multiSelect = !selectMode.equals("choose_some_groups");
        ServiceProvider.listGroupsSimple(stageId, savedFilterInfo,multiSelect,new INetResponse() {

            @Override
            public void handleResult(INetRequest req, JsonValue jsonValue) {
                hideLoadingView();
                listView.stopRefresh();
                loading = false;
                // On an error response the list is left as loadGroups cleared it, and nothing is
                // cached.
                if (Methods.noError((JsonObject) jsonValue)) {
                    handleGroupResponse(jsonValue);
                    JsonCache.saveJson("leadSelectGroup", jsonValue);
                }
            }
        });
    }

    private void initViews(View rootView) {
        listView = (ScrollOverListView) rootView.findViewById(R.id.people_choose_group_list);
        adapter = new PeopleChooseGroupAdapter(getHostActivity());
        listView.setAdapter(adapter);
        listView.setRefreshable(false);
        emptyView = rootView.findViewById(R.id.empty_view);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.people_common_empty_image);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(getHostResources().getString(R.string.empty_choose_group_str));
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomButton = (TextView) emptyView.findViewById(R.id.bottom_btn);
        bottomButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position,
                    long id) {
                // The click position counts header rows, so they are subtracted; a header tap
                // gives an out-of-range index and getItem returns null.
                int pos = position - listView.getHeaderViewsCount();
                PeopleChooseGroupItem item = adapter.getItem(pos);
                if (item != null) {
                    if(selectMode.equals("choose_a_group")){
                    Intent i = new Intent();
                    i.putExtra("groupId", item.groupId);
                    i.putExtra("groupName", item.groupName);
                    getHostActivity().setResult(Activity.RESULT_OK, i);
                    getHostActivity().finish();
                    }else if(selectMode.equals("choose_some_groups")) {
                        // The same object the adapter holds is toggled, so notifyDataSetChanged
                        // redraws its checkbox, and selectedItems is kept in step without
                        // duplicates.
                        item.isCheck = !item.isCheck;
                        adapter.notifyDataSetChanged();
                        if(item.isCheck) {
                            if(!selectedItems.contains(item)) {
                                selectedItems.add(item);
                            }
                        }else {
                            selectedItems.remove(item);
                        }
                    }
                }
                // Both analytics events fire on every row click, in either mode and even when no
                // item matched.
                GaProvider.trackEventWithLabel( "People_Add Lead", "Group", "Select Group");
                GaProvider.logFirebaseEvent( "People_addlead", "Addlead_group");
            }

        });

    }

    private void handleGroupResponse(final JsonValue jsonValue) {
        List<PeopleChooseGroupItem> data = new ArrayList<PeopleChooseGroupItem>();
        PeopleChooseGroupItem groupItem = new PeopleChooseGroupItem();

        final JsonObject jsonObject = ((JsonObject)jsonValue).getJsonObject("data");
        // A response without "data" shows the empty state instead of failing.
        if(jsonObject==null )  {
            refreshAdapter(null);
            return;
        }

        data = groupItem.parseData(jsonObject.getJsonArray("groups"));

        // The selection is rebuilt from checkedGroupIds on every response, so it matches the
        // loaded items.
        selectedItems.clear();
        for(int i=0;i<data.size();i++) {
            // Commas around both sides make the match exact: with "3,12" the text becomes ",3,12,"
            // and ",12," is found, while id 1 (",1,") is not. A null argument turns into ",null,",
            // which matches no numeric id.
            checkedGroupIds = "," + checkedGroupIds + ",";
            if(checkedGroupIds.indexOf("," + data.get(i).groupId+",")>=0) {
                data.get(i).isCheck = true;
                if(!selectedItems.contains(data.get(i))) {
                    selectedItems.add(data.get(i));
                }

            }
        }

            refreshAdapter(data);


    }

    public static void launch(Context context, String fromWhere,String checkedIds, int requestCode) {
        launchWithFrom(context, fromWhere,checkedIds, requestCode,null);
    }

    /**
     * Only the mode, checked ids and caller tag are put in the arguments, so through these methods
     * stageId stays 0 and savedFilterInfo stays null.
     */
    public static void launchWithFrom(Context context, String fromWhere, String checkedIds, int requestCode,String from) {
        Bundle args = new Bundle();
        args.putString("isFromWhere", fromWhere);
        args.putString("isCheckGroupId", checkedIds);
        args.putString("from",from);
        TerminalIAcitvity.launchPageForResult(context, PeopleChooseGroupFragment.class, args,
                requestCode);

    }

    private void refreshAdapter(final List<PeopleChooseGroupItem> items) {
        // Both loadGroups and the network callback come through here, and the adapter and empty
        // view are updated inside runOnUiThreadIfAttached.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.updateData(items,selectMode);
                updateEmptyState();
            }
        });
    }

    private void updateEmptyState() {
        // actionButton is null until the title view is created, hence the checks. In multi mode
        // this keeps Done disabled while there are no groups.
        if (adapter.getCount() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            if(actionButton!= null) {
                actionButton.setEnabled(false);
            }
        } else {
            emptyView.setVisibility(View.GONE);
            if(actionButton!= null) {
                actionButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
    }

    @Override
    public String getPageTitle() {
        // Any mode other than "choose_a_group" gets the several-groups title.
        if(selectMode.equals("choose_a_group")) {
        return getHostActivity().getResources().getString(R.string.people_choose_a_group_title);
        }else {
            return getHostActivity().getResources().getString(R.string.people_choose_some_group_title);
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup viewGroup) {
        ImageView back = TitleBarUtils.createBackButton(context);
        back.setImageDrawable(context.getResources().getDrawable(R.drawable.common_btn_back));
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finishSelection();

            }
        });
        return back;
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup) {
        // The mode picks the title button: Done in multi mode, Reset in single mode, and no button
        // otherwise.
        if(selectMode.equals("choose_some_groups")) {
            actionButton = TitleBarUtils.createLeftTextButton(context, "Done");
            if(adapter!= null) {
                // Starts enabled only if groups are already loaded; later loads update it through
                // updateEmptyState.
                actionButton.setEnabled(adapter.getCount()>0?true:false);
            }else {
                actionButton.setEnabled(false);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent i = new Intent();
                    Bundle bundle=new Bundle();
                    // selectedItems is an ArrayList of Serializable items, so the whole list can
                    // be passed as one extra.
                    bundle.putSerializable("choose_group_list", (Serializable)selectedItems);
                    i.putExtras(bundle);

                    getHostActivity().setResult(Activity.RESULT_OK, i);
                    getHostActivity().finish();

                    GaProvider.trackEventWithLabel( "People_Add Lead", "Group", "Click Done");
                    GaProvider.logFirebaseEvent( "People_addlead", "Addlead_group_done");}
            });
            return actionButton;
        }else if(selectMode.equals("choose_a_group")) {
            actionButton = TitleBarUtils.createLeftTextButton(context, "Reset");
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Clears every check, so the adapter's single-mode coloring goes back to the
                    // plain color and finishSelection returns no group.
                    selectedItems.clear();
                    for(int i=0; i<adapter.getCount();i++) {
                        if(adapter.getItem(i)!=null) {
                            adapter.getItem(i).isCheck = false;
                        }
                    }
                     adapter.notifyDataSetChanged();

                }

            });
            return actionButton;
        }
       return null;

    }

    @Override
    public String getPageName() {
        // A page name exists only when the caller tagged the launch "from_add_lead".
        if ("from_add_lead".equals(from)) {
            return  "People_addlead_group";
        }
        return null;
    }

    public void finishSelection() {
        // In multi mode leaving without Done sets no result here.
        if (selectMode.equals("choose_some_groups")) {
            getHostActivity().finish();
        } else {// choose_a_group
            Intent i = new Intent();
            // In single mode the result is always RESULT_OK; groupId and groupName are added only
            // when a preselected group is still selected, so after Reset the caller gets OK with
            // no extras.
            if(selectedItems!= null&&selectedItems.size()>0) {
            i.putExtra("groupId", selectedItems.get(0).groupId);
            i.putExtra("groupName", selectedItems.get(0).groupName);
            }

            getHostActivity().setResult(Activity.RESULT_OK, i);
            getHostActivity().finish();
        }
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        if (arguments != null) {
            selectMode = arguments.getString("isFromWhere");
            checkedGroupIds = arguments.getString("isCheckGroupId");
            // Missing keys fall back to stageId 0 and a null savedFilterInfo.
            stageId = (arguments.containsKey("stageId") ? arguments.getLong("stageId") : 0);
            savedFilterInfo = (arguments.containsKey("savedFilterInfo") ? (SavedFilterInfo) arguments
                    .getParcelable("savedFilterInfo") : null);
            from = arguments.getString("from");
        }

    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.people_choose_group_layout, null);
        // The loading overlay is attached before initViews and loadGroups, because fetchGroups may
        // show it right away.
        showLoading((ViewGroup) contentView);
        initViews(contentView);
        // Must come after initViews, since refreshAdapter uses the adapter and empty view created
        // there.
        loadGroups();
        return contentView;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back on key down goes through finishSelection, so single mode still returns a result;
        // other events reach the base class, but every key event is reported as handled.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finishSelection();
        } else {
            super.onKeyEvent(keyCode, event);
        }
        return true;
    }

}
