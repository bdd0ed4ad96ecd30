package com.welnorel.firefly.helpers;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application class; mExcutors runs its background work, such as downloads.
 */
public class AppContext extends Application {
	public static ExecutorService mExcutors = Executors.newCachedThreadPool();
}
