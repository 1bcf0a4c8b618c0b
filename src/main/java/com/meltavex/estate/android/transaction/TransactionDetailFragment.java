package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.parallaxViewPager.ParallaxViewPagerBaseActivity;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomScrollViewEx;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.text.DecimalFormat;

/**
 * A transaction's details (address, prices, dates, MLS, escrow) from getTransactionDetail. As the
 * last page of TransactionActivity it starts below the activity's header, scrolls and zooms it;
 * opened alone (open) it has its own title bar.
 */
public class TransactionDetailFragment extends BaseFragment implements ParallaxViewPagerBaseActivity.ScrollablePage {
    private long transactionId;
    private int position = -1;
    private PullToZoomScrollViewEx scrollView;
    private LinearLayout rowsView;
    private final Transaction transaction = new Transaction();

    public static BaseFragment newInstance(int position, long transactionId, String transactionName) {
        BaseFragment fragment = new TransactionDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putLong("transactionId", transactionId);
        bundle.putString("transactionName", transactionName);
        fragment.arguments = bundle;
        return fragment;
    }

    public static void open(Context context, long transactionId) {
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", transactionId);
        TerminalIAcitvity.launchPage(context, TransactionDetailFragment.class, bundle);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            transactionId = arguments.getLong("transactionId");
            position = arguments.getInt("position", -1);
        }
        // Inside the pager the activity's header takes the title bar's place.
        showTitleBar = position < 0;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        scrollView = new PullToZoomScrollViewEx(getHostActivity());
        rowsView = new LinearLayout(getHostActivity());
        rowsView.setOrientation(LinearLayout.VERTICAL);
        scrollView.getPullRootView().addView(rowsView);
        if (position >= 0 && getHostActivity() instanceof ParallaxViewPagerBaseActivity) {
            final ParallaxViewPagerBaseActivity activity = (ParallaxViewPagerBaseActivity) getHostActivity();
            TransactionActivity.setScrollHeaderParams(activity, scrollView);
            scrollView.setOnPullZoomListener(activity.createPullZoomListener());
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    activity.onPageScroll(position, scrollY);
                }
            });
        } else {
            setTitle(getHostResources().getString(R.string.common_details));
        }
        return scrollView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);
        ServiceProvider.getTransactionDetail(transactionId, true, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                if (Methods.noError(response)) {
                    transaction.setData(((JsonObject) response).getJsonObject("data"));
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            showDetails();
                        }
                    });
                }
            }
        });
    }

    /** Lines the content up under a header showing scrollHeight pixels. */
    @Override
    public void adjustScroll(int scrollHeight) {
        if (scrollView != null && scrollView.getPullRootView().getChildCount() > 0) {
            int headerBottom = scrollView.getPullRootView().getChildAt(0).getHeight();
            scrollView.scrollTo(0, Math.max(scrollView.getScrollY(), headerBottom - scrollHeight));
        }
    }

    private void showDetails() {
        rowsView.removeAllViews();
        StringBuilder address = new StringBuilder();
        if (transaction.streetNumber > 0) {
            address.append(transaction.streetNumber).append(' ');
        }
        appendPart(address, transaction.streetName, "");
        if (transaction.unit > 0) {
            address.append(" #").append(transaction.unit);
        }
        appendPart(address, transaction.cityName, ", ");
        appendPart(address, transaction.stateName, ", ");
        appendPart(address, transaction.zipCode, " ");
        addRow(R.string.trans_detail_address, address.toString().trim());
        addRow(R.string.trans_detail_list_price, price(transaction.listPrice));
        addRow(R.string.trans_detail_sale_price, price(transaction.salePrice));
        addRow(R.string.trans_detail_listing_date, date(transaction.listingDate));
        addRow(R.string.trans_detail_contract_date, date(transaction.contractDate));
        addRow(R.string.trans_detail_expiration_date, date(transaction.expirationDate));
        addRow(R.string.trans_detail_close_date, date(transaction.closeDate));
        addRow(R.string.trans_detail_mls, transaction.mls > 0 ? String.valueOf(transaction.mls) : null);
        addRow(R.string.trans_detail_escrow, transaction.escrow);
    }

    private static void appendPart(StringBuilder address, String part, String separator) {
        if (!TextUtils.isEmpty(part)) {
            address.append(address.length() > 0 ? separator : "").append(part);
        }
    }

    private String price(long value) {
        return value > 0 ? getHostResources().getString(R.string.money_pre, new DecimalFormat(",###,###").format(value)) : null;
    }

    private static String date(long time) {
        return time > 0 ? Methods.formatDate(time) : null;
    }

    /** One label and value line; a value that is not set gets no line. */
    private void addRow(int labelRes, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        int padding = Methods.dpToPx(12);
        TextView label = new TextView(getHostActivity());
        label.setText(labelRes);
        label.setPadding(padding, padding, padding, 0);
        TextView text = new TextView(getHostActivity());
        text.setText(value);
        text.setTextColor(getHostResources().getColor(R.color.black));
        text.setPadding(padding, 0, padding, padding);
        rowsView.addView(label);
        rowsView.addView(text);
    }
}
