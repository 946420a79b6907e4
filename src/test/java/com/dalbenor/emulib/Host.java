package com.dalbenor.emulib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Does the host's part for the tests and the start runner: the primary storage volume, the
 * system's documents provider over external storage, ROMFinder launched as Android launches it,
 * and a user's answers to its dialogs and to the tree picker.
 */
final class Host
{
	static final String	DOCUMENTS = "com.android.externalstorage.documents";

	static File storage()
	{
		return Environment.getExternalStorageDirectory();
	}

	/** The storage volume and the documents provider, with the app's permissions granted by the user. */
	static void prepare()
	{
		ProviderInfo info = new ProviderInfo();

		shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
				"emulated;0", storage(), "Internal storage", Process.myUserHandle(), "mounted").setIsPrimary(true).setIsEmulated(true).build());
		info.authority = DOCUMENTS;
		info.exported = true;
		info.grantUriPermissions = true;
		info.readPermission = info.writePermission = "android.permission.MANAGE_DOCUMENTS";
		Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
	}

	static File file(String path, byte[] data) throws IOException
	{
		File file = new File(storage(), path);

		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);

		return file;
	}

	/** The saved ROM list, as a scan leaves it: one line for each path. */
	static void listed(Object... roms) throws IOException
	{
		StringBuilder lines = new StringBuilder();

		for (Object rom : roms)
			lines.append("ROM: ").append(rom).append("\n");
		Files.write(RuntimeEnvironment.getApplication().getFileStreamPath("romlist.txt").toPath(), lines.toString().getBytes());
	}

	/** Marks the app as run before on this version, so it starts without its first-run messages. */
	static void returning()
	{
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().
				putString("Version", "1.0").putInt("RunCount", 2).commit();
	}

	/** The tree of a folder under external storage, granted to the app as the picker grants it. */
	static Uri grant(String folder)
	{
		Uri tree = DocumentsContract.buildTreeDocumentUri(DOCUMENTS, "primary:" + folder);

		RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION);

		return tree;
	}

	static Uri document(Uri tree, String path)
	{
		return DocumentsContract.buildDocumentUriUsingTree(tree, "primary:" + path);
	}

	static ActivityController<ROMFinder> start(Intent intent)
	{
		return Robolectric.buildActivity(ROMFinder.class, intent).setup();
	}

	static ActivityController<ROMFinder> launch()
	{
		return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void press(Dialog dialog)
	{
		((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Answers the tree picker with a folder under external storage, or refuses it when null. */
	static void pick(ROMFinder finder, String folder)
	{
		Intent picker = shadowOf(finder).getNextStartedActivityForResult().intent;

		shadowOf(finder).receiveResult(picker, (folder != null) ? ROMFinder.RESULT_OK : ROMFinder.RESULT_CANCELED,
				(folder != null) ? new Intent().setData(DocumentsContract.buildTreeDocumentUri(DOCUMENTS, "primary:" + folder)) : null);
	}

	/** Waits for the background work behind the latest dialog (a scan or a transfer) to close it. */
	static void await() throws InterruptedException
	{
		Dialog dialog = ShadowDialog.getLatestDialog();

		for (int i = 0; (i < 1000) && dialog.isShowing(); ++i)
		{
			Thread.sleep(10);
			idle();
		}
	}

	/** A menu item as a tap on it hands it over; for the row context menu, of the row at that position. */
	static MenuItem item(int id, final int position)
	{
		return new RoboMenuItem(id)
		{
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo()
			{
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	/** Each row as the screen shows it: the model, then the path. */
	static List<String> rows(ROMFinder finder)
	{
		ListView list = finder.getListView();
		List<String> rows = new ArrayList<String>();

		for (int i = 0; (list.getAdapter() != null) && (i < list.getAdapter().getCount()); ++i)
		{
			View row = list.getAdapter().getView(i, null, list);

			rows.add(((TextView) row.findViewById(com.dalbenor.ati.R.id.TextView01)).getText() + " " +
					((TextView) row.findViewById(com.dalbenor.ati.R.id.TextView02)).getText());
		}

		return rows;
	}
}
