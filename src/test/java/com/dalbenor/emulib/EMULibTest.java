package com.dalbenor.emulib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** What the library helper does for ROMFinder, started as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public class EMULibTest
{
	@Before
	public void setUp()
	{
		Host.prepare();
	}

	private static String message(Object dialog)
	{
		return shadowOf((AlertDialog) dialog).getMessage().toString();
	}

	@Test
	public void firstRunShowsTheAboutMessageAndTheUpgradeMessageWhoseButtonStartsTheScan()
	{
		ROMFinder finder = Host.launch().get();

		assertEquals("Updated to version 1.0.", message(ShadowDialog.getShownDialogs().get(0)));
		assertEquals("Made by the emulator's author.\n\nRuns calculator ROM files dumped from your own calculator.", message(ShadowDialog.getShownDialogs().get(1)));
		assertFalse(finder.isFinishing());
		assertNull(shadowOf(finder).getNextStartedActivityForResult());

		Host.press(ShadowDialog.getShownDialogs().get(0));

		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, shadowOf(finder).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void theHackAlertNeedsAPiracyToolAndAnInstallFromOutsideAStore()
	{
		PackageManager packMan = RuntimeEnvironment.getApplication().getPackageManager();
		PackageInfo tool = new PackageInfo();

		tool.packageName = "cc.madkite.freedom";
		shadowOf(packMan).installPackage(tool);
		packMan.setInstallerPackageName("com.dalbenor.ati", "com.android.vending");
		Host.launch();
		assertNull(ShadowToast.getTextOfLatestToast());

		packMan.setInstallerPackageName("com.dalbenor.ati", "org.example.files");
		Host.launch();
		assertEquals("This copy of Calculator Emulator has been modified. Please install it from the app store.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void missingPermissionsAreRequestedAndADenialIsToasted()
	{
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		ROMFinder finder = Host.launch().get();
		ShadowActivity.PermissionsRequest request = shadowOf(finder).getLastRequestedPermission();

		assertEquals(666, request.requestCode);
		assertArrayEquals(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, request.requestedPermissions);

		finder.onRequestPermissionsResult(666, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });

		assertEquals("Calculator Emulator cannot find ROM files without access to storage.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpShowsTheHelpAndTellOpensAShareChooser()
	{
		Host.returning();

		ROMFinder finder = Host.launch().get();

		finder.onOptionsItemSelected(Host.item(com.dalbenor.ati.R.id.Help, 0));
		assertEquals(finder.getString(com.dalbenor.ati.R.string.Help_Msg), message(ShadowAlertDialog.getLatestAlertDialog()));

		finder.onOptionsItemSelected(Host.item(com.dalbenor.ati.R.id.Tell, 0));

		Intent chooser = shadowOf(finder).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);

		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Calculator Emulator", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(finder.getString(com.dalbenor.ati.R.string.YouCanGetATI), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void createShortcutPinsOneThatOpensTheRomInROMFinder() throws Exception
	{
		File rom = Host.file("ROMs/TI86.ROM", new byte[1024]);

		Host.returning();
		Host.listed(rom.getPath());

		ROMFinder finder = Host.launch().get();

		finder.onContextItemSelected(Host.item(com.dalbenor.ati.R.id.Shortcut, 0));

		ShortcutInfo shortcut = finder.getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0);

		assertEquals("TI86.ROM", shortcut.getShortLabel());
		assertEquals(Intent.ACTION_VIEW, shortcut.getIntent().getAction());
		assertEquals(Uri.fromFile(rom), shortcut.getIntent().getData());
		assertEquals(ROMFinder.class.getName(), shortcut.getIntent().getComponent().getClassName());
	}
}
