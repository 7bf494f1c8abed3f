/*
 * Base fragment that keeps the attached Activity as a Context for subclasses and swaps the content
 * of the shared container for another fragment, first attaching arguments when they are given.
 */
package com.galsavan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galsavan.cc.R;

public class BaseFragment extends Fragment {
	
	/**
	 * Set in onAttach, so it is null until the fragment is attached; subclasses use it for toasts,
	 * image loading and inflating.
	 */
	protected Context ctx;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    ctx = activity;
	}
	
	/**
	 * 替换Fragment
	 * @param fragment
	 */
	public void changeFragment(Fragment fragment, Bundle arguments){
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		// Replace drops whatever fragment currently fills fl_container, so the calling fragment is
		// itself removed by this call.
		getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
	}
	
}
