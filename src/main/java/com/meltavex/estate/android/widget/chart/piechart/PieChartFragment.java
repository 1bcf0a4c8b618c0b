/*
 * Shows one of nine report kinds as a pie chart, picked by fromType from the launch Bundle. The
 * static start methods pack that Bundle, onEnterCreated unpacks it into fields, and onCreateView
 * inflates the layout and calls initViews, which calls loadData. Each data path fills the parallel
 * lists labels, values, names and headUrls, either in a network callback or from parcelled
 * transaction items. It then builds BasePieChartData and PieChartConfig, writes the static
 * PieChartConfig.centerText, attaches a selection listener and hands the config to ChartUtil.
 * Selecting a slice runs animations whose callbacks swap the header text and images, and empty
 * results inflate a ViewStub with a message and an action button for the type.
 */
package com.meltavex.estate.android.widget.chart.piechart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.baseenum.SourceType;
import com.meltavex.estate.android.chime.TransReportFragment;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.TransactionListFragment;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements RotateAnimation.InterpolatedTimeListener so that onInterpolatedTime receives the
 * progress of the rotation started in startSelectionAnimation. That is where the centre text is
 * swapped partway through a selection.
 */
public class PieChartFragment extends BaseFragment implements RotateAnimation.InterpolatedTimeListener{

    /**
     * Layout inflated in onCreateView. Every findViewById goes through it, so initViews and
     * showEmptyView only work after inflation.
     */
    private View mRootView;

    private PieChart piechart;
    /**
     * Rebuilt by every data path from labels and values, so slice i of the chart is index i of
     * those lists.
     */
    private BasePieChartData mChartData;
    /**
     * Holds the selection listener. setChartSelectionListener does nothing while this is null, so
     * each path assigns it before attaching the listener.
     */
    private PieChartConfig mChartConfig;

    /**
     * Shows the value of the selected slice, for example "12 Leads" or "$ 2,500,000". This is the
     * view rotated by startSelectionAnimation.
     */
    private TextView mSelectedContentView;
    private LinearLayout mHomeLayout;

    private TextView mHeadDescView;
    private RoundedImageView mHeadImageView;
    private TextView mHeadNameView;
    /**
     * Second head image. It gets the newly selected slice's picture at once and slides in with the
     * outgoing head. mHeadImageView only takes the new picture when that slide ends.
     */
    private RoundedImageView mHideHeadImageView;
    /**
     * Hidden by the address and total-number paths, which describe a slice by text in
     * mLeadAddressView instead of a head picture.
     */
    private RelativeLayout mHeadIconLayout;
    private TextView mLeadAddressView;

    /**
     * mEmptyView, mEmptyTextView and mBottomButton are only looked up in showEmptyView after the
     * stub is inflated. They stay null until an empty state has been shown, which is why
     * onActivityResult checks mEmptyView for null.
     */
    private RelativeLayout mEmptyView;
    private ViewStub mEmptyStubView;
    private TextView mEmptyTextView;
    private TextView mBottomButton;

    /**
     * Agent list, shown in place of mScrollView when the title-bar list icon is toggled.
     */
    private RecyclerView mRecycleView;
    private PiechartRecycleViewAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private ImageView mListIcon;
    private ScrollView mScrollView;

    /**
     * Broadcast action sent from onActivityResult after a lead is added from the empty state.
     */
    public static String ACTION_ADD_PERSON = "add_a_person_action";

    //entry后的选择的项目index
    private int mSelectIndex = -1;
    //选择了项目entry后，在动画转到一半的时候需要修改成的文字
    private String mCenterText = "";

    //因为需要要求饼状图的实现高度等于父控件宽度，所以在布局计算完毕后设置一个高度
    private boolean mIsSetHeight= false;

    private PercentFormatter percentFormatter = new PercentFormatter();

    /**
     * JSON array of the ids split from idsParam in onEnterCreated.
     */
    private JsonArray idsObject;
    /**
     * Raw comma-separated id string from KEY_IDS, passed unchanged to every ServiceProvider report
     * request.
     */
    private String idsParam;
    /**
     * fromTime and endTime are only set when the Bundle carries them, otherwise they keep 0. They
     * go to the report requests together with filterTimeType.
     */
    private long fromTime;
    private long endTime;

    /**
     * labels, values, names and headUrls are parallel: entry i of each describes slice i. Only
     * labels and values feed the chart. The score and address paths leave headUrls empty, the
     * score and total-number paths leave headUrls empty, and the source path never assigns names
     * or headUrls.
     */
    private List<String> labels;
    private List<Long> values;
    private List<String> names;
    private List<String> headUrls;
    /**
     * Parsed only for the task, call and email reports. It drives the agent list and whether the
     * list icon is visible.
     */
    private ArrayList<AgentInfo> agentInfos;

    /**
     * Total from the response, read from a different JSON key per report and shown as the initial
     * centre text.
     */
    private long totalCount;
    /**
     * A 60dp square with the default head for both stub and failure. initViews builds it before
     * loadData because the transaction paths call loadImage with it synchronously.
     */
    private LoadOptions loadOptions;
    /**
     * Set when a selection animation starts and cleared by the first interpolated-time callback
     * past 0.5, so the text swap happens once per rotation.
     */
    private boolean isAnimating;

    /**
     * Bundle keys shared by the start methods, which write them, and onEnterCreated, which reads
     * them.
     */
    private static String KEY_IDS = "ids";
    private static String KEY_FROM_TIME = "from_time";
    private static String KEY_END_TIME = "end_time";
    private static String KEY_FROM_TYPE = "from_type";
    private static String KEY_FILTER_TIME_TYPE = "filter_time_type";
    private static String KEY_SOURCE_ITEMS = "transation_source_items";
    private static String KEY_MEMBER_ITEMS = "transation_member_items";
    private static String KEY_TRANSACTION_ITEMS = "transation_by_transaction_items";
    private static String KEY_TOTAL_NUM = "transation_total_num";

    /**
     * True while the chart scroll view is visible and false while the agent list is visible. It is
     * flipped by the list icon's click handler.
     */
    private boolean mShowingDashBoard = true;
    /**
     * Stays 0 if the Bundle has no KEY_FROM_TYPE, and then no branch in loadData, showEmptyView or
     * the selection listener matches.
     */
    private int fromType;//1:total ,2:tast,3:email,4:calls, 5 by members, 6 by source 7 by address 8 by score 9 by transactions
    private int filterTimeType;

    /**
     * The int VALUE of each constant is compared against fromType; the fragment never stores the
     * enum itself. getVALUE and direct reads of VALUE are used interchangeably.
     */
    public static enum FROM_TYPE_ENUM{
        TOTAL_NUM(1),TASK(2),EMAIL(3), CALLS(4), TRANSACTION_MEMBER(5) , TRANSACTION_SOURCE(6), LEAD_BY_ADDRESS(7), LEAD_BY_SCORE(8), TRANSACTION_BY_TRANSACTIONS(9);
        public int VALUE;
        FROM_TYPE_ENUM(int value){
            this.VALUE = value;
        }
        public int getVALUE(){
            return VALUE;
        }
    }

    /**
     * memberItems, sourceItems and transactionItems come parcelled in the arguments. The
     * transaction report types render from them without any network request.
     */
    private ArrayList<TransReportFragment.MemberTransItem> memberItems;
    private ArrayList<TransReportFragment.SourceTransItem> sourceItems;
    private ArrayList<TransReportFragment.ByTransItem> transactionItems;
    /**
     * Groups digits with commas and prints no decimals, for example 1234567 becomes "1,234,567".
     */
    private DecimalFormat amountFormatter = new DecimalFormat("###,###,###,###,###,###");
    /**
     * Filled from KEY_TOTAL_NUM, which every transaction start method supplies.
     * showTransactionByTransaction replaces it with the item count.
     */
    private int mTransactionCount = -1;

    /**
     * Parses the agent array into agentInfos and builds the adapter, then attaches the layout
     * manager and adapter through runOnUiThreadIfAttached. The list icon is shown only when at
     * least one agent was parsed. The task, call and email handlers pass the full, unfolded agent
     * array, so the list can hold more entries than the ten-slice chart.
     */
    private void loadAgentList(JsonArray agentInfoJson) {
        agentInfos = AgentInfo.fromJsonArray(agentInfoJson);
        mAdapter = new PiechartRecycleViewAdapter(getHostActivity(), agentInfos);
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                mLayoutManager = new LinearLayoutManager(getHostActivity());
                mRecycleView.setLayoutManager(mLayoutManager);
                mRecycleView.setAdapter(mAdapter);
                if (agentInfos != null && agentInfos.size()>0) {
                    // The icon starts hidden when createTitleView ran while agentInfos was still
                    // empty. This reveals it once data arrives.
                    if (mListIcon != null && mListIcon.getVisibility() == View.GONE) {
                        mListIcon.setVisibility(View.VISIBLE);
                    }
                }else{
                    mListIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Dispatches on fromType. The four activity reports and the address and score reports show the
     * loading view and send the shared ids and time filters with a callback for their type. The
     * three transaction reports render at once from parcelled items. onActivityResult calls this
     * again to reload after a lead is added.
     */
    private void loadData() {
        if (fromType == FROM_TYPE_ENUM.CALLS.VALUE) {//通话量
            showLoadingView();
            ServiceProvider.getLeadCallActivityReport(idsParam, fromTime, endTime, filterTimeType, callsResponse);
        }else if(fromType == FROM_TYPE_ENUM.EMAIL.VALUE){//邮件量
            showLoadingView();
            ServiceProvider.getLeadEmailActivityReport(idsParam, fromTime, endTime, filterTimeType, emailsResponse);
        }else if(fromType == FROM_TYPE_ENUM.TASK.VALUE){//完成的任务量
            showLoadingView();
            ServiceProvider.getLeadTaskActivityReport(idsParam, fromTime, endTime, filterTimeType, tasksResponse);
        }else if(fromType == FROM_TYPE_ENUM.TOTAL_NUM.VALUE){
            showLoadingView();
            ServiceProvider.getLeadTotalReport(idsParam, fromTime, endTime, filterTimeType, totalNumResponse);
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_MEMBER.VALUE){
            showTransactionByMember();
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.VALUE){
            showTransactionBySource();
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_ADDRESS.VALUE){
            showLoadingView();
            ServiceProvider.mergeLeadReportByAddress(idsParam, fromTime, endTime, filterTimeType, cityResponse);
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.VALUE){
            showLoadingView();
            ServiceProvider.mergeLeadReportByScore(idsParam, fromTime, endTime, filterTimeType, scoreResponse);
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.VALUE) {
            showTransactionByTransaction();
        }
    }

    /**
     * Copies each item's agent name, head URL, sale price and item name into the parallel lists.
     * The header shows the first item until a slice is chosen. The centre text reads "Top 10
     * Transactions" when there are ten or more items, otherwise the count with a singular or
     * plural noun: 3 gives "3 Transactions" and 1 gives "1 Transaction".
     */
    private void showTransactionByTransaction(){
        if(transactionItems!=null && transactionItems.size()>0){
            names = new ArrayList<String>();
            headUrls = new ArrayList<String>();
            labels = new ArrayList<String>();
            values = new ArrayList<Long>();
            for(int i=0; i<transactionItems.size(); i++){
                TransReportFragment.ByTransItem item = transactionItems.get(i);
                names.add(item.agentName);
                headUrls.add(item.agentHeadUrl);
                values.add(item.salePrice);
                labels.add(item.name);
            }
            // Replaces the total passed in KEY_TOTAL_NUM with the number of items actually
            // charted.
            mTransactionCount = transactionItems.size();
            mChartData = new BasePieChartData(labels, values);
            mChartConfig = new PieChartConfig(mChartData);
            // The header is preset to index 0, matching the first slice, until a selection changes
            // it.
            mHeadImageView.loadImage(headUrls.get(0), loadOptions,null);
            mHeadNameView.setText(names.get(0));
            mHeadDescView.setText("Agent");
            if(mTransactionCount>=10) {
                // centerText is static and shared by every PieChartConfig, so it is written here
                // before applyConfig runs.
                PieChartConfig.centerText = "Top 10 Transactions";
            } else {
                PieChartConfig.centerText = mTransactionCount+
                        (mTransactionCount>1?" Transactions":" Transaction");
            }
            // Shows the first slice's amount, for example 2500000 becomes "$ 2,500,000".
            mSelectedContentView.setText("$ " + amountFormatter.format(values.get(0)));
            // The listener is attached to mChartConfig before the config is applied to the chart.
            setChartSelectionListener();
            ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
        } else{
            showEmptyState();
        }
    }

    /**
     * Labels are user ids as strings, values are summed sales, and names and head URLs feed the
     * header. The centre text uses mTransactionCount from the arguments with the same singular and
     * plural rule, so 5 gives "5 Transactions".
     */
    private void showTransactionByMember(){
        if(memberItems!=null && memberItems.size()>0) {
            names = new ArrayList<String>();
            headUrls = new ArrayList<String>();
            labels = new ArrayList<String>();
            values = new ArrayList<Long>();
            for (int i = 0; i < memberItems.size(); i++) {
                TransReportFragment.MemberTransItem item = memberItems.get(i);
                names.add(item.name);
                headUrls.add(item.headUrl);
                values.add(item.summarySale);
                labels.add(item.userId+"");
            }
            mChartData = new BasePieChartData(labels, values);
            mChartConfig = new PieChartConfig(mChartData);
            mHeadImageView.loadImage(headUrls.get(0), loadOptions,null);
            mHeadNameView.setText(names.get(0));
            mHeadDescView.setText("Agent");
            PieChartConfig.centerText = mTransactionCount+(mTransactionCount>1?" Transactions":" Transaction");
            mSelectedContentView.setText("$ " + amountFormatter.format(values.get(0)));
            setChartSelectionListener();
            ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
        } else {
            showEmptyState();
        }
    }

    /**
     * Builds only labels, taken from the source codes, and values. The header image comes from
     * SourceType for the first source, and the description becomes "From " plus its sourceName. On
     * selection the image and text are read straight from sourceItems by index, since no names or
     * headUrls lists exist on this path.
     */
    private void showTransactionBySource(){
        if(sourceItems!=null && sourceItems.size()>0){
            labels = new ArrayList<String>();
            values = new ArrayList<Long>();
            for(int i=0; i<sourceItems.size(); i++){
                TransReportFragment.SourceTransItem item = sourceItems.get(i);
                values.add(item.summarySale);
                labels.add(item.source+"");
            }
            mChartData = new BasePieChartData(labels, values);
            mChartConfig = new PieChartConfig(mChartData);
            SourceType.setHeadImgByLeadSource(mHeadImageView,sourceItems.get(0).source);
            setFromText(mHeadDescView,sourceItems.get(0).sourceName);
            PieChartConfig.centerText = mTransactionCount+(mTransactionCount>1?" Transactions":" Transaction");
            mSelectedContentView.setText("$ " + amountFormatter.format(values.get(0)));
            setChartSelectionListener();
            ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
        }else{
            showEmptyState();
        }
    }

    /**
     * Looks up views inside the inflated stub, then sets a title, message and bottom button per
     * fromType. The total-number button opens AddLeadFragment for a result, the transaction
     * buttons open TransactionListFragment, and the email, call, address and score types hide the
     * button. The address and score branches set no title here, so the one from setTitleForType
     * remains.
     */
    private void showEmptyView(){
        mEmptyView = (RelativeLayout) mRootView.findViewById(R.id.piechart_empty_rl);
        mEmptyView.setVisibility(View.VISIBLE);
        mBottomButton = (TextView) mRootView.findViewById(R.id.bottom_btn);
        mEmptyTextView = (TextView) mRootView.findViewById(R.id.empty_text);
        if (fromType == FROM_TYPE_ENUM.TOTAL_NUM.VALUE) {
            setTitle("Total Number");
            setEmptyText(mEmptyTextView, R.string.report_empty_total_num_str);
            mBottomButton.setText("Add a lead");
            mBottomButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // REQUEST_ADD_PERSON ties this launch to the result handled in
                    // onActivityResult.
                    TerminalIAcitvity.launchPageForResult(getHostActivity(), AddLeadFragment.class, null, REQUEST_ADD_PERSON);
                }
            });
        }else if(fromType == FROM_TYPE_ENUM.EMAIL.VALUE){
            setTitle("Emails Sent");
            setEmptyText(mEmptyTextView, R.string.report_empty_emails_str);
            mBottomButton.setVisibility(View.GONE);
        }else if(fromType == FROM_TYPE_ENUM.TASK.VALUE){
            setTitle("Completed Tasks");
            setEmptyText(mEmptyTextView, R.string.report_empty_tasks_str);
            mBottomButton.setText("Go to Tasks");
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }else if(fromType == FROM_TYPE_ENUM.CALLS.VALUE){
            setTitle("Calls Made");
            setEmptyText(mEmptyTextView, R.string.report_empty_calls_str);
            mBottomButton.setVisibility(View.GONE);
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.VALUE){
            setTitle("Volume by Source");
            setEmptyText(mEmptyTextView, R.string.report_empty_transaction_str);
            mBottomButton.setText("Go to Transactions");
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the transaction list with no parameters and without waiting for a
                    // result.
                    TerminalIAcitvity.launchPageWithParams(getHostActivity(), TransactionListFragment.class, null, null);
                }
            });
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_MEMBER.VALUE){
            setTitle("Volume by Member");
            setEmptyText(mEmptyTextView, R.string.report_empty_transaction_str);
            mBottomButton.setText("Go to Transactions");
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TerminalIAcitvity.launchPageWithParams(getHostActivity(), TransactionListFragment.class, null, null);
                }
            });
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.VALUE){
            setTitle("Volume by Transaction");
            setEmptyText(mEmptyTextView, R.string.report_empty_transaction_str);
            mBottomButton.setText("Go to Transactions");
            mBottomButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TerminalIAcitvity.launchPageWithParams(getHostActivity(), TransactionListFragment.class, null, null);
                }
            });
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_ADDRESS.VALUE){
            setEmptyText(mEmptyTextView, R.string.report_empty_address_str);
            // Centres the message both horizontally and vertically for the address and score
            // types.
            mEmptyTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mBottomButton.setVisibility(View.GONE);

        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.VALUE){
            setEmptyText(mEmptyTextView, R.string.report_empty_score_str);
            mEmptyTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            mBottomButton.setVisibility(View.GONE);
        }
    }

    /**
     * Called from initViews before any data arrives, so the title is already in place while
     * loading.
     */
    private void setTitleForType() {
        if (fromType == FROM_TYPE_ENUM.TOTAL_NUM.VALUE) {
            setTitle("Total Number");
        }else if(fromType == FROM_TYPE_ENUM.EMAIL.VALUE){
            setTitle("Emails Sent");
        }else if(fromType == FROM_TYPE_ENUM.TASK.VALUE){
            setTitle("Completed Tasks");
        }else if(fromType == FROM_TYPE_ENUM.CALLS.VALUE){
            setTitle("Calls Made");
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.VALUE){
            setTitle("Volume by Source");
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_MEMBER.VALUE){
            setTitle("Volume by Member");
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.VALUE){
            setTitle("Volume by Transaction");
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.VALUE){
            setTitle("Volume by Score");
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_ADDRESS.VALUE){
            setTitle("Volume by City");
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.VALUE){
            setTitle("Volume by Transaction");
        }
    }

    /**
     * Binds views, sets the title and loading overlay, prepares loadOptions, then calls loadData.
     * This order matters because the transaction paths write to views and use loadOptions
     * synchronously inside loadData.
     */
    private void initViews() {

        piechart = (PieChart) mRootView.findViewById(R.id.piechart);
        mSelectedContentView = (TextView) mRootView.findViewById(R.id.piechart_select_item_content_tv);
        mHomeLayout = (LinearLayout) mRootView.findViewById(R.id.piechart_home_rl);

        mHeadDescView = (TextView) mRootView.findViewById(R.id.piechart_head_desc);
        mHeadImageView = (RoundedImageView) mRootView.findViewById(R.id.piechart_head_icon_riv);
        mHeadNameView = (TextView) mRootView.findViewById(R.id.piechart_head_name);

        mHideHeadImageView = (RoundedImageView) mRootView.findViewById(R.id.piechart_headhide_icon_riv);
        mHeadIconLayout = (RelativeLayout) mRootView.findViewById(R.id.piechart_head_icon_rl);
        mLeadAddressView = (TextView) mRootView.findViewById(R.id.piechart_lead_address_tv);

        mEmptyStubView = (ViewStub) mRootView.findViewById(R.id.piechart_empty_viewstub);
        mRecycleView = (RecyclerView) mRootView.findViewById(R.id.piechart_recycleview);
        mScrollView = (ScrollView) mRootView.findViewById(R.id.piechart_scrollview);

        setTitleForType();
        showLoading((ViewGroup) mRootView);
        loadOptions = new LoadOptions();
        int px = Methods.dpToPx(60);
        loadOptions.setSize(px, px);
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.stubImage = R.drawable.default_head_image;
        loadData();

        // Makes the chart square once it has been measured: a measured width of 1080 sets the
        // height to 1080. Returning true lets the frame draw.
        mHomeLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!mIsSetHeight) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) piechart.getLayoutParams();
                    layoutParams.height = piechart.getMeasuredWidth();
                    Log.d("PieChartActivity", "width" + piechart.getMeasuredWidth());
                    mIsSetHeight = true;
                }
                return true;
            }
        });
    }

    /**
     * Maps the three score-zone labels to their drawables, using a 60dp load size. Any other label
     * leaves the image unchanged, and score must be non-null.
     */
    private void setScoreHeadImage(RoundedImageView headView,String    score){
        LoadOptions options = new LoadOptions();
        int px = Methods.dpToPx(60);
        options.setSize(px, px);
        if(score.equals("0-60 score")){
            headView.setImageResource(options,R.drawable.piechart_score_0_60);
        }else if(score.equals("61-80 score")){
            headView.setImageResource(options,R.drawable.piechart_score_61_80);
        }else if(score.equals("81-100 score")){
            headView.setImageResource(options,R.drawable.piechart_score_81_100);
        }
    }

    /**
     * Prefixes the value with "From ", so "Referral" becomes "From Referral".
     */
    private void setFromText(TextView from,String value){
        from.setText("From "+value);
    }

    /**
     * Does nothing until mChartConfig exists. On selection the Highlight x-index is the slice
     * index, which is also the index into the parallel lists because the chart data was built from
     * them in the same order. The listener builds mCenterText per type, loads the incoming picture
     * into the hidden head image, and starts the animations.
     */
    private void setChartSelectionListener(){
        if(mChartConfig != null){

            mChartConfig.setListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                    Log.d("renlei onvalueselected", "entry"+e.getVal()+"dataindex"+dataSetIndex+"Highlight"+h.toString());
                    Log.d("onValueSelected", "x :" + PieChartConfig.chartData.xValues.get(h.getXIndex()) + " y :" + PieChartConfig.chartData.entries.get(h.getXIndex()).getVal());
                    mSelectIndex = h.getXIndex();
                    if(fromType == FROM_TYPE_ENUM.TOTAL_NUM.VALUE) {
                        // A count above 1 takes the plural noun, so 5 gives "5 Leads", while both
                        // 1 and 0 give "Lead".
                        mCenterText = Math.round(values.get(mSelectIndex)) + (values.get(mSelectIndex) > 1 ? " Leads" : " Lead");
                    } else if(fromType == FROM_TYPE_ENUM.EMAIL.VALUE) {
                        mCenterText = Math.round(values.get(mSelectIndex)) + (values.get(mSelectIndex) > 1 ? " Emails" : " Email");
                        // Index 9 with "OtherUrl" is the merged "Other" slice made by the response
                        // handlers. It has no real head URL, so a fixed icon is shown instead.
                        if(mSelectIndex == 9 && headUrls.get(mSelectIndex).equals("OtherUrl")){
                            mHideHeadImageView.setImageResource(R.drawable.piechart_top10_other_icon);
                        }else {
                            mHideHeadImageView.loadImage(headUrls.get(mSelectIndex),loadOptions,null);
                        }
                    }else if(fromType == FROM_TYPE_ENUM.CALLS.VALUE) {
                        mCenterText = Math.round(values.get(mSelectIndex)) + (values.get(mSelectIndex) > 1 ? " Calls" : " Call");
                        if(mSelectIndex == 9 && headUrls.get(mSelectIndex).equals("OtherUrl")){
                            mHideHeadImageView.setImageResource(R.drawable.piechart_top10_other_icon);
                        }else {
                            mHideHeadImageView.loadImage(headUrls.get(mSelectIndex),loadOptions,null);
                        }
                    }else if(fromType == FROM_TYPE_ENUM.TASK.VALUE) {
                        mCenterText = Math.round(values.get(mSelectIndex)) + " Completed";
                        if(mSelectIndex == 9 && headUrls.get(mSelectIndex).equals("OtherUrl")){
                            mHideHeadImageView.setImageResource(R.drawable.piechart_top10_other_icon);
                        }else {
                            mHideHeadImageView.loadImage(headUrls.get(mSelectIndex),loadOptions,null);
                        }
                    }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_MEMBER.VALUE){
                        mCenterText = "$ " + amountFormatter.format(values.get(mSelectIndex));
                        mHideHeadImageView.loadImage(headUrls.get(mSelectIndex),loadOptions,null);
                    }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.VALUE){
                        mCenterText = "$ " + amountFormatter.format(values.get(mSelectIndex));
                        // The source path has no headUrls list, so the picture comes from the
                        // source code of the selected item.
                        SourceType.setHeadImgByLeadSource(mHideHeadImageView, sourceItems.get(mSelectIndex).source);
                    }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_ADDRESS.VALUE){
                        // The address path changes only text; its head icon layout is hidden.
                        mCenterText = Math.round(values.get(mSelectIndex)) + (values.get(mSelectIndex) > 1 ? " Leads" : " Lead");
                    }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.VALUE){
                        // The score path picks the image from the zone label at this index.
                        setScoreHeadImage(mHideHeadImageView, labels.get(mSelectIndex));
                        mCenterText = Math.round(values.get(mSelectIndex)) + (values.get(mSelectIndex) > 1 ? " Leads" : " Lead");
                    }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.VALUE){
                        mCenterText = "$ " + amountFormatter.format(values.get(mSelectIndex));
                        mHideHeadImageView.loadImage(headUrls.get(mSelectIndex),loadOptions,null);
                    }
                    // Runs last, after mSelectIndex, mCenterText and the hidden image are set,
                    // because the animation callbacks read all three.
                    startSelectionAnimation();
                }

                @Override
                public void onNothingSelected() {
                }
            });
        }
    }

    /**
     * Skips the update when the view is null, the resource id is not positive, or host resources
     * are unavailable, leaving the text from the layout.
     */
    private void setEmptyText(TextView tv,int stringInt){
        if(tv != null && stringInt > 0 && getHostResources() != null) {
            tv.setText(getHostResources().getString(stringInt));
        }
    }

    /**
     * Entry point for the six network report types. ids is a comma-separated string that
     * onEnterCreated splits.
     */
    public static void startWithIds(Context context, String ids, long fromTime, long endTime, int filterTimeType, int fromType) {
        Bundle bd = new Bundle();
        bd.putString(KEY_IDS, ids);
        bd.putLong(KEY_FROM_TIME, fromTime);
        bd.putLong(KEY_END_TIME, endTime);
        bd.putInt(KEY_FROM_TYPE, fromType);
        bd.putInt(KEY_FILTER_TIME_TYPE, filterTimeType);
        TerminalIAcitvity.launchPage(context, PieChartFragment.class, bd);
    }

    /**
     * Inflates the empty stub, then fills it through showEmptyView.
     */
    private void showEmptyState() {
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                // After a first inflate the stub is removed from its parent, so getRootView
                // returns the stub itself, which is not a ViewGroup. The check therefore skips a
                // second inflate, which ViewStub would reject, when the empty state is shown
                // again.
                View inflaterView = mEmptyStubView.getRootView();
                if (inflaterView != null && inflaterView instanceof ViewGroup) {
                    mEmptyStubView.inflate();
                }
                showEmptyView();
            }
        });
    }

    /**
     * Launches the member report. totalNum becomes mTransactionCount and the items are parcelled
     * under KEY_MEMBER_ITEMS.
     */
    public static void startForMembers(Context context, ArrayList<TransReportFragment.MemberTransItem> items, int totalNum) {
        Bundle bd = new Bundle();
        bd.putInt(KEY_FROM_TYPE, FROM_TYPE_ENUM.TRANSACTION_MEMBER.VALUE);
        bd.putInt(KEY_TOTAL_NUM, totalNum);
        bd.putParcelableArrayList(KEY_MEMBER_ITEMS, items);
        TerminalIAcitvity.launchPage(context, PieChartFragment.class, bd);
    }

    /**
     * Launches the per-transaction report. totalNum is later replaced by the item count in
     * showTransactionByTransaction.
     */
    public static void startForTransactions(Context context, ArrayList<TransReportFragment.ByTransItem> items, int totalNum) {
        Bundle bd = new Bundle();
        bd.putInt(KEY_FROM_TYPE, FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.VALUE);
        bd.putParcelableArrayList(KEY_TRANSACTION_ITEMS, items);
        bd.putInt(KEY_TOTAL_NUM, totalNum);
        TerminalIAcitvity.launchPage(context, PieChartFragment.class, bd);
    }

    /**
     * Launches the source report, with the items under KEY_SOURCE_ITEMS and totalNum as the
     * transaction count.
     */
    public static void startForSources(Context context, ArrayList<TransReportFragment.SourceTransItem> items, int totalNum) {
        Bundle bd = new Bundle();
        bd.putInt(KEY_FROM_TYPE, FROM_TYPE_ENUM.TRANSACTION_SOURCE.VALUE);
        bd.putParcelableArrayList(KEY_SOURCE_ITEMS, items);
        bd.putInt(KEY_TOTAL_NUM, totalNum);
        TerminalIAcitvity.launchPage(context, PieChartFragment.class, bd);
    }

    /**
     * Handles the by-city report. It proceeds only when Methods.noError passes, the status code is
     * 0 and data is present; otherwise it just hides the loading view and shows neither chart nor
     * empty state. Each city fills both names and labels and headUrls stays empty. The header
     * switches to the address text view showing the first city.
     */
    private INetResponse cityResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject rspObj = (JsonObject) response;
                JsonObject status = rspObj.getJsonObject("status");
                if (status != null && (int) status.getNum("code") == 0) {
                    JsonObject data = rspObj.getJsonObject("data");
                    if (data != null) {
                        totalCount = data.getNum("totalCount");
                        JsonArray agentInfoJson = data.getJsonArray("cityToLeadCount");
                        names = new ArrayList<String>();
                        headUrls = new ArrayList<String>();
                        labels = new ArrayList<String>();
                        values = new ArrayList<Long>();
                        if (agentInfoJson != null && agentInfoJson.size() > 0) {
                            for (int i = 0; i < agentInfoJson.size(); i++) {
                                JsonObject infoJson = (JsonObject) agentInfoJson.get(i);
                                names.add(infoJson.getString("city"));
                                values.add(infoJson.getNum("leadCount"));
                                labels.add(infoJson.getString("city"));
                            }
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    mLeadAddressView.setVisibility(View.VISIBLE);
                                    mHeadIconLayout.setVisibility(View.GONE);
                                    mChartData = new BasePieChartData(labels, values);
                                    mChartConfig = new PieChartConfig(mChartData);
                                    PieChartConfig.centerText = totalCount + (totalCount > 1 ? " Leads" : " Lead");
                                    // Preselects the first slice's text, so a count of 12 gives
                                    // "12 Leads".
                                    mSelectedContentView.setText(values.get(0) + (values.get(0) > 1 ? " Leads" : " Lead"));
                                    mLeadAddressView.setText(labels.get(0) + "");
                                    ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
                                    setChartSelectionListener();
                                }
                            });
                        } else {
                            showEmptyState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the by-score report. Labels hold the scoreZone strings that setScoreHeadImage
     * matches, and names and headUrls stay empty. Because names is empty, the name fade in
     * startSelectionAnimation leaves the name unchanged.
     */
    private INetResponse scoreResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject rspObj = (JsonObject) response;
                JsonObject status = rspObj.getJsonObject("status");
                if (status != null && (int) status.getNum("code") == 0) {
                    JsonObject data = rspObj.getJsonObject("data");
                    if (data != null) {
                        totalCount = data.getNum("totalCount");
                        JsonArray agentInfoJson = data.getJsonArray("scoreZoneToLeadCount");
                        names = new ArrayList<String>();
                        headUrls = new ArrayList<String>();
                        labels = new ArrayList<String>();
                        values = new ArrayList<Long>();
                        if (agentInfoJson != null && agentInfoJson.size() > 0) {
                            for (int i = 0; i < agentInfoJson.size(); i++) {
                                JsonObject infoJson = (JsonObject) agentInfoJson.get(i);
                                values.add(infoJson.getNum("leadCount"));
                                labels.add(infoJson.getString("scoreZone"));
                            }
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    mChartData = new BasePieChartData(labels, values);
                                    mChartConfig = new PieChartConfig(mChartData);
                                    // The header image and description come from the first zone
                                    // label.
                                    setScoreHeadImage(mHeadImageView, labels.get(0));
                                    mHeadDescView.setText(labels.get(0));
                                    PieChartConfig.centerText = totalCount + (totalCount > 1 ? " Leads" : " Lead");
                                    mSelectedContentView.setText(values.get(0) + (values.get(0) > 1 ? " Leads" : " Lead"));
                                    setChartSelectionListener();
                                    ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
                                }
                            });
                        } else {
                            showEmptyState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the completed-task report. The first ten agents each get a slice. Later agents'
     * counts are summed and, when that sum is positive and ten slices exist, added into slot 9,
     * which is relabelled "Other" with the marker URL "OtherUrl". For example, if slot 9 held 4
     * and the rest held 3, 2 and 1, slot 9 becomes "Other" with 10.
     */
    private INetResponse tasksResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject rspObj = (JsonObject) response;
                JsonObject status = rspObj.getJsonObject("status");
                if (status != null && (int) status.getNum("code") == 0) {
                    JsonObject data = rspObj.getJsonObject("data");
                    if (data != null) {
                        totalCount = data.getNum("totalTaskNum");
                        JsonArray agentInfoJson = data.getJsonArray("agentInfo");
                        names = new ArrayList<String>();
                        headUrls = new ArrayList<String>();
                        labels = new ArrayList<String>();
                        values = new ArrayList<Long>();
                        if (agentInfoJson != null && agentInfoJson.size() > 0) {
                            int size = agentInfoJson.size();
                            long otherTimes = 0;
                            for (int i = 0; i < agentInfoJson.size(); i++) {
                                JsonObject infoJson = (JsonObject) agentInfoJson.get(i);//top10
                                // Indexes 0 to 9 give the ten named slices; the rest only add to
                                // otherTimes.
                                if (i < 10) {
                                    names.add(infoJson.getString("userFirstName") + " " + infoJson.getString("userLastName"));
                                    headUrls.add(infoJson.getString("userHeadUrl"));
                                    values.add(infoJson.getNum("userTaskNum"));
                                    labels.add(infoJson.getString("userFirstName") + " " + infoJson.getString("userLastName"));
                                } else {
                                    otherTimes+=infoJson.getNum("userTaskNum");
                                }
                            }

                            // values.size() == 10 holds only when there were more than ten agents,
                            // so shorter lists are never folded.
                            if(otherTimes>0 && values.size() == 10){
                                otherTimes+=values.get(9);
                                values.set(9,otherTimes);
                                labels.set(9,"Other");
                                names.set(9,"Other");
                                headUrls.set(9,"OtherUrl");
                            }
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    mChartData = new BasePieChartData(labels, values);
                                    mChartConfig = new PieChartConfig(mChartData);
                                    mHeadImageView.loadImage(headUrls.get(0), loadOptions, null);
                                    mHeadDescView.setText("Agent");
                                    mHeadNameView.setText(names.get(0));
                                    PieChartConfig.centerText = totalCount + " Completed";
                                    mSelectedContentView.setText(Math.round(values.get(0)) + " Completed");
                                    setChartSelectionListener();
                                    ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
                                }
                            });
                            // Passes the full agent array, so the list shows every agent, not the
                            // folded ten.
                            loadAgentList(agentInfoJson);
                        } else {
                            showEmptyState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the total-number report grouped by lead source. Labels are the numeric sourceType
     * values as strings, values are lead counts, and names are source names shown as "From <name>"
     * in mLeadAddressView. headUrls stays empty and the head layout is hidden.
     */
    private INetResponse totalNumResponse = new INetResponse() {
        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject rspObj = (JsonObject) response;
                JsonObject status = rspObj.getJsonObject("status");
                if (status != null && (int) status.getNum("code") == 0) {
                    JsonObject data = rspObj.getJsonObject("data");
                    if (data != null) {
                        totalCount = data.getNum("totalNum");
                        JsonArray agentInfoJson = data.getJsonArray("sourceInfo");
                        names = new ArrayList<String>();
                        headUrls = new ArrayList<String>();
                        labels = new ArrayList<String>();
                        values = new ArrayList<Long>();
                        if (agentInfoJson != null && agentInfoJson.size() > 0) {
                            for (int i = 0; i < agentInfoJson.size(); i++) {
                                JsonObject infoJson = (JsonObject) agentInfoJson.get(i);
                                names.add(infoJson.getString("sourceName"));
                                values.add(infoJson.getNum("leadNum"));
                                labels.add(infoJson.getNum("sourceType")+"");
                            }
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    mLeadAddressView.setVisibility(View.VISIBLE);
                                    mHeadIconLayout.setVisibility(View.GONE);
                                    mChartData = new BasePieChartData(labels, values);
                                    mChartConfig = new PieChartConfig(mChartData);
                                    // Guards the "From" text while still reading values.get(0)
                                    // below. The list is non-empty on this path because the loop
                                    // above ran at least once.
                                    if(names != null && names.size()>0){
                                        setFromText(mLeadAddressView,names.get(0));
                                    }
                                    PieChartConfig.centerText = totalCount + (totalCount > 1 ? " Leads" : " Lead");
                                    mSelectedContentView.setText(values.get(0) + (values.get(0) > 1 ? " Leads" : " Lead"));
                                    setChartSelectionListener();
                                    ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
                                }
                            });
                        } else {
                            showEmptyState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the calls report with the same top-ten folding as tasks, using userActivityNum per
     * agent and totalActivityNum as the total. The centre text uses "Call" or "Calls" by the
     * count.
     */
    private INetResponse callsResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject rspObj = (JsonObject) response;
                JsonObject status = rspObj.getJsonObject("status");
                if (status != null && (int) status.getNum("code") == 0) {
                    JsonObject data = rspObj.getJsonObject("data");
                    if (data != null) {
                        totalCount = data.getNum("totalActivityNum");
                        JsonArray agentInfoJson = data.getJsonArray("agentInfo");
                        names = new ArrayList<String>();
                        headUrls = new ArrayList<String>();
                        labels = new ArrayList<String>();
                        values = new ArrayList<Long>();
                        if (agentInfoJson != null && agentInfoJson.size() > 0) {
                            int size = agentInfoJson.size();
                            long otherTimes = 0;
                            for (int i = 0; i < size; i++) {
                                JsonObject infoJson = (JsonObject) agentInfoJson.get(i);
                                if(i < 10){
                                    names.add(infoJson.getString("userFirstName") + " " + infoJson.getString("userLastName"));
                                    headUrls.add(infoJson.getString("userHeadUrl"));
                                    values.add(infoJson.getNum("userActivityNum"));
                                    labels.add(infoJson.getString("userFirstName") + " " + infoJson.getString("userLastName"));
                                }else{
                                    otherTimes+=infoJson.getNum("userActivityNum");
                                }
                            }

                            // Adds the remaining agents' calls into slot 9 only when more than ten
                            // agents came back and their sum is positive.
                            if(otherTimes>0 && values.size() == 10){
                                otherTimes+=values.get(9);
                                values.set(9,otherTimes);
                                labels.set(9,"Other");
                                names.set(9,"Other");
                                headUrls.set(9,"OtherUrl");
                            }
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    mChartData = new BasePieChartData(labels, values);
                                    mChartConfig = new PieChartConfig(mChartData);
                                    mHeadImageView.loadImage(headUrls.get(0), loadOptions, null);
                                    mHeadDescView.setText("Agent");
                                    mHeadNameView.setText(names.get(0));
                                    PieChartConfig.centerText = totalCount + (totalCount > 1 ? " Calls" : " Call");
                                    mSelectedContentView.setText(values.get(0) + (values.get(0) > 1 ? " Calls" : " Call"));
                                    setChartSelectionListener();
                                    ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
                                }
                            });
                            // The agent list receives every agent from the response.
                            loadAgentList(agentInfoJson);
                        } else {
                            showEmptyState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles the emails report in the same way as calls, including folding everything past the
     * tenth agent into an "Other" slot 9. Only the nouns differ.
     */
    private INetResponse emailsResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject rspObj = (JsonObject) response;
                JsonObject status = rspObj.getJsonObject("status");
                if (status != null && (int) status.getNum("code") == 0) {
                    JsonObject data = rspObj.getJsonObject("data");
                    if (data != null) {
                        totalCount = data.getNum("totalActivityNum");
                        JsonArray agentInfoJson = data.getJsonArray("agentInfo");
                        names = new ArrayList<String>();
                        headUrls = new ArrayList<String>();
                        labels = new ArrayList<String>();
                        values = new ArrayList<Long>();
                        if (agentInfoJson != null && agentInfoJson.size() > 0) {
                            int size = agentInfoJson.size();
                            long otherTimes = 0;
                            for (int i = 0; i < agentInfoJson.size(); i++) {
                                JsonObject infoJson = (JsonObject) agentInfoJson.get(i);
                                if(i < 10){
                                    names.add(infoJson.getString("userFirstName") + " " + infoJson.getString("userLastName"));
                                    headUrls.add(infoJson.getString("userHeadUrl"));
                                    values.add(infoJson.getNum("userActivityNum"));
                                    labels.add(infoJson.getString("userFirstName") + " " + infoJson.getString("userLastName"));
                                }else{
                                    otherTimes+=infoJson.getNum("userActivityNum");
                                }
                            }

                            // Same fold rule as the other activity reports: slot 9 becomes "Other"
                            // and its head later shows the fixed icon.
                            if(otherTimes>0 && values.size() == 10){
                                otherTimes+=values.get(9);
                                values.set(9,otherTimes);
                                labels.set(9,"Other");
                                names.set(9,"Other");
                                headUrls.set(9,"OtherUrl");
                            }
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    mChartData = new BasePieChartData(labels, values);
                                    mChartConfig = new PieChartConfig(mChartData);
                                    mHeadImageView.loadImage(headUrls.get(0), loadOptions,null);
                                    mHeadDescView.setText("Agent");
                                    mHeadNameView.setText(names.get(0));
                                    PieChartConfig.centerText = totalCount + (totalCount > 1 ? " Emails" : " Email");
                                    mSelectedContentView.setText(Math.round(values.get(0)) + (values.get(0) > 1 ? " Emails" : " Email"));
                                    setChartSelectionListener();
                                    ChartUtil.getInstance().applyConfig(piechart, mChartConfig);
                                }
                            });

                            loadAgentList(agentInfoJson);
                        } else {
                            showEmptyState();
                        }
                    }
                }
            }
        }
    };

    /**
     * Receives rotation progress many times per selection. The first call past 0.5 applies
     * mCenterText and a per-type description: the source name, "From" plus the source for
     * total-number, the city, or the score zone. Clearing isAnimating stops later frames from
     * repeating the swap.
     */
    @Override
    public void onInterpolatedTime(float interpolatedTime) {

        if (isAnimating && interpolatedTime > 0.5f) {
            mSelectedContentView.setText(mCenterText);
            if(fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.getVALUE()) {
                setFromText(mHeadDescView, sourceItems.get(mSelectIndex).sourceName);
            }else if(fromType == FROM_TYPE_ENUM.TOTAL_NUM.VALUE){
                setFromText(mLeadAddressView,names.get(mSelectIndex));
            }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_ADDRESS.VALUE){
                mLeadAddressView.setText(labels.get(mSelectIndex)+"");
            }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.VALUE){
                mHeadDescView.setText(labels.get(mSelectIndex));
            }
            isAnimating = false;
        }
    }

    /**
     * Starts four animations for the new selection. The centre text rotates about its own centre,
     * and the name fades out over 500ms and takes the new name when the fade ends. The visible
     * head fades while sliding down one head height, and the hidden head slides the same way.
     * Without fillAfter on the fade, the name view returns to full opacity once it ends, now
     * showing the new text.
     */
    public void startSelectionAnimation(){
        isAnimating = true;
        // The pivot is the view's centre: a 300 by 80 view turns about (150, 40).
        float px = mSelectedContentView.getWidth() / 2.0f;
        float py = mSelectedContentView.getHeight() / 2.0f;
        RotateAnimation rotateAnimation = new RotateAnimation(px, py, false);
        rotateAnimation.setInterpolatedTimeListener(this);
        rotateAnimation.setFillAfter(true);
        mSelectedContentView.startAnimation(rotateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.f);
        alphaAnimation.setDuration(500);
        mHeadNameView.startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {

            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                if(names != null && names.size() > 0) {
                    // Skipped when names is null or empty, as on the score and source paths, so
                    // the name stays as it was.
                    mHeadNameView.setText(names.get(mSelectIndex));
                }
            }
        });

        AnimationSet animalationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation_1 = new AlphaAnimation(1.f, 0.f);
        // Moves from its own top to one of its own heights lower, so a 60dp head drops by 60dp
        // while fading.
        TranslateAnimation translateAnimation_1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, .0f,
                Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, 1.f);
        animalationSet.addAnimation(alphaAnimation_1);
        animalationSet.addAnimation(translateAnimation_1);
        animalationSet.setDuration(500);
        mHeadImageView.startAnimation(animalationSet);

        AnimationSet animalationSet_1 = new AnimationSet(true);
        TranslateAnimation translateAnimation_2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, .0f,
                Animation.RELATIVE_TO_SELF, .0f, Animation.RELATIVE_TO_SELF, 1.f);
        animalationSet_1.addAnimation(translateAnimation_2);
        animalationSet_1.setDuration(500);
        mHideHeadImageView.startAnimation(animalationSet_1);
        animalationSet_1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // When the slide ends, the visible head takes the picture for mSelectIndex: by source
            // code, by score zone, or by URL. The URL branch checks the index against headUrls
            // first and uses the fixed icon for the "Other" slot.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.VALUE) {
                    SourceType.setHeadImgByLeadSource(mHeadImageView, sourceItems.get(mSelectIndex).source);
                }else  if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.VALUE) {
                    setScoreHeadImage(mHeadImageView, labels.get(mSelectIndex));
                }else {
                    Log.d("renlei","mHeadUrls.size()-1     "+(headUrls.size()-1)+"    mSelectIndex"+mSelectIndex);
                    if(headUrls != null && headUrls.size()>0 && mSelectIndex <= headUrls.size() -1){
                        if(mSelectIndex == 9 && headUrls.get(mSelectIndex).equals("OtherUrl")){
                            mHeadImageView.setImageResource(R.drawable.piechart_top10_other_icon);
                        }else {
                            mHeadImageView.loadImage(headUrls.get(mSelectIndex) , loadOptions, null);
                        }
                    }
                }
            }
        });

    }

    /**
     * Builds the title-bar icon that switches between the chart scroll view and the agent list,
     * swapping its own picture each time. Its first visibility depends on agentInfos when the
     * title is built, and loadAgentList reveals it later if agents arrive.
     */
    @Override
    public View createTitleView(final Context context, final ViewGroup rootView) {
        mListIcon = TitleBarUtils.createPlainImageView(context);
        mListIcon.setImageResource(R.drawable.piechart_list_icon);
        mListIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mShowingDashBoard) {
                    mListIcon.setImageResource(R.drawable.piechart_dashboard_icon);
                    mScrollView.setVisibility(View.GONE);
                    mRecycleView.setVisibility(View.VISIBLE);
                    mShowingDashBoard = false;
                } else {
                    mListIcon.setImageResource(R.drawable.piechart_list_icon);
                    mScrollView.setVisibility(View.VISIBLE);
                    mRecycleView.setVisibility(View.GONE);
                    mShowingDashBoard = true;
                }
            }
        });
        if (agentInfos != null && agentInfos.size() > 0) {
            mListIcon.setVisibility(View.VISIBLE);
        } else {
            mListIcon.setVisibility(View.GONE);
        }
        return mListIcon;
    }

    /**
     * Returns a page name per report type. The three transaction types and any unknown fromType
     * reach the final return and give null.
     */
    @Override
    public String getPageName() {
        if(fromType == FROM_TYPE_ENUM.CALLS.getVALUE()){
            return "Reporting_Calls Made";
        }else if(fromType == FROM_TYPE_ENUM.EMAIL.getVALUE()){
            return "Reporting_Emails Sent";
        }else if(fromType == FROM_TYPE_ENUM.TASK.getVALUE()){
            return "Reporting_Completed Task";
        }else if(fromType == FROM_TYPE_ENUM.TOTAL_NUM.getVALUE()){
            return "Reporting_Total Number";
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_MEMBER.getVALUE()){
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_SOURCE.getVALUE()){
        }else if(fromType == FROM_TYPE_ENUM.TRANSACTION_BY_TRANSACTIONS.getVALUE()){
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_ADDRESS.getVALUE()){
            return "Reporting_City Distribution";
        }else if(fromType == FROM_TYPE_ENUM.LEAD_BY_SCORE.getVALUE()){
            return "Reporting_Score";
        }
        return null;
    }

    /**
     * Request code used by the add-lead launch in showEmptyView and checked in onActivityResult.
     */
    private static int REQUEST_ADD_PERSON = 16;
    /**
     * After a lead is added successfully, hides any empty view, reloads through loadData, and
     * sends the ACTION_ADD_PERSON broadcast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Piechart", "resultCode" + resultCode);
        if(requestCode == REQUEST_ADD_PERSON && resultCode == Activity.RESULT_OK){
            if (mEmptyView != null && mEmptyView.getVisibility() == View.VISIBLE) {
                mEmptyView.setVisibility(View.GONE);
            }
            loadData();
            getHostActivity().sendBroadcast(new Intent(ACTION_ADD_PERSON));
        }
    }

    /**
     * Copies each optional argument into its field; missing keys leave the defaults. The ids
     * string is split on commas, so "12,34" gives idsObject ["12","34"] while idsParam keeps the
     * raw text. These fields must be filled before initViews calls loadData.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            if (arguments.containsKey(KEY_IDS)) {
                idsParam = arguments.getString(KEY_IDS);
                String[] ids = idsParam.split(",");
                idsObject = new JsonArray();
                for (String id : ids) {
                    idsObject.add(id);
                }
            }
            if (arguments.containsKey(KEY_FROM_TIME)) {
                fromTime = arguments.getLong(KEY_FROM_TIME);
            }
            if (arguments.containsKey(KEY_END_TIME)) {
                endTime = arguments.getLong(KEY_END_TIME);
            }
            if (arguments.containsKey(KEY_FROM_TYPE)) {
                fromType =  arguments.getInt(KEY_FROM_TYPE);
            }
            if (arguments.containsKey(KEY_FILTER_TIME_TYPE)) {
                filterTimeType =  arguments.getInt(KEY_FILTER_TIME_TYPE);
            }
            if(arguments.containsKey(KEY_MEMBER_ITEMS)){
                memberItems = arguments.getParcelableArrayList(KEY_MEMBER_ITEMS);
            }
            if(arguments.containsKey(KEY_SOURCE_ITEMS)){
                sourceItems = arguments.getParcelableArrayList(KEY_SOURCE_ITEMS);
            }
            if(arguments.containsKey(KEY_TOTAL_NUM)){
                mTransactionCount = arguments.getInt(KEY_TOTAL_NUM);
            }
            if(arguments.containsKey(KEY_TRANSACTION_ITEMS)){
                transactionItems = arguments.getParcelableArrayList(KEY_TRANSACTION_ITEMS);
            }
        }
    }

    /**
     * Inflates without a parent, then runs initViews, so loading starts as soon as the view is
     * created.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.piechart_fragment_layout, null);
        initViews();
        return mRootView;
    }
}
