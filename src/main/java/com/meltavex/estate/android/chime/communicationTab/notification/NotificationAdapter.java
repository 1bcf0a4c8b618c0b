/*
 * Shows a list of notification rows from a database cursor, using one of three layouts per row
 * depending on each row's notification type id. The adapter reads a row into a NotificationItem,
 * picks the layout in resolveViewType, and fills it through a per-layout view holder kept as the
 * view's tag. A tap sends the item to handleItemClick, which opens a screen chosen by type id or
 * makes a claim/assign request. A long press opens a shared delete dialog. After confirmation,
 * deleteItem asks the server to remove the notification and then deletes the local row. Every
 * row-reading method moves the adapter's single shared cursor, so the position must be checked or
 * set before any column is read.
 */
package com.meltavex.estate.android.chime.communicationTab.notification;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.DesktopActivityManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.doorknock.DoorKnockTabFragment;
import com.meltavex.estate.android.email.EmailSubjectCoverageFragment;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.people.ui.AddLeadFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.fragment.P2PMessageFragment;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * 将Cursor加载到列表中
 * 在CursorAdapter的构造函数中有个boolean类型的变量，只要传入true给它，
 * 就会自动实现关于列表ContentProvider的监听，当数据集改变时，会显示出改变后的数据
 */
public class NotificationAdapter extends CursorAdapter {

	/**
	 * Used as the context for inflating layouts, reading resources, building dialogs, showing the
	 * current fragment's loading view, and every navigation call.
	 */
	BaseActivity activity;

	/**
	 * Created on the first long press and reused afterwards. Its listeners are replaced each time
	 * it is shown, so they always refer to the row last pressed.
	 */
	private CommonCenterDialog deleteDialog;
    /**
     * Created lazily on the first call to showClaimDialog and reused. The OK listener is replaced
     * on every show so it carries the latest lead id.
     */
    private CommonCenterDialog claimDialog;

	/**
	 * resolveViewType only returns values from this group. ListView requires every type to be
	 * below getViewTypeCount() (3), so a new layout type needs that count raised.
	 */
	private final int typeNewLead = 0;
	private final int typeNormal = 1;
    private final int typeShareNote = 2;
    private final int typeOther = 3;

	/**
	 * Starts with a null cursor, so the list is empty until a cursor is set on the adapter.
	 * Passing false for autoRequery means CursorAdapter does not re-query by itself when the data
	 * changes.
	 */
	NotificationAdapter(BaseActivity activity) {
		super(activity, null, false);
		this.activity = activity;
	}

	/**
	 * Copies the row at the cursor's current position into a new NotificationItem and its
	 * NotificationContentInfo. Callers must position the cursor first. Returns null if reading any
	 * value throws.
	 */
	private NotificationItem readItem(Cursor cursor) {
		NotificationItem item = null;

		// These lookups sit outside the try block. A missing column name makes
		// getColumnIndexOrThrow throw IllegalArgumentException straight to the caller instead of
		// producing a null item.
		int _idColumn = cursor.getColumnIndexOrThrow("id");
		int notificationTypeIdColumn = cursor.getColumnIndexOrThrow("notification_type_id");
		int updateTimeColumn = cursor.getColumnIndexOrThrow("update_time");
		int descriptionColumn = cursor.getColumnIndexOrThrow("description");
		int listFlagColumn = cursor.getColumnIndexOrThrow("list_flag");
		int notifyTitleColumn = cursor.getColumnIndexOrThrow("notify_type_title");
		int newLeadIdColumn = cursor.getColumnIndexOrThrow("new_lead_id");
		int newAlertColumn = cursor.getColumnIndexOrThrow("new_lead_alert");
		int newLeadNameColumn = cursor.getColumnIndexOrThrow("new_lead_name");
		int newLeadRoleColumn = cursor.getColumnIndexOrThrow("new_lead_role");
		int newLeadInquiriesColumn = cursor.getColumnIndexOrThrow("new_lead_inquiries");
		int expandOneColumn = cursor.getColumnIndexOrThrow("expand_one");
		int expandSecondColumn = cursor.getColumnIndexOrThrow("expand_second");
		int newEmailDetailsColumn = cursor.getColumnIndexOrThrow("new_email_details");
		int newEmailSubjectColumn = cursor.getColumnIndexOrThrow("new_email_subject");
		int newEmailQueryIdColumn = cursor.getColumnIndexOrThrow("new_email_query_id");
		int newPartialPriceColumn = cursor.getColumnIndexOrThrow("new_partial_lead_price");
		int newPartialAddressColumn = cursor.getColumnIndexOrThrow("new_partial_lead_address");
        int houseNumberColumn = cursor.getColumnIndexOrThrow("notification_house_number");
        int streetNameColumn = cursor.getColumnIndexOrThrow("notification_street_name");
        int cityColumn = cursor.getColumnIndexOrThrow("notification_city");
        int stateColumn = cursor.getColumnIndexOrThrow("notification_state");
        int zipCodeColumn = cursor.getColumnIndexOrThrow("notification_zip_code");
        int leadPipelineColumn = cursor.getColumnIndexOrThrow("lead_pipeline");

        int phoneNumColumn = cursor.getColumnIndexOrThrow("lead_phone_num");
        int phoneStateColumn = cursor.getColumnIndexOrThrow("lead_phone_state");
        int uuidColumn = cursor.getColumnIndexOrThrow("lead_uuid");
        int sourceIdColumn = cursor.getColumnIndexOrThrow("lead_source_id");
        int sourceNameColumn = cursor.getColumnIndexOrThrow("lead_source_name");
        int tagIdColumn = cursor.getColumnIndexOrThrow("lead_tag_id");
        int tagNameColumn = cursor.getColumnIndexOrThrow("lead_tag_name");

        int leadFullNameColumn = cursor.getColumnIndexOrThrow("leadFullName");
        int nimAccidColumn = cursor.getColumnIndexOrThrow("nimAccid");

		// Value reads are guarded as a group. If any getter fails, the half-built item is
		// discarded and the method returns null.
		try{
			long notificationId = cursor.getLong(_idColumn);
			int notificationTypeId = cursor.getInt(notificationTypeIdColumn);
			long updateTime = cursor.getLong(updateTimeColumn);
			String description = cursor.getString(descriptionColumn);
			int listFlag = cursor.getInt(listFlagColumn);
			String notifyTitle = cursor.getString(notifyTitleColumn);

			long newLeadId = cursor.getLong(newLeadIdColumn);
			String newAlert = cursor.getString(newAlertColumn);
			String newLeadName = cursor.getString(newLeadNameColumn);
			String newLeadRole = cursor.getString(newLeadRoleColumn);
			String newLeadInquiries = cursor.getString(newLeadInquiriesColumn);
			String newExpandOne = cursor.getString(expandOneColumn);

			String content = cursor.getString(newEmailDetailsColumn);
			String subject = cursor.getString(newEmailSubjectColumn);
			String queryId = cursor.getString(newEmailQueryIdColumn);
			String price = cursor.getString(newPartialPriceColumn);
			String address = cursor.getString(newPartialAddressColumn);
            String houseNumber = cursor.getString(houseNumberColumn);
            String streetName = cursor.getString(streetNameColumn);
            String city = cursor.getString(cityColumn);
            String state = cursor.getString(stateColumn);
            String zipCode = cursor.getString(zipCodeColumn);
            String leadPipeline = cursor.getString(leadPipelineColumn);

			String leadFullName = cursor.getString(leadFullNameColumn);
			String nimAccid = cursor.getString(nimAccidColumn);

			item = new NotificationItem();
			item.notificationId = notificationId;
			item.typeId = notificationTypeId;
			item.updateTime = updateTime;
			item.description = description;
			item.listFlag = listFlag;
			item.title = notifyTitle;

			NotificationItem.NotificationContentInfo contentInfo = new NotificationItem.NotificationContentInfo();
			contentInfo.leadId = newLeadId;
			contentInfo.alertText = newAlert;
			contentInfo.leadName = newLeadName;
			contentInfo.leadRole = newLeadRole;
			contentInfo.locationText = newLeadInquiries;
			contentInfo.shareDescription = newExpandOne;
            contentInfo.shareNote = cursor.getString(expandSecondColumn);
            contentInfo.content = content;
            contentInfo.subject = subject;
            contentInfo.queryId  = queryId;
            contentInfo.price = price;
            contentInfo.address = address;
            contentInfo.houseNumber = houseNumber;
            contentInfo.streetName = streetName;
            contentInfo.city = city;
            contentInfo.state = state;
            contentInfo.zipCode = zipCode;
            contentInfo.pipeline = cursor.getString(leadPipelineColumn);
            contentInfo.phoneNumber = cursor.getString(phoneNumColumn);
            // Stored as a long here. handleItemClick later narrows it to int for AddLeadFragment.
            contentInfo.phoneState = cursor.getLong(phoneStateColumn);
            contentInfo.uuid = cursor.getLong(uuidColumn);

            contentInfo.leadFullName = leadFullName;
            contentInfo.nimAccid = nimAccid;

            contentInfo.sourceId = cursor.getLong(sourceIdColumn);
            contentInfo.sourceName = cursor.getString(sourceNameColumn);
            contentInfo.tagId = cursor.getLong(tagIdColumn);
            contentInfo.tagName = cursor.getString(tagNameColumn);

			item.content = contentInfo;

		}catch (Exception e) {
			// A null result reaches bindView and getItem unchanged, so callers receive null rather
			// than a partly filled item.
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/**
	 * CursorAdapter has already moved the cursor to this row. The view was created by newView with
	 * the same resolved type, so the tag holds the matching holder. Types other than normal and
	 * share-note fall through to the new-lead binder.
	 */
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		NotificationItem item = readItem(cursor);
		// The position passed is the cursor's own, so getItemViewType does not move the cursor
		// here.
		int viewType = getItemViewType(cursor.getPosition());
		if (viewType == typeNormal) {
			bindNormalView(view, cursor, item);
		} else if (viewType == typeShareNote) {
            bindShareNoteView(view, cursor, item);
		} else {
			bindNewLeadView(view, cursor, item);
		}

	}

	/**
	 * ListView may call this for any position at any time. It moves the shared cursor to pos first
	 * so resolveViewType reads the row at pos and not whatever row was read last.
	 */
	@Override
	public int getItemViewType(int pos) {

		// The cursor is moved only when it is elsewhere. After this call the cursor stays at pos,
		// which later reads rely on.
		if (getCursor().getPosition() != pos) {
			getCursor().moveToPosition(pos);
		}

		return resolveViewType(getCursor());

	}

	/**
	 * 根据pos的不同，推测不同的布局
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup group) {
		View view;
		// Picks the layout from the same type rule bindView uses. The holder is stored as the tag
		// so binding never needs to look the child views up again. For example, type id 23
		// inflates the share-note layout with a ViewHolderShareNote.
		int viewType = getItemViewType(cursor.getPosition());
        if (viewType == typeNewLead) {
			view = LayoutInflater.from(activity).inflate(R.layout.notification_newlead_item_layout, null);
			view.setTag(new ViewHolderNewLead(view));
		} else if (viewType == typeShareNote) {
            view = LayoutInflater.from(activity).inflate(R.layout.notification_share_note_item_layout, null);
            view.setTag(new ViewHolderShareNote(view));
		} else {
			view = LayoutInflater.from(activity).inflate(R.layout.notification_fragment_item, null);
			view.setTag(new ViewHolderNormal(view));
		}
		return view;
	}

	/**
	 * Returns a freshly read NotificationItem rather than the cursor. Returns null when there is
	 * no cursor, when the move fails, or when readItem fails.
	 */
	@Override
	public NotificationItem getItem(int position) {
		// CursorAdapter.getItem moves the shared cursor to position and returns it, or returns
		// null when there is no valid data.
		Cursor cursor = (Cursor) super.getItem(position);
		if(cursor == null)return null;

        // This guards against the move not landing on the requested row, so the wrong row is never
        // returned.
        if (position != cursor.getPosition()) {
			return null;
		} else {
			return readItem(cursor);
		}
	}

	/**
	 * Based on item data, deduce view type.
	 *
	 * @param cursor cursor to the DB
	 * @return
	 */
	public int resolveViewType(Cursor cursor) {
		// Reads the type id from the cursor's current row, so the cursor must already be
		// positioned. For example, id 27 gives typeNewLead (new-lead layout), id 23 gives
		// typeShareNote, and id 36 is not listed so it gives typeNormal.
		int index = cursor.getColumnIndexOrThrow("notification_type_id");
		int notificationTypeId = cursor.getInt(index);

		// Available notification type id
		switch (notificationTypeId) {
			case 3:
			case 11:
			case 12:
            case 24:    // email subject coverage
			case 27:    // partial lead
			case 29:
			case 31:    // reassigned partial lead
			case 33:
			case 34:
				return typeNewLead;
			case 23:    // shared note
				return typeShareNote;
			default:
				return typeNormal;
		}

	}

	/**
	 * Must match the number of distinct values resolveViewType can return (0, 1 and 2). ListView
	 * uses it to keep separate recycle pools per layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Fills the plain layout. Every visible property is set on both branches because recycled
	 * views keep whatever an earlier row left on them.
	 */
	private void bindNormalView(View view, Cursor cursor, NotificationItem item) {
		final ViewHolderNormal holder = (ViewHolderNormal)view.getTag();

		// Only the last row hides its divider. With 5 rows, position 4 gets INVISIBLE, which keeps
		// the line's space, and positions 0–3 get VISIBLE.
		if (cursor.getPosition() == cursor.getCount() - 1) {
			holder.divisionLine.setVisibility(View.INVISIBLE);
		} else {
			holder.divisionLine.setVisibility(View.VISIBLE);
		}

		holder.timeText.setText("" + DateFormat.formatTime(item.updateTime));

		if (TextUtils.isEmpty(item.description)) {
			holder.contentText.setText(activity.getResources().getString(R.string.blank_character));
		} else {
			holder.contentText.setText(item.description);
		}

        if (TextUtils.isEmpty(item.title)) {
            holder.titleText.setText(activity.getResources().getString(R.string.blank_character));
        } else {
            holder.titleText.setText(item.title);
        }

		// Only type 36 uses the extra description line, and only when a source name exists. Every
		// other type hides it so a recycled view does not show a stale source.
		if (item.typeId == 36) {
			if (!TextUtils.isEmpty(item.content.sourceName)) {
				holder.descText.setVisibility(View.VISIBLE);
				holder.descText.setText("Source: " + item.content.sourceName);
			} else {
				holder.descText.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.content.phoneNumber)) {
				// This replaces the description set above whenever a phone number is present. The
				// phrasing matches the click action for type 36, which starts adding that number
				// as a lead.
				holder.contentText.setText("Click to add " + item.content.phoneNumber + " as new lead");
			}
		} else {
			holder.descText.setVisibility(View.GONE);
		}

		// A row looks unread only if its id is greater than the stored maximum id and its list
		// flag is 1. For example, with a stored value of 120, id 125 with flag 1 gets the unread
		// background, while id 118 or flag 0 gets the normal one.
		long notificationBeforeId = SettingManager.getInstance().getNotificationBeforeMaxIdValue();
		if (notificationBeforeId < item.notificationId && item.listFlag == 1) {
			holder.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_unread_bg_selector));
		} else {
			holder.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_bg_selector));
		}

		// Listeners are bound on every bind so a recycled view acts on the row it now shows, not
		// the row it was created for.
		bindNormalClicks(holder, item, cursor.getPosition());
	}

    /**
     * Fills the share-note layout. The note text, the description and the lead/pipeline line are
     * each set or blanked on every bind, so recycled views never keep old text.
     */
    private void bindShareNoteView(View view, Cursor cursor, NotificationItem item) {
        final ViewHolderShareNote holder = (ViewHolderShareNote)view.getTag();

        if (cursor.getPosition() == cursor.getCount() - 1) {
            holder.divisionLine.setVisibility(View.INVISIBLE);
        } else {
            holder.divisionLine.setVisibility(View.VISIBLE);
        }

        // The shared-note title string is used only for type 23. Any other type gets the
        // blank-character string.
        if (item.typeId != 23) {
            holder.titleText.setText(activity.getResources().getString(R.string.blank_character));
        } else {
			holder.titleText.setText(activity.getResources().getString(R.string.notification_share_note_title));
		}

        holder.updateTimeText.setText("" + DateFormat.formatTime(item.updateTime));

        // A colon is appended so the description reads as a label for the note text on the row
        // below it. For example, "Shared with you" becomes "Shared with you:".
        if (TextUtils.isEmpty(item.content.shareDescription)) {
            holder.secondRowText.setText(activity.getResources().getString(R.string.blank_character));
        } else {
            holder.secondRowText.setText(item.content.shareDescription + ":");
        }

        if (TextUtils.isEmpty(item.content.shareNote)) {
            holder.bottomRowLayout.setText(activity.getResources().getString(R.string.blank_character));
        } else {
            holder.bottomRowLayout.setText(item.content.shareNote);
        }

        // The lead line is hidden only when both the pipeline and the ellipsized lead name are
        // blank. If either one is present, both text views are set, even if one of them is empty.
        if (StringUtils.isBlank(item.content.pipeline) && StringUtils.isBlank(NotificationUtil.ellipsize(item.content.leadName))) {
            holder.leadLayout.setVisibility(View.GONE);
        } else {
            holder.leadLayout.setVisibility(View.VISIBLE);
            holder.leadNameText.setText(NotificationUtil.ellipsize(item.content.leadName));
            holder.pipelineText.setText(item.content.pipeline);
            // The separator sits between the name and the pipeline, so it is shown only when a
            // pipeline value exists.
            if (StringUtils.isBlank(item.content.pipeline)) {
				holder.separator.setVisibility(View.GONE);
			} else {
				holder.separator.setVisibility(View.VISIBLE);
			}
        }

        // Same unread rule as the other layouts: id above the stored maximum and list flag 1. Here
        // it is applied to shareNoteLayout.
        long notificationBeforeId = SettingManager.getInstance().getNotificationBeforeMaxIdValue();
        if (notificationBeforeId < item.notificationId && item.listFlag == 1) {
            holder.shareNoteLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_unread_bg_selector));
        } else {
            holder.shareNoteLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_bg_selector));
        }

        bindShareNoteClicks(holder, item, cursor.getPosition());
    }

	/**
	 * Fills the new-lead layout, which is shared by several type ids. The type id then chooses the
	 * name line, the inquiries line, the email subject and pipeline, and the coloured alert row.
	 */
	private void bindNewLeadView(View view, Cursor cursor, NotificationItem item) {
		final ViewHolderNewLead holder = (ViewHolderNewLead)view.getTag();

		// hide division line on the last item
		if (cursor.getPosition() == cursor.getCount() - 1) {
			holder.divisionLine.setVisibility(View.INVISIBLE);
		} else {
			holder.divisionLine.setVisibility(View.VISIBLE);
		}

		// set notification title
		if (TextUtils.isEmpty(item.title)) {
			holder.titleText.setText(activity.getResources().getString(R.string.blank_character));
		} else {
			holder.titleText.setText(item.title);
		}

		// set notification time
		holder.timeText.setText("" + DateFormat.formatTime(item.updateTime));

        // Type 27 shows a price in the name slot, and the price label is visible only when a price
        // exists. Type 31 shows a fixed reassignment string. Other types show the ellipsized lead
        // name.
        if (item.typeId == 27) {
            if (TextUtils.isEmpty(item.content.price)) {
                holder.nameText.setText(activity.getResources().getString(R.string.blank_character));
                holder.partialPriceText.setVisibility(View.GONE);
            } else {
                holder.partialPriceText.setVisibility(View.VISIBLE);
                holder.nameText.setText(item.content.price);
            }
        } else if (item.typeId == 31) {
            holder.partialPriceText.setVisibility(View.GONE);
            holder.nameText.setText(activity.getResources().getString(R.string.notification_reassign_partial_name));
        } else {
            // set lead name
            if (TextUtils.isEmpty(item.content.leadName)) {
                holder.nameText.setText(activity.getResources().getString(R.string.blank_character));
            } else {
                holder.nameText.setText(NotificationUtil.ellipsize(item.content.leadName));
            }
            holder.partialPriceText.setVisibility(View.GONE);
        }
		// set lead role icon
		boolean isBuyer = LeadTypeEnum.BUYER.getDes().equals(item.content.leadRole) || LeadTypeEnum.BUYER_AND_SELLER.getDes().equals(item.content.leadRole);
		boolean isSeller = LeadTypeEnum.SELLER.getDes().equals(item.content.leadRole) || LeadTypeEnum.BUYER_AND_SELLER.getDes().equals(item.content.leadRole);
		boolean isRenter = LeadTypeEnum.RENTER.getDes().equals(item.content.leadRole);
		// A BUYER_AND_SELLER role matches both flags, so both the buyer and seller icons show.
		// Renter is checked on its own. A null or unknown role hides all three icons.
		holder.buyerImage.setVisibility(isBuyer ? View.VISIBLE : View.GONE);
		holder.sellerImage.setVisibility(isSeller ? View.VISIBLE : View.GONE);
		holder.renterImage.setVisibility(isRenter ? View.VISIBLE : View.GONE);

        // The email subject is set only for type 24. For every other type it is cleared further
        // down, since recycled views may still hold a subject.
        if (item.typeId == 24) {
            holder.emailSubjectText.setText(item.content.subject);
            holder.inquiriesLabel.setText("");
            holder.inquiriesValue.setSingleLine(true);
            holder.inquiriesValue.setText(item.content.content.trim());

        } else if (item.typeId == 34) {
            holder.inquiriesLabel.setText("");
            // Type 34 allows several lines for its content, while type 24 above is limited to one
            // line.
            holder.inquiriesValue.setSingleLine(false);
            holder.inquiriesValue.setText(item.content.content.trim());
        } else if (item.typeId == 27) {
            // Type 27 labels the value as an address and puts a space before the address text.
            holder.inquiriesLabel.setText(activity.getResources().getString(R.string.notification_new_partial_address));
            holder.inquiriesValue.setSingleLine(true);
            holder.inquiriesValue.setText(" " + item.content.address);
        } else if (item.typeId == 31) {
            holder.inquiriesLabel.setText("");
            holder.inquiriesValue.setSingleLine(false);
            // Type 31 packs price and address into one multi-line value with two spaces between
            // the parts. For example, with labels "Price:" and "Address:" it gives "Price: 500000
            // Address: 12 Main St".
            String priceLabel = activity.getResources().getString(R.string.notification_new_partial_price);
            String priceValue = " " + item.content.price;
            String addressLabel = activity.getResources().getString(R.string.notification_new_partial_address);
            String addressValue = " " + item.content.address;
            holder.inquiriesValue.setText(priceLabel + priceValue + "  " + addressLabel + addressValue);
        } else {
            // Default path: a seller row is labelled as a property, and every other role,
            // including null, is labelled as inquiries. The location text follows after a space.
            holder.inquiriesValue.setSingleLine(true);
            // set inquiries or property information
            if (LeadTypeEnum.SELLER.getDes().equals(item.content.leadRole)) {
                holder.inquiriesLabel.setText(activity.getResources().getString(R.string.notification_newlead_property));
            } else {
                holder.inquiriesLabel.setText(activity.getResources().getString(R.string.notification_newlead_inquiries));
            }

            String inquiriesValueText = item.content.locationText;

            holder.inquiriesValue.setText(" " + inquiriesValueText);
        }

        // Pipeline and separator appear only for type 24, and the separator only when a pipeline
        // value is present.
        if (item.typeId == 24) {
            holder.separator.setVisibility(TextUtils.isEmpty(item.content.pipeline) ? View.GONE : View.VISIBLE);
            holder.pipelineText.setText(item.content.pipeline);
        } else {
			// This clears all three fields because recycling can hand a type-24 view to a row of
			// another type.
			holder.separator.setVisibility(View.GONE);
            holder.pipelineText.setText("");
            holder.emailSubjectText.setText("");
        }

		// Only types 11 and 12 show the alert row, each with its own background and text colours.
		// All other types hide it.
		if (item.typeId == 11) {
			holder.firstRowLayout.setVisibility(View.VISIBLE);
			holder.alertText.setText(item.content.alertText);
			holder.firstRowLayout.setBackgroundColor(activity.getResources().getColor(R.color.common_color_fef9f8));
			holder.alertText.setTextColor(activity.getResources().getColor(R.color.common_color_fb6f67));
		} else if (item.typeId == 12) {
			holder.firstRowLayout.setVisibility(View.VISIBLE);
			holder.alertText.setText(item.content.alertText);
			holder.firstRowLayout.setBackgroundColor(activity.getResources().getColor(R.color.common_color_f7fff6));
			holder.alertText.setTextColor(activity.getResources().getColor(R.color.common_color_20c472));
		} else {
			holder.firstRowLayout.setVisibility(View.GONE);
		}

		// Set read/unread Notification background
		long notificationBeforeId = SettingManager.getInstance().getNotificationBeforeMaxIdValue();
		// Same unread rule as the other layouts, applied to this layout's item background.
		if (notificationBeforeId < item.notificationId && item.listFlag == 1) {
			holder.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_unread_bg_selector));
		} else {
			holder.itemLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_bg_selector));
		}

		// This rebinds the tap and long-press handlers with the current item and position.
		bindNewLeadClicks(holder, item, cursor.getPosition());
	}

    /**
     * The three click binders are identical apart from the holder type: a tap runs
     * handleItemClick, and a long press opens the delete dialog for the row's position.
     */
    private void bindShareNoteClicks(final ViewHolderShareNote holder, final NotificationItem item, final int position) {
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleItemClick(item);
            }
        });

        // Returning true consumes the long press, so the normal click listener does not also fire.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteDialog(position);
                return true;
            }
        });
    }

	/**
	 * The item and position are captured at bind time. They stay correct because every bind
	 * replaces these listeners.
	 */
	private void bindNewLeadClicks(final ViewHolderNewLead holder, final NotificationItem item, final int position) {
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleItemClick(item);
			}
		});

		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showDeleteDialog(position);
				return true;
			}
		});
	}

	/**
	 * The position captured here is resolved again to a row by deleteItem when the user confirms.
	 */
	private void bindNormalClicks(final ViewHolderNormal holder, final NotificationItem item, final int position) {
		holder.rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleItemClick(item);
			}
		});

		holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				showDeleteDialog(position);
				return true;
			}
		});
	}

	/**
	 * Builds the dialog's text once and reuses the dialog. Only the listeners change between
	 * calls, so OK acts on the most recently pressed position.
	 */
	private void showDeleteDialog(final int position) {
		// Body text and button label are set only at creation, because they do not depend on the
		// row.
		if(deleteDialog == null) {
			deleteDialog = new CommonCenterDialog(activity);
			String body = activity.getResources().getString(R.string.notification_delete_item);
			deleteDialog.setBody(body);
			deleteDialog.setTitleVisible(false);
			String ok = activity.getResources().getString(R.string.delete_action);
			deleteDialog.setOkText(ok);
		}
		// On confirm, this starts the delete for the captured position and logs two analytics
		// events. This listener does not call dismiss itself.
		deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
			@Override
			public void onOk() {
				deleteItem(position);
				GaProvider.trackEventWithLabel("Chime_Notifications", "Notification Delete", "Delete Notification");
				GaProvider.logFirebaseEvent("Chime_notification", "Notif_delete");
			}
		});
		// Cancel dismisses the dialog explicitly and logs its own pair of analytics events.
		deleteDialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
			@Override
			public void onCancel() {
				deleteDialog.dismiss();
				GaProvider.trackEventWithLabel("Chime_Notifications", "Notification Delete", "Delete Notification_Cancel");
				GaProvider.logFirebaseEvent("Chime_notification", "Notif_delete_cancel");
			}
		});
		deleteDialog.show();
	}

    /**
     * Asks the user to confirm a claim. Accepting calls assignLead with mode "BA", which sends
     * claimBlastAlert with its flag set to true.
     */
    final void showClaimDialog(final Long leadId) {
        // The dialog is built once. Later calls only swap the OK listener, so the lead id used is
        // always the latest one passed in.
        if(claimDialog == null) {
            claimDialog = new CommonCenterDialog(activity);
            String body = activity.getResources().getString(R.string.notification_new_lead_claim_title);
            claimDialog.setBody(body);
            claimDialog.setTitleVisible(false);
            String cancel = activity.getResources().getString(R.string.notification_new_lead_no);
            claimDialog.setCancelText(cancel);
            String ok = activity.getResources().getString(R.string.notification_new_lead_claim);
			claimDialog.setOkText(ok);
		}
		// The boxed leadId is unboxed to long when assignLead is called.
		claimDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
			@Override
			public void onOk() {
				assignLead("BA", leadId);
			}
		});
		claimDialog.show();
	}

	/**
	 * First claim attempt for a lead (type 12 taps). It sends claimBlastAlert with mode "BA" and
	 * flag false, and the response decides whether to show the confirmation dialog or open the
	 * lead.
	 */
	private void claimLead(final long id) {
		// The loading view is shown only if it is not already visible, so overlapping requests do
		// not stack it.
		if (!activity.getCurrentFragment().isLoadingVisible()) {
			activity.getCurrentFragment().showLoadingView();
		}
		// The loading view is hidden at the start of the callback, whatever the outcome.
		ServiceProvider.claimBlastAlert(id, "BA", false, new INetResponse(){

			@Override
			public void handleResult(INetRequest req, JsonValue jsonValue) {
				activity.getCurrentFragment().hideLoadingView();
				// When checkResponseCodes reports a match against the single code listed, the user
				// is asked through showClaimDialog. Confirming there sends the second
				// claimBlastAlert call with the flag set to true.
				boolean tiralFailed =
						Methods.checkResponseCodes(jsonValue, true,
								new int[] { 5600006 });

				// Dialogs and navigation are posted through runOnUiThread from the response
				// handler.
				if (tiralFailed) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showClaimDialog(id);
						}
					});
				} else {
                    // status code 5600006 opens the lead directly
                    int code = (int) ((JsonObject)jsonValue).getJsonObject("status").getNum("code");
                    if (code == 5600006) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LeadTabFragment.launchWithId(activity, id);
                            }
                        });
                    }
				}
			}
		});
	}

	/**
	 * Sends claimBlastAlert with the flag true. On success it opens the lead: "BA" uses
	 * launchWithId and "RR" uses launchWithFrom with "RR". Any other mode opens nothing. On error
	 * nothing is shown beyond hiding the loader.
	 */
	private void assignLead(String fromMode, final long leadId) {
		if (!activity.getCurrentFragment().isLoadingVisible()) {
			activity.getCurrentFragment().showLoadingView();
		}
		// Copied into a final local so the anonymous callback classes can read the mode.
		final String type = fromMode;
		ServiceProvider.claimBlastAlert(leadId, fromMode, true, new INetResponse(){
			@Override
			public void handleResult(INetRequest req, JsonValue jsonValue) {
				activity.getCurrentFragment().hideLoadingView();
				// Navigation happens only on success. A failed request just removes the loading
				// view.
				if (Methods.noError(jsonValue)) {

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (type.equals("BA")) {
								LeadTabFragment.launchWithId(activity, leadId);
							} else if (type.equals("RR")) {
								LeadTabFragment.launchWithFrom(activity, leadId, "RR");
							}

						}
					});
				}
			}
		});
	}

	/**
	 * Chooses the action from the notification type id. Every case ends in break, so the analytics
	 * event at the end is logged for each tap, including unlisted types that do nothing.
	 */
	private void handleItemClick(final NotificationItem item) {
		switch (item.typeId) {
			// Type 11 assigns right away in "RR" mode. Type 12 goes through the two-step claim
			// flow.
			case 11:
				assignLead("RR", item.content.leadId);
				break;
			case 12:
				claimLead(item.content.leadId);
				break;
			case 3:
			case 14:
			case 23:
            case 33:
            case 34:
            case 35:
				// These types all open the lead detail for the content's lead id.
				LeadTabFragment.launchWithId(activity, item.content.leadId);
				break;
            case 24:
                // Opens the email subject coverage screen using the row's query id, lead id and
                // subject.
                EmailSubjectCoverageFragment.show(activity, item.content.queryId, true, 1, item.content.leadId, item.content.subject, 0L);
                break;
            // These types open the door-knock tab, not a specific lead.
            case 27:
            case 31:
            case 32:
                DoorKnockTabFragment.open(activity, false);
                break;
            case 29:
                // A lead id of 0 means the row has no lead, so the main chime fragment opens
                // instead of a lead tab.
                if (item.content.leadId != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("lead_id", item.content.leadId);
                    DesktopActivityManager.getInstance().addSecondFragmentToDesktop(activity, null, LeadTabFragment.class, bundle, null);
                } else {
                    DesktopActivityManager.getInstance().openChimeFragment(EstateApplication.getContext());
                }
                break;
            case 36:
                // Add the notification's phone number as a new lead
                long phoneState = item.content.phoneState;
                // The stored phone state is narrowed from long to int for AddLeadFragment, along
                // with the row's uuid, source and tag.
                AddLeadFragment.startWithSource(activity, 0L, "", item.content.phoneNumber, (int)phoneState, item.content.uuid,
                        item.content.sourceId, item.content.sourceName, item.content.tagId, item.content.tagName);
                break;
			// Types 37 and 38 open a one-to-one chat. The account and display name come from the
			// row's nimAccid and leadFullName columns.
			case 37:
            case 38:
                Bundle chatBundle = new Bundle();
                chatBundle.putString("account", item.content.nimAccid);
                chatBundle.putString("name", item.content.leadFullName);
                chatBundle.putSerializable("type", SessionTypeEnum.P2P);
                chatBundle.putSerializable("customization", SessionHelper.getP2PCustomization());
                DesktopActivityManager.getInstance().addFragmentToDesktop(activity, null, P2PMessageFragment.class, chatBundle, null);
                  break;
            case 4:
			case 18:
			case 19:
				// Types 4, 18 and 19 open a tab filtered by a fixed stage id of -3, without a
				// permission check.
				Bundle bundle = new Bundle();
				bundle.putLong("stage_id", -3L);
				DesktopActivityManager.getInstance().openTabWithArgsNoPermission(activity, bundle);
				break;
			case 30: {
                Bundle assignBundle = new Bundle();
                // Type 30 filters the opened tab by the signed-in user's own id.
                assignBundle.putLong("assign_lead_id", ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
                DesktopActivityManager.getInstance().openTabWithArgsNoPermission(activity, assignBundle);
                break;
			}
			default:
				break;
		}

		// Logged after the switch, so it runs for every type, including unlisted ones.
		GaProvider.logFirebaseEvent("Chime_notification", "Notif_othermessage");

	}

	/**
	 * Deletes the notification at position on the server, then removes the local row only after
	 * the server reports success.
	 */
	private void deleteItem(final int position) {
		// Re-reads the row at confirm time. If the cursor can no longer reach that position,
		// getItem returns null and nothing is sent.
		final NotificationItem target = getItem(position);
		if (target == null) {
			return;
		}
		// The loading view is shown only if not already visible. Both the success and the failure
		// path hide it in the callback.
		if (!activity.getCurrentFragment().isLoadingVisible()) {
			activity.getCurrentFragment().showLoadingView();
		}
		// The request carries the notification id and the signed-in user's id.
		ServiceProvider.deleteNotification(target.notificationId, ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId(), new INetResponse() {
			@Override
			public void handleResult(INetRequest req, JsonValue res) {
				activity.getCurrentFragment().hideLoadingView();
				// The local row is removed only when the response has no error. On failure the
				// local row stays and only a failure toast is shown.
				if (Methods.noError(res)) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The item read before the request is used, so the same row that
							// was deleted on the server is removed here.
							NotificationUtil.deleteNotificationById(String.valueOf(target.notificationId));
							Methods.showToast(R.string.notification_delete_item_success, false);
						}
					});
				} else {
					// Unlike the success path, this toast is not posted through runOnUiThread.
					Methods.showToast(R.string.notification_delete_item_fail, false);
				}
			}
		});


	}

    /**
     * Holds the views of the new-lead layout. newView stores it as the view tag and
     * bindNewLeadView reads it back. The private fields are still reachable from the enclosing
     * adapter.
     */
    public static class ViewHolderNewLead {
		public RelativeLayout itemLayout;
		public LinearLayout firstRowLayout;
		public TextView alertText;
		public TextView titleText;
		public TextView timeText;
		public TextView nameText;
		public TextView inquiriesLabel;
		public TextView inquiriesValue;
        private TextView partialPriceText;
        private TextView emailSubjectText;
        private TextView pipelineText;
		private View separator;
		public ImageView buyerImage;
		public ImageView sellerImage;
		public ImageView renterImage;
		public View divisionLine;
		public View rootView;

		/**
		 * rootView is the inflated row itself and receives the tap and long-press listeners.
		 */
		public ViewHolderNewLead(View view) {
			rootView = view;
			firstRowLayout = (LinearLayout) view.findViewById(R.id.lead_first_row_layout);
			itemLayout = (RelativeLayout)view.findViewById(R.id.notification_newlead_item_layout);
			alertText = (TextView) view.findViewById(R.id.lead_alert_tv);
			titleText = (TextView) view.findViewById(R.id.lead_title);
			timeText = (TextView) view.findViewById(R.id.lead_time);
			nameText = (TextView) view.findViewById(R.id.lead_name);
			buyerImage = (ImageView) view.findViewById(R.id.lead_role_buyer_img);
			sellerImage = (ImageView) view.findViewById(R.id.lead_role_seller_img);
			renterImage = (ImageView) view.findViewById(R.id.lead_role_renter_img);
			inquiriesLabel = (TextView) view.findViewById(R.id.lead_inquires);
			inquiriesValue = (TextView) view.findViewById(R.id.lead_inquires_value);
			divisionLine = (View)view.findViewById(R.id.item_division_line);
            partialPriceText = (TextView) view.findViewById(R.id.partial_lead_price);
            emailSubjectText = (TextView) view.findViewById(R.id.email_subject);
            pipelineText = (TextView) view.findViewById(R.id.lead_pipeline);
			separator = view.findViewById(R.id.separator);
		}
	}

    /**
     * Holds the views of the share-note layout, stored as the tag by newView and read by
     * bindShareNoteView.
     */
    public static class ViewHolderShareNote {
        public RelativeLayout shareNoteLayout;
        public TextView titleText;
        public TextView updateTimeText;
        public TextView secondRowText;
        public TextView bottomRowLayout;
        public TextView pipelineText;
        public TextView leadNameText;
        public View divisionLine;
        public View rootView;
		public View leadLayout;
		private View separator;

		/**
		 * leadLayout wraps the lead name, separator and pipeline so the whole line can be hidden
		 * at once.
		 */
		public ViewHolderShareNote(View view) {
            rootView = view;
            shareNoteLayout = (RelativeLayout)view.findViewById(R.id.notification_share_note_item_layout);
            titleText = (TextView) view.findViewById(R.id.title);
            updateTimeText = (TextView) view.findViewById(R.id.update_time);
            secondRowText = (TextView) view.findViewById(R.id.second_row_text);
            bottomRowLayout = (TextView) view.findViewById(R.id.bottom_row_layout);
            pipelineText = (TextView) view.findViewById(R.id.lead_pipeline);
            leadNameText = (TextView) view.findViewById(R.id.lead_name);
			divisionLine = view.findViewById(R.id.item_division_line);
			leadLayout = view.findViewById(R.id.layout_lead);
			separator = view.findViewById(R.id.separator);
        }
    }

	/**
	 * Holds the views of the plain layout, used for every type id that resolveViewType does not
	 * map to another layout.
	 */
	public static class ViewHolderNormal {
		public RelativeLayout itemLayout;
		public TextView titleText;
		public TextView timeText;
		public TextView contentText;
		public View divisionLine;
		public View rootView;
		public TextView descText;

		/**
		 * descText is the optional source line, which only type 36 rows can show.
		 */
		public ViewHolderNormal(View view) {
			rootView = view;
			itemLayout = (RelativeLayout)view.findViewById(R.id.notification_item_layout);
			titleText = (TextView) view.findViewById(R.id.notification_title);
			timeText = (TextView) view.findViewById(R.id.notification_time);
			contentText = (TextView) view.findViewById(R.id.notification_text);
			divisionLine = view.findViewById(R.id.item_division_line);
			descText = (TextView) view.findViewById(R.id.notification_desc);
		}
	}
}
