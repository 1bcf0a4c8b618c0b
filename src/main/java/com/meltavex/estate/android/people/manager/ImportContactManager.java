/*
 * Turns device contacts into a JSON array and sends it to the server in a single request that adds
 * them as leads. Each contact gets a fallback name if both of its names are blank, has its names
 * trimmed, and has its phones and emails copied with their labels. The server reply goes to an
 * optional listener, and the dialer data refresh starts only after a successful reply.
 */
package com.meltavex.estate.android.people.manager;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialerlisten.DialerDataManager;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.model.ContactInfo;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class ImportContactManager {

	public interface IStatus {

		public void onSuccess();

		public void onFailure();
	}

	/**
	 * The request is sent even when contactList is null or empty; in that case the payload is an
	 * empty array. Every element's phoneList and emailList must be non-null, because size() is
	 * called on them directly.
	 */
	public static void importContacts(boolean isReplace, int relation,
			String tags, long propertyId, boolean isDrip,
			List<ContactInfo> contactList, final IStatus listener) {
		JsonArray jContactList = new JsonArray();
		if (contactList != null && contactList.size() > 0) {
			for (ContactInfo conctactInfo : contactList) {
				JsonObject contact = new JsonObject();
				// This runs before the names are read so that a contact with no name is sent with
				// the fallback strings. It changes the caller's ContactInfo in place.
				fillMissingName(conctactInfo);
				contact.put("firstName",
						conctactInfo.firstName != null ? conctactInfo.firstName
								.trim() : "");
				contact.put("lastName", conctactInfo.lastName != null ? conctactInfo.lastName
						.trim() : "");
				JsonArray phoneList = new JsonArray();
				if (conctactInfo.phoneList.size() > 0) {
					for (ContactInfo.ContactPhone contactPhoneInfo : conctactInfo.phoneList) {
						JsonObject phoneobject = new JsonObject();
						phoneobject.put("phone", contactPhoneInfo.phone);
						phoneobject.put("description", contactPhoneInfo.label);
						phoneList.add(phoneobject);
					}

				}
				contact.put("phoneList", phoneList);

				JsonArray emailList = new JsonArray();
				if (conctactInfo.emailList.size() > 0) {
					for (ContactInfo.ContactEmail contactEmailInfo : conctactInfo.emailList) {
						JsonObject emaiobject = new JsonObject();
						emaiobject.put("email", contactEmailInfo.email);
						emaiobject.put("description", contactEmailInfo.label);
						emailList.add(emaiobject);
					}
				}
				contact.put("emailList", emailList);
				jContactList.add(contact);
			}
		}
		ServiceProvider.addLeadFromContact(isReplace, relation, tags,
				propertyId, isDrip, jContactList.toJsonString(),
				new INetResponse() {

					@Override
					public void handleResult(INetRequest req,
							JsonValue response) {
						// The DialerDataManager start runs on success whether or not a listener
						// was given, and it runs after onSuccess.
						if (Methods.noError(response)) {
							if (listener != null) {
								listener.onSuccess();
							}
							DialerDataManager.INSTANCE.start();
						} else {
							if (listener != null) {
								listener.onFailure();
							}
						}
					}
				});
	}

	/**
	 * Both names are replaced only when both are null or blank after trimming. For example,
	 * firstName "  " with lastName "Lee" is left as it is and is sent as "" and "Lee".
	 */
	public static void fillMissingName(ContactInfo conctactInfo) {
		if (conctactInfo.firstName == null
				|| TextUtils.isEmpty(conctactInfo.firstName.trim())) {
			if (conctactInfo.lastName == null
					|| TextUtils.isEmpty(conctactInfo.lastName.trim())) {
				conctactInfo.firstName = EstateApplication.getContext()
						.getResources()
						.getString(R.string.contact_first_name_no);
				conctactInfo.lastName = EstateApplication.getContext()
						.getResources()
						.getString(R.string.contact_last_name_no);
			}
		}
	}
}
