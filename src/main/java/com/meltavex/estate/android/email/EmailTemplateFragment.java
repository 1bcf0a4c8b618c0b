/*
 * Fragment that loads the current user's email templates for one access flag and lists them. It
 * chains user info, the team API call and the result transformer, then shows progress until the
 * request ends. It shows the empty view when nothing comes back, and otherwise sorts by the
 * activity's current sortType before display. Only after loading does it subscribe to the
 * activity's sort stream, and it re-sorts the adapter's list in place on each choice. The host is
 * cast to EmailTemplateActivity, so this fragment works only inside that activity.
 */
package com.meltavex.estate.android.email;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseFragmentV2;
import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResult;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.TeamApi;
import com.meltavex.estate.android.network.entity.EmailTemplateInfo;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.utils.CollectionUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.utils.Optional;

import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class EmailTemplateFragment extends BaseFragmentV2 {
    @Inject
    TeamApi teamApi;

    @Inject
    UserRepo userRepo;

    private EmailTemplateAdapter adapter;
    private long leadId;

    private String[] emails;

    private RvEmptyView emptyView;

    private String accessFlagSet;

    /**
     * Sorts A to Z by name, ignoring case.
     */
    private final Comparator<EmailTemplateInfo> subjectComparator = (o1, o2) -> {
        return o1.getName().compareToIgnoreCase(o2.getName());
    };

    /**
     * The arguments are swapped so the newest comes first; updateTime 200 sorts before 100.
     */
    private final Comparator<EmailTemplateInfo> dateComparator = (o1, o2) -> {
        return Long.compare(o2.getUpdateTime(), o1.getUpdateTime());
    };

    private void onSortChanged(Integer sortType) throws Exception {
        // Sort choices made while the list is empty are ignored.
        if (adapter.getItemCount() > 0) {
            adapter.setTemplates(sortTemplates(sortType, adapter.getTemplates()));
        }
    }

    public static EmailTemplateFragment newInstance(long leadId, String[] emails, String accessFlagSet) {
        Bundle bundle = new Bundle();
        bundle.putLong("leadId", leadId);
        bundle.putStringArray("emails", emails);
        bundle.putString("accessFlagSet", accessFlagSet);

        EmailTemplateFragment fragment = new EmailTemplateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sorts the given list in place and returns that same list; any other sortType, such as the
     * starting 3, leaves the order as it is.
     */
    private List<EmailTemplateInfo> sortTemplates(int sortType, List<EmailTemplateInfo> templates) {
        switch (sortType) {
            case 1:
                Collections.sort(templates, subjectComparator);
                break;
            case 2:
                Collections.sort(templates, dateComparator);
                break;
            default:
                break;
        }
        return templates;
    }


    /**
     * This is called from onTemplatesLoaded, so sort changes are only applied once a list exists.
     */
    private void subscribeSortChanges() {
        addDisposable(((EmailTemplateActivity)getActivity())
                .getSortObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sortType -> onSortChanged(sortType)));
    }

    private void readArguments() {
        if (getArguments() != null) {
            leadId = getArguments().getLong("leadId");
            emails = getArguments().getStringArray("emails");
            accessFlagSet = getArguments().getString("accessFlagSet");
        }
    }

    private SingleSource<APIResult<List<EmailTemplateInfo>>> fetchTemplates(UserInfo userInfo) throws Exception {
        return teamApi.getEmailTemplateInfos(userInfo.getUserId(), accessFlagSet);
    }

    private void onRequestStart(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    /**
     * The result is still wrapped in Optional here. An empty Optional or an empty list shows the
     * empty view, and the filters below then stop it, so onTemplatesLoaded never runs.
     */
    private void showEmptyIfNeeded(Optional emailTemplateInfos)
    throws Exception {
        if (!emailTemplateInfos.isPresent() || CollectionUtils.isEmpty((Collection) emailTemplateInfos.get())) {
            emptyView.showEmpty(R.drawable.activities_empty_bg,
                    R.string.lead_email_template_empty_str);
        }
    }

    private void onTemplatesLoaded(List templates) throws Exception {
        // Uses the sort already chosen, since sort events emitted before this subscription are
        // lost.
        int sortType = ((EmailTemplateActivity) getActivity()).getSortType();
        adapter.setTemplates(sortTemplates(sortType, templates));
        emptyView.hide();
        subscribeSortChanges();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.select_email_template_fragment;
    }

    @Override
    public void initViews() {
        readArguments();
        XRecyclerView templateList = rootView.findViewById(R.id.template_list);
        templateList.setPullRefreshEnabled(false);
        templateList.setLoadingMoreEnabled(false);
        templateList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EmailTemplateAdapter(getActivity(), leadId, emails);
        templateList.setAdapter(adapter);

        emptyView = new RvEmptyView((ViewGroup) rootView, templateList);

        // The request runs on the io scheduler and its results arrive on the main thread.
        // doFinally closes the progress indicator whether the call succeeds or fails. API errors
        // go to APIErrorConsumer, which shows the exception's message as a toast.
        addDisposable(userRepo
                .getUserInfo()
                .flatMap(userInfo -> fetchTemplates(userInfo))
                .compose(new SafeAPIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> onRequestStart(disposable))
                .doFinally(this::dismissProgressOnMain)
                .doOnSuccess(templates -> showEmptyIfNeeded(templates))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .filter(CollectionUtils::isNotEmpty)
                .subscribe(
                        templates -> onTemplatesLoaded(templates),
                        new APIErrorConsumer() {
                            @Override
                            protected void handleError(APIException exception) {
                                Methods.showToast(exception.getMsg(), true);
                            }
                        })
        );
    }

    @Override
    public String getGaPageName() {
        return "Lead Details Page_Email Templates";
    }
}
