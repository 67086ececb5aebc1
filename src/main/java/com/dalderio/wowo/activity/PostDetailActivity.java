/*
 * Hosts a CampDetailFragment for the campsite_id extra, which defaults to 0 when missing, inside
 * the shared activity layout.
 */
package com.dalderio.wowo.activity;

import android.os.Bundle;

import com.dalderio.wowo.R;
import com.dalderio.wowo.fragment.campsite.CampDetailFragment;

public class PostDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		int campsiteId = getIntent().getIntExtra("campsite_id", 0);
		replaceContent(new CampDetailFragment(campsiteId, true), true);
	}
}
