/*
 * Shows who has signed a document and who is still signing, under a blue header that carries the
 * transaction and document names. start packs both signer lists as serializable arguments, and
 * onEnterCreated reads them back, closing the page if no arguments came. The adapter joins the
 * signed list and the signing list into one list, and a row's position against the signed count
 * decides its status label.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class TransSigningStatusFragment extends BaseFragment {

	private View headerView;
	private ListView listView;
	private SignStatusAdapter adapter;
	private String transName;
	private String docName;
	private ArrayList<DocumentModel.Signer> signedList;
	private ArrayList<DocumentModel.Signer> signingList;
	
	
	/**
	 * The bundle keys here must match the ones onEnterCreated reads back.
	 */
	public static void start(Context context, String transactionName, String docName, ArrayList<DocumentModel.Signer> signedList, ArrayList<DocumentModel.Signer> signingList) {
		Bundle bundle = new Bundle();
		bundle.putString("transName", transactionName);
		bundle.putString("docName", docName);
		bundle.putSerializable("signedList", signedList);
		bundle.putSerializable("signingList", signingList);
		TerminalIAcitvity.launchPage(context, TransSigningStatusFragment.class, bundle);
	}
	
	@Override
	public View createLeftTitleView(Context context, ViewGroup scroll) {
		View backView = TitleBarUtils.createBackButton(context);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getHostActivity().finish();
			}
		});
		return backView;
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		if (arguments != null) {
			transName = arguments.getString("transName");
			docName = arguments.getString("docName");
			signedList = (ArrayList<DocumentModel.Signer>) arguments.getSerializable("signedList");
			signingList = (ArrayList<DocumentModel.Signer>) arguments.getSerializable("signingList");
		}else {
			getHostActivity().finish();
		}
		blueTitleBar = true;
	}
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.trans_signing_status_layout, container);
		listView = (ListView) rootView.findViewById(R.id.trans_sign_list);
		headerView = inflater.inflate(R.layout.trans_common_blue_header, null);
		// The header is added before setAdapter, and ListView wraps the adapter, so getView
		// positions still count from the first signer.
		listView.addHeaderView(headerView);
		adapter = new SignStatusAdapter(getHostActivity(), this.signedList, this.signingList);
		listView.setAdapter(adapter);
		
		TextView tr_name_view = (TextView) headerView.findViewById(R.id.select_member_transaction_name);
		tr_name_view.setText(transName);
		TextView doc_name_view = (TextView) headerView.findViewById(R.id.select_member_doc_name);
		doc_name_view.setText(docName);
		TextView rl_view = (TextView) headerView.findViewById(R.id.select_member_action_name);
		rl_view.setText("Signing Status");
		return rootView;
	}
	
	/**
	 * Holds the signed entries first and the signing ones after them, with signedCount marking the
	 * boundary. A null list counts as empty.
	 */
	public static class SignStatusAdapter extends BaseAdapter {

		private Context context;
		private int signedCount;
		private ArrayList<DocumentModel.Signer> signers = new ArrayList<DocumentModel.Signer>();
		LoadOptions loadOptions = new LoadOptions();
		
		public SignStatusAdapter(Context context, ArrayList<DocumentModel.Signer> signedList, ArrayList<DocumentModel.Signer> signingList) {
			this.context = context;
			signers.clear();
			if (signedList != null) {
				signedCount = signedList.size();
			} else {
				signedCount = 0;
			}
			if (signedList != null) {
				signers.addAll(signedList);
			}
			if (signingList != null) {
				signers.addAll(signingList);
			}
		}
		@Override
		public int getCount() {
			if (signers != null) {
				return signers.size();
			}
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return signers.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(this.context, R.layout.document_sign_status_item_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The shared LoadOptions is reset for every row. The default head image shows while
			// loading and on failure, and a corner radius equal to the 40dp size keeps the image
			// round.
			this.loadOptions.imageOnFail = R.drawable.default_head_image;
			this.loadOptions.stubImage = R.drawable.default_head_image;
			this.loadOptions.setSize(Methods.dpToPx(40), Methods.dpToPx(40));
			holder.headImage.setCornerRadius(Methods.dpToPx(40));
			holder.headImage.loadImage(signers.get(position).headUrl, loadOptions, null);
			holder.nameView.setText(signers.get(position).firstName + " " + signers.get(position).lastName);
			holder.roleView.setText(signers.get(position).roleName);
			// Example: 2 signed and 3 signing signers make positions 0 and 1 "Signed" and
			// positions 2 to 4 "Signing".
			if (position < signedCount) {
				holder.statusView.setText("Signed");
				holder.statusView.setTextColor(this.context.getResources().getColor(R.color.common_color_56d6c7));
			} else {
				holder.statusView.setText("Signing");
				holder.statusView.setTextColor(this.context.getResources().getColor(R.color.common_color_282828));
			}
			// Only the last row hides its separator. Every other row sets it back to visible,
			// because a recycled view may still carry the hidden state.
			if (position == signers.size() - 1) {
				holder.separatorLine.setVisibility(View.GONE);
			} else {
				holder.separatorLine.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
		
		class ViewHolder {
			RoundedImageView headImage;
			TextView nameView;
			TextView roleView;
			TextView statusView;
			View separatorLine;
			ViewHolder(View view) {
				this.headImage = (RoundedImageView) view.findViewById(R.id.item_round_head);
				this.nameView = (TextView) view.findViewById(R.id.item_name_text_view);
				this.roleView = (TextView) view.findViewById(R.id.item_tole_text_view);
				this.statusView = (TextView) view.findViewById(R.id.item_sign_status);
				this.separatorLine = view.findViewById(R.id.seperator_line);
			}
		}
	}
}
