/*
 * Describes one dialog button: its label, an optional lazily created key/value option map, and a
 * click hook that by default dismisses the dialog and that subclasses override to act.
 */
package jp.co.evbelio.dialog;

import android.content.Context;
import android.content.DialogInterface;

import java.util.HashMap;
import java.util.Map;

public class Button {
	private CharSequence	mText			= "";
	private Map<Object, Object> mOptions	= null;
	
	public Button() {
		
	}
	
	public Button(CharSequence text) {
		this.setText(text);
	}
	
	public CharSequence getText() {
		return this.mText;
	}
	
	/**
	 * A null label is ignored, so the text keeps its previous value, which starts as the empty
	 * string.
	 */
	public void setText(CharSequence text) {
		if (text != null) {
			this.mText = text;
		}
	}
	
	public void setOption(Object key, Object value) {
		if (this.mOptions == null) {
			this.mOptions = new HashMap<Object, Object>();
		}
		this.mOptions.put(key, value);
	}
	
	public void removeOptions(Object key) {
		if (this.mOptions != null) {
			this.mOptions.remove(key);
		}
	}
	
	public void clearOptions() {
		if (this.mOptions != null) {
			this.mOptions.clear();
		}
	}
	
	public void onClick(DialogInterface dialog, int which, Context context) {
		dialog.dismiss();
	}
}
