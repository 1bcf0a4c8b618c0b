/*
 * Lists one transaction's documents in collapsible sections, lets the user tick documents and
 * hands the ticked ones back to the page that launched it. The first load starts in
 * onEnterAnimation and each pull-to-refresh repeats it. Both call listDocsCluster, and
 * responseCallback turns the "data"/"docs" reply into index-aligned group and child lists for the
 * adapter, then resets the selection. Ticking goes through onItemMoved, which keeps each model's
 * checked flag, selectedDocs and the Send label in step; a search page reports a chosen position
 * back through onActivityResult into the same method. Send calls finishWithSelection, which stamps
 * the transaction id on each ticked model and returns the list as the activity result.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.search.SearchAnimationUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverExpandableListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.widget.std.ExpLvBaseFragment;
import com.meltavex.estate.android.widget.std.ItemExpListHandler;
import com.meltavex.estate.android.widget.std.LineItemExpListAdapter;
import com.meltavex.estate.android.widget.swipetodelete.GroupBase;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class SelectDocumentFragment extends ExpLvBaseFragment implements SearchAnimationUtil.IStartSearch ,OnPullDownListener {
      private ScrollOverExpandableListView expListView;
    private EmptyErrorView emptyErrorView;
    private View searchTitleView;
    private View rootLayout ;
    private View searchAnchor ;
    /**
     * Set when the search header is tapped, and used up once in onEnterStarted to slide the search
     * bar back in.
     */
    private boolean pendingSearch ;
    /**
     * True only while a pull-to-refresh request is in flight. It decides whether the full-screen
     * loading view is shown and whether the pull indicator must be stopped on an early return.
     */
    private boolean loading ;
    private long transactionId;
    private String transactionName;
    /**
     * Holds the same model objects the adapter shows, changed in step with each model's checked
     * flag. It is cleared when a reload's new models are applied.
     */
    private ArrayList<DocumentModel> selectedDocs = new ArrayList<>();
    private TextView sendTextView;

    /**
     * Missing arguments leave the defaults: transactionId 0, transactionName null and requestCode
     * 0. requestCode is an inherited field.
     */
    private void readArguments(){
        if (arguments != null){
            transactionId = arguments.getLong("transactionId");
            transactionName = arguments.getString("transactionName");
            requestCode = arguments.getInt("requestCode",0);
        }
    }

    /**
     * During a pull-to-refresh the list's own indicator is already showing, so the full-screen
     * loading view is only added for a non-pull load. The request is sent in both cases and
     * answered in responseCallback.
     */
    private void loadDocuments(){
        if (!loading){
            if (!isLoadingVisible()){
                showLoadingView();
            }
        }
        ServiceProvider.listDocsCluster(transactionId,responseCallback);
    }

    /**
     * Shared by the first load and every refresh. wasLoading is captured before loading is
     * cleared, so the early-return paths stop the pull indicator only when a refresh started them;
     * the success path always stops it inside the posted Runnable.
     */
    public final INetResponse responseCallback = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
            hideLoadingView();
            boolean wasLoading = loading;
            loading = false;
            if (Methods.noError(jsonValue)) {
                JsonObject obj = (JsonObject) jsonValue;
                // A reply without "data" leaves the current list and selection untouched.
                obj = obj.getJsonObject("data");
                if (obj == null) {
                    if (wasLoading) expListView.refreshComplete();
                    return;
                }
                JsonArray docsArray = obj.getJsonArray("docs");
                // Final because the Runnable below reads them after this method has returned.
                final ArrayList<GroupBase> lstGroup = new ArrayList<GroupBase>();
                final ArrayList<ArrayList<ItemBase>> lstItems = new ArrayList<ArrayList<ItemBase>>();
                // Sections whose "array" is missing or empty are skipped, and groupPos counts only
                // the kept ones so the group and child lists stay index-aligned. Example: docs [A
                // with 2 docs, B with none, C with 1] gives groups A at 0 and C at 1.
                // DocumentTitle receives the server index i, so C is built with 2.
                if (docsArray != null && docsArray.size() > 0) {
                    int groupPos = 0;
                    lstGroup.clear();
                    lstItems.clear();
                    for (int i = 0; i < docsArray.size(); i++) {
                        JsonObject groupJsonObject = (JsonObject) docsArray.get(i);
                        // A null section abandons the whole reply, so sections already parsed are
                        // discarded and the adapter keeps its old data.
                        if (groupJsonObject == null) {
                            if (wasLoading) expListView.refreshComplete();
                            return;
                        }
                        JsonArray docArray = groupJsonObject.getJsonArray("array");
                        if (docArray != null && docArray.size() > 0 ){
                            lstGroup.add(groupPos, new DocumentTitle(i, groupJsonObject.getString("sectionName"), true));
                            lstItems.add(groupPos, DocumentHelper.parseDocumentList(docArray));
                            groupPos++;
                        }
                    }
                }

                // The adapter gets the new lists on the callback thread; the empty view, the
                // selection reset and notifyDataSetChanged are posted through
                // runOnUiThreadIfAttached. An empty or missing docs array still reaches here and
                // replaces the list with no groups.
                adapter.setGroups(lstGroup, true);
                adapter.setChildItems(lstItems, true);
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        // No kept section means no documents, so the no-result message takes the
                        // list's place.
                        if (lstItems.size() > 0 &&
                                lstItems.size() > 0) {
                            emptyErrorView.hide();
                        } else {
                            emptyErrorView.showErrorMessage(R.drawable.doc_search_no_result, getHostResources().getString(R.string.doc_no_search_result_tip));
                        }
                        // The Send label is blanked together with the selection, so it never
                        // counts models that are no longer in the adapter.
                        selectedDocs.clear();
                        sendTextView.setText("");
                        adapter.notifyDataSetChanged();
                        expListView.refreshComplete();
                    }
                });
            } else {
                if (wasLoading){
                    expListView.refreshComplete();
                }
            }
        }
    };

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Set before loadDocuments so the full-screen loading view is skipped. The selection and
        // Send label are reset once the reloaded models replace the ticked ones.
        loading = true;
        loadDocuments();
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        readArguments();
    }

    /**
     * pendingSearch is cleared before the animation, so the search bar slides back in only once
     * per search started from the header.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (pendingSearch){
            pendingSearch = false;
            SearchAnimationUtil.slideInSearchBarLong(getHostActivity(),rootLayout,searchAnchor);
        }
    }

    /**
     * inflate(resource, root) with a non-null root adds the layout to viewGroup and returns
     * viewGroup, so rootLayout is that container when one is given. searchTitleView is inflated
     * without a parent because initViews adds it as a list header, which is why it must exist
     * before initViews runs.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        rootLayout = inflater.inflate(R.layout.only_scroll_over_exp_list, viewGroup);
        searchTitleView = inflater.inflate(R.layout.session_search_title_layout, null);
        initViews(rootLayout);
        showLoading((ViewGroup)rootLayout);
        return rootLayout;
    }

    /**
     * Loading starts with the enter animation rather than in onCreateView.
     */
    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadDocuments();
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
    }

    /**
     * Flips the model's checked flag and its membership in selectedDocs together, so the two never
     * disagree. Example: ticking three rows gives "Send(3)". Unticking all three blanks the label,
     * and the Send button then ignores taps.
     */
    @Override
    public void onItemMoved(int groupPostion, int childPositon) {
        DocumentModel doc = (DocumentModel) adapter.getChild(groupPostion, childPositon);
        doc.checked = !doc.checked;
        if (selectedDocs.contains(doc)){
            selectedDocs.remove(doc);
        }else {
            selectedDocs.add(doc);
        }
        if (selectedDocs.size() > 0){
            sendTextView.setText("Send("+selectedDocs.size()+")");
        }else{
            sendTextView.setText("");
        }
        adapter.notifyDataSetChanged();
    }



    /**
     * The handler is built from the expandableListView that initViews assigns, and getMenuItems
     * supplies the adapter's menu items.
     */
    @Override
    public void initAdapter() {
        handler = new ItemExpListHandler(expandableListView,false,false,true,false);
        adapter = new LineItemExpListAdapter(R.layout.document_list_item,
                R.layout.task_title_item,
                getMenuItems(),
                handler);
        adapter.setAutoExpand(false);
    }

    /**
     * expandableListView is the inherited list field. Pointing it at expListView lets the base
     * class and this page work on the same list.
     */
    private void initViews(final View root){

        expListView = (ScrollOverExpandableListView) root.findViewById(R.id.exp_list);
        expListView.setOnPullDownListener(this);
        expandableListView = expListView;
        expandableListView.addHeaderView(searchTitleView);
        // The header tap only marks the search as pending and starts the slide-out; the search
        // page itself is launched from onSearchStart.
        searchTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingSearch = true;
                SearchAnimationUtil.slideOutAndStartSearch(root,searchAnchor,SelectDocumentFragment.this);
            }
        });
        emptyErrorView = new EmptyErrorView((ViewGroup) root, expandableListView);
        AbsListView.LayoutParams params =
                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Methods.dpToPx(60));

        // the footer view is created but never attached to the list
        TextView footerView = new TextView(getHostActivity());
        footerView.setLayoutParams(params);
    }

    @Override
    public void onItemClicked(int groupPosition) {
    }

    @Override
    public void onItemMarked(int groupPosition, int childPosition) {
    }

    @Override
    public void onItemDeleted(int groupPosition, int childPosition) {
    }

    @Override
    public void onGroupStateChanged(boolean isCollapsed, int groupPosition, int childPosition) {
    }

    @Override
    public void onMenuItemClicked(int groupPosition, int childPosition, String tag) {
    }

    /**
     * The Send button starts blank. onItemMoved writes its count and each reload clears it. A tap
     * with nothing ticked does nothing.
     */
    @Override
    public View createTitleView(Context context, ViewGroup root) {
        sendTextView = TitleBarUtils.createLeftTextButton(context,"");
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDocs.size() > 0){
                    finishWithSelection();
                }
            }
        });

        return sendTextView;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup root) {
        // Finishing without setResult leaves the activity's default result, RESULT_CANCELED, so
        // the caller receives no documents.
        TextView cancelText = TitleBarUtils.createRightTextButton(context,"Cancel");
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return cancelText;
    }

    /**
     * Relies on the base class returning a TextView. The label shows the transaction name that
     * readArguments read.
     */
    @Override
    public View createRightTitleView(Context context, ViewGroup root) {
        TextView titleLabel = (TextView) super.createRightTitleView(context, root) ;
        titleLabel.setText(transactionName);
        return titleLabel;
    }

    public ArrayList<MenuItemDesc> getMenuItems() {
        return null;
    }

    /**
     * The title shows the group name and its child count; for example, a section named "Forms"
     * with 3 documents reads "Forms(3)". The title's selected state follows expansion, and the
     * bottom divider is shown under any expanded group and under the last group.
     */
    @Override
    public void decorateGroup(int groupPosition, View view, final ArrayList<GroupBase> lstGroup) {
        GroupBase group = lstGroup.get(groupPosition);
        // The row holds the expand arrow beside the header layout: the header's grey spans the arrow too.
        view.setBackgroundResource(R.color.common_color_ebecf1);
        TextView titleView = (TextView) view.findViewById(R.id.task_title_text);
        titleView.setText(group.getName()+"("+adapter.getChildrenCount(groupPosition)+")");
        if (lstGroup.get(groupPosition).isExpanded()) {
            titleView.setSelected(true);
        } else {
            titleView.setSelected(false);
        }

        View bottomDivider = view.findViewById(R.id.bottom_divider);
        if (group.isExpanded() || groupPosition == lstGroup.size() - 1) {
            bottomDivider.setVisibility(View.VISIBLE);
        } else {
            bottomDivider.setVisibility(View.GONE);
        }
    }

    /**
     * The checkbox is set from the model on every bind, so reused rows show the current checked
     * state. Dividers are hidden only under the last child of each group except the final one.
     * With groups of 2 and 3 children, child 1 of group 0 has no divider while child 2 of group 1
     * keeps it.
     */
    @Override
    public void decorateChild(int groupPosition, int childPosition, View groupView, final ArrayList<ArrayList<ItemBase>> lstItems) {
        DocumentModel item = (DocumentModel) lstItems.get(groupPosition).get(childPosition);
        TextView nameView = (TextView) groupView.findViewById(R.id.doc_name_tv);
        nameView.setText(item.docName);
        TextView timeView = (TextView) groupView.findViewById(R.id.doc_time_tv);
        timeView.setText(DateFormat.formatDateMmDdYyyyLocale(item.uploadTime));
        CheckBox checkBox = (CheckBox) groupView.findViewById(R.id.doc_cb);
        checkBox.setChecked(item.checked);
        View divider = groupView.findViewById(R.id.divider);
        if (childPosition == lstItems.get(groupPosition).size() - 1
                ) {
            if (groupPosition == lstItems.size() - 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void attachTitleBar(ViewGroup root) {
        // The title bar container is kept as the anchor for the search bar slide animations.
        searchAnchor = root;
    }

    /**
     * Only results for the 0xABCD request code that onSearchStart passes to the search page are
     * handled. The returned positions are the ones recorded in onSearchStart. A missing extra
     * reads as -1 and is ignored; a valid pair toggles that document through onItemMoved.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 0xABCD && data != null){
            int groupPos = data.getIntExtra("groupPos",-1);
            int childPos = data.getIntExtra("childPos",-1);
            if (groupPos !=-1 && childPos != -1){
                onItemMoved(groupPos,childPos);
            }
        }
    }

    /**
     * The transactionId is written onto the ticked model objects themselves, which are also the
     * adapter's items. The list is then stored under "document_list" and returned with RESULT_OK.
     */
    private void finishWithSelection(){
        Intent intent = new Intent();
        Bundle data = new Bundle();
        for (DocumentModel doc:selectedDocs ){
            doc.transactionId = transactionId;
        }
        data.putSerializable("document_list",selectedDocs);
        intent.putExtras(data);
        getHostActivity().setResult(Activity.RESULT_OK,intent);
        getHostActivity().finish();
    }

    /**
     * The requestCode goes to the launcher, not into the arguments.
     */
    public static void start(Context context,long transactionId,String transactionName,int requestCode){
        Bundle args = new Bundle();
        args.putLong("transactionId",transactionId);
        args.putString("transactionName",transactionName);
        TerminalIAcitvity.launchPageForResult(context,SelectDocumentFragment.class,args,requestCode);
    }

    @Override
    public void onSearchStart() {
        // Flattens every document in the adapter into a search entry that remembers its group and
        // child position, so a hit can be mapped back. Example: groups of 2 and 1 documents give
        // entries at (0,0), (0,1) and (1,0).
        ArrayList<DocSearchModel> docList = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++){
            for (int j = 0; j < adapter.getChildrenCount(i); j++){
                DocumentModel docModel = (DocumentModel) adapter.getChild(i,j);
                DocSearchModel docSearchModel = new DocSearchModel();
                docSearchModel.id = docModel.docId;
                docSearchModel.name = docModel.docName;
                docSearchModel.time = docModel.uploadTime;
                docSearchModel.groupPos = i;
                docSearchModel.childPos = j;
                docList.add(docSearchModel);
            }
        }
        SearchDocumentFragment.launch(rootView.getContext(),docList,0xABCD);
    }
}
