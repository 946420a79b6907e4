package com.dalbenor.emulib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import services.DropBoxServer;

/** Dropbox upload and download of a ROM's state and screenshot, from the row context menu. */
@RunWith(RobolectricTestRunner.class)
public class DropBoxTest
{
	@Rule
	public TemporaryFolder		remote = new TemporaryFolder();
	private DropBoxServer		server;
	private SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp() throws Exception
	{
		Host.prepare();
		Host.returning();
		server = new DropBoxServer(0, remote.getRoot());
		prefs.edit().putString("DropBoxAPI", "http://127.0.0.1:" + server.getPort()).commit();
		Host.file("ROMs/TI83.ROM", new byte[1024]);
		Host.listed(Host.document(Host.grant("ROMs"), "ROMs/TI83.ROM"));
	}

	@After
	public void tearDown()
	{
		server.stop();
	}

	private String transfer(ROMFinder finder, int menuId) throws Exception
	{
		finder.onContextItemSelected(Host.item(menuId, 0));
		Host.await();

		return shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	@Test
	public void uploadThenDownloadTheStateAndScreenshot() throws Exception
	{
		File state = Host.file("ROMs/TI83.sta", "state".getBytes());
		File png = Host.file("ROMs/TI83.ROM.png", "png".getBytes());

		prefs.edit().putString("DropBoxToken", "token").commit();

		ROMFinder finder = Host.launch().get();

		assertTrue(transfer(finder, com.dalbenor.ati.R.id.DBUpload).startsWith("Uploaded '"));
		assertArrayEquals("state".getBytes(), Files.readAllBytes(new File(remote.getRoot(), "TI83.sta").toPath()));
		assertArrayEquals("png".getBytes(), Files.readAllBytes(new File(remote.getRoot(), "TI83.ROM.png").toPath()));

		state.delete();
		png.delete();
		assertTrue(transfer(finder, com.dalbenor.ati.R.id.DBDownload).startsWith("Downloaded '"));
		assertArrayEquals("state".getBytes(), Files.readAllBytes(state.toPath()));
		assertArrayEquals("png".getBytes(), Files.readAllBytes(png.toPath()));

		state.delete();
		png.delete();
		remote.delete();
		assertTrue(transfer(finder, com.dalbenor.ati.R.id.DBDownload).startsWith("Failed to download '"));
		assertFalse(state.exists());
		assertTrue(transfer(finder, com.dalbenor.ati.R.id.DBUpload).startsWith("Failed to upload '"));
	}

	@Test
	public void withoutATokenATransferOpensTheSignInPageAndItsRedirectSavesTheToken() throws Exception
	{
		ROMFinder finder = Host.launch().get();

		assertTrue(transfer(finder, com.dalbenor.ati.R.id.DBUpload).startsWith("Failed to upload '"));

		Uri page = shadowOf(finder).getNextStartedActivity().getData();

		assertEquals("www.dropbox.com", page.getHost());
		assertEquals("token", page.getQueryParameter("response_type"));
		assertEquals("db-emulibclient://1/token", page.getQueryParameter("redirect_uri"));

		Host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("db-emulibclient://1/token#access_token=abc&token_type=bearer")));

		assertEquals("abc", prefs.getString("DropBoxToken", null));
	}
}
