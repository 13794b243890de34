/*
 * Runs a draggable floating button in its own overlay window for as long as the service lives.
 * onCreate inflates a layout looked up by resource name and adds it through the WindowManager,
 * anchored bottom-left. It then places the layout a sixth of the screen height up. The touch
 * listener moves the window while dragging and treats a release within 10 pixels of the press as a
 * tap that opens the SDK user center. Bound clients get a MsgBinder to reach show and hide, and
 * onDestroy removes the window. wmParams is shared by the listener and setPosition, and changes to
 * it only take effect after updateViewLayout.
 */
package com.dradenor.sdk.impl;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dradenor.sdk.IxvizaSdk;

public class FloatViewService extends Service {
	private WindowManager mWindowManager;
	private Button mFloatView; 
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private int _moveTimes = 0;
	

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder wrapping this service, so clients can call show and hide
		// directly.
		return new MsgBinder(this);
	}
	
	public void show(){
		mFloatLayout.setVisibility(View.VISIBLE);
		mFloatView.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		// Hiding the layout also hides the button inside it; show makes both visible again.
		mFloatLayout.setVisibility(View.INVISIBLE);
		System.out.println("火球hide");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		createFloatView();
		System.out.println("创建火球oncreate");
	}
	
	/**
	 * 创建悬浮球
	 */
	@SuppressLint("InflateParams")
	private void createFloatView() {
		wmParams = new WindowManager.LayoutParams();

		mWindowManager = (WindowManager) getApplication().getSystemService(
				getApplication().WINDOW_SERVICE);

		if (Build.VERSION.SDK_INT < 19) {
			wmParams.type = LayoutParams.TYPE_PHONE;
		} else {
			wmParams.type = LayoutParams.TYPE_TOAST;
		}

		wmParams.format = PixelFormat.RGBA_8888; 
		// Not focusable, so focus and key events still go to the app's own windows underneath.
		wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
		// Bottom-left gravity makes x count from the left edge and y count up from the bottom
		// edge, which is why the drag code and setPosition work in those terms.
		wmParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		// 设置悬浮框坐标
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮框宽高
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		LayoutInflater inflater = LayoutInflater.from(getApplication());
		// 获取浮动窗口视图所在布局 

		Resources resources = getResources();
		// The layout and the id are resolved by name at runtime, so the host app must ship
		// hw_float_bobble with a float_id view; a missing name resolves to 0.
		int viewId = resources.getIdentifier(getPackageName()+":"+"layout"+"/hw_float_bobble", null, null);
		mFloatLayout = (LinearLayout) inflater.inflate(viewId, null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		int idId = resources.getIdentifier(getPackageName()+":"+"id"+"/float_id", null, null);
		mFloatView = mFloatLayout.findViewById(idId);

		//默认不透明度
		mFloatView.getBackground().setAlpha(50);

		// Measuring with unspecified specs gives the button its natural size, which setPosition
		// reads to offset the window.
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
				.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		// Example: on a display 1920 pixels tall, y is 320, so the button sits about 320 pixels
		// above the bottom edge, less a quarter of its height.
		int y = this.mWindowManager.getDefaultDisplay().getHeight() / 6;
		setPosition(0, y);

		mFloatView.setOnTouchListener(new OnTouchListener() {
			// Raw touch coordinates and the window position are captured at touch down and kept
			// across the events of one gesture.
			int lastX, lastY, paramX, paramY;
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					//设置不透明度
					mFloatView.getBackground().setAlpha(255);
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					// Remember the window position at touch down; each move adds the finger's
					// total travel to it (y counts up from the bottom edge, so downward travel is
					// taken off).
					paramX = wmParams.x;
					paramY = wmParams.y;
					_moveTimes = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					wmParams.x = paramX + dx;
					wmParams.y = paramY - dy;
					 
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;
				case MotionEvent.ACTION_UP:
					//设置不透明度
					mFloatView.getBackground().setAlpha(50);
					int tdx = (int) event.getRawX() - lastX;
					int tdy = (int) event.getRawY() - lastY;
					//如果是点击事件
					if (Math.abs(tdx) < 10 && Math.abs(tdy) < 10) {
						IxvizaSdk.getInstance().showUserCenter();  
						ret = true;
					}
					break; 
				}  
				// Only taps return true and are marked consumed; downs and moves return false.
				return ret;
			}
		}); 
	}
	
	public void setPosition(int x, int y) {
		// Offsets the window by a quarter of the button's measured size, so an 80-pixel-wide
		// button placed at x 0 ends at x -20.
		wmParams.x = x - (mFloatView.getMeasuredWidth() / 4);
		wmParams.y = y - (mFloatView.getMeasuredHeight() / 4);

		mWindowManager.updateViewLayout(mFloatLayout, wmParams);
	}
	



	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a service destroyed before createFloatView got as far as inflating
		// the layout.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
		}
	}

}
