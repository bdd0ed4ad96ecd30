/*
 * Shows short toasts from worker threads by giving the calling thread its own Looper, reusing one
 * static Toast so a new message replaces the text of the one already created.
 */
package com.welnorel.firefly.utils;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

public class ToastShow {
	private static Toast toast = null;

	/**
	 * 在子线程中真正调用toast显示
	 * 
	 * @param context 当前对话
	 * @param str 显示的字符串内容
	 */
	public static void toastShow(Context context, String str) {
		// Looper.prepare throws if this thread already has a Looper, and loop() does not return
		// until that Looper quits, so each call occupies a thread that had none.
		Looper.prepare();// 为当前线程准备Looper
		if (null == toast) {
			toast = Toast.makeText(context, str, Toast.LENGTH_SHORT);
		} else {
			toast.setText(str);
		}
		toast.show();
		Looper.loop();// 进入循环
	}
	
	/**
	 * 在子线程中真正调用toast显示
	 * @param context
	 * @param id
	 */
	public static void toastShow(Context context, int id) {
		Looper.prepare();
		if (toast == null)
			toast = Toast.makeText(context, id, Toast.LENGTH_SHORT);
		else {
			toast.setText(id);
		}
		toast.show();
		Looper.loop();
	}

}
