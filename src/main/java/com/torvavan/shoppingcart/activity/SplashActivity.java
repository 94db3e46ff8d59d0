/*
 * Shows the splash layout while a background thread waits about one second, then starts
 * MainActivity and finishes the splash so it leaves the back stack.
 */
package com.torvavan.shoppingcart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.torvavan.shoppingcart.R;

public class SplashActivity extends Activity {
	
	private Intent mainIntent = new Intent();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		mainIntent.setClass(this, MainActivity.class);
		Thread th = new Thread(new MoveToMain());
		th.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	private class MoveToMain implements Runnable {
		@Override
		public void run() {
			waitSplash();
			startActivity(mainIntent);
			finish();
		}		
		
		private void waitSplash() {
			try {
				// If the sleep is interrupted, the trace is printed and the main screen opens at
				// once.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}		
	}
}
