/*
 * Default handler for the result maps that Client builds from ALML replies: it launches an intent
 * supplied in the reply, passes a success code to a hook, or shows a one-button error dialog.
 * Subclasses override onResultActionSuccess to act on success, or onResultAction to change the
 * routing.
 */
package jp.co.evbelio.kddi.market.alml;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Map;

public class Callback {
	public void onResult(Activity activity, Map<String, Object> result) {
		onResultAction(activity, result);
	}
	
	public void onResultAction(Activity activity, Map<String, Object> result) {
		if (result != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> resultInfo = (Map<String, Object>)result.get("resultInfo");
			// An intent under resultInfo takes precedence over the result code: it is started with
			// request code 1 and the code is never looked at.
			if (resultInfo != null && resultInfo.containsKey("intent")) {
				Intent intent = (Intent)resultInfo.get("intent");
				if (intent != null) {
					activity.startActivityForResult(intent, 1);
					return;
				}
			}

			if (result.containsKey("resultCode") && result.get("resultCode") != null) {
				// Example: resultCode 0 calls onResultActionSuccess and returns; -2 picks the
				// server-error string and shows the dialog below; an unlisted code such as -3
				// returns with no dialog.
				int resultCode = (Integer)result.get("resultCode");
				int message_resourceId;
				switch (resultCode) {
				case 0:
					this.onResultActionSuccess(activity, result);
					return;
				case -2:
					message_resourceId = R.string.alml_server_error;
					break;
				case -1:
					message_resourceId = R.string.alml_connect_error;
					break;
				case -5:
					message_resourceId = R.string.alml_updating;
					break;
				case -7:
					message_resourceId = R.string.alml_illegal_access;
					break;
				case -40:
					message_resourceId = R.string.alml_auone_token_not_setup;
					break;
				case -99:
					message_resourceId = R.string.alml_application_error;
					break;
				case -98:
					message_resourceId = R.string.alml_market_app_disconnect;
					break;
				default:
					return;
				}
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setMessage(message_resourceId);
				alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// Not cancellable by touching outside, so only the OK button closes the message.
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
			}
		}
	}
	
	/**
	 * Empty by default; called only for resultCode 0 when the reply carried no intent.
	 */
	public void onResultActionSuccess(Activity activity, Map<String, Object> result) {
		
	}
}
