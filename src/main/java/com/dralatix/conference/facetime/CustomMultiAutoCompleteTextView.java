/*
 * A picker-style field on MultiAutoCompleteTextView: the keyboard is not offered, delete wipes the
 * text, and performFilter toggles a dropdown of suggestions filtered with an empty string. The
 * tokenizer treats the text from the start as one token.
 */
package com.dralatix.conference.facetime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.MultiAutoCompleteTextView;

public class CustomMultiAutoCompleteTextView extends MultiAutoCompleteTextView{

	public CustomMultiAutoCompleteTextView(Context context) {
		super(context);
		setTokenizer(
                new CustomTokenizer());
	}
	
	public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
		setTokenizer(
                new CustomTokenizer());
    }
	
	public CustomMultiAutoCompleteTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setTokenizer(
				new CustomTokenizer());
	}
	
	/**
	 * Flipped only by performFilter, so it records that method's last action rather than whether
	 * the dropdown is actually open.
	 */
	private boolean isShowing = false;
	
	/**
	 * Returning true allows filtering at any length, including the empty text performFilter
	 * filters with.
	 */
	@Override
	public boolean enoughToFilter() {
		return true;
	}
	
	public void performFilter(){
		if(!isShowing) {
			isShowing = true;
			getFilter().filter("", CustomMultiAutoCompleteTextView.this);
			showDropDown();
		} else {
			isShowing = false;
			dismissDropDown();
		}
	}

	// Treats the whole text as a single token.
	public class CustomTokenizer implements Tokenizer {

		@Override
		public int findTokenEnd(CharSequence text, int cursor) {
			return text.length();
		}

		@Override
		public int findTokenStart(CharSequence text, int cursor) {
			return 0;
		}

		@Override
		public CharSequence terminateToken(CharSequence text) {
			return text;
		}
	}
	
	/**
	 * Only the first press of delete clears the text and is consumed; other keys and held repeats
	 * return false without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_DEL 
				&& event.getRepeatCount() == 0) {
			setText("");
			handled = true;
		}
		return handled;
	}
	
	@Override
	public boolean onCheckIsTextEditor() {
		return false;
	}
	
}
