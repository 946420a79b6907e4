/*
 * Lists calculator ROM images for an emulator, finds them by scanning storage, and launches the
 * chosen one in the emulator activity. A ROM is recognised by a signature looked up in a static
 * table, built from a CRC32 over sampled bytes plus the file size, or else by a model pattern in
 * its file name. Scans run on a worker thread and report back through messageHandler, while
 * progressDialog doubles as the in-progress flag that both cancels the scan and gates how results
 * are handled. Found lists are saved to a private text file and reloaded at startup. Per-model
 * default paths, the last launched ROM, the scan root and UI toggles are kept in shared
 * preferences, and context-menu actions reset a ROM's saved state, create a shortcut, or move its
 * state and screenshot to and from DropBox.
 */
package com.dalbenor.emulib;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;

public class ROMFinder
extends ListActivity
{
	private String						aboutAuthor;
	private String						aboutText;
	private String						aboutTitle;
	private long						appStartTime;
	/**
	 * Elapsed-realtime stamps taken around each emulator run, used only for timing logs;
	 * emuStopTime starts at app start, set in onCreate.
	 */
	private long						emuStartTime;
	private long						emuStopTime;
	private DropBox						dropBox;
	private EMULib						emuLib;
	private LinearLayout				rootLayout;
	/**
	 * Maps model strings such as "TI83P" to drawable ids for list icons and shortcuts; filled in
	 * onCreate, with no entry for "TI84" or "TI??".
	 */
	private Hashtable<String, Integer>	modelIcons;
	/**
	 * Model keys checked in onCreate for stale default-ROM preferences and matched by file name
	 * after a scan to fill in missing defaults; each is also the preference key that holds that
	 * model's ROM path.
	 */
	private final String[]				modelNames =
										{ "TI85", "TI86", "TI73", "TI81", "TI82", "TI83", "TI83P", "TI83SE", "TI84", "TI84P", "TI84SE" };
	private SAF							saf;
	/**
	 * Path of the ROM last passed to launchRom; the floating button and startApp relaunch it, and
	 * onCreate clears it when the file is gone.
	 */
	private String						lastRomPath;
	/**
	 * Static, so one signature table is shared by every instance and by the static identifyModel;
	 * populateKnownHashes builds it once.
	 */
	private static Hashtable<String, String>	knownHashes;
	private ROMAdapter					romAdapter;
	/**
	 * ROMs currently shown; onListItemClick indexes into it by position, and startApp and
	 * messageHandler treat an empty list as nothing found.
	 */
	private ArrayList<SAFFile>			romList;
	/**
	 * Directory of the latest scan; stored as "RootPath" only when that scan found ROMs, and
	 * reused by startScan instead of picking a root again.
	 */
	private String						rootPath;
	/**
	 * Number of earlier launches, read and incremented in onCreate and saved in onStop; while it
	 * is below 2 the about message is shown.
	 */
	private int							runCount;
	/**
	 * Read from preferences but not written in this class; when false and a last ROM is known,
	 * startup skips the list and launches that ROM.
	 */
	private boolean						showSelector;
	private boolean						showToolbar;
	private boolean						tilesMode;
	private Handler						messageHandler;
	/**
	 * Non-null only while a scan is running: scanDirectory stops once it becomes null, and
	 * messageHandler ignores scan messages unless it is set.
	 */
	private ProgressDialog				progressDialog;
	private LinearLayout				toolBar;
	private boolean						showFab;
	private boolean						whiteUi;

	///////////////////////

	private SAFFile findRomByFileName(ArrayList<SAFFile> list, String name)
	{
		// The suffix check is case-sensitive and the first match wins: for "TI83P" a file
		// "TI83P.ROM" matches, while "ti83p.rom" or "TI-83P.ROM" do not.
		name += ".ROM";

		for (SAFFile f : list)
			if ((f.getName() != null) && f.getName().endsWith(name))
				return f;

		return null;
	}

	///////////////////////
	/// compute a CRC-based signature of a ROM (CRC and size),
	/// or returns null if it cannot be read
	///////////////////////

	public static String computeRomHash(SAFFile rom)
	{
		if ((rom != null) && rom.exists() && rom.isFile())
		{
			byte[] buf = new byte[256];
			CRC32 crc32 = new CRC32();
			InputStream input = null;
			long size = rom.length();

			try
			{
				if ((input = rom.openInputStream()) == null)
					return null;

				// Marking lets the two magic bytes be read and then pushed back, so for an
				// uncompressed file the CRC still starts at offset 0.
				input.mark(8);

				// The first two bytes form a big-endian value; 0x1F8B is the gzip magic, and such
				// data is then read through a GZIPInputStream while size still comes from the
				// compressed file length.
				int magic = (input.read() << 8) | input.read();

				input.reset();

				// gzip-compressed ROM
				if (magic == 0x1F8B)
					input = new GZIPInputStream(input);

				crc32.reset();

				// only the first bytes of every 16kB block are hashed
				for (int block = 0; block < size; block += 16384)
				{
					// Blocks are counted from rom.length(). A 512kB file gives 32 blocks, so 32 ×
					// 256 = 8192 bytes are hashed. Any short read, or a short skip before the last
					// block, returns null rather than a partial hash.
					if (input.read(buf, 0, buf.length) != buf.length)
					{
						input.close();
						return null;
					}
					if ((input.skip(16384 - buf.length) != 16384 - buf.length) && (block + 16384 < size))
					{
						input.close();
						return null;
					}

					crc32.update(buf);
				}

				input.close();

			} catch (Exception e)
			{
				try
				{
					if (input != null)
						input.close();
				} catch (Exception ignored) {}

				return null;
			}

			// Zero-pads the hex CRC to eight digits: a CRC of 0x1A2B gives "000000001A2B", which
			// is trimmed to "00001A2B".
			String crc = "00000000" + Long.toString(crc32.getValue(), 16).toUpperCase();
			crc = crc.substring(crc.length() - 8);

			// Appends the size in whole megabytes from 1MB up and in kilobytes below, truncating:
			// 524288 bytes give "-512kB", 2097152 give "-2MB", 558080 give "-545kB". The result
			// has the same shape as the keys in knownHashes.
			crc += String.format((size >= 1048576 ? "-%dMB" : "-%dkB"), size >= 1048576 ? (size >> 20) : (size >> 10));

			return crc;
		}

		// A null, missing or non-file ROM returns null, as do read errors, so callers fall back to
		// matching the file name.
		return null;
	}

	///////////////////////
	/// recursively scan a directory looking for TI ROM files
	///////////////////////

	private ArrayList<SAFFile> scanDirectory(SAFFile dir, ArrayList<SAFFile> list)
	{
		// Both patterns are compiled again on every call, once for each directory visited.
		Pattern romPattern = Pattern.compile(".*\\.ROM", Pattern.CASE_INSENSITIVE);
		// Matched against the whole file name with its extension, so "TI-83P.ROM" and "ti84se.rom"
		// qualify while "TI 83.ROM" does not.
		Pattern modelPattern = Pattern.compile("TI-?(73|81|82|83|83P|83SE|84|84P|84SE|85|86)\\.ROM", Pattern.CASE_INSENSITIVE);
		String name;
		String hash;

		// stop when the search has been cancelled
		if (progressDialog == null)
			return list;

		try
		{
			// listFiles is given the ROM pattern and true; entries that come back as directories
			// are scanned recursively into the same list, and the rest are checked as candidates.
			for (SAFFile f : dir.listFiles(romPattern, true))
				if (f.isDirectory())
					scanDirectory(f, list);
				else
				{
					name = f.getName();
					hash = computeRomHash(f);

					// A file is kept when its signature is in knownHashes or its name matches
					// modelPattern; the hash is computed first, so every candidate is read even
					// when its name alone would match.
					if (((hash != null) && (knownHashes.get(hash) != null)) ||
							((name != null) && modelPattern.matcher(name).matches()))
						list.add(f);
				}
		} catch (Exception e) {}

		// Any exception while listing or checking ends this directory's scan silently and keeps
		// the files already added.
		return list;
	}

	///////////////////////
	/// load or update the last known ROM list displayed
	///
	/// @param roms list specified, or null for refresh
	///////////////////////

	private void showRomList(ArrayList<SAFFile> roms)
	{
		// A null argument means redraw the current romList; with no list yet, nothing happens.
		if (roms == null)
			if ((roms = romList) == null)
				return;

		romList = roms;

		if (roms != null)
		{
			// A new adapter is built on every call so that layout changes apply; the tile layout
			// wins over the white one. updateListDividers and updateListBackground rely on this
			// call to redraw rows.
			romAdapter = new ROMAdapter(this,
					tilesMode ? com.dalbenor.ati.R.layout.rom_entry_tile
					: whiteUi ? com.dalbenor.ati.R.layout.rom_entry_white : com.dalbenor.ati.R.layout.rom_entry,
					roms);
			setListAdapter(romAdapter);
		}
	}

	///////////////////////
	/// load a ROM list from a configuration file
	///////////////////////

	private ArrayList<SAFFile> loadRomList(String path)
	{
		BufferedReader inf = null;
		String line;
		Matcher m;
		// Each line of the form "ROM: <path>" yields one path, the format saveRomList writes.
		Pattern p = Pattern.compile("^\\s*ROM:\\s*(.*)\\s*$");
		ArrayList<SAFFile> list = new ArrayList<SAFFile>();
		SAFFile rom;

		try
		{
			// The file lives in app-private storage; when it does not exist yet the exception is
			// logged and an empty list is returned, which leads startApp to start a scan.
			FileInputStream fi = openFileInput(path);

			if (fi != null)
				inf = new BufferedReader(new InputStreamReader(fi));

			if (inf != null)
			{
				while ((line = inf.readLine()) != null)
				{
					m = p.matcher(line);

					// Entries whose file is gone, is not a file or is not accessible are dropped,
					// so the list shrinks silently instead of showing dead entries.
					while (m.find())
						if ((rom = saf.fromPath(m.group(1))).exists() && rom.isFile() && rom.isAccessible())
							list.add(rom);
				}

				inf.close();
			}

		} catch (Exception e)
		{
			Log.i("emulib", "Exception reading '" + path + "': " + e.toString());
		}

		return list;
	}

	///////////////////////
	/// save a ROM list to a configuration file
	///////////////////////

	private boolean saveRomList(String path, ArrayList<SAFFile> roms)
	{
		FileOutputStream ouf;
		BufferedWriter ouw = null;

		try
		{
			if ((ouf = openFileOutput(path, MODE_PRIVATE)) != null)
				ouw = new BufferedWriter(new OutputStreamWriter(ouf));

			if (ouw == null)
				return false;

			// ROMs with a null path are skipped, so every line written has the "ROM: " form
			// loadRomList reads.
			for (SAFFile rom : roms)
				if (rom.getPath() != null)
					ouw.write("ROM: " + rom.getPath() + "\n");

			ouw.close();

		} catch (Exception e)
		{
			Log.i("emulib", "Exception writing '" + path + "': " + e.toString());
			// Write failures are logged and reported as false; the caller in messageHandler does
			// not check the result.
			return false;
		}

		return true;
	}

	///////////////////////
	/// initialise known ROM hashes
	///////////////////////

	private static void populateKnownHashes()
	{
		// Returns early after the first call, so later onCreate calls keep the same table.
		if (knownHashes != null)
			return;

		knownHashes = new Hashtable<String, String>();

		// Keys follow the "CRC-size" format of computeRomHash; values are the model strings also
		// used by modelIcons and modelNames.
		knownHashes.put("7EF7469D-512kB", "TI73");
		knownHashes.put("D1E8F465-512kB", "TI73");
		knownHashes.put("B651731C-512kB", "TI73");
		knownHashes.put("8996BEE0-512kB", "TI73");

		knownHashes.put("DE7BC72D-128kB", "TI82");
		knownHashes.put("213A0C3B-128kB", "TI82");
		knownHashes.put("404D2767-128kB", "TI82");
		knownHashes.put("427D5481-128kB", "TI82");
		knownHashes.put("26E47E5B-256kB", "TI82");
		knownHashes.put("75E209E6-256kB", "TI82");

		knownHashes.put("C7CFAEA9-256kB", "TI83");
		knownHashes.put("6B3FB206-256kB", "TI83");
		knownHashes.put("4F7338C0-256kB", "TI83");
		knownHashes.put("8C359D25-256kB", "TI83");
		// The same key is put for TI82 above; Hashtable.put replaces the earlier value, so this
		// signature identifies as TI83.
		knownHashes.put("26E47E5B-256kB", "TI83");

		knownHashes.put("B4CAE0BA-512kB", "TI83P");
		knownHashes.put("FEC078EC-1MB", "TI83P");
		knownHashes.put("7EC52660-512kB", "TI83P");
		knownHashes.put("C418200C-512kB", "TI83P");
		knownHashes.put("E7A02563-512kB", "TI83P");
		knownHashes.put("AD5CB9FD-512kB", "TI83P");
		knownHashes.put("0A892A89-512kB", "TI83P");
		knownHashes.put("9EEBD346-512kB", "TI83P");
		knownHashes.put("CB1C6A6B-512kB", "TI83P");
		knownHashes.put("5F7E93A4-512kB", "TI83P");
		knownHashes.put("76A4E368-545kB", "TI83P");
		knownHashes.put("94DCE282-512kB", "TI83P");
		knownHashes.put("63B3F8D9-512kB", "TI83P");
		knownHashes.put("294F6447-512kB", "TI83P");
		knownHashes.put("8D17D35F-512kB", "TI83P");
		knownHashes.put("C7EB4FC1-512kB", "TI83P");
		knownHashes.put("55C85299-512kB", "TI83P");
		knownHashes.put("6FD0D421-512kB", "TI83P");

		knownHashes.put("08F1C29C-2MB", "TI83SE");
		knownHashes.put("9DCC110F-2MB", "TI83SE");
		knownHashes.put("ED45F9B6-2MB", "TI83SE");
		knownHashes.put("BBF811B4-2MB", "TI83SE");
		knownHashes.put("5E6BC57E-2MB", "TI83SE");
		knownHashes.put("BF1A9FB1-2MB", "TI83SE");
		knownHashes.put("72019CB3-2MB", "TI83SE");

		knownHashes.put("C5A534DB-1MB", "TI84P");
		knownHashes.put("890D546A-1MB", "TI84P");
		knownHashes.put("27F669F3-1MB", "TI84P");
		knownHashes.put("8062A006-1MB", "TI84P");
		knownHashes.put("AD2F2585-1MB", "TI84P");
		knownHashes.put("3D06E47B-1MB", "TI84P");
		knownHashes.put("C96D8B46-2MB", "TI84P");
		knownHashes.put("79FBAB74-2MB", "TI84P");

		knownHashes.put("32416D8E-2MB", "TI84SE");
		knownHashes.put("8C9AC5FB-2MB", "TI84SE");
		knownHashes.put("A2D5D680-2MB", "TI84SE");
		knownHashes.put("1C0E7EF5-2MB", "TI84SE");
		knownHashes.put("D596F896-2MB", "TI84SE");
		knownHashes.put("6B4D50E3-2MB", "TI84SE");
		knownHashes.put("35C84998-2MB", "TI84SE");
		knownHashes.put("D1A30A93-2MB", "TI84SE");
		knownHashes.put("9134C55A-2MB", "TI84SE");
		knownHashes.put("2FEF6D2F-2MB", "TI84SE");
		knownHashes.put("72A9AF1E-2MB", "TI84SE");
		knownHashes.put("CC72076B-2MB", "TI84SE");

		knownHashes.put("39459B95-128kB", "TI85");
		knownHashes.put("C42DC5D5-128kB", "TI85");
		knownHashes.put("7B22B384-128kB", "TI85");
		knownHashes.put("35E8F17D-128kB", "TI85");
		knownHashes.put("63D8B104-128kB", "TI85");

		knownHashes.put("236745ED-256kB", "TI86");
		knownHashes.put("9A889E27-256kB", "TI86");
		knownHashes.put("B68B2EB6-256kB", "TI86");
		knownHashes.put("C1A46385-256kB", "TI86");
		knownHashes.put("840B7B28-256kB", "TI86");
	}

	///////////////////////
	/// identify ROM by CRC
	/// or match name if it cannot be recognised
	/// returns the model as a string, or null if cannot be identified
	///////////////////////

	public static String identifyModel(SAFFile rom)
	{
		Matcher m;
		Pattern p = Pattern.compile("TI-?(73|81|82|83|83P|83SE|84|84P|84SE|85|86)", Pattern.CASE_INSENSITIVE);
		String model = null;

		if ((rom != null) && rom.exists() && rom.isFile())
		{
			// A signature hit wins over the file name, so a renamed ROM is still identified by its
			// content.
			String crc = computeRomHash(rom);

			if (crc != null)
				model = knownHashes.get(crc);

			if (model != null)
				return model;

			// The name is reduced before matching: everything from the first dot is dropped, then
			// every non-alphanumeric, then it is upper-cased. "ti-83p.rom" becomes "TI83P" and
			// yields "TI83P"; "TI-84 Plus.rom" becomes "TI84PLUS", which does not match the whole
			// pattern, so the result is null.
			m = p.matcher(rom.getName().replaceAll("\\..*?$", "").replaceAll("[^A-Za-z0-9]", "").toUpperCase());

			if (m.matches())
				model = "TI" + m.group(1);
		}

		return model;
	}

	///////////////////////
	/// update list line dividers
	/// to tile (compact) or fat dividers, depending on what was selected
	///////////////////////

	private void updateListDividers(boolean tiles)
	{
		// Tiles sit with no gap between rows; list mode uses the 2-pixel gradient divider set up
		// in onCreate.
		getListView().setDividerHeight(tiles ? 0 : 2);
		showRomList(null);
	}

	///////////////////////
	/// update list background
	/// to stripes or carbon fibre, depending on what was selected
	///////////////////////

	private void updateListBackground(boolean white)
	{
		getListView().setBackgroundResource(white ? com.dalbenor.ati.R.drawable.stripes : com.dalbenor.ati.R.drawable.carbonfibre);
		showRomList(null);
	}

	///////////////////////
	/// update toolbar (re)visibility
	///////////////////////

	private void updateToolbarVisibility(boolean show)
	{
		if (toolBar != null)
			toolBar.setVisibility((Build.MANUFACTURER.equals("Amazon") || (!emuLib.isLicensed() && !show)) ? View.GONE : View.VISIBLE);
	}
	
	///////////////////////
	/// update floating action button (re)visibility
	///////////////////////

	private void updateFabVisibility(boolean show)
	{
		// The listener re-resolves lastRomPath on each click, so a ROM deleted since startup is
		// ignored rather than launched.
		View.OnClickListener launchLastRom = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (lastRomPath != null)
				{
					SAFFile rom = saf.fromPath(lastRomPath);

					if (rom.exists() && rom.isFile() && rom.isAccessible())
						launchRom(rom);
				}
			}
		};

		// Without a touch screen, which includes any device before Honeycomb, the button stays
		// hidden whatever the setting.
		show = hasTouchScreen() && show;

		FAButton button = rootLayout.findViewById(com.dalbenor.ati.R.id.BigButton);
		
		// Layouts without this button are left alone.
		if (button != null)
		{
			button.setIcon(getResources().getDrawable(R.drawable.ic_label));
			button.setVisibility(show ? View.VISIBLE : View.GONE);
			button.setOnClickListener(launchLastRom);
			button.setClickable(true);
		}
	}

	///////////////////////
	/// tells whether or not an hardware touch-screen is present
	///////////////////////

	private boolean hasTouchScreen()
	{
		// The API-level test comes first, so devices before Honeycomb count as having no touch
		// screen.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN));
	}

	///////////////////////
	/// start uploading the save state and screenshot of a ROM to DropBox
	/// progress is shown in a dialog
	///////////////////////

	private void startUpload(String remoteFile)
	{
		SAFFile rom = saf.fromPath(remoteFile);

		// Nothing happens without a DropBox helper, or for a missing path or a directory.
		if ((dropBox == null) || !rom.exists() || rom.isDirectory())
			return;
		
		final ProgressDialog dialog = new ProgressDialog(this);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(getString(com.dalbenor.ati.R.string.DBUpload));
		dialog.setMessage(getString(com.dalbenor.ati.R.string.DBUploading).replaceAll("XXX", rom.getName()));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				dialogInterface.dismiss();
				// Cancelling the dialog also cancels the pending transfers in the DropBox helper.
				dropBox.cancel();
			}
		});
		dialog.setProgress(0);
		// Two steps, one per file: the save state and the screenshot.
		dialog.setMax(2);
		dialog.show();

		Handler handler;

		// Strips the last extension for the state file: "/x/TI83P.ROM" gives "/x/TI83P.sta", while
		// the screenshot keeps it as "/x/TI83P.ROM.png". The ResetState menu action deletes files
		// with the same names.
		String stateFile = remoteFile.replaceFirst("\\.[^\\.]*$", "");

		handler = new Handler()
		{
			// Counts completion messages from both transfers; each message carries success in
			// arg1, where 1 means success, and the file name in obj.
			int done = 0;

			@Override
			public void handleMessage(Message msg)
			{
				// Messages arriving once the activity is finishing are dropped, so the dialog is
				// not touched.
				if (isFinishing())
					return;

				dialog.setMessage((msg.arg1 == 1 ? "Uploaded '" : "Failed to upload '") + msg.obj + "'");

				// The first message advances the bar and the second closes the dialog, whatever
				// each result was.
				if (++done < 2)
					dialog.incrementProgressBy(1);
				else
					dialog.dismiss();
			}
		};
		dropBox.upload(stateFile + ".sta", false, handler);
		dropBox.upload(remoteFile + ".png", false, handler);
	}

	///////////////////////
	/// start downloading the save state and screenshot of a ROM from DropBox
	/// progress is shown in a dialog
	///////////////////////

	private void startDownload(String remoteFile)
	{
		SAFFile rom = saf.fromPath(remoteFile);

		if ((dropBox == null) || !rom.exists() || rom.isDirectory())
			return;

		final ProgressDialog dialog = new ProgressDialog(this);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle(getString(com.dalbenor.ati.R.string.DBDownload));
		dialog.setMessage(getString(com.dalbenor.ati.R.string.DBDownloading).replaceAll("XXX", rom.getName()));
		dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				dialogInterface.dismiss();
				dropBox.cancel();
			}
		});
		dialog.setProgress(0);
		dialog.setMax(2);
		dialog.show();

		Handler handler;

		String stateFile = remoteFile.replaceFirst("\\.[^\\.]*$", "");

		handler = new Handler()
		{
			int done = 0;

			@Override
			public void handleMessage(Message msg)
			{
				if (isFinishing())
					return;

				dialog.setMessage((msg.arg1 == 1 ? "Downloaded '" : "Failed to download '") + msg.obj + "'");

				if (++done < 2)
					dialog.incrementProgressBy(1);
				else
				{
					dialog.dismiss();
					
					// Once both transfers have reported, the adapter is told its data changed so
					// the rows are redrawn.
					if (romAdapter != null)
						romAdapter.notifyDataSetChanged();
				}
			}
		};
		dropBox.download(stateFile + ".sta", false, handler);
		dropBox.download(remoteFile + ".png", false, handler);
	}

	///////////////////////
	///////////////////////
    // Adapter for the ROM list
	///////////////////////
	///////////////////////

	public class ROMAdapter
	extends ArrayAdapter<SAFFile>
	{
    	private Context						context;
    	private int							layoutResource;
    	private ArrayList<SAFFile>			roms;

    	/**
    	 * Keeps a reference to the list it was given, which is romList, so getItem and getView
    	 * index that same list.
    	 */
    	public ROMAdapter(Context context, int resource, ArrayList<SAFFile> objects)
    	{
    		super(context, resource, objects);

    		this.context = context;
    		layoutResource = resource;
    		roms = objects;
    	}

    	@Override
    	public SAFFile getItem(int i)
    	{
    		return roms.get(i);
    	}

    	@Override
    	public View getView(int position, View convertView, ViewGroup parent)
    	{
    		View row = convertView;

    		// Recycled rows are reused; only a missing row is inflated from the layout chosen in
    		// showRomList.
    		if (row == null)
    			row = LayoutInflater.from(context).inflate(layoutResource, null);

    		SAFFile rom;
    		int color = 0;
    		String model;

    		// In list mode odd rows get a translucent black overlay (alpha 0x40) for striping;
    		// even rows and all tiles are reset to transparent, which recycled rows need.
    		if (!tilesMode && ((position & 1) != 0))
    			color = 0x40000000;

			row.setBackgroundColor(color);

			rom = ((position >= 0) && (position < roms.size())) ? roms.get(position) : null;
			// The model is found from file content each time a row is drawn, then shown with a
			// dash and plus forms: "TI83P" becomes "TI-83+", "TI84SE" becomes "TI-84+SE", and an
			// unknown model "TI-??". The path is URI-decoded and cut after its last colon, so
			// "primary:Download/a.rom" shows as "Download/a.rom"; a model without an icon shows no
			// image.
			model = (rom != null) ? identifyModel(rom) : null;

			((TextView) row.findViewById(com.dalbenor.ati.R.id.TextView01)).setText(((model != null) ? model : "TI??").
					replaceAll("^TI", "TI-").replaceAll("P$", "+").replaceAll("SE$", "+SE"));
			((TextView) row.findViewById(com.dalbenor.ati.R.id.TextView02)).setText(Uri.decode(rom.getPath()).replaceAll("^.*:", ""));
			((ImageView) row.findViewById(com.dalbenor.ati.R.id.ImageView01)).setImageDrawable(((model !=
					null) && (modelIcons.get(model) != null)) ? getResources().getDrawable(modelIcons.get(model)) : null);

    		return row;
    	}
	}

	///////////////////////
	///////////////////////
    // Activity specific code
	///////////////////////
	///////////////////////

	private void startScan()
	{
		SAFFile rootDir;

		// Root priority: the last scan root, then on Android 10 and later the initial URI the
		// system offers when picking a tree on the primary volume, and otherwise the external
		// storage directory.
		if (rootPath != null)
			rootDir = saf.fromPath(rootPath);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			// Get the initial directory

			StorageManager manager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
			StorageVolume volume = manager.getPrimaryStorageVolume();
			Intent intent = volume.createOpenDocumentTreeIntent();
			Uri uri = intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI);

			if (uri != null)
				rootDir = saf.fromUri(uri);
			else
				rootDir = saf.fromPath(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		else
			rootDir = saf.fromPath(Environment.getExternalStorageDirectory().getAbsolutePath());

		startSearch(rootDir);
	}

	private void startSearch(SAFFile dir)
	{
		// Without access the SAF helper is asked for it; a null result ends here, and the SAF case
		// in onActivityResult later calls startSearch again with the returned URI or the default
		// path.
		if (!dir.isAccessible())
		{
			Uri uri = saf.requestAccess(dir.getUri());

			if (uri == null)
				return;

			dir = saf.fromUri(uri);
		}

		// rootPath is set now but stored as "RootPath" only by messageHandler, and only when the
		// scan finds ROMs.
		rootPath = dir.getPath();
		// Assigning progressDialog marks a scan as running; scanDirectory and messageHandler both
		// test it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);
		progressDialog.setTitle(getString(com.dalbenor.ati.R.string.SearchingROMs));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(com.dalbenor.ati.R.string.PleaseWait));
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialogInterface)
			{
				// Cancelling sends message 0; messageHandler then dismisses and clears
				// progressDialog, which makes scanDirectory return at its next directory and
				// causes the worker's later message 1 to be ignored.
				messageHandler.sendMessage(messageHandler.obtainMessage(0));
			}
		});
		progressDialog.show();

		// scan in the background, results are posted to the message handler

		final SAFFile searchRoot = dir;

		// The scan runs off the UI thread because it reads sampled bytes of every candidate file;
		// the results come back as message 1 with the list in obj.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				ArrayList<SAFFile> list = new ArrayList<SAFFile>();

				scanDirectory(searchRoot, list);
				messageHandler.sendMessage(messageHandler.obtainMessage(1, list));
			}
		}).start();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(com.dalbenor.ati.R.menu.rom_context_menu, menu);
		menu.setHeaderTitle(emuLib.getAppName());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.id is used as the list index, since ArrayAdapter reports each item's id as its
		// position.
		int position = (int) info.id;
		SAFFile rom = romAdapter.getItem(position);

		if (id == com.dalbenor.ati.R.id.ResetState)
		{
			if ((rom != null) && rom.exists() && rom.isFile())
			{
				// Deletes the screenshot "<name>.png" and the state file with the last extension
				// replaced by ".sta": "TI83P.ROM" gives "TI83P.ROM.png" and "TI83P.sta", and a
				// name without an extension, "ROM", gives "ROM.sta". These are the files
				// startUpload and startDownload transfer.
				SAFFile dir = saf.fromPath(rom.getParent());
				String romFile = rom.getName();
				if (romFile != null)
				{
					dir.getChild(romFile + ".png").delete();
					dir.getChild(romFile.matches("^.*\\.[^/\\.]*$") ? romFile.replaceAll("\\.[^/\\.]*$", ".sta") : romFile + ".sta").delete();
				}
			}

			return true;
		}

		if (id == com.dalbenor.ati.R.id.Shortcut)
		{
			if ((rom != null) && rom.exists() && rom.isFile())
			{
				String model = identifyModel(rom);

				// An unidentified ROM looks up "TI??", which has no entry in modelIcons, so the
				// icon id passed is null.
				emuLib.createShortcut(rom, modelIcons.get((model != null) ? model : "TI??"));
			}

			return true;
		}
		
		if (id == com.dalbenor.ati.R.id.DBUpload)
		{
			if ((rom != null) && rom.exists() && rom.isFile())
				startUpload(rom.getPath());

			return true;
		}
		
		if (id == com.dalbenor.ati.R.id.DBDownload)
		{
			// Only null is checked here; startDownload itself requires the file to exist and not
			// be a directory.
			if (rom != null)
				startDownload(rom.getPath());

			return true;
		}

		// Items not handled here return false.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(com.dalbenor.ati.R.menu.rom_menu, menu);
		updateMenuItems(menu);
		
		// On touch devices these display toggles are removed from the options menu;
		// updateMenuItems has already set their check marks.
		if (hasTouchScreen())
		{
			menu.findItem(com.dalbenor.ati.R.id.WhiteUI).setVisible(false);
			menu.findItem(com.dalbenor.ati.R.id.Tiles).setVisible(false);
			menu.findItem(com.dalbenor.ati.R.id.ShowToolbar).setVisible(false);
			menu.findItem(com.dalbenor.ati.R.id.ShowFAB).setVisible(false);
		}

		return true;
	}

	///////////////////////
	/// setup menu items from current settings
	///////////////////////

	private void updateMenuItems(Menu menu)
	{
		// Used for both the options menu and the side popup, and expects every menu passed in to
		// contain all four of these items.
		menu.findItem(com.dalbenor.ati.R.id.WhiteUI).setChecked(whiteUi);
		menu.findItem(com.dalbenor.ati.R.id.Tiles).setChecked(tilesMode);
		menu.findItem(com.dalbenor.ati.R.id.ShowToolbar).setChecked(showToolbar);
		// The toolbar toggle is hidden for the same manufacturer on which updateToolbarVisibility
		// always hides the toolbar.
		menu.findItem(com.dalbenor.ati.R.id.ShowToolbar).setVisible(!Build.MANUFACTURER.equals("Amazon"));
		menu.findItem(com.dalbenor.ati.R.id.ShowFAB).setChecked(showFab);
		menu.findItem(com.dalbenor.ati.R.id.ShowFAB).setVisible(hasTouchScreen());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// handle side menu (popup anchored to the action bar)

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (id == android.R.id.home))
		{
			View anchor = null;
			View decorView = getWindow().getDecorView();
			// The action bar container is looked up by its platform resource name; when it or the
			// decor view is missing, the home press is consumed with no popup.
			int barId = getResources().getIdentifier("action_bar_container", "id", "android");

			if ((decorView != null) && (barId != 0))
				anchor = decorView.findViewById(barId);

			if (anchor == null)
				return true;

			PopupMenu popup = new PopupMenu(this, anchor);

			popup.getMenuInflater().inflate(com.dalbenor.ati.R.menu.rom_side_menu, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
			{
				@Override
				public boolean onMenuItemClick(MenuItem item)
				{
					// Popup clicks re-enter this method, so side-menu items share the handling
					// below.
					return onOptionsItemSelected(item);
				}
			});

			updateMenuItems(popup.getMenu());
			// Makes onCreateOptionsMenu run again, so the bar's menu matches the current settings.
			invalidateOptionsMenu();
			popup.show();

			return true;
		}

		// handle regular menu items

		if (id == com.dalbenor.ati.R.id.Help)
			emuLib.showHelp();
		else if (id == com.dalbenor.ati.R.id.Tell)
		{
			emuLib.logEvent("AppShare");
			emuLib.shareApp(null, getString(com.dalbenor.ati.R.string.YouCanGetATI), null);
		}
		else if (id == com.dalbenor.ati.R.id.Scan)
			startScan();
		else if (id == com.dalbenor.ati.R.id.Tiles)
		{
			// Each toggle flips the item's current check state, stores the result in the field
			// that onStop saves, and applies it at once.
			tilesMode = !(item.isChecked());
			item.setChecked(tilesMode);
			updateListDividers(tilesMode);
		}
		else if (id == com.dalbenor.ati.R.id.WhiteUI)
		{
			whiteUi = !(item.isChecked());
			item.setChecked(whiteUi);
			updateListBackground(whiteUi);
		}
		else if (id == com.dalbenor.ati.R.id.ShowToolbar)
		{
			item.setChecked((showToolbar = !(item.isChecked())));
			updateToolbarVisibility(showToolbar);
		}
		else if (id == com.dalbenor.ati.R.id.ShowFAB)
		{
			item.setChecked((showFab = !(item.isChecked())));
			updateFabVisibility(showFab);
		}
		else if (id == com.dalbenor.ati.R.id.Quit)
			finish();

		// Every item, handled or not, is reported as consumed.
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

	    if (dropBox != null)
	    	dropBox.resume();
	}

	@Override
	protected void onStop()
	{
		// Saves the version, the UI toggles and runCount on each stop; "LastROM" and "RootPath"
		// are written by launchRom and messageHandler instead.
		SharedPreferences.Editor editor = emuLib.getPreferences().edit();

		editor.putString("Version", emuLib.getVersion());
		editor.putBoolean("NeedToolBar", showToolbar);
		editor.putBoolean("Tiles", tilesMode);
		editor.putBoolean("ShowFAB", showFab);
		editor.putBoolean("WhiteUI", whiteUi);
		editor.putInt("RunCount", runCount);
		// commit writes synchronously, before the activity stops.
		editor.commit();

		super.onStop();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// Positions outside romList are ignored.
		if ((position >= 0) && (position < romList.size()))
			launchRom(romList.get(position));
	}

	private void launchRom(SAFFile rom)
	{
		// A ROM that identifyModel cannot name is silently not launched, including one handed over
		// by an intent.
		String model = (rom != null) ? identifyModel(rom) : null;

		if (model == null)
			return;

		lastRomPath = rom.getPath();

		SharedPreferences.Editor editor = emuLib.getPreferences().edit();

		// Records this ROM as the default for its model key, such as "TI83P", and as "LastROM" for
		// the floating button and startup.
		editor.putString(model, rom.getPath());
		editor.putString("LastROM", lastRomPath);
		editor.commit();

		// Request code 0 makes onActivityResult log the emulator's run time when it returns.
		startActivityForResult(new Intent().setAction(Intent.ACTION_VIEW).setClassName(
				getPackageName(), "com.dalbenor.emulib.ATIMainActivity").
				setData(rom.getUri()).putExtra("Model", model), 0);

		emuStartTime = SystemClock.elapsedRealtime();
		// Logs the time since the emulator last stopped; before the first run that is the time
		// since onCreate.
		emuLib.logTiming("EmuStart", emuStartTime - emuStopTime);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// If request is cancelled, result arrays are empty.
		switch (requestCode)
		{
			// 666 is the code passed to requestAllPermissions in onCreate; one toast is shown at
			// the first denied permission, and an empty result array shows nothing.
			case 666:
				for (int i : grantResults)
					if (i != PackageManager.PERMISSION_GRANTED)
					{
						Toast.makeText(this, getString(com.dalbenor.ati.R.string.NoPerms_Msg).replace("XXX", emuLib.getAppName()), Toast.LENGTH_LONG).show();
						return;
					}

				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case 0: // Emulator exit
				emuStopTime = SystemClock.elapsedRealtime();
				emuLib.logTiming("EmuStop", emuStopTime - emuStartTime);
				break;

			case 115850991: // SAF access request
				Uri uri = saf.handleActivityResult(requestCode, resultCode, data);
				// When no URI comes back, the default path is searched instead, so a search still
				// runs.
				startSearch(saf.fromPath((uri != null) ? uri.toString() : emuLib.getDefaultPath()));
				break;
		}
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The first visible row is read before the layout is re-attached and restored afterwards,
		// so a configuration change keeps the scroll position.
		int pos = getListView().getFirstVisiblePosition();

		super.onConfigurationChanged(newConfig);

		setContentView(rootLayout);

		setSelection(pos);
	}

	///////////////////////
	/// main listener; startup
	///////////////////////

	@Override
	protected void onCreate(Bundle icicle)
    {
    	super.onCreate(icicle);

    	appStartTime = emuStopTime = SystemClock.elapsedRealtime();
    	emuLib = new EMULib(this);
    	saf = new SAF(this);
    	dropBox = new DropBox(this);

    	// initialize known ROM hashes and model icons

    	populateKnownHashes();

    	modelIcons = new Hashtable<String, Integer>();

		modelIcons.put("TI85", com.dalbenor.ati.R.drawable.ti85);
		modelIcons.put("TI86", com.dalbenor.ati.R.drawable.ti86);

		modelIcons.put("TI73", com.dalbenor.ati.R.drawable.ti73);

		modelIcons.put("TI81", com.dalbenor.ati.R.drawable.ti81);
		modelIcons.put("TI82", com.dalbenor.ati.R.drawable.ti82);

		modelIcons.put("TI83", com.dalbenor.ati.R.drawable.ti83);
		modelIcons.put("TI83P", com.dalbenor.ati.R.drawable.ti83p);
		modelIcons.put("TI83SE", com.dalbenor.ati.R.drawable.ti83se);

		modelIcons.put("TI84P", com.dalbenor.ati.R.drawable.ti84p);
		modelIcons.put("TI84SE", com.dalbenor.ati.R.drawable.ti84se);

    	// cache about information

    	try
    	{
			PackageManager packMan = getPackageManager();
			// Exceptions here, such as absent metadata, are swallowed and leave the about strings
			// null, in which case no about message appears.
			ApplicationInfo appInfo = packMan.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
           	packMan.getPackageInfo(getPackageName(), 0);
    		Bundle meta = appInfo.metaData;

    		emuLib.initAppInfo();

    		aboutTitle = meta.getString("aboutTitle");
    		aboutTitle = (aboutTitle != null) ? aboutTitle : emuLib.getAppName();
    		aboutAuthor = meta.getString("aboutAuthor");
    		aboutText = meta.getString("aboutText");
		} catch (Exception e) {}

    	// read saved preferences

		SharedPreferences prefs = emuLib.getPreferences();
		// An empty default makes a first run compare the current version against "".
		String versionSeen = prefs.getString("Version", "");

		runCount = prefs.getInt("RunCount", 0);
		showSelector = prefs.getBoolean("ShowSelector", true);
		showToolbar = prefs.getBoolean("NeedToolBar", true);
		tilesMode = prefs.getBoolean("Tiles", false);
		showFab = prefs.getBoolean("ShowFAB", true);
		whiteUi = prefs.getBoolean("WhiteUI", true);
		lastRomPath = prefs.getString("LastROM", null);
		rootPath = prefs.getString("RootPath", null);

		// enable the action bar home button

    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    	{
    		ActionBar bar = getActionBar();
    	
    		if (bar != null)
    			bar.setDisplayHomeAsUpEnabled(true);
    	}

    	// prepare layout

		rootLayout = (LinearLayout) LinearLayout.inflate(this, com.dalbenor.ati.R.layout.file_chooser, null);
		// The same inflated layout is set again in onConfigurationChanged, so it is kept in
		// rootLayout.
		setContentView(rootLayout);

    	ListView list = getListView();
		// The divider is a left-to-right gradient from transparent grey to opaque grey.
		int sepColors[] =
		{ 0x00808080, 0xFF808080 };

		list.setBackgroundResource(whiteUi ? com.dalbenor.ati.R.drawable.stripes : com.dalbenor.ati.R.drawable.carbonfibre);
		list.setDivider(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, sepColors));
		list.setDividerHeight(2);

		// Long presses on rows open rom_context_menu through onCreateContextMenu.
		registerForContextMenu(list);

		// show ROM list
    	
		showRomList(loadRomList("romlist.txt"));

		emuLib.logEvent("AppStart");

		// Remove stale default ROM pointers

		SharedPreferences.Editor editor = prefs.edit();
		String defaultPath;

		// Drops per-model default paths whose file no longer exists or is not a file; all removals
		// are committed together below.
		for (int i = 0; i < modelNames.length; ++i)
			if ((defaultPath = prefs.getString(modelNames[i], null)) != null)
			{
				SAFFile defaultRom = saf.fromPath(defaultPath);

				if (!defaultRom.exists() || !defaultRom.isFile())
					editor.remove(modelNames[i]);
			}

		if (lastRomPath != null)
		{
			SAFFile lastRom = saf.fromPath(lastRomPath);

			// Stale LastROM and RootPath values are cleared from both the preferences and the
			// fields, so the floating button and startScan do not use them.
			if (!lastRom.exists() || !lastRom.isFile() || !lastRom.isAccessible())
			{
				editor.remove("LastROM");
				lastRomPath = null;
			}
		}

		if (rootPath != null)
		{
			SAFFile rootDir = saf.fromPath(rootPath);

			if (!rootDir.exists() || !rootDir.isDirectory() || !rootDir.isAccessible())
			{
				editor.remove("RootPath");
				rootPath = null;
			}
		}

		editor.commit();

		// start the app: launch the last ROM directly, or scan for ROMs if none are known;
		// run after an upgrade when the version changed

		final Runnable startApp = new Runnable()
		{
			@Override
			public void run()
			{
				// With the selector turned off and a last ROM known, the list is skipped: the ROM
				// is launched and this activity finishes. Otherwise a scan starts only when the
				// loaded list is empty; romList is not null here because loadRomList always
				// returns a list.
				if (!showSelector && (lastRomPath != null))
				{
					launchRom(saf.fromPath(lastRomPath));
					finish();
				}
				else
					if (romList.size() <= 0)
						startScan();
			}	
		};
		boolean upgrading = false;

		// With no version in EMULib the stored one is adopted; a differing version logs an upgrade
		// and hands startApp to runUpgrade, and the upgrading flag keeps it from being run again
		// below.
		if (emuLib.getVersion() == null)
			emuLib.setVersion(versionSeen);
		else if (!emuLib.getVersion().equals(versionSeen))
		{
			emuLib.logEventWithValue("Upgrade", versionSeen + "=>" + emuLib.getVersion());
			emuLib.runUpgrade(startApp);
			upgrading = true;
		}

		emuLib.startSession();

		// if we were launched with a Uri, load up the emulator with it

		Intent intent = getIntent();
		String action = intent.getAction();

		// A view intent with data launches that ROM directly and finishes before the toolbar, the
		// handler and startApp are set up; if the data is not a file, the normal list starts.
		if (action.equals(Intent.ACTION_VIEW) && (intent.getData() != null))
		{
			SAFFile rom = saf.fromUri(intent.getData());

			if (rom.isFile())
			{
				launchRom(rom);
				finish();
				return;
			}
		}

		// prepare toolbar

		toolBar = emuLib.createToolBar();
		((LinearLayout) findViewById(com.dalbenor.ati.R.id.ToolBar)).addView(toolBar);
		// Visibility depends on licensing as well as the setting; see updateToolbarVisibility.
		updateToolbarVisibility(showToolbar);
		
		// prepare fab button
		
		updateFabVisibility(showFab);

		// enable dividers that match current mode

		updateListDividers(tilesMode);

		// local compliance check

		if (emuLib.getCheckCode() != (getResources().getInteger(com.dalbenor.ati.R.integer.check_code) & 0xffffffffL))
			finish();

		// setup handler for async messages such as rom scan results

		progressDialog = null;

		// The alert builder inside the handler needs the activity as its context, not the
		// anonymous Handler.
		final Activity activity = this;

		// Must exist before startApp runs, since startScan sends scan results here; startApp is
		// run directly only further down.
		messageHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (isFinishing())
					return;

				// Scan messages are acted on only while a scan is running; for both the cancel and
				// the result message the dialog is then dismissed and progressDialog cleared.
				if (progressDialog != null)
				{
					switch (msg.what)
					{
						case 0: // search cancelled
							break;

						case 1: // rom list updated
							ArrayList<SAFFile> roms = (ArrayList<SAFFile>) msg.obj;
							SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
							SharedPreferences.Editor editor = prefs.edit();

							// An empty result deletes the saved list file and "RootPath" but
							// leaves the displayed list as it was.
							if (roms.size() <= 0)
							{
								deleteFile("romlist.txt");
								editor.remove("RootPath");
							}
							else
							{
								saveRomList("romlist.txt", roms);
								editor.putString("RootPath", rootPath);

								// A model's default path is filled only when none is set, using
								// the first ROM found that is named after the model, such as
								// "TI86.ROM".
								for (int i = 0; i < modelNames.length; ++i)
								{
									SAFFile rom = findRomByFileName(roms, modelNames[i]);

									if ((rom != null) && (prefs.getString(modelNames[i], null) == null))
										editor.putString(modelNames[i], rom.getPath());
								}

								showRomList(roms);
							}

							editor.commit();
							break;
					}

					progressDialog.dismiss();
					progressDialog = null;
				}

				// When no ROMs are listed after any message, a cancel included, a dialog points to
				// dumping instructions; its button opens them in a browser and closes the app.
				if ((romList == null) || (romList.size() <= 0))
				{
					SpannableString title, message;
					AlertDialog alert;

					AlertDialog.Builder builder = new AlertDialog.Builder(activity);

					title = new SpannableString(getString(com.dalbenor.ati.R.string.DumpingROMs));
					message = new SpannableString(getString(com.dalbenor.ati.R.string.DidNotFindROMs).replaceAll("XXX", emuLib.getAppName()));
					Linkify.addLinks(message, Linkify.ALL);

					builder.setTitle(title);
					builder.setMessage(message);
					builder.setPositiveButton(getString(com.dalbenor.ati.R.string.TakeMeToInstructions), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialogInterface, int which)
						{
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.ticalc.org/programming/emulators/romdump.html")));
							finish();
						}
					});

					alert = builder.show();
					alert.show();
					((TextView) alert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		};

		// display warning and splash screen

		if (!emuLib.isLicensed() && emuLib.checkTampering() && emuLib.checkPiracy())
			Toast.makeText(this, getString(com.dalbenor.ati.R.string.HackAlert_Msg).replace("XXX", emuLib.getAppName()), Toast.LENGTH_LONG).show();
		else if ((runCount < 2) && ((aboutAuthor != null) || (aboutText != null)))
			EMULib.showMessage(this, aboutTitle,
					((aboutAuthor != null) ? aboutAuthor : "") +
					(((aboutAuthor != null) && (aboutText != null)) ? "\n\n" : "") +
					((aboutText != null) ? aboutText : ""), "Ok", upgrading ? null : startApp);
		else if (!upgrading)
			startApp.run();

		// The count was read before the about check above, so the message shows on the first two
		// starts (counts 0 and 1); onStop saves the new value.
		runCount++;

	    // The request code 666 is matched in onRequestPermissionsResult.
	    EMULib.requestAllPermissions(this, 666);
    }

	@Override
	protected void onDestroy()
	{
		if (dropBox != null)
			dropBox.release();
			
		// Logs how long the activity lived since onCreate.
		emuLib.logTiming("AppStop", SystemClock.elapsedRealtime() - appStartTime);
		super.onDestroy();
	}
}
