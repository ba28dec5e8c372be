/*
 * Shows a titled list screen whose content comes from HostDiscoveryFragment. launch() puts the
 * title and url in the intent; onCreate sets the header title and passes the url to the fragment
 * as its "url" argument.
 */
package com.obbetix.eim.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.obbetix.eim.R;
import com.obbetix.eim.fragment.HostDiscoveryFragment;
import com.obbetix.mzlibs.view.HeaderLayoutNew;

public class UserListNewActivity extends BaseActivity {

	public static void launch(Context context, String title, String url) {
		Intent intent = new Intent(context, UserListNewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_list_new);
		HeaderLayoutNew header = (HeaderLayoutNew) findViewById(R.id.user_list_header);
		header.setTitle(getIntent().getStringExtra("title"));
		Bundle bundle = new Bundle();
		// Arguments are attached before the transaction commits, so the fragment can read the url
		// once it is created.
		bundle.putString("url", getIntent().getStringExtra("url"));
		HostDiscoveryFragment fragment = new HostDiscoveryFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragment.setArguments(bundle);
		// replace swaps out any fragment already in the container for this one.
		fragmentManager.beginTransaction().replace(R.id.user_list_new_fragment, fragment).commit();
		header.setOnBackClickListener(new HeaderLayoutNew.OnBackClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
