package com.dalbenor.emulib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;

/** Storage through plain paths and the Storage Access Framework, as ROMFinder uses it. */
@RunWith(RobolectricTestRunner.class)
public class SAFTest
{
	private SharedPreferences	prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void setUp()
	{
		Host.prepare();
		Host.returning();
	}

	/**
	 * A ROM of the given size whose hash has the given CRC, such as the TI82 signature
	 * DE7BC72D-128kB: the hash covers 256 bytes of each 16kB block, and the last four of them
	 * are chosen to give that CRC.
	 */
	static byte[] knownRom(int size, long signature)
	{
		byte[] data = new byte[size];
		int last = (size - 1) / 16384;
		long[] table = new long[256];
		int[] index = new int[4];
		long crc = signature ^ 0xFFFFFFFFL;
		CRC32 zeros = new CRC32();

		for (int i = 0; i < 256; ++i)
		{
			table[i] = i;
			for (int k = 0; k < 8; ++k)
				table[i] = ((table[i] & 1) != 0) ? (table[i] >>> 1) ^ 0xEDB88320L : table[i] >>> 1;
		}
		for (int i = 3; i >= 0; --i)
		{
			while ((table[index[i]] >>> 24) != (crc >>> 24))
				++index[i];
			crc = ((crc ^ table[index[i]]) << 8) & 0xFFFFFFFFL;
		}
		zeros.update(new byte[last * 256 + 252]);
		crc = zeros.getValue() ^ 0xFFFFFFFFL;
		for (int i = 0; i < 4; ++i)
		{
			data[last * 16384 + 252 + i] = (byte) (crc ^ index[i]);
			crc = (crc >>> 8) ^ table[index[i]];
		}

		return data;
	}

	@Test
	public void firstStartScansTheGrantedTreeAndARestartShowsItsRoms() throws Exception
	{
		Host.file("ROMs/sub/TI83.ROM", new byte[262144]);
		Host.file("ROMs/mine.rom", knownRom(131072, 0xDE7BC72DL));
		Host.file("ROMs/notes.rom", new byte[1000]);

		ROMFinder finder = Host.launch().get();
		ShadowActivity.IntentForResult picker = shadowOf(finder).peekNextStartedActivityForResult();

		assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
		assertEquals(115850991, picker.requestCode);

		Host.pick(finder, "ROMs");
		Host.await();

		Set<String> rows = new HashSet<String>(Arrays.asList("TI-83 ROMs/sub/TI83.ROM", "TI-82 ROMs/mine.rom"));
		Uri tree = Uri.parse(prefs.getString("RootPath", null));

		assertEquals(rows, new HashSet<String>(Host.rows(finder)));
		assertEquals("primary:ROMs", Uri.decode(tree.getLastPathSegment()));
		assertEquals("content", Uri.parse(prefs.getString("TI83", null)).getScheme());
		assertEquals(2, Files.readAllLines(finder.getFileStreamPath("romlist.txt").toPath()).size());

		ROMFinder again = Host.launch().get();

		assertEquals(rows, new HashSet<String>(Host.rows(again)));
		assertNull(shadowOf(again).getNextStartedActivityForResult());
	}

	@Test
	public void plainFoldersAreScannedWhenThePickerIsRefusedAndFromRootPath() throws Exception
	{
		File ti85 = Host.file("TI85.ROM", new byte[131072]);
		File ti86 = Host.file("ROMs/TI-86.rom", new byte[262144]);

		ROMFinder finder = Host.launch().get();

		Host.pick(finder, null);
		Host.await();
		assertEquals(new HashSet<String>(Arrays.asList("TI-85 " + ti85.getPath(), "TI-86 " + ti86.getPath())), new HashSet<String>(Host.rows(finder)));
		assertEquals(Host.storage().getPath(), prefs.getString("RootPath", null));

		finder.deleteFile("romlist.txt");
		prefs.edit().putString("RootPath", ti86.getParent()).commit();
		finder = Host.launch().get();
		Host.await();

		assertNull(shadowOf(finder).getNextStartedActivityForResult());
		assertEquals(Arrays.asList("TI-86 " + ti86.getPath()), Host.rows(finder));
	}

	@Test
	public void staleRomPointersAreDroppedAtStart() throws Exception
	{
		Uri tree = Host.grant("ROMs");
		String kept = Host.document(tree, "ROMs/TI86.ROM").toString();

		Host.file("ROMs/TI86.ROM", new byte[1024]);
		prefs.edit().putString("TI85", Host.document(tree, "ROMs/TI85.ROM").toString()).putString("TI86", kept).
				putString("LastROM", new File(Host.storage(), "TI83.ROM").getPath()).putString("RootPath", Host.document(Host.grant("Gone"), "Gone").toString()).commit();
		Host.launch();

		assertFalse(prefs.contains("TI85"));
		assertEquals(kept, prefs.getString("TI86", null));
		assertFalse(prefs.contains("LastROM"));
		assertFalse(prefs.contains("RootPath"));
	}

	@Test
	public void aScanThatFindsNothingOrIsCancelledShowsTheInstructionsDialog() throws Exception
	{
		new File(Host.storage(), "Empty").mkdirs();

		ROMFinder finder = Host.launch().get();

		Host.pick(finder, "Empty");
		Host.await();
		assertTrue(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString().contains("No ROMs"));
		assertFalse(prefs.contains("RootPath"));

		finder.onOptionsItemSelected(Host.item(com.dalbenor.ati.R.id.Scan, 0));
		ShadowDialog.getLatestDialog().cancel();
		Host.idle();
		Host.press(ShadowDialog.getLatestDialog());

		assertEquals(Uri.parse("http://www.ticalc.org/programming/emulators/romdump.html"), shadowOf(finder).getNextStartedActivity().getData());
		assertTrue(finder.isFinishing());
	}

	@Test
	public void resetStateDeletesTheStateAndScreenshotBesideTheRom() throws Exception
	{
		File rom = Host.file("ROMs/TI83.ROM", new byte[262144]);
		File png = Host.file("ROMs/TI83.ROM.png", new byte[10]);
		File state = Host.file("ROMs/TI83.sta", new byte[10]);
		Uri tree = Host.grant("ROMs");

		Host.listed(Host.document(tree, "ROMs/TI83.ROM"));

		ROMFinder finder = Host.launch().get();

		finder.onContextItemSelected(Host.item(com.dalbenor.ati.R.id.ResetState, 0));

		assertTrue(rom.exists());
		assertFalse(png.exists());
		assertFalse(state.exists());
	}

	@Test
	public void aRomHandedInByAnotherAppStartsTheEmulator() throws Exception
	{
		Host.file("ROMs/TI83.ROM", new byte[262144]);

		Uri rom = Host.document(Host.grant("ROMs"), "ROMs/TI83.ROM");
		ROMFinder finder = Host.start(new Intent(Intent.ACTION_VIEW, rom)).get();
		Intent emulator = shadowOf(finder).getNextStartedActivity();

		assertEquals("com.dalbenor.emulib.ATIMainActivity", emulator.getComponent().getClassName());
		assertEquals(rom, emulator.getData());
		assertEquals("TI83", emulator.getStringExtra("Model"));
		assertTrue(finder.isFinishing());
	}

	@Test
	public void romHashAndModelRules() throws Exception
	{
		SAF saf = new SAF(Host.launch().get());
		byte[] block = new byte[16384];
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();

		Arrays.fill(block, (byte) 7);
		try (GZIPOutputStream gzip = new GZIPOutputStream(zipped))
		{
			gzip.write(block);
		}

		SAFFile known = saf.fromPath(Host.file("mine.rom", knownRom(131072, 0xDE7BC72DL)).getPath());
		String plain = ROMFinder.computeRomHash(saf.fromPath(Host.file("plain.rom", block).getPath()));

		assertEquals("DE7BC72D-128kB", ROMFinder.computeRomHash(known));
		assertEquals("TI82", ROMFinder.identifyModel(known));
		assertEquals(plain.substring(0, 9), ROMFinder.computeRomHash(saf.fromPath(Host.file("zipped.rom", zipped.toByteArray()).getPath())).substring(0, 9));
		assertEquals("-16kB", plain.substring(8));

		// a provider that streams its documents (not seekable) ends the last skip at the file's end,
		// and a truncated compressed ROM fails its hash with the stream closed
		ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		byte[] update = knownRom(558080, 0x76A4E368L), cut = Arrays.copyOf(zipped.toByteArray(), 20);
		Uri tree = Host.grant("ROMs"), streamed = Host.document(tree, "ROMs/update.rom"), truncated = Host.document(tree, "ROMs/cut.rom");
		final boolean[] closed = {false};

		Host.file("ROMs/update.rom", update);
		Host.file("ROMs/cut.rom", cut);
		resolver.registerInputStream(streamed, new ByteArrayInputStream(update));
		resolver.registerInputStream(truncated, new ByteArrayInputStream(cut)
		{
			@Override
			public void close()
			{
				closed[0] = true;
			}
		});
		assertEquals("TI83P", ROMFinder.identifyModel(saf.fromPath(streamed.toString())));
		assertNull(ROMFinder.computeRomHash(saf.fromPath(truncated.toString())));
		assertTrue(closed[0]);

		SAFFile shortRom = saf.fromPath(Host.file("ti-84p.rom", new byte[100]).getPath());

		assertNull(ROMFinder.computeRomHash(shortRom));
		assertEquals("TI84P", ROMFinder.identifyModel(shortRom));
		assertNull(ROMFinder.identifyModel(saf.fromPath(Host.file("TI83 Plus.rom", new byte[100]).getPath())));
	}
}
