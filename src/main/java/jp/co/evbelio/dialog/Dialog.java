/*
 * Builds and shows an Android alert dialog from resource ids and up to three Button objects,
 * wiring each platform click into that Button's three-argument onClick with the context given
 * here.
 */
package jp.co.evbelio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialog {
	/**
	 * titleResourceId is boxed so that null means no title, and each null Button leaves its slot
	 * out of the dialog entirely.
	 */
	public void show(final Context context, Integer titleResourceId, int messageResourceId,	boolean cancelable, final Button buttonPositive, final Button buttonNegative, final Button buttonNeutral) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		if (titleResourceId != null) {
			alertDialogBuilder.setTitle(titleResourceId);
		}
		alertDialogBuilder.setMessage(messageResourceId);
		
		if (buttonNegative != null) {
			// Each listener forwards to the Button's own onClick with the captured context, so the
			// Button decides whether to only dismiss or to do more.
			alertDialogBuilder.setNegativeButton(buttonNegative.getText(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					buttonNegative.onClick(dialog, which, context);
				}
			});
		}
		
		if (buttonNeutral != null) {
			alertDialogBuilder.setNeutralButton(buttonNeutral.getText(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					buttonNeutral.onClick(dialog, which, context);
				}
			});
		}
		
		if (buttonPositive != null) {
			alertDialogBuilder.setPositiveButton(buttonPositive.getText(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					buttonPositive.onClick(dialog, which, context);
				}
			});
		}
		
//		アラームダイアログ外をタッチしたら閉じるか否かを設定
//		 false：閉じない
//		 true:閉じる
		alertDialogBuilder.setCancelable(cancelable);
		// The dialog is created and shown at once; nothing keeps a reference to it, so Button code
		// reaches it only through the DialogInterface it is handed.
		alertDialogBuilder.create().show();
	}
}
