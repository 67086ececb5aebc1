/* Stand-in for ShareSDK's OnekeyShare: shares the title and text (which carries the link) through Android's share chooser. */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String mTitle, mText;

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setText(String text) {
		mText = text;
	}

	// the plain text share carries no separate link, comment, site or image
	public void disableSSOWhenAuthorize() {
	}

	public void setTitleUrl(String url) {
	}

	public void setUrl(String url) {
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String url) {
	}

	public void setImageUrl(String url) {
	}

	/**
	 * The real OnekeyShare shows its own platform menu; here Android's chooser gets only the title
	 * and text.
	 */
	public void show(Context context) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, mText).putExtra(Intent.EXTRA_SUBJECT, mTitle);
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
