package de.elvevio.android.kickitout.jobs;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import de.elvevio.android.kickitout.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchJobsTest {

	static void dump(View v, String ind) {
		String name = "";
		try { if (v.getId() > 0) name = v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { name = "" + v.getId(); }
		if (v.isShown()) System.out.println("VIEW " + ind + v.getClass().getSimpleName() + " " + name + (v.hasOnClickListeners() ? " CLICK" : ""));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
	}

	@Test
	public void probe() throws Exception {
		AppDriver app = new AppDriver();
		Activity a = app.startAsNewUser();
		try { app.waitForText("xxxxxnever", 8000); } catch (AssertionError e) {} dump(app.current().getWindow().getDecorView(), "");
	}
}
