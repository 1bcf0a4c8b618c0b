/*
 * Shows one lead's properties as a list in a detail tab and lets a user edit or delete them.
 * setDetailInfo pushes the lead's leadUserId into a BehaviorSubject. loadProperties, started from
 * onViewCreated, switches to the repository's observeLeadProperties stream for each new distinct
 * id and passes each list to showProperties, which builds a name label from the lead and fills the
 * adapter. Tapping a row opens a menu, but only for a valid, non-limited user; from there the user
 * reaches the edit fragment or a confirm dialog that calls deleteProperty. Because the subject
 * replays its latest value, setDetailInfo may be called before or after the view exists, and both
 * subscriptions are disposed in onDestroyView.
 */
package com.meltavex.estate.android.people.lead.property;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

/**
 * 意向客户详情 Properties tab
 */
public class LeadPropertiesFragment extends BaseFragment {
    /**
     * Assigned by ButterKnife.bind in onCreateView, so it is usable only between onCreateView and
     * onDestroyView.
     */
    @BindView(R.id.rv_properties)
    XRecyclerView mRvProperties;

    /**
     * Assigned in setDetailInfo before the id is pushed, so showProperties can always read the
     * lead's names when a list arrives.
     */
    private LeadDetailInfo detailInfo;
    private LeadPropertyAdapter adapter;

    private RvEmptyView emptyView;

    // 用于接收外部发送的房屋 id
    private BehaviorSubject<Long> propertyIdSubject = BehaviorSubject.create();
    /**
     * Set once per view in loadProperties and disposed in onDestroyView.
     */
    private Disposable loadDisposable;

    /**
     * Stays null until the first delete, which is why onDestroyView checks it before disposing.
     */
    private Disposable deleteDisposable;

    @Override
    public String getPageName() {
        return "leaddetail_property";
    }

    /**
     * 删除房屋
     *
     * @param propertyInfo 房屋
     */
    private void deleteProperty(PropertyInfos.PropertyInfo propertyInfo) {
        showLoadingView();
        // Disposing the previous delete cancels one still running, so only the latest delete shows
        // a toast; doFinally still hides the loading view for it.
        if (deleteDisposable != null) deleteDisposable.dispose();
        deleteDisposable = ModuleProvider.getInstance()
                .getLeadPropertyRepo()
                .deleteProperty(propertyInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideLoadingView)
                .subscribe(() -> Methods.showToast("Deleted Property Successfully", true), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    /**
     * 更新列表数据
     *
     * @param properties 房屋列表
     */
    private void showProperties(List properties) throws Exception {
        // Hides the loading view that loadProperties showed.
        hideLoadingView();
        String labelText;
        // Label examples: first "Ann", last "Lee" gives "Ann Lee"; first "Ann", last empty gives
        // "Ann"; both empty gives null. The adapter then passes this label to its note fallback.
        if (TextUtils.isEmpty(detailInfo.lead.firstName) || TextUtils.isEmpty(detailInfo.lead.lastName)) {
            if (!TextUtils.isEmpty(detailInfo.lead.firstName)) {
                labelText = detailInfo.lead.firstName;
            } else if (!TextUtils.isEmpty(detailInfo.lead.lastName)) {
                labelText = detailInfo.lead.lastName;
            } else {
                labelText = null;
            }
        } else {
            labelText = detailInfo.lead.firstName + " " + detailInfo.lead.lastName;
        }
        adapter.setProperties(properties, labelText);
        // An empty list swaps the list for a placeholder image and text; a non-empty list hides
        // the placeholder again.
        if (properties.isEmpty()) {
            emptyView.showEmpty(R.drawable.ic_no_property, R.string.lead_details_no_property);
        } else {
            emptyView.hide();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater,
                                       ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_properties, container, false);
        ButterKnife.bind(this, view);
        // The cast assumes the layout root is a ViewGroup; the loading view stays until a list
        // arrives or a delete finishes.
        showLoading((ViewGroup) view);
        return view;
    }

    /**
     * 编辑列表点击事件
     */
    private void onEditItemSelected(String[] items, PropertyInfos.PropertyInfo propertyInfo,
                                    AdapterView<?> parent, View view, int position, long id) {
        // Matching is done on the display text, and items holds only "Edit Property", so renaming
        // that item in showItemMenu without changing it here would make taps do nothing.
        if (items[position].equals("Edit Property")) {
            // The editor gets leadId, while the list is loaded by leadUserId.
            AddOrUpdatePropertyFragment.openEditPropertyFragment(getHostActivity(),
                    detailInfo.lead.leadId, propertyInfo);
            GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_properties_click_edit");
        }
    }

    /**
     * 删除房屋
     */
    private void onDeleteClicked(PropertyInfos.PropertyInfo propertyInfo, View view) {
        // Deleting never starts here directly; it waits for the confirm dialog's OK button.
        showDeleteDialog(propertyInfo);
        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_properties_click_delete");
    }

    /**
     * 显示列表点击拉起的 menu
     */
    private void showItemMenu(PropertyInfos.PropertyInfo propertyInfo) {
        UserInfo loginUser = ModuleProvider.getInstance().getUserRepo().getCurrentUser();
        // For a missing, invalid or limited user no menu appears, so a tap on a row has no effect.
        if (UserInfo.isValidUser(loginUser)
                && !loginUser.isLimitedUser()) {
            String[] items = new String[]{"Edit Property"};
            EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
            builder.setItems(items, (parent, view, position, id)
                    -> onEditItemSelected(items, propertyInfo, parent, view, position, id));
            builder.setItemGravity(EstateDialog.ListItemGravity.LIST_CENTER);
            builder.setDeleteButton("Delete Property", view -> onDeleteClicked(propertyInfo, view));
            builder.create().show();
        }
    }

    /**
     * 确认删除
     */
    private void confirmDelete(PropertyInfos.PropertyInfo propertyInfo) {
        // Reached only from the OK button of showDeleteDialog.
        deleteProperty(propertyInfo);
    }

    /**
     * Each id from the subject shows that id's properties, again whenever they change (a property
     * added, edited or deleted). Results are delivered to showProperties and failures are shown
     * as a toast. The subscription lives until onDestroyView.
     */
    private void loadProperties() {
        showLoadingView();
        // distinctUntilChanged keeps a repeated setDetailInfo for the same lead from restarting
        // the query. switchMap drops the earlier lead's stream when a new id arrives, so rows from
        // two leads never mix.
        loadDisposable = propertyIdSubject
                .distinctUntilChanged()
                .switchMap(propertyId -> ModuleProvider.getInstance()
                        .getLeadPropertyRepo()
                        .observeLeadProperties(propertyId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showProperties, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        showTitleBar = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new LeadPropertyAdapter();
        // Each row tap routes to showItemMenu with that row's property.
        adapter.setOnItemClickListener(this::showItemMenu);

        // Refresh and load-more are off. The list follows the lead's properties as they change.
        mRvProperties.setPullRefreshEnabled(false);
        mRvProperties.setLoadingMoreEnabled(false);
        mRvProperties.setLayoutManager(new LinearLayoutManager(getHostActivity(),
                RecyclerView.VERTICAL, false));
        mRvProperties.setAdapter(adapter);
        // Adds an 11dp gap above every row except the first; see LinearSpaceItemDecoration.
        mRvProperties.addItemDecoration(new LinearSpaceItemDecoration(Methods.dpToPx(11)));

        // Created before loadProperties starts, so it exists by the time showProperties runs on
        // the main thread.
        emptyView = new RvEmptyView((ViewGroup) view, mRvProperties);
        loadProperties();
    }

    /**
     * 删除房屋弹窗
     *
     * @param propertyInfo 删除到房屋
     */
    private void showDeleteDialog(PropertyInfos.PropertyInfo propertyInfo) {
        final CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setTitleVisible(false);
        dialog.setOkText(getHostActivity().getResources().getString(R.string.delete_action));
        dialog.setBody("Delete this property");
        // OK goes to confirmDelete; Cancel only dismisses the dialog and logs an event.
        dialog.setOnOkClickListener(() -> confirmDelete(propertyInfo));
        dialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_properties_click_cancel");
            }
        });
        dialog.show();
    }

    public void setDetailInfo(LeadDetailInfo detailInfo) {
        this.detailInfo = detailInfo;
        // The BehaviorSubject keeps this id, so a subscription made later in loadProperties still
        // receives it.
        propertyIdSubject.onNext(detailInfo.lead.leadUserId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing the load subscription also drops the inner observeLeadProperties stream that
        // switchMap holds.
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        if (deleteDisposable != null) {
            deleteDisposable.dispose();
        }
    }

    /**
     * Adds vertical spacing between list rows only, with none above the first row.
     */
    private static class LinearSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spaceHeight;

        LinearSpaceItemDecoration(int spaceHeight) {
            this.spaceHeight = spaceHeight;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Example: with spaceHeight from dpToPx(11), the row at adapter position 0 gets no
            // offset and every later row gets that many pixels of top offset.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(0, 0, 0, 0);
            } else {
                outRect.set(0, spaceHeight, 0, 0);
            }
        }
    }

}
