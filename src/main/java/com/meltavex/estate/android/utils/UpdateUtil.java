/*
 * Asks the server for the current user's info and reads its version block, then either offers an
 * app update in one reusable center dialog or, when dialogs are allowed, runs a short survey flow
 * of up to three dialogs. check() starts each cycle: it dismisses and drops every dialog
 * reference, so later dialogs are built with the context it is given. Update dialogs are built on
 * the app activity's UI thread, and network results are handled on the main thread. A normal
 * update is shown once per version through a flag in SettingManager, and
 * initNormalUpdateDialogShow clears that flag. updateClick opens the store URL, falls back to the
 * web URL, and last to the store package.
 */
package com.meltavex.estate.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.meltavex.estate.android.AppConfig;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.NpsFirstDialog;
import com.meltavex.estate.android.desktop.NpsSecondDialog;
import com.meltavex.estate.android.desktop.NpsThirdDialog;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.entity.ClientInfo;
import com.meltavex.estate.android.network.entity.NpsStatus;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public enum UpdateUtil {

	INSTANCE;

	/**
	 * Update types sent by the server. Type 0 means no update, which check() handles before any
	 * dialog is built.
	 */
	public static final int FORCE_UPDATE = 1;
	public static final int NORMAL_UPDATE = 2;

	public static final String MARKET_CHIME = "market://details?id=com.meltavex.estate.android";
	public static final String WEB_CHIME = "http://play.google.com/store/apps/details?id=com.meltavex.estate.android";

	/**
	 * Version of the last update offered, kept so initNormalUpdateDialogShow can clear its shown
	 * flag. It stays null until check() finds an update.
	 */
	private String updateVersion;

	/**
	 * Reused by initUpdateDialog within one check cycle. check() sets it to null first so each
	 * cycle makes a new one with its own context.
	 */
	CommonCenterDialog updateVersionDialog;
	private CommonCenterDialog virtualChangedDialog;


	private NpsFirstDialog npsFirstDialog;
	private NpsSecondDialog npsSecondDialog;
	private NpsThirdDialog npsThirdDialog;

	public interface UpdateListener {
		void onResult(boolean hasUpdate);
	}

	/**
	 * The listener gets true only when an update with at least one URL is offered. It gets false
	 * for a non-object response, a server error, type 0, or an update with no URLs.
	 */
	public void check(Context context, UpdateListener updateListener, boolean showDialog) {
		dismissDialog();
		updateVersionDialog = null;
		virtualChangedDialog = null;
		npsFirstDialog = null;
		npsSecondDialog = null;
		npsThirdDialog = null;

		ServiceProvider.getUserInfo(new INetResponse() {
			@Override
			public void handleResult(final INetRequest req, final JsonValue response) {
				UpdateListener listener = updateListener;
				if (response != null && response instanceof JsonObject) {
					final JsonObject res = (JsonObject) response;

					if (Methods.noError(res, true)) {
						JsonObject object = res.getJsonObject("data");

						JsonObject versionObject = object.getJsonObject("versionInfo");
						int hasVirtualNumber = (int) object.getJsonObject("VirtualNumberInfo").getNum("hasVirtualNumber");


						int type = (int) versionObject.getNum("type");
						// No update: the survey flow runs only when dialogs are allowed, and the
						// listener still receives false below.
						if (type == 0) {

							if (showDialog) {
								getNpsStatus(context);
							}
						} else {
							String version = versionObject.getString("version");

							type = (int) versionObject.getNum("type");
							String content = versionObject.getString("content");
							String marketUrl = versionObject.getString("marketUrl");
							String webUrl = versionObject.getString("webUrl");

							// An update with neither a store URL nor a web URL is treated as no
							// update, so no dialog is built.
							if (TextUtils.isEmpty(marketUrl) && TextUtils.isEmpty(webUrl)) {
								if (listener != null) {
									listener.onResult(false);
								}
								return;
							}
							updateVersion = version;
							initUpdateDialog(context, type, version, content, marketUrl, webUrl, hasVirtualNumber, showDialog);
							if (listener != null) {
								listener.onResult(true);
							}
							return;
						}
					}
					if (listener != null) {
						listener.onResult(false);
					}
					return;
				}
				if (listener != null) {
					listener.onResult(false);
				}
			}
		}, ClientInfo.getInstance().getAppId(), AppConfig.getVersionName());
	}

	/**
	 * Fetches the survey state on the io scheduler and handles it on the main thread; errors are
	 * ignored. A score request wins over a comment request. For a comment, a stored score above 6
	 * opens the third dialog, and 6 or below opens the second; for example, score 7 opens the
	 * third.
	 */
	final void getNpsStatus(Context context) {
		ModuleProvider.getInstance().getNpsApi().getNpsState()
				.compose(new APIResultTransformer<>())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(status -> {
					if (status.isShowScore()) {
						showNpsFirstDialog(context);
					} else if (status.isShowComment()) {
						if (status.getScore() > 6) {
							showNpsThirdDialog(context);
						} else {
							showNpsSecondDialog(context);
						}
					}
				}, e -> {
				});
	}

	private void initUpdateDialog(Context context,
							 int type, String version, String content, String marketUrl, String webUrl,
							  int hasVirtualNumber,
							  boolean showDialog) {
		// Dialog views are created and shown on the app activity's UI thread.
		VarComponent.getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A normal update already shown for this version is skipped and the survey runs
				// instead. Forced updates do not check the flag, so they appear on every check.
				if (showDialog && type == NORMAL_UPDATE) {
					if (SettingManager.getInstance().hasShownDialog(version)) {
						getNpsStatus(context);
						return;
					}
				}

				if (updateVersionDialog == null) {
					updateVersionDialog = new CommonCenterDialog(context);
				}

				updateVersionDialog.setOkText("Update");
				updateVersionDialog.setTitle("New Version " + version);
				updateVersionDialog.setBody(content);

				// A forced update hides the cancel button, leaving Update as the only choice.
				if (type == FORCE_UPDATE) {
					updateVersionDialog.setCancelVisible(false);
					updateVersionDialog.setCancelable(false);
				} else if (type == NORMAL_UPDATE) {
					updateVersionDialog.setCancelVisible(true);
				}
				updateVersionDialog.setCancelable(false);
				updateVersionDialog.setOnOkClickListener(() -> handleUpdateClick(marketUrl, webUrl, type, context));
				updateVersionDialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
					@Override
					public void onCancel() {
						// Cancelling leads into the survey only if this check was allowed to show
						// dialogs.
						if (showDialog) {
							getNpsStatus(context);
						}
					}
				});
				// With showDialog false the dialog is built but stays hidden until showDialog() is
				// called. A normal update is marked as shown only when it really appears.
				if (showDialog && updateVersionDialog != null && !updateVersionDialog.isShowing()) {
					updateVersionDialog.show();
					if (type == NORMAL_UPDATE) {
						SettingManager.getInstance().setShownDialog(version, true);
					}
				}
			}

			private void handleUpdateClick(String marketUrl,
										   String webUrl,
										   int type,
										   Context context) {
				updateClick(marketUrl, webUrl);
				if (type == FORCE_UPDATE) {
					// For a forced update, after the store is opened, the user is signed out in
					// the background and the context is finished if it is an Activity.
					ModuleProvider.getInstance().getLoginRepo().signOut().subscribeOn(Schedulers.io()).subscribe();

					if (context instanceof Activity) {
						((Activity)context).finish();
					}
				}
			}
		});
	}

	/**
	 * Sends the chosen grade with no handlers attached; only completion is subscribed to.
	 */
	private void npsScore(int grage) {
		ModuleProvider.getInstance().getNpsApi().npsScore(grage).compose(new SafeAPIResultTransformer<>()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).ignoreElement().subscribe();
	}

	/**
	 * Tells the server the survey was closed; the result is not used.
	 */
	private void onNpsClose() {
		ModuleProvider.getInstance().getNpsApi().closeNpsQuestion().compose(new SafeAPIResultTransformer<>()).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread()).ignoreElement().subscribe();
	}

	/**
	 * Returns true when no survey dialog exists or is showing, so the show methods never stack two
	 * survey dialogs.
	 */
	private boolean allNotShowing() {
		if (npsFirstDialog != null) {
			if (npsFirstDialog.isShowing()) {
				return false;
			}
		}
		if (npsSecondDialog != null) {
			if (npsSecondDialog.isShowing()) {
				return false;
			}
		}
		if (npsThirdDialog != null) {
			if (npsThirdDialog.isShowing()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Reuses the dialog and returns early if it is already up. The title and listener are set
	 * again on every call.
	 */
	private void showNpsFirstDialog(Context context) {
		if (npsFirstDialog == null) {
			npsFirstDialog = new NpsFirstDialog(context);
		}
		if (npsFirstDialog.isShowing()) {
			return;
		}
		npsFirstDialog.setTitleText("Hi, " + ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName() + "!");
		npsFirstDialog.setClickListener(new NpsFirstDialog.OnClickListener() {
			@Override
			public void onOptionSelected(int grade) {
				npsScore(grade);

				// The first dialog is dismissed before the next is requested, so allNotShowing
				// lets the next one appear.
				if (npsFirstDialog != null) {
					npsFirstDialog.dismiss();
				}

				// Grades 1 and 6 lead to the second dialog and grades 8 and 10 to the third; any
				// other grade ends the flow once the score is sent.
				if (grade == 1 || grade == 6) {
					showNpsSecondDialog(context);
				} else if (grade == 8 || grade == 10) {
					showNpsThirdDialog(context);
				}
			}

			@Override
			public void onCloseClicked() {
				if (npsFirstDialog != null) {
					npsFirstDialog.dismiss();
				}

				onNpsClose();
			}
		});
		if (allNotShowing()) {
			npsFirstDialog.show();
		}
	}

	/**
	 * Shows the second survey dialog only when no other survey dialog is visible. Submit sends the
	 * comment and close reports the close to the server.
	 */
	private void showNpsSecondDialog(Context context) {
		if (npsSecondDialog == null) {
			npsSecondDialog = new NpsSecondDialog(context);
		}
		if (npsSecondDialog.isShowing()) {
			return;
		}
		npsSecondDialog.setListener(new NpsSecondDialog.NpsOnClickListener() {

			@Override
			public void onSubmitClicked(NpsSecondDialog dialog, String bad1, String bad2, String suggestion) {
				submitClick(dialog, bad1, bad2, suggestion);
			}

			@Override
			public void onCloseClicked() {
				if (npsSecondDialog != null) {
					npsSecondDialog.dismiss();
				}

				onNpsClose();
			}
		});
		if (allNotShowing()) {
			npsSecondDialog.show();

			if (npsFirstDialog != null) {
				if (npsFirstDialog.isShowing()) {
					npsFirstDialog.dismiss();
				}
			}

			if (npsThirdDialog != null) {
				if (npsThirdDialog.isShowing()) {
					npsThirdDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Works like showNpsSecondDialog but for the third dialog, sharing submitClick and onNpsClose.
	 */
	private void showNpsThirdDialog(Context context) {
		if (npsThirdDialog == null) {
			npsThirdDialog = new NpsThirdDialog(context);
		}
		if (npsThirdDialog.isShowing()) {
			return;
		}
		npsThirdDialog.setListener(new NpsThirdDialog.NpsOnClickListener() {

			@Override
			public void onSubmitClicked(NpsThirdDialog dialog, String bad1, String bad2, String suggestion) {
				submitClick(dialog, bad1, bad2, suggestion);
			}

			@Override
			public void onCloseClicked() {
				if (npsThirdDialog != null) {
					npsThirdDialog.dismiss();
				}

				onNpsClose();
			}
		});
		if (allNotShowing()) {
			npsThirdDialog.show();

			if (npsFirstDialog != null) {
				if (npsFirstDialog.isShowing()) {
					npsFirstDialog.dismiss();
				}
			}

			if (npsSecondDialog != null) {
				if (npsSecondDialog.isShowing()) {
					npsSecondDialog.dismiss();
				}
			}
		}
	}

	/**
	 * Sends the comment. Only on success does it show a toast and dismiss the dialog passed in, so
	 * a failed send leaves the dialog open.
	 */
	private void submitClick(Dialog dialog, String bad1, String bad2, String suggestion) {
		ModuleProvider.getInstance().getNpsApi().npsComment(bad1, bad2, suggestion).compose(new SafeAPIResultTransformer<>())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSuccess(result -> {
			Methods.showToast(R.string.nps_commit_ok, true);
			if (dialog != null) {
				dialog.dismiss();
			}
		}).ignoreElement().subscribe();
	}

	/**
	 * Dismisses every dialog that exists but keeps the references; check() clears them afterwards.
	 */
	public void dismissDialog() {
		if (updateVersionDialog != null) {
			updateVersionDialog.dismiss();
		}
		if (virtualChangedDialog != null) {
			virtualChangedDialog.dismiss();
		}

		if (npsFirstDialog != null) {
			npsFirstDialog.dismiss();
		}
		if (npsSecondDialog != null) {
			npsSecondDialog.dismiss();
		}
		if (npsThirdDialog != null) {
			npsThirdDialog.dismiss();
		}
	}

	/**
	 * Clears the shown flag for the last offered version, so the next check with dialogs allowed
	 * shows that normal update again. It does nothing until an update has been seen.
	 */
	public void initNormalUpdateDialogShow() {
		if (!TextUtils.isEmpty(updateVersion)) {
			SettingManager.getInstance().setShownDialog(updateVersion, false);
		}
	}

	/**
	 * Builds a new dialog with no cancel on each call. Its only button starts a sign-out in the
	 * background.
	 */
	public void initVirtualChangedDialog(Context context, final String message) {
		VarComponent.getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				virtualChangedDialog = new CommonCenterDialog(context);
				virtualChangedDialog.setBodyVisible(false);
				virtualChangedDialog.setTitle(message);
				virtualChangedDialog.setOkText("OK");
				virtualChangedDialog.setCancelVisible(false);
				virtualChangedDialog.setCancelable(false);
				virtualChangedDialog.setOnOkClickListener(() ->
					ModuleProvider.getInstance().getLoginRepo().signOut().subscribeOn(Schedulers.io()).subscribe()
				);

				if (virtualChangedDialog != null && !virtualChangedDialog.isShowing()) {
					virtualChangedDialog.show();
				}
			}
		});
	}

	/**
	 * Shows the last update dialog that was built, such as one built while showDialog was false.
	 */
	public void showDialog() {
		if (updateVersionDialog != null && !updateVersionDialog.isShowing()) {
			updateVersionDialog.show();
		}
	}

	public void toGooglePlay() {
		updateClick("market://details?id=com.meltavex.estate.android",
				"http://play.google.com/store/apps/details?id=com.meltavex.estate.android");
	}

	/**
	 * Tries three targets in order. If the store package is installed and marketUrl is non-empty,
	 * it opens the store, and a failure falls through. Otherwise a non-empty webUrl opens in any
	 * app that can handle it, or shows a toast when none can; either way it returns there. Last,
	 * it aims the https page at the store package, and logs the error and shows a toast on
	 * failure.
	 */
	final void updateClick(String marketUrl, String webUrl) {
		if (Methods.isPackageInstalled(EstateApplication.getContext(), "com.android.vending")) {
			if (!TextUtils.isEmpty(marketUrl)) {
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(marketUrl));
				try {
					VarComponent.getAppActivity().startActivity(intent);
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (!TextUtils.isEmpty(webUrl)) {
			Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(webUrl));
			PackageManager pm = EstateApplication.getContext().getPackageManager();
			List<ResolveInfo> activities = pm.queryIntentActivities(intent, 0);
			// An empty or null list of matching activities means no browser can open the link.
			boolean isIntentSafe = activities != null && activities.size() > 0 ? true : false;
			if (isIntentSafe) {
				VarComponent.getAppActivity().startActivity(intent);
			} else {
				Methods.showToast(EstateApplication.getContext().getResources()
						.getString(R.string.toast_download_no_browser), false);
			}
			return;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.meltavex.estate.android"));
			intent.setPackage("com.android.vending");
			VarComponent.getAppActivity().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Crashlytics.logException(e);
			Methods.showToast("google play store not found", false);
		}
	}

}
