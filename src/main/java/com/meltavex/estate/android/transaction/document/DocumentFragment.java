/*
 * Shows one transaction's documents as an expandable list grouped by signing state, and lets the
 * user add documents from the camera, album, Dropbox, a template or Google Drive. onCreateView
 * builds the views and starts DataTask, which paints the list from the cached JSON for this
 * transaction. onEnterStarted then requests the live list, which docsResponse handles in one of
 * two ways: it rebuilds the groups, or, when the response carries a remind object and refreshing
 * is false, it shows a summary header with counts and a close button. expandedStates remembers
 * which group types are open, and the next live parse reuses it. Broadcast receivers registered in
 * onEnterCreated and removed in onEnterDestroyed reload the list after documents change, and
 * onActivityResult routes each result back by its request code.
 */
package com.meltavex.estate.android.transaction.document;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dropbox.chooser.android.DbxActivity;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.DocDetailFragment;
import com.meltavex.estate.android.transaction.SelectMemberFragment;
import com.meltavex.estate.android.transaction.TransSigningStatusFragment;
import com.meltavex.estate.android.transaction.TransactionActivity;
import com.meltavex.estate.android.transaction.document.googleDrive.GoogleDrivePickFileActivity;
import com.meltavex.estate.android.transaction.task.TaskUtil;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.parallaxViewPager.EXListViewFragment;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.gallery.AsyncTask;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.android.widget.std.ItemExpListAdapter;
import com.meltavex.estate.android.widget.std.ItemExpListHandler;
import com.meltavex.estate.android.widget.swipetodelete.GroupBase;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemBaseExpListAdapter;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemExpListManager;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.publisher.InputPublisherActivity;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.meltavex.estate.utils.CameraCaptureUtil;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Serves as the click listener for the summary header's back_to_list view, the action listener of
 * ItemExpListHandler, and the group, child and mark callback of ItemExpListAdapter. Several of
 * these interface callbacks are left empty below.
 */
public class DocumentFragment extends EXListViewFragment implements View.OnClickListener,
        ItemExpListHandler.IAction, ItemExpListAdapter.ICustomGroup, ItemExpListAdapter.ICustomItem, ItemBaseExpListAdapter.IMarkListener {

    /**
     * Summary header inflated from docs_all_approved_layout. It is only attached to the list by
     * showHeaderView, in the remind branch of docsResponse.
     */
    private View headerView;
    /**
     * Count views for docs, signatures and days. They are filled from the remind object as plain
     * integers.
     */
    private TextView docCountView;
    private TextView signatureCountView;
    private TextView dayCountView;

    /**
     * Label views paired with the counts above. Each one switches between a singular and a plural
     * string depending on whether its count is greater than 1.
     */
    private TextView docLabelView;
    private TextView signatureLabelView;
    private TextView dayLabelView;

    /**
     * Tapping this view calls closeTransaction.
     */
    private TextView closeButton;
    /**
     * Inflated lazily the first time showEmptyView runs, then reused on every later empty result.
     */
    private View emptyView;

    /**
     * An 80dp spacer added as the list footer. Its background is switched to white, transparent or
     * grey so it matches whichever header state is showing.
     */
    private View footerView;
    private ArrayList<DocumentModel> documents = new ArrayList<>();

    /**
     * Read from the arguments in readArguments. While it is still 0, onEnterStarted skips the
     * network load.
     */
    private long transactionId;
    private String transactionName;

    private int pendingIndex = -1;

    private ProgressBar loadingView;
    private EstateDialog actionDialog;
    /**
     * The file name returned by CameraCaptureUtil.startCamera. It must survive until the camera
     * returns, because onActivityResult joins it with the pictures directory to locate the photo.
     */
    private String cameraFileName = "";

    /**
     * Created in initAdapter. Together with listAdapter it drives the expandable list, and both
     * are set to this fragment's listeners.
     */
    public ItemExpListHandler itemHandler;
    public ItemExpListAdapter listAdapter;

    private BroadcastReceiver addDocReceiver;
    private BroadcastReceiver updatedReceiver;
    private BroadcastReceiver replaceReceiver;
    private BroadcastReceiver dropboxReceiver;

    /**
     * True means no section had any documents, and showDocuments then shows the empty view.
     * DataTask only ever sets it to false, so a cache read keeps whatever value the field already
     * held.
     */
    boolean sectionsEmpty = true;

    /**
     * Shake detection on this manager is started in onEnterVisible, stopped in onEnterStarted, and
     * released in onEnterDestroyed.
     */
    ItemExpListManager itemManager;

    /**
     * Maps each group type to whether that group is expanded, in insertion order. The collapse and
     * expand listeners and the live parse in docsResponse write to it, and resetAndReload empties
     * it.
     */
    private LinkedHashMap<DocGroupType, Boolean> expandedStates = new LinkedHashMap<>();

    /**
     * Handles the listDocsCluster response. It always hides the spinner first; on success it
     * builds either the grouped list or the remind header and then caches the raw response, and on
     * error it tells the host activity that loading failed.
     */
    final INetResponse docsResponse = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {
            // The UI work in this handler is posted through runOnUiThread or
            // runOnUiThreadIfAttached, so the handler does not assume it runs on the main thread.
            hideLoading();
            if (Methods.noError(jsonValue)) {
                JsonObject dataJson = ((JsonObject) jsonValue).getJsonObject("data");

                // A success response without data returns here. The list, the cache and the host
                // activity's callbacks are all left untouched.
                if (dataJson == null) {
                    return;
                }
                final ArrayList<GroupBase> titles = new ArrayList<>();
                final ArrayList<ArrayList<ItemBase>> items = new ArrayList<>();

                JsonObject remindJson = dataJson.getJsonObject("remind");
                // Picks the branch. The list is built when refreshing is set or no remind object
                // is present. For example, with refreshing false and data containing remind
                // {docs:2, signatures:1, days:3}, the else branch shows the summary header
                // instead.
                if (refreshing || remindJson == null) {
                    sectionsEmpty = true;
                    JsonArray docsJson = dataJson.getJsonArray("docs");

                    if (docsJson != null && docsJson.size() > 0) {
                        titles.clear();
                        items.clear();

                        // i walks every JSON section, while index counts only the sections that
                        // had documents. For sections A with 2 docs, B with 0 and C with 1, the
                        // groups land at positions 0 and 1 but carry section numbers 0 and 2, so
                        // the group type still follows the JSON position.
                        for (int i = 0, index = 0; i < docsJson.size(); i++) {
                            JsonObject sectionGroupJson = (JsonObject) docsJson.get(i);
                            // A null section returns at once: nothing is rendered, the response is
                            // not cached, and the host activity is not notified.
                            if (sectionGroupJson == null) {
                                return;
                            }
                            JsonArray docList = sectionGroupJson.getJsonArray("array");
                            if (docList != null && docList.size() > 0) {

                                // Reset to true before each live parse and set to false here,
                                // so showDocuments takes the empty branch only when this load
                                // found no documents.
                                sectionsEmpty = false;

                                boolean isExpanded = true;

                                // A remembered state wins. A type seen for the first time is
                                // expanded only if the map is still empty, and is stored either
                                // way. Starting from an empty map with sections 0 and 2 filled,
                                // section 0 opens and section 2 starts collapsed.
                                if (expandedStates.containsKey(DocGroupType.getDocType(i))) {
                                    isExpanded = expandedStates.get(DocGroupType.getDocType(i));
                                } else {
                                    if (expandedStates.size() > 0) {
                                        isExpanded = false;
                                    }

                                    expandedStates.put(DocGroupType.getDocType(i), isExpanded);
                                }

                                // The title keeps the JSON position i, which is where the group
                                // type used by the row decorators and click handlers comes from.
                                titles.add(index, new DocumentTitle(i, sectionGroupJson.getString("sectionName"), isExpanded));
                                items.add(index, DocumentHelper.parseDocumentList(docList));

                                index++;
                            }
                        }
                    }

                    // titles and items are final, so this runnable captures the lists exactly as
                    // they were built here.
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            showDocuments(titles, items);
                        }
                    });

                    // The host activity is told the data has loaded right after rendering is
                    // posted, not after it has finished.
                    if (getHostActivity() instanceof TransactionActivity) {
                        ((TransactionActivity) getHostActivity()).onDataLoaded();
                    }
                } else {
                    // The remind counts arrive as numbers and are cast to int, so any fractional
                    // part is dropped.
                    final int docCount = (int) remindJson.getNum("docs");
                    final int signatureCount = (int) remindJson.getNum("signatures");
                    final int dayCount = (int) remindJson.getNum("days");

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            docCountView.setText(String.valueOf(docCount));
                            // Only counts above 1 use the plural label. For example, a doc count
                            // of 0 shows "0" next to the singular doc string.
                            if (docCount > 1) {
                                docLabelView.setText(getHostResources().getString(R.string.docs));
                            } else {
                                docLabelView.setText(getHostResources().getString(R.string.doc));
                            }
                            signatureCountView.setText(String.valueOf(signatureCount));
                            if (signatureCount > 1) {
                                signatureLabelView.setText(getHostResources().getString(R.string.Signatures));
                            } else {
                                signatureLabelView.setText(getHostResources().getString(R.string.Signature));
                            }
                            dayCountView.setText(String.valueOf(dayCount));
                            if (dayCount > 1) {
                                dayLabelView.setText(getHostResources().getString(R.string.Days));
                            } else {
                                dayLabelView.setText(getHostResources().getString(R.string.Day));
                            }

                            // The summary header replaces the list header, and the groups are then
                            // cleared so only the header is visible.
                            showHeaderView();

                            titles.clear();
                            items.clear();
                            listAdapter.setGroups(titles, true);
                            listAdapter.setChildItems(items, true);
                            listAdapter.notifyDataSetChanged();
                        }

                    });
                }
                // The whole response is cached under the transaction id in both branches. DataTask
                // later reads only data.docs from this entry.
                JsonCache.saveJsonById(JsonCache.JASONCACHETYPE.transactionDocumentsList,
                        String.valueOf(transactionId), jsonValue);
            } else {
                // The spinner has already been hidden at the top of the handler, so only the host
                // activity needs to be told about the failure.
                if (getHostActivity() instanceof TransactionActivity) {
                    ((TransactionActivity) getHostActivity()).onDataLoadFailed();
                }
            }
        }
    };

    /**
     * Created lazily the first time the camera or album option is picked, then reused.
     */
    private RxPermissions permissions;
    /**
     * Set by reloadDocuments. Nothing in this class sets it back, so after back_to_list is tapped
     * every later docsResponse builds the list even when a remind object is present.
     */
    private boolean refreshing = false;

    /**
     * Parses the cached list response in the background and shows it in onPostExecute. Unlike the
     * live parse, it ignores expandedStates and opens only the first non-empty group.
     */
    private class DataTask extends AsyncTask<Long, Void, Void> {
        ArrayList<GroupBase> groups = new ArrayList<>();
        ArrayList<ArrayList<ItemBase>> items = new ArrayList<>();

        @Override
        protected Void doInBackground(Long... params) {
            Long transactionId = params[0];

            //读缓存
            JsonValue jsonValue = JsonCache.getCachedJsonById(JsonCache.JASONCACHETYPE.transactionDocumentsList
                    , String.valueOf(transactionId));
            if (jsonValue != null) {
                JsonObject dataJson = ((JsonObject) jsonValue).getJsonObject("data");
                if (dataJson != null) {
                    JsonArray docsJson = dataJson.getJsonArray("docs");

                    if (docsJson != null && docsJson.size() > 0) {

                        for (int i = 0, index = 0; i < docsJson.size(); i++) {
                            JsonObject sectionGroupJson = (JsonObject) docsJson.get(i);
                            if (sectionGroupJson == null) {
                                // A null section stops the parse, and the groups built up to that
                                // point are kept.
                                return null;
                            }
                            JsonArray docList = sectionGroupJson.getJsonArray("array");
                            if (docList != null && docList.size() > 0) {

                                // Only clears the empty flag. It is never set back to true here,
                                // so the field's current value stands when the cache has no
                                // documents.
                                sectionsEmpty = false;

                                groups.add(index, new DocumentTitle(i, sectionGroupJson.getString("sectionName")));
                                items.add(index, DocumentHelper.parseDocumentList(docList));

                                index++;
                            }

                        }
                        // 展开第一组
                        if (groups.size() > 0) {
                            groups.get(0).setExpanded(true);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // With no cache entry, both lists stay empty, and the result then depends on
            // sectionsEmpty as described in showDocuments.
            showDocuments(groups, items);
        }
    }

    /**
     * Runs when back_to_list on the summary header is tapped. After a successful
     * returnTransactionDocument call it re-renders from the cached list through DataTask, not from
     * this response's payload. It also sets refreshing so that later live loads build the list
     * instead of the header.
     */
    private void reloadDocuments() {
        refreshing = true;

        loadingView.setVisibility(View.VISIBLE);
        ServiceProvider.returnTransactionDocument(transactionId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoading();
                if (Methods.noError(jsonValue)) {
                    new DataTask().execute(transactionId);
                }
            }
        });
    }

    /**
     * The close request is started on a new thread. Success requires no error and a status code of
     * 0, after which the host activity finishes and a toast confirms the close.
     */
    private void closeTransaction() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceProvider.closeTransaction(transactionId, new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        if (Methods.noError(jsonValue)
                                && ((JsonObject) jsonValue).getJsonObject("status").getNum("code") == 0) {
                            getHostActivity().finish();
                            Methods.showToast(R.string.close_successful, true);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Shows the empty view when the group and item counts differ or sectionsEmpty is set. In that
     * case it clears both lists before handing them to the adapter, so no rows remain. Otherwise
     * it restores the white footer, removes the list header and shows the groups; for example, 2
     * groups with 2 item lists and sectionsEmpty false show the list.
     */
    private void showDocuments(ArrayList<GroupBase> groups, ArrayList<ArrayList<ItemBase>> items) {
        if (groups == null || items == null || groups.size() != items.size() || sectionsEmpty) {
            groups.clear();
            items.clear();
            listAdapter.setGroups(groups, true);
            listAdapter.setChildItems(items, true);
            listAdapter.notifyDataSetChanged();

            showEmptyView();
        } else {
            resetListBackground();

            listAdapter.setGroups(groups, true);
            listAdapter.setChildItems(items, true);
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The keys here must match those written in newInstance. requestCode defaults to 0 when it is
     * absent.
     */
    private void readArguments() {
        Bundle arguments = this.arguments;
        if (arguments != null) {
            pagePosition = arguments.getInt("position");
            transactionId = arguments.getLong("transactionId");
            transactionName = arguments.getString("transactionName");
            requestCode = arguments.getInt("requestCode", 0);
        }
    }

    /**
     * Shows the spinner before requesting the list. docsResponse hides it again whatever the
     * outcome.
     */
    private void loadDocuments() {
        loadingView.setVisibility(View.VISIBLE);
        ServiceProvider.listDocsCluster(transactionId, docsResponse);
    }

    // 点击Doc右侧布局
    private View.OnClickListener buildRowClickListener(final DocGroupType groupType, final DocumentModel docModel) {
        // The group type decides where a tap on the row's right side goes. Need_Your_Sign opens
        // the signing web page, but only when a sign URL exists. Signing and Signed open the
        // signer status screen, Unassigned opens member selection, and Approved rows do nothing.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupType == DocGroupType.Need_Your_Sign) {
                    // jump to sign page
                    if (!TextUtils.isEmpty(docModel.docSignUrl)) {
                        BaseWebViewFragment.openWebPage(getHostActivity(), getHostActivity().getResources().getString(R.string.sign), docModel.docSignUrl, true, true);
                        // The task update broadcast is sent when the sign page opens, not when the
                        // signing is finished.
                        TaskUtil.sendUpdateTaskBroadcast();
                    }
                } else if (groupType == DocGroupType.Signing || groupType == DocGroupType.Signed) {
                    // 跳到SignItems列表
                    TransSigningStatusFragment.start(getHostActivity(), transactionName, docModel.docName, docModel.signedList, docModel.signingList);
                } else if (groupType == DocGroupType.Unassigned) {
                    SelectMemberFragment.start(getHostActivity(), transactionId, transactionName, docModel.docId, docModel.docName, 0, 0);
                }
            }
        };
    }

    @Override
    public void onItemMoved(int groupPosition, int childPosition) {
        // Looks up the child at the given position and opens it in DocDetailFragment, passing its
        // id and sign URL.
        DocumentModel documents = (DocumentModel) listAdapter.getChild(groupPosition, childPosition);
        DocDetailFragment.launch(getHostActivity(), transactionId, transactionName, documents.docId, documents.docSignUrl);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        // A title-bar button labelled Cancel. Tapping it finishes the host activity.
        TextView leftButton = TitleBarUtils.createRightTextButton(context, "Cancel");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().finish();
            }
        });
        return leftButton;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        // Reuses the base class's right title button and only changes its label.
        TextView rightButton = (TextView) super.createRightTitleView(context, container);
        rightButton.setText("Select");
        return rightButton;
    }

    /**
     * actionDialog is created in initListView, so this method works only after onCreateView has
     * run.
     */
    public void showActionDialog() {
        actionDialog.show();
    }

    /**
     * Used when the list has documents. It removes whichever header is showing, summary or empty,
     * and makes the footer white again.
     */
    private void resetListBackground() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                footerView.setBackgroundColor(getHostResources().getColor(R.color.white));
                pullToZoomListView.removeHeaderView();
            }
        });
    }

    /**
     * Posts through the host activity's runOnUiThread directly, unlike the other helpers, which
     * use runOnUiThreadIfAttached.
     */
    private void hideLoading() {
        getHostActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflates the summary header and wires its buttons. back_to_list is routed to onClick, which
     * calls reloadDocuments. The header is not attached here; showHeaderView attaches it later.
     */
    private void initHeaderViews() {
        headerView = View.inflate(getHostActivity(), R.layout.docs_all_approved_layout, null);
        docCountView = (TextView) headerView.findViewById(R.id.doc_count_tv);
        signatureCountView = (TextView) headerView.findViewById(R.id.signature_count_tv);
        dayCountView = (TextView) headerView.findViewById(R.id.day_count_tv);

        docLabelView = (TextView) headerView.findViewById(R.id.doc_count_doc);
        signatureLabelView = (TextView) headerView.findViewById(R.id.signature_count_signature);
        dayLabelView = (TextView) headerView.findViewById(R.id.day_count_day);

        closeButton = (TextView) headerView.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTransaction();
            }
        });
        headerView.findViewById(R.id.back_to_list).setOnClickListener(this);
    }

    private void initAdapter() {
        itemHandler = new ItemExpListHandler(expandableListView, false, false, true, false);
        listAdapter = new ItemExpListAdapter(R.layout.document_child_layout, R.layout.document_group_layout, getMenuItems(), itemHandler);
        listAdapter.setIndicatorVisible(false);

        itemManager = new ItemExpListManager(getHostActivity(), itemHandler, false);

        // Routes item actions such as onItemMoved to this fragment, and lets decorateGroup and
        // decorateChild fill in the rows.
        itemHandler.setListener(this);
        expandableListView.setAdapter(listAdapter);
        listAdapter.setCustomGroupListener(this);
        listAdapter.setCustomItemListener(this);
        listAdapter.setMarkListener(this);

        TransactionActivity.setListHeaderParams(getHostActivity(), pullToZoomListView);
    }

    private void initListView(View rootView) {
        // expandableListView comes from the pull-to-zoom view's root, and initAdapter later sets
        // the adapter on it.
        pullToZoomListView = (PullToZoomListViewEx) rootView.findViewById(R.id.documents_list);
        expandableListView = (ExpandableListView) pullToZoomListView.getPullRootView();

        footerView = new View(getHostActivity());
        // A width of -1 is MATCH_PARENT. The height is 80dp converted to pixels.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(-1, Methods.dpToPx(80));
        footerView.setLayoutParams(params);
        expandableListView.addFooterView(footerView);

        // Recording each collapse and expand by group type lets the next live parse restore the
        // same groups even if their list positions change.
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The cast relies on every group being a DocumentTitle, which is what both the
                // live parse and the cache parse create.
                DocumentTitle group = (DocumentTitle) listAdapter.getGroup(groupPosition);
                DocGroupType groupType = group.getGroupType();
                expandedStates.put(groupType, false);
            }
        });

        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                DocumentTitle group = (DocumentTitle) listAdapter.getGroup(groupPosition);
                DocGroupType groupType = group.getGroupType();
                expandedStates.put(groupType, true);
            }
        });

        // ------------------------------pop up dialog start------------------------------
        String[] items = new String[]{"Camera", "Album", "Dropbox", "Template", "Google Drive"};
        // The dialog positions follow the items array: 0 camera, 1 album, 2 Dropbox, 3 template, 4
        // Google Drive. Reordering the array means reordering the cases as well.
        actionDialog = new EstateDialog.Builder(getHostActivity()).setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        if (permissions == null) {
                            permissions = new RxPermissions(getHostActivity());
                        }
                        // With RxPermissions, request emits a single combined Boolean, which is
                        // true only when camera and both storage permissions are granted.
                        permissions.request(Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .subscribe(isGranted -> {
                                    if (isGranted) {
                                        capturePhoto();
                                    } else {
                                        Methods.showToast(R.string.camera_and_storage_permission_guide_in_setting, true);
                                    }
                                });
                        break;
                    case 1:
                        if (permissions == null) {
                            permissions = new RxPermissions(getHostActivity());
                        }
                        // toList gathers the emitted results, and all then checks each of them.
                        // blockingGet returns right away because the list is already complete.
                        permissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .toList()
                                .subscribe(permissionList -> {
                                    // all permissions must be granted
                                    if (Observable.fromIterable(permissionList).all(granted -> granted).blockingGet()) {
                                        pickFromGallery();
                                    } else {
                                        Methods.showToast(R.string.storage_permission_guide_in_setting, true);
                                    }
                                });
                        break;
                    case 2:
                        // onActivityResult matches 43981, the request code used here. The Dropbox
                        // result may also arrive through dropboxReceiver, which forwards it there.
                        DbxActivity.launch(getHostActivity(), 43981);
                        break;
                    case 3:
                        // The template screen uses request code 6, and a successful result reloads
                        // the list.
                        DocTemplateSelectFragment.launch(getHostActivity(), 6, transactionId);
                        break;
                    case 4:
                        // This call has no request code, so its result is not handled in
                        // onActivityResult.
                        GoogleDrivePickFileActivity.showForUploadBasic(getHostActivity(), transactionId);
                        break;
                }
            }
        }).create();
        // ------------------------------pop up dialog end------------------------------

        loadingView = (ProgressBar) rootView.findViewById(R.id.loading_icon);
    }

    /**
     * Packs the position, id and name under the keys that readArguments reads back.
     */
    public static BaseFragment newInstance(int position, long transactionId, String transactionName) {
        BaseFragment documentFragment = new DocumentFragment();

        Bundle argument = new Bundle();
        argument.putInt("position", position);
        argument.putLong("transactionId", transactionId);
        argument.putString("transactionName", transactionName);
        documentFragment.arguments = argument;

        return documentFragment;
    }

    /**
     * The returned file name is kept for onActivityResult, which handles request code 32.
     */
    private void capturePhoto() {
        cameraFileName = CameraCaptureUtil.startCamera(getHostActivity(), 32);
    }

    /**
     * The photo picker receives a DocumentModel that carries only the transaction id, so any
     * picked photos are tied to this transaction.
     */
    private void pickFromGallery() {
        Bundle extras = new Bundle();
        extras.putInt("gallery_filter_mode", 2);

        DocumentModel documentModel = new DocumentModel();
        documentModel.transactionId = transactionId;
        extras.putSerializable("docModel", documentModel);

        getHostActivity().startPhotoPick(PhotoManager.getDefaultMaxCount(), extras, 0);
    }

    /**
     * Three receivers simply reload the list after a document is added, replaced or updated. The
     * Dropbox receiver instead turns its broadcast into an onActivityResult call.
     */
    private void registerReceivers() {
        addDocReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadDocuments();
            }
        };

        replaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadDocuments();
            }
        };

        updatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadDocuments();
            }
        };

        dropboxReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // A broadcast without extras carries no request or result code, so it is ignored.
                if (bundle == null) return;

                int requestCode = bundle.getInt("requestCode");
                int resultCode = bundle.getInt("resultCode");
                // Reusing onActivityResult lets Dropbox results follow the same request-code path
                // whether they arrive as a result or as a broadcast.
                onActivityResult(requestCode, resultCode, intent);
            }
        };

        registerAppReceiver(addDocReceiver, new IntentFilter("intent_filter_add_doc"));
        registerAppReceiver(replaceReceiver, new IntentFilter("intent_filter_doc_detail_replace"));

        registerAppReceiver(updatedReceiver, new IntentFilter("intent_filter_document_updated"));

        registerAppReceiver(dropboxReceiver, new IntentFilter("com.dropbox.chooser.android.DropboxFragment"));
    }

    /**
     * On API 33 and later it uses the overload with an export flag. RECEIVER_NOT_EXPORTED keeps
     * other apps' broadcasts from reaching these receivers.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getHostActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getHostActivity().registerReceiver(receiver, filter);
        }
    }

    // use different header view to show approved
    private void showHeaderView() {
        // The remind branch uses this: the summary header takes the list's header slot and the
        // footer turns transparent.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                pullToZoomListView.setHeaderView(headerView);
                footerView.setBackgroundColor(getHostResources().getColor(R.color.transparent));
            }
        });
    }

    /**
     * Puts the empty layout in the header slot and gives the footer a grey background so it
     * matches the empty layout.
     */
    private void showEmptyView() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (emptyView == null) {
                    emptyView = View.inflate(getHostActivity(), R.layout.docs_empty_layout, null);
                }

                pullToZoomListView.setHeaderView(emptyView);

                footerView.setBackgroundColor(getHostResources().getColor(R.color.common_color_f4f4f4));
            }
        });
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (itemManager != null) {
            itemManager.stopShakeDetection();
        }

        if (transactionId != 0 && !isLoadingVisible()) {
            loadDocuments();
        }
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
    }

    @Override
    public void initOffset() {
        // because this is inside activity Tabs
        listOffset = getHostResources().getDimensionPixelSize(R.dimen.tab_height) + getHostResources().getDimensionPixelSize(R.dimen.titlebar_height);
    }

    /**
     * Clearing the remembered states makes the next parse open only the first non-empty group
     * again.
     */
    public void resetAndReload() {
        expandedStates.clear();
        loadDocuments();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.document_fragment, container);
        // Order matters. initListView sets pullToZoomListView and expandableListView, which
        // initAdapter uses. initHeaderViews must run before any remind response fills the header.
        initListView(rootView);
        initHeaderViews();
        initAdapter();
        initHeaderView();
        initScrollListener();
        // Paints the cached list straight away. The live request follows later, in onEnterStarted.
        new DataTask().execute(transactionId);
        return rootView;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        showTitleBar = false;
        readArguments();
        registerReceivers();
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (itemManager != null) {
            itemManager.release();
        }

        if(getHostActivity() != null && addDocReceiver != null ){
            getHostActivity().unregisterReceiver(addDocReceiver);
        }
        if(getHostActivity() != null && replaceReceiver != null ){
            getHostActivity().unregisterReceiver(replaceReceiver);
        }
        if(getHostActivity() != null && updatedReceiver != null ){
            getHostActivity().unregisterReceiver(updatedReceiver);
        }
        if(getHostActivity() != null && dropboxReceiver != null ){
            getHostActivity().unregisterReceiver(dropboxReceiver);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                data.getStringExtra("newName");
            }
            if (requestCode == 32) {
                // Rebuilds the photo's full path from the pictures directory and the name saved in
                // capturePhoto.
                String fileName = Methods.getPicturesDirPath(null) + File.separator + cameraFileName;

                // notify update mediastore
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(fileName));
                intent.setData(uri);

                if (getHostActivity() != null) {
                    getHostActivity().sendBroadcast(intent);
                }

                ArrayList<PhotoInfoModel> photoModels = new ArrayList<>();

                // get image id
                int iid = MultiImageManager.queryImageId(EstateApplication.getContext(), fileName);

                PhotoInfoModel photoInfoModel = new PhotoInfoModel(iid, fileName);
                photoModels.add(photoInfoModel);

                DocumentModel documentModel = new DocumentModel();
                documentModel.transactionId = transactionId;

                // Opens the photo publisher with request code 7, passing the captured photo and a
                // model that holds this transaction id.
                InputPublisherActivity.launchPhotoPublisher(getHostActivity(), 7,
                        photoModels, documentModel);
            } else if (requestCode == 43981) {
                // A Dropbox result carries url and name extras. Without a url, nothing is
                // uploaded.
                Bundle bundle = data.getExtras();
                String link = bundle.getString("url");
                String fileName = bundle.getString("name");
                if (link == null) return;

                // Starts the upload with request code 43725. Its result, handled just below,
                // reloads the list.
                UploadDbxDocFragment.startForUpload(getHostActivity(), transactionId, fileName, link, 43725);
            } else if (requestCode == 43725) {
                loadDocuments();
            }
            else if(requestCode == 6){
                loadDocuments();
            }
        }
    }

    @Override
    public void onItemDeleted(int groupIndex, int index){
    }

    @Override
    public void decorateGroup(int groupType, View groupView, ArrayList<GroupBase> groups) {
        // The groupType parameter is used as a position in groups. The title reads name(count);
        // for example, a Signed group with 3 rows shows "Signed(3)".
        final GroupBase group = groups.get(groupType);

        TextView textView = (TextView) groupView.findViewById(R.id.group_title);

        textView.setText(group.getName() + "(" + listAdapter.getChildrenCount(groupType) + ")");

        // The title's selected state mirrors whether its group is expanded.
        if (groups.get(groupType).isExpanded()) {
            textView.setSelected(true);
        } else {
            textView.setSelected(false);
        }
    }

    @Override
    public void decorateChild(final int groupIndex, int index, View childView, ArrayList<ArrayList<ItemBase>> childItems) {
        // Fills each reused child row according to its group's type. Every visibility and text is
        // set in each branch because the row view may still hold another row's values.
        final DocumentModel model = (DocumentModel) childItems.get(groupIndex).get(index);

        TextView title = (TextView) childView.findViewById(R.id.child_doc_title);
        title.setText(model.docName);

        TableLayout textLayout = (TableLayout) childView.findViewById(R.id.bottom_text);
        TextView textSubTitle = (TextView) childView.findViewById(R.id.child_doc_suffix);
        TextView textMore = (TextView) childView.findViewById(R.id.more);
        TextView textPostFix = (TextView) childView.findViewById(R.id.child_doc_postfix);
        ImageView rightIcon = (ImageView) childView.findViewById(R.id.right_icon);
        LinearLayout addSigner = (LinearLayout) childView.findViewById(R.id.add_signer_layout);
        TextView rightTopText = (TextView) childView.findViewById(R.id.right_top_text);
        TextView rightBottomText = (TextView) childView.findViewById(R.id.right_bottom_text);

        DocumentTitle group = (DocumentTitle) listAdapter.getGroup(groupIndex);
        String postfixMsg = "";
        // For Need_Your_Sign, shows up to two current signers, replacing the current user with the
        // "myself" string. A "more" marker appears when there are more than two.
        if (group.getGroupType() == DocGroupType.Need_Your_Sign) {
            if (model.signingNum > 0) {
                textLayout.setVisibility(View.VISIBLE);
                String signerList = "";
                // Uses the full name only when both the first and last name are present, and the
                // role name otherwise.
                if (!TextUtils.isEmpty(model.signingList.get(0).firstName) && !TextUtils.isEmpty(model.signingList.get(0).lastName)) {
                    signerList = model.signingList.get(0).firstName + " "
                            + model.signingList.get(0).lastName;
                } else {
                    signerList = model.signingList.get(0).roleName;
                }

                if (model.signingList.get(0).userId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                    signerList = getHostResources().getString(R.string.doc_singner_name_myself);
                }

                if (model.signingNum > 1) {
                    // If the second signer is the current user, the "myself" string is placed
                    // before the first name. For example, signers "A B" then the current user show
                    // as "myself, A B".
                    if (model.signingList.get(1).userId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                        signerList = getHostResources().getString(R.string.doc_singner_name_myself) + ", " + signerList;
                    } else {
                        signerList += ", " + model.signingList.get(1).firstName + " " + model.signingList.get(1).lastName;
                    }
                }

                textSubTitle.setText(signerList);

                if (model.signingNum > 2) {
                    textMore.setVisibility(View.VISIBLE);
                } else {
                    textMore.setVisibility(View.GONE);
                }

                postfixMsg = getHostResources().getString(R.string.signing);
                textPostFix.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }

            // Rows that need the user's signature show the owner-sign icon and hide the add-signer
            // block.
            rightIcon.setImageResource(R.drawable.document_owner_sign_icon);
            addSigner.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
        } else if (group.getGroupType() == DocGroupType.Signing) {
            // Signing rows list signers the same way, but without the current-user substitution.
            // The right side shows the signing count over "Signing".
            if (model.signingNum > 0) {
                textLayout.setVisibility(View.VISIBLE);
                String signerList = "";
                if (!TextUtils.isEmpty(model.signingList.get(0).firstName) && !TextUtils.isEmpty(model.signingList.get(0).lastName)) {
                    signerList = model.signingList.get(0).firstName + " "
                            + model.signingList.get(0).lastName;
                } else {
                    signerList = model.signingList.get(0).roleName;
                }
                if (model.signingNum > 1) {
                    signerList += ", " + model.signingList.get(1).firstName + " " + model.signingList.get(1).lastName;
                }

                textSubTitle.setText(signerList);

                if (model.signingNum > 2) {
                    textMore.setVisibility(View.VISIBLE);
                } else {
                    textMore.setVisibility(View.GONE);
                }

                postfixMsg = getHostResources().getString(R.string.signing);
                textPostFix.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }

            rightTopText.setText(String.valueOf(model.signingNum));
            rightBottomText.setText("Signing");

            addSigner.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
        } else if (group.getGroupType() == DocGroupType.Unassigned) {
            textLayout.setVisibility(View.VISIBLE);

            textSubTitle.setText(model.roleName);

            textMore.setVisibility(View.GONE);

            postfixMsg = getHostResources().getString(R.string.need_sign);
            rightTopText.setText("Add");
            rightBottomText.setText("Signer");

            addSigner.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
        } else if (group.getGroupType() == DocGroupType.Signed) {
            // Signed rows list the first two signed names, with the same "more" marker rule, and
            // show the signed count on the right.
            if (model.signedNum > 0) {
                textLayout.setVisibility(View.VISIBLE);
                String signerList = "";
                if (!TextUtils.isEmpty(model.signedList.get(0).firstName) && !TextUtils.isEmpty(model.signedList.get(0).lastName)) {
                    signerList = model.signedList.get(0).firstName + " " + model.signedList.get(0).lastName;
                } else {
                    signerList = model.signedList.get(0).roleName;
                }

                if (model.signedNum > 1) {
                    signerList += ", " + model.signedList.get(1).firstName + " " + model.signedList.get(1).lastName;
                }

                textSubTitle.setText(signerList);

                if (model.signedNum > 2) {
                    textMore.setVisibility(View.VISIBLE);
                } else {
                    textMore.setVisibility(View.GONE);
                }

                postfixMsg = getHostResources().getString(R.string.Signed);
                textPostFix.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }

            rightTopText.setText(String.valueOf(model.signedNum));
            rightBottomText.setText("Signed");

            addSigner.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.GONE);
        } else if (group.getGroupType() == DocGroupType.Approved) {

            // Approved rows show the approver's name and the formatted approval date when an
            // approver exists.
            if (model.approver != null) {
                textLayout.setVisibility(View.VISIBLE);

                String approver = model.approver.firstName + " "
                        + model.approver.lastName + ", " + Methods.formatDateUs(model.approver.approvedTime);

                textSubTitle.setText(approver);

                textMore.setVisibility(View.GONE);

                postfixMsg = getHostResources().getString(R.string.Approved);
                textPostFix.setVisibility(View.VISIBLE);
            } else {
                textLayout.setVisibility(View.GONE);
            }

            rightIcon.setImageResource(R.drawable.document_approved_icon_new);

            addSigner.setVisibility(View.GONE);
            rightIcon.setVisibility(View.VISIBLE);
        }

        // The postfix is italic and stays empty for any group type that set no message above.
        SpannableStringBuilder style = new SpannableStringBuilder(postfixMsg);
        style.setSpan(new StyleSpan(Typeface.ITALIC), 0, postfixMsg.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textPostFix.setText(style);
        textPostFix.requestLayout();

        // The click listener is rebuilt on every bind so the reused row always acts for its
        // current model and group.
        childView.findViewById(R.id.right_layout).setOnClickListener(buildRowClickListener(group.getGroupType(), model));
    }

    @Override
    public void onItemMarked(int groupIndex, int index) {
    }

    @Override
    public void onClick(View view) {
        // Only back_to_list, on the summary header, is handled here.
        switch (view.getId()) {
            case R.id.back_to_list:{
                reloadDocuments();
                break;
            }
        }
    }

    @Override
    public void onGroupStateChanged(boolean expanded, int groupType, int position) {
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent keyEvent) {
        // do nothing here
        return super.onKeyEvent(keyCode, keyEvent);
    }

    @Override
    public void onItemClicked(int itemX) {

    }

    /**
     * Passed to the adapter constructor in initAdapter. It returns null, so no menu items are
     * supplied.
     */
    public ArrayList<MenuItemDesc> getMenuItems() {
        return null;
    }

    @Override
    public void onMenuItemClicked(int itemX, int menuX, String action) {

    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        return null;
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if (itemManager != null) {
            itemManager.startShakeDetection();
        }
    }

}
