// Stand-in for the support library's Fragment (obfuscated member names): a platform Fragment whose lifecycle calls them.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.Fragment {

	/** onActivityCreated */
	public void a(Bundle savedInstanceState) {
	}

	/** onCreate */
	public void b(Bundle savedInstanceState) {
	}

	/** onCreateView */
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	/** getActivity */
	public Activity d() {
		return getActivity();
	}

	/** getArguments */
	public Bundle g() {
		return getArguments();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		b(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		a(savedInstanceState);
	}
}
