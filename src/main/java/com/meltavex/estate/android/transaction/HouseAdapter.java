/*
 * Lays out transactions two per row. An optional last row either pairs a leftover transaction with
 * an add cell or shows the add cell alone. setData replaces the list and the hideAddRow flag,
 * getCount and getItemViewType derive rows from the list size, and getView fills either a recycled
 * two-cell row or a freshly inflated blend row. Taps on a transaction cell go to the IRootViewClk
 * listener, taps on the add cell launch CreateTransFirstFragment, and selectMode 1 shows
 * checkboxes bound to each transaction's checked flag.
 */
package com.meltavex.estate.android.transaction;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class HouseAdapter extends BaseAdapter {
	/**
	 * Ids of the left and right cell in both row layouts; index 0 is the left column.
	 */
	private int[] layoutIds = new int[] { R.id.house_layout_left, R.id.house_layout_right };
	private ArrayList<Transaction> transactions = new ArrayList<>();
	private BaseActivity activity;
	private LoadOptions loadOptions;
	private IRootViewClk listener;
	/**
	 * Stays 0 unless given; 1 shows checkboxes and hides the add cell.
	 */
	private int selectMode;
	/**
	 * View type ids must stay within 0 to getViewTypeCount() - 1 for the list's view recycling.
	 */
	private final int TYPE_NORMAL = 0;
	private final int TYPE_BLEND = 1;
	
	private boolean hideAddRow = false;
	/**
	 * Width of one column: the portrait screen width less three 10dp gaps, halved; it keeps a lone
	 * add cell at column width.
	 */
	static final int itemWidth = (Variables.screenWidthForPortrait - Methods.dpToPx(10) * 3) / 2;
	
	
	/**
	 * Created once on first use and shared by every image load, with the loading background as the
	 * stub image.
	 */
	private LoadOptions getLoadOptions() {
		if(loadOptions == null) {
			loadOptions = new LoadOptions();
			loadOptions.stubImage = R.drawable.transaction_loading_bg;
		}
		return loadOptions;
	}

	
	
	public interface IRootViewClk {
		void onItemClick(Transaction trans);
	}
	
	public HouseAdapter(BaseActivity activity, IRootViewClk listener, boolean hideAddRow) {
		this.activity = activity;
		this.listener = listener;
		this.hideAddRow = hideAddRow;
	}
	
	
	public HouseAdapter(BaseActivity activity, IRootViewClk listener, int selectMode, boolean hideAddRow) {
        this.activity = activity;
        this.listener = listener;
        this.selectMode = selectMode;
		this.hideAddRow = hideAddRow;
    }
	
	
	/**
	 * Copies the given items into the adapter's own list, so later changes to data are not shown
	 * until setData is called again.
	 */
	public void setData(ArrayList<Transaction> data, boolean hideAddRow) {
		this.hideAddRow = hideAddRow;
		this.transactions.clear();
		transactions.addAll(data);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Rows are ceil(n / 2). An even count adds one more row for the add cell alone, while an
		// odd count fits the add cell beside the last item: 4 items give 3 rows, 5 items give 3,
		// and 0 items give 1.
		if(hideAddRow ) {
			return (int) Math.ceil(transactions.size() / 2.0);
		} else {
		return (int) Math.ceil(transactions.size() / 2.0) + ((transactions.size() % 2 == 0) ? 1 : 0);
		}
	}
	
	@Override
	public Object getItem(int position) {
		// Returns the row position, not a Transaction; transactions reach callers through
		// IRootViewClk.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if(hideAddRow) {
			return TYPE_NORMAL;
		}
		// With the add row shown, the last row is always the blend row, whether it holds the add
		// cell alone or beside the last transaction.
		if(position == getCount() - 1) {
			return TYPE_BLEND;
		} else {
			return TYPE_NORMAL;
		}
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int curruntType = getItemViewType(position);
		if(curruntType == TYPE_NORMAL) {
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = View.inflate(activity, R.layout.transaction_house_list_item_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			

			for(int i = 0; i < 2; i ++) {
				// Row p shows item 2p on the left and item 2p + 1 on the right.
				final int index = position * 2 + i;
				// the last row may hold a single item
				if(index >= transactions.size()) {
					// INVISIBLE rather than GONE keeps the empty column's space in the row.
					holder.rootLayouts[i].setVisibility(View.INVISIBLE);
					continue;
				}
				
					holder.rootLayouts[i].setVisibility(View.VISIBLE);
					holder.names[i].setText(transactions.get(index).name);
					holder.docCounts[i].setText(activity.getString(R.string.num_aproved_docs, transactions.get(index).aprvDocNum));
					if(transactions.get(index).closed) {
						holder.closedIcons[i].setVisibility(View.VISIBLE);
						holder.dates[i].setText(Methods.formatMonthDay(transactions.get(index).closeDate) + " closed");
					} else {
						holder.closedIcons[i].setVisibility(View.GONE);
						holder.dates[i].setText(Methods.formatMonthDay(transactions.get(index).updateTime) + " created");
					}
					
					if(TextUtils.isEmpty(transactions.get(index).coverUrl)) {
						holder.images[i].setVisibility(View.GONE);
						holder.defaultIcons[i].setVisibility(View.GONE);
					} else {
						holder.images[i].setVisibility(View.VISIBLE);
						holder.defaultIcons[i].setVisibility(View.GONE);
						holder.images[i].loadImage(transactions.get(index).coverUrl, getLoadOptions(), null);
					}
					
					// selectMode 1: transactions can be checked
					if (selectMode == 1) {
						holder.checkBoxes[i].setVisibility(View.VISIBLE);
						holder.checkBoxes[i].setChecked(transactions.get(index).checked);
					} else {
						holder.checkBoxes[i].setVisibility(View.GONE);
					}
					
					
					// A new listener is set on each bind because a recycled row still carries the
					// listener of its previous position.
					holder.rootLayouts[i].setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null) {
								listener.onItemClick(transactions.get(index));
							}
						}
					});
			}
		} else if(curruntType == TYPE_BLEND) {
			// The blend row ignores convertView and inflates a new layout on every call.
			convertView = View.inflate(activity, R.layout.transaction_house_blend_item_layout, null);
			BlendViewHolder holder = new BlendViewHolder(convertView);
			convertView.setTag(holder);
			// An even count leaves no transaction over, so the left cell is hidden. In normal mode
			// the add cell gets a fixed column width with weight 0 so it does not stretch across
			// the row; in select mode both cells are hidden.
			if(transactions.size() % 2 == 0) {
				if (selectMode == 0) {
					holder.rootLayouts[0].setVisibility(View.GONE);
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.rootLayouts[1].getLayoutParams();
					layoutParams.width = itemWidth;
					layoutParams.weight = 0;
					holder.rootLayouts[1].setLayoutParams(layoutParams);
					holder.rootLayouts[1].invalidate();
				} else if (selectMode == 1) {
					holder.rootLayouts[0].setVisibility(View.GONE);
					holder.rootLayouts[1].setVisibility(View.GONE);
				}
			} else {
				// An odd count puts the last transaction, at index 2 * position, in the left cell,
				// with the add cell on the right.
				final int index = position * 2;
				if(TextUtils.isEmpty(transactions.get(index).coverUrl)) {
					holder.image.setVisibility(View.GONE);
					holder.defaultIcon.setVisibility(View.GONE);
				} else {
					holder.image.setVisibility(View.VISIBLE);
					holder.defaultIcon.setVisibility(View.GONE);
					holder.image.loadImage(transactions.get(index).coverUrl, getLoadOptions(), null);
				}
				
				holder.name.setText(transactions.get(index).name);
				holder.docCount.setText(activity.getString(R.string.num_aproved_docs, transactions.get(index).aprvDocNum));
				if(transactions.get(index).closed) {
					holder.closedIcon.setVisibility(View.VISIBLE);
					holder.date.setText(Methods.formatMonthDay(transactions.get(index).closeDate) + " closed");
				} else {
					holder.closedIcon.setVisibility(View.GONE);
					holder.date.setText(Methods.formatMonthDay(transactions.get(index).updateTime) + " created");
				}
				
				if (selectMode == 1) {
					// In select mode the add cell is hidden but keeps its space.
					holder.addHolder.rootLayout.setVisibility(View.INVISIBLE);
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(transactions.get(index).checked);
				} else {
					holder.addHolder.rootLayout.setVisibility(View.VISIBLE);
				}
				
				holder.rootLayouts[0].setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(listener != null) {
							listener.onItemClick(transactions.get(index));
						}
					}
				});
			}
			
			holder.addHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startCreateTransaction();
				}
			});
			
		}
		
		return convertView;
	}
	

	
	/**
	 * Holds both columns' views, looked up inside each cell by the same child ids, so index i
	 * matches layoutIds[i].
	 */
	public class ViewHolder {
		RelativeLayout[] rootLayouts = new RelativeLayout[2];
		RoundedImageView [] images = new RoundedImageView[2];
		TextView[] names = new TextView[2];
		TextView[] dates = new TextView[2];
		ImageView[] defaultIcons = new ImageView[2];
		TextView[] docCounts = new TextView[2];
		ImageView[] closedIcons = new ImageView[2];
		CheckBox[] checkBoxes = new CheckBox[2];
		
		ViewHolder(View v) {
			for(int i = 0; i < 2; i ++) {
				rootLayouts[i] = (RelativeLayout) v.findViewById(layoutIds[i]);
				images[i] = (RoundedImageView) rootLayouts[i].findViewById(R.id.house_img);
				names[i] = (TextView) rootLayouts[i].findViewById(R.id.trans_name);
				dates[i] = (TextView) rootLayouts[i].findViewById(R.id.trans_date);
				defaultIcons[i] = (ImageView) rootLayouts[i].findViewById(R.id.house_default_icon);
				docCounts[i] = (TextView) rootLayouts[i].findViewById(R.id.trans_doc);
				closedIcons[i] = (ImageView) rootLayouts[i].findViewById(R.id.trans_closed_icon);
				checkBoxes[i] = (CheckBox) rootLayouts[i].findViewById(R.id.house_cb);
			}
		}
	}
	
	/**
	 * Treats the left cell as a transaction cell and wraps the right cell as the add cell.
	 */
	public class BlendViewHolder {
		RelativeLayout[] rootLayouts;
		RoundedImageView image;
		TextView name;
		TextView date;
		ImageView defaultIcon;
		TextView docCount;
		ImageView closedIcon;
		CheckBox checkBox;
		AddViewHolder addHolder;
		
		BlendViewHolder(View v) {
            rootLayouts = new RelativeLayout[2];
            rootLayouts[0] = (RelativeLayout) v.findViewById(layoutIds[0]);
            rootLayouts[1] = (RelativeLayout) v.findViewById(layoutIds[1]);
			image = (RoundedImageView) rootLayouts[0].findViewById(R.id.house_img);
			name = (TextView) rootLayouts[0].findViewById(R.id.trans_name);
			date = (TextView) rootLayouts[0].findViewById(R.id.trans_date);
			defaultIcon = (ImageView) rootLayouts[0].findViewById(R.id.house_default_icon);
			docCount = (TextView) rootLayouts[0].findViewById(R.id.trans_doc);
			closedIcon = (ImageView) rootLayouts[0].findViewById(R.id.trans_closed_icon);
			checkBox = (CheckBox) rootLayouts[0].findViewById(R.id.house_cb);
			addHolder = new AddViewHolder(rootLayouts[1]);
		}
	}
	
	public class AddViewHolder {
		RelativeLayout rootLayout;
		ImageView addButton;
		
		AddViewHolder(View v) {
			rootLayout = (RelativeLayout) v;
			addButton = (ImageView) v.findViewById(R.id.add_btn);
		}
	}

	/**
	 * Hands the hosting activity to CreateTransFirstFragment.launch.
	 */
	private void startCreateTransaction() {
	    CreateTransFirstFragment.launch(activity);
    }
}
