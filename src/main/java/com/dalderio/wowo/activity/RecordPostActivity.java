/*
 * Hosts a RecordCampFragment, created with true, as the content of the shared activity layout; it
 * keeps no state of its own.
 */
package com.dalderio.wowo.activity;

import android.os.Bundle;

import com.dalderio.wowo.R;
import com.dalderio.wowo.fragment.campsite.RecordCampFragment;

public class RecordPostActivity extends BaseActivity  {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		replaceContent(new RecordCampFragment(true), true);
	}

}
