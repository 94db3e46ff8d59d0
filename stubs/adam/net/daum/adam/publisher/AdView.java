/*
 * Stand-in for the ad SDK's banner view, which no registry serves. Ad services are not rebuilt:
 * this view shows nothing and requests no ad; it only lets the screen that holds it run.
 */
package net.daum.adam.publisher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setClientId(String clientId) {
	}

	public void setRequestInterval(int seconds) {
	}

	public void destroy() {
	}
}
