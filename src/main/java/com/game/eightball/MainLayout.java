/*
 * Manages the overlay windows: one full-screen DrawView plus four image buttons (two corners, the
 * mid point and the angle point), each added to the WindowManager as its own window. Both init
 * methods read the same "myPref" keys and defaults, so each button is centred on the point
 * DrawView draws. Dragging a button moves its window, copies the finger's raw screen position into
 * the matching DrawView fields, saves it to the prefs and redraws. EasyTouchService calls
 * toggleHideAll and removeAllLayouts, which act on all five views together.
 */
package com.game.eightball;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import droidudes.eightball.R;

public class MainLayout implements View.OnClickListener, View.OnTouchListener {

	private WindowManager wm;
	EasyTouchService service;
	private WindowManager.LayoutParams lineParams;
	private WindowManager.LayoutParams buttonParams;
	private ImageButton mainButton, mainButton2, midButton, angleButton;
	Display mDisplay;
	static final int MAIN_BUTTON_ID = 1211;
	static final int MAIN_BUTTON_2_ID = 1112;
	static final int MID_BUTTON = 1111;
	static final int LINE_VIEW_ID = 1212;
	static final int ANGLE_BUTTON = 2526;
	Context context;
	DrawView lineView;

	public MainLayout(Context context) {
		this.context = context;
		// Throws ClassCastException unless the context is an EasyTouchService.
		service = (EasyTouchService) context;
		wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mDisplay = wm.getDefaultDisplay();
	}

	void initiateButtons() {
		SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);

		mainButton = initiateMainButton(mainButton, prefs.getInt("startX", 0), prefs.getInt("startY", 0), MAIN_BUTTON_ID, R.drawable.upper_left);
		mainButton2 = initiateMainButton(mainButton2, prefs.getInt("endX", 200), prefs.getInt("endY", 200), MAIN_BUTTON_2_ID, R.drawable.lower_right);
		midButton = initiateMainButton(midButton, prefs.getInt("midX", 100), prefs.getInt("midY", 100), MID_BUTTON, R.drawable.mid);
		angleButton = initiateMainButton(angleButton, prefs.getInt("angleX", 50), prefs.getInt("angleY", 50), ANGLE_BUTTON, R.drawable.angle);
	}

	ImageButton initiateMainButton(ImageButton buttonRef, int x, int y, int id, int resId) {
		ImageButton button = new ImageButton(context);
		button.setId(id);
		button.setOnTouchListener(this);
		button.setScaleType(ImageView.ScaleType.FIT_XY);
		button.setBackgroundResource(resId);
		button.setOnClickListener(this);
		// buttonParams is replaced for each new button. onTouch later writes the dragged position
		// into whatever object this field holds and applies it to the touched view.
		buttonParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
		buttonParams.gravity = Gravity.TOP | Gravity.LEFT;
		// Measuring with an unspecified size gives the drawable's natural size before the window
		// exists. Half of that size is subtracted so the button's centre sits on the saved point;
		// for example, a 60 px wide button at x 200 gets params.x 170.
		button.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		buttonParams.x = x - button.getMeasuredWidth() / 2;
		buttonParams.y = y - button.getMeasuredHeight() / 2;
		wm.addView(button, buttonParams);
		return button;
	}

	View initiateBackView() {
		// Covers the whole screen from the top-left corner, with no window flags and a translucent
		// pixel format so that only the drawn lines show.
		lineParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY, 0, PixelFormat.TRANSLUCENT);
		lineParams.gravity = Gravity.TOP | Gravity.LEFT;
		lineParams.x = 0;
		lineParams.y = 0;
		lineView = new DrawView(context);
		lineView.setId(LINE_VIEW_ID);
		SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);

		lineView.setStartX(prefs.getInt("startX", 0));
		lineView.setStartY(prefs.getInt("startY", 0));
		lineView.setEndX(prefs.getInt("endX", 200));

		lineView.setEndY(prefs.getInt("endY", 200));
		lineView.setMidX(prefs.getInt("midX", 100));
		lineView.setMidY(prefs.getInt("midY", 100));
		lineView.setAngleX(prefs.getInt("angleX", 50));
		lineView.setAngleY(prefs.getInt("angleY", 50));
		wm.addView(lineView, lineParams);
		return lineView;

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// ACTION_DOWN falls through to return true, which the framework needs in order to keep
		// sending the MOVE and UP events of that gesture. Other actions, such as cancel, return
		// false.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_UP:
			// onClick is empty, so this only reports the click.
			v.performClick();
			break;
		case MotionEvent.ACTION_MOVE:
			SharedPreferences prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefsEditor = prefs.edit();

			// Raw coordinates are screen-based, so the window is centred under the finger whether
			// or not the point beneath it changes.
			buttonParams.y = (int) event.getRawY() - (v.getHeight() / 2);
			buttonParams.x = (int) event.getRawX() - (v.getWidth() / 2);

			// The angle and mid buttons follow the finger with no limits.
			if (v.getId() == ANGLE_BUTTON) {
				lineView.setAngleX((int) event.getRawX());
				lineView.setAngleY((int) event.getRawY());
				prefsEditor.putInt("angleX", (int) event.getRawX());
				prefsEditor.putInt("angleY", (int) event.getRawY());
			} else {
				if (v.getId() == MID_BUTTON) {
					lineView.setMidX((int) event.getRawX());
					lineView.setMidY((int) event.getRawY());
					prefsEditor.putInt("midX", (int) event.getRawX());
					prefsEditor.putInt("midY", (int) event.getRawY());
				} else {
					// corners keep at least 100px between them
					if (v.getId() == MAIN_BUTTON_ID) {
						// A corner moves its drawn point only while it stays more than 100 px from
						// the other corner on that axis. With endX 200, a finger at x 120 fails
						// 100 > 120, so startX stays the same while the button window still moves.
						if (lineView.getEndX() - 100 > (int) event.getRawX()) {
							lineView.setStartX((int) event.getRawX());
							prefsEditor.putInt("startX", (int) event.getRawX());
						}
						if (lineView.getEndY() - 100 > (int) event.getRawY()) {
							lineView.setStartY((int) event.getRawY());
							prefsEditor.putInt("startY", (int) event.getRawY());
						}
						Log.i("MAIN_BUTTON_ID",
								"X: " + buttonParams.x + " Y: " + buttonParams.y);
					} else {
						if (v.getId() == MAIN_BUTTON_2_ID) {
							if (lineView.getStartX() + 100 < (int) event
									.getRawX()) {
								lineView.setEndX((int) event.getRawX());
								prefsEditor.putInt("endX", (int) event.getRawX());
							}
							if (lineView.getStartY() + 100 < (int) event
									.getRawY()) {
								lineView.setEndY((int) event.getRawY());
								prefsEditor.putInt("endY", (int) event.getRawY());
							}
							Log.i("MAIN_BUTTON_2_ID", "X: " + buttonParams.x + " Y: " + buttonParams.y);
						}
					}
					Log.i("LINE VIEW", "X: " + lineView.startX + " Y: " + lineView.startY + "EX: " + lineView.endX + " EY: " + lineView.endY);
				}
			}
			// commit writes synchronously, once for every move event.
			prefsEditor.commit();

			// invalidate makes DrawView run onDraw again with the new fields.
			lineView.invalidate();
			wm.updateViewLayout(v, buttonParams);
			return true;
		default:
			return false;

		}
		return true;
	}

	/**
	 * Applies the same visibility value to all five views.
	 */
	void toggleHideAll(int visibility) {
		angleButton.setVisibility(visibility);
		mainButton.setVisibility(visibility);
		mainButton2.setVisibility(visibility);
		midButton.setVisibility(visibility);
		lineView.setVisibility(visibility);
	}

	void removeAllLayouts() {
		// Any exception thrown by a removal is printed and not rethrown.
		try {
			wm.removeViewImmediate(angleButton);
			wm.removeViewImmediate(mainButton);
			wm.removeViewImmediate(mainButton2);
			wm.removeViewImmediate(midButton);
			wm.removeViewImmediate(lineView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateLines() {
		Log.i("UpdateLines", "in the updateLines");
		lineView.invalidate();
	}
}
