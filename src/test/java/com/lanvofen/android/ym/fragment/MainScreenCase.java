package com.lanvofen.android.ym.fragment;

import com.lanvofen.android.ym.activity.MainActivity;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;

/** The main screen a test logs in to ({@link MainSteps#loginToMain}); closed after each test (its fragments are static). */
public abstract class MainScreenCase {
	protected ActivityController<MainActivity> main;

	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
	}
}
