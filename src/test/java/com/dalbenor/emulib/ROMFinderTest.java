package com.dalbenor.emulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.util.Collections;

/** The screen: launching ROMs, the floating button, the menus and their toggles, rotation. */
@RunWith(RobolectricTestRunner.class)
public class ROMFinderTest
{
	private SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	private File				rom;

	@Before
	public void setUp() throws Exception
	{
		Host.prepare();
		Host.returning();
		rom = Host.file("ROMs/TI83.ROM", new byte[1024]);
		Host.listed(rom.getPath());
	}

	private void assertEmulatorStarted(ROMFinder finder)
	{
		ShadowActivity.IntentForResult started = shadowOf(finder).getNextStartedActivityForResult();

		assertEquals("com.dalbenor.emulib.ATIMainActivity", started.intent.getComponent().getClassName());
		assertEquals(Uri.fromFile(rom), started.intent.getData());
		assertEquals("TI83", started.intent.getStringExtra("Model"));
		assertEquals(0, started.requestCode);
	}

	@Test
	public void tappingARowStartsTheEmulatorAndRemembersTheRom()
	{
		ROMFinder finder = Host.launch().get();

		shadowOf(finder.getListView()).performItemClick(0);

		assertEquals(rom.getPath(), prefs.getString("LastROM", null));
		assertEquals(rom.getPath(), prefs.getString("TI83", null));
		ShadowActivity.IntentForResult started = shadowOf(finder).peekNextStartedActivityForResult();
		assertEmulatorStarted(finder);

		shadowOf(finder).receiveResult(started.intent, ROMFinder.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("emulib").stream().anyMatch(log -> log.msg.startsWith("Timing EmuStop")));
	}

	@Test
	public void withoutTheSelectorTheLastRomIsLaunchedAtStart()
	{
		prefs.edit().putBoolean("ShowSelector", false).putString("LastROM", rom.getPath()).commit();

		ROMFinder finder = Host.launch().get();

		assertEmulatorStarted(finder);
		assertTrue(finder.isFinishing());
	}

	@Test
	public void theFloatingButtonRelaunchesTheLastRom()
	{
		prefs.edit().putString("LastROM", rom.getPath()).commit();

		ROMFinder finder = Host.launch().get();
		View button = finder.findViewById(com.dalbenor.ati.R.id.BigButton);

		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		assertEmulatorStarted(finder);
	}

	@Test
	public void theTogglesChangeTheScreenAndComeBackAfterARestart()
	{
		ActivityController<ROMFinder> controller = Host.launch();
		ROMFinder finder = controller.get();
		ListView list = finder.getListView();

		assertEquals(0xFF000000, ((TextView) list.getAdapter().getView(0, null, list).findViewById(com.dalbenor.ati.R.id.TextView01)).getCurrentTextColor());

		for (int id : new int[] { com.dalbenor.ati.R.id.WhiteUI, com.dalbenor.ati.R.id.ShowToolbar, com.dalbenor.ati.R.id.ShowFAB })
			finder.onOptionsItemSelected(Host.item(id, 0).setChecked(true));
		finder.onOptionsItemSelected(Host.item(com.dalbenor.ati.R.id.Tiles, 0));
		controller.pause().stop();

		for (ROMFinder screen : new ROMFinder[] { finder, Host.launch().get() })
		{
			list = screen.getListView();
			assertEquals(com.dalbenor.ati.R.drawable.carbonfibre, shadowOf(list.getBackground()).getCreatedFromResId());
			assertEquals(0, list.getDividerHeight());
			assertTrue(list.getAdapter().getView(0, null, list) instanceof LinearLayout);
			assertEquals(View.GONE, ((LinearLayout) screen.findViewById(com.dalbenor.ati.R.id.ToolBar)).getChildAt(0).getVisibility());
			assertEquals(View.GONE, screen.findViewById(com.dalbenor.ati.R.id.BigButton).getVisibility());
			screen.onOptionsItemSelected(Host.item(com.dalbenor.ati.R.id.ShowToolbar, 0));
			assertEquals(View.VISIBLE, ((LinearLayout) screen.findViewById(com.dalbenor.ati.R.id.ToolBar)).getChildAt(0).getVisibility());
		}
	}

	@Test
	public void theHomeButtonOpensTheSideMenuAndQuitFinishes()
	{
		ROMFinder finder = Host.launch().get();

		finder.onOptionsItemSelected(Host.item(android.R.id.home, 0));

		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();

		assertTrue(popup.getMenu().findItem(com.dalbenor.ati.R.id.WhiteUI).isChecked());
		assertFalse(popup.getMenu().findItem(com.dalbenor.ati.R.id.Tiles).isChecked());

		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(com.dalbenor.ati.R.id.Tiles));
		assertEquals(0, finder.getListView().getDividerHeight());

		finder.onOptionsItemSelected(Host.item(com.dalbenor.ati.R.id.Quit, 0));
		assertTrue(finder.isFinishing());
	}

	@Test
	public void rotationKeepsTheFirstVisibleRow() throws Exception
	{
		Host.listed(Collections.nCopies(40, rom.getPath()).toArray());

		ActivityController<ROMFinder> controller = Host.launch();
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());

		controller.get().setSelection(20);
		Host.idle();
		assertEquals(20, controller.get().getListView().getFirstVisiblePosition());

		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		Host.idle();

		assertEquals(20, controller.get().getListView().getFirstVisiblePosition());
	}
}
