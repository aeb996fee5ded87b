/*
 * Placeholder screen that tells the user a component needs a login and offers a button to start
 * one. newInstance stores only the component's index in the arguments, which Android keeps across
 * recreation. onCreateView finds the views, fills in the title, message and button text, and wires
 * the button. A click reaches the host only when the activity implements
 * LoginPromptFragmentListener; otherwise it does nothing.
 */
package com.dralatix.conference.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Shown in place of a component that needs a login. Its button asks the host activity, which
 * must implement LoginPromptFragmentListener, to log in for that component.
 */
public class LoginForComponentWarningFragment extends QMFragment {

	/**
	 * The fragment calls this with its own qComponent and null extras.
	 */
	public interface LoginPromptFragmentListener {
		/**
		 * The extras, which may be null, are added to the login request.
		 */
		void requestLoginForComponent(QMComponent component, Bundle extras);
	}

	private TextView mTitleTextView;
	private TextView mMessageTextView;
	private Button mLoginButton;

	/**
	 * The component is kept by its index, from which onCreate resolves qComponent.
	 */
	public static LoginForComponentWarningFragment newInstance(QMComponent component) {
		LoginForComponentWarningFragment frag = new LoginForComponentWarningFragment();
		Bundle args = new Bundle();
		args.putInt("component_index", component.getComponentIndex());
		frag.setArguments(args);
		return frag;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.login_warning;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mView must already hold the inflated layout here, because setupFragment searches it.
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		bindContents();
		styleViews();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		mTitleTextView = (TextView) view.findViewById(R.id.loginWarningTitle);
		mMessageTextView = (TextView) view.findViewById(R.id.loginWarningMessage);
		mLoginButton = (Button) view.findViewById(R.id.loginWarningButton);
	}

	@Override
	protected void bindContents() {
		// For a component titled "Agenda", the title reads "Agenda: " followed by the localised
		// login-required label.
		TextUtility.setText(mTitleTextView, qComponent.getTitle() + ": " + L.getString(mContext, L.LABEL_LOGIN_REQUIRED, R.string.LABEL_LOGIN_REQUIRED));
		TextUtility.setText(mMessageTextView, L.getString(mContext, L.ALERT_LOGIN_REQUIRED_MESSAGE, R.string.ALERT_LOGIN_REQUIRED_MESSAGE));
		TextUtility.setText(mLoginButton, L.getString(mContext, L.BUTTON_LOGIN, R.string.BUTTON_LOGIN));
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getActivity returns null once the fragment is detached, and instanceof is false
				// for null, so a late click is ignored.
				if (getActivity() instanceof LoginPromptFragmentListener) {
					((LoginPromptFragmentListener) getActivity()).requestLoginForComponent(qComponent, null);
				}
			}
		});
	}

	@Override
	protected void styleViews() {
	}
}
