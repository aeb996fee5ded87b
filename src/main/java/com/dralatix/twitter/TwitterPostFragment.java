/*
 * A dialog with a text field, a remaining-characters counter and a send button. newInstance stores
 * the prefill in the arguments, onCreateView wires the counter to the field and fills the field,
 * and Send passes the text to the host activity. The fragment neither posts the tweet nor closes
 * itself.
 */
package com.dralatix.twitter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.localization.L;

/**
 * Lets the user write a tweet, counting the characters left. Send hands the text to the host
 * activity, which must implement TwitterPostListener.
 */
public class TwitterPostFragment extends DialogFragment {

	public static final String TAG = TwitterPostFragment.class.getSimpleName();
	private static final String ARG_PREFILL = "prefill";
	/**
	 * The counter shows this number minus the current length and goes negative past it: 150
	 * characters show -10.
	 */
	private static final int MAX_TWEET_LENGTH = 140;

	private EditText mTweetEditText;
	private TextView mCharactersLeftTextView;

	public static TwitterPostFragment newInstance(String prefill) {
		TwitterPostFragment fragment = new TwitterPostFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PREFILL, prefill);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.twitter_post, container, false);
		mTweetEditText = (EditText) view.findViewById(R.id.twitterPostEditText);
		mCharactersLeftTextView = (TextView) view.findViewById(R.id.twitterPostCharactersLeft);
		Button sendButton = (Button) view.findViewById(R.id.twitterPostSendButton);

		mCharactersLeftTextView.setTextColor(QMDefaultStyleSheet.getTwitterCharactersLeftColor());
		// Added before setText below, so filling the field sets the counter at once.
		mTweetEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mCharactersLeftTextView.setText(String.valueOf(MAX_TWEET_LENGTH - s.length()));
			}
		});
		// A space follows the prefill so typed text doesn't join its last word. With a 9-character
		// prefill, the counter starts at 130.
		mTweetEditText.setText(getArguments().getString(ARG_PREFILL) + " ");
		// Puts the cursor at the end, after that space.
		mTweetEditText.setSelection(mTweetEditText.getText().length());

		sendButton.setText(L.getString(L.BUTTON_SEND, getString(R.string.BUTTON_SEND)));
		// Send leaves the dialog open. The host activity must implement TwitterPostListener, or
		// the cast fails.
		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TwitterPostListener) getActivity()).postTweet(mTweetEditText.getText().toString());
			}
		});
		return view;
	}

	public interface TwitterPostListener {
		void postTweet(String tweet);
	}
}
