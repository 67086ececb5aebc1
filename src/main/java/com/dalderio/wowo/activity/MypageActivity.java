/*
 * Hosts a MypageFragment for the user whose id and name arrive as intent extras.
 */
package com.dalderio.wowo.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalderio.wowo.R;
import com.dalderio.wowo.fragment.mypage.MypageFragment;

public class MypageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity);
		Intent intent = getIntent();
		// Either extra is null if the caller omits it. Both are passed through unchanged, along
		// with the flag true.
		replaceContent(new MypageFragment(intent.getStringExtra("user_id"), intent.getStringExtra("name"), true), true);
	}
}
