package com.dalbenor.emulib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;

import java.io.File;

/**
 * Reaches storage for the calling activity, through plain paths and through the Storage Access
 * Framework, and asks the user for access to a folder tree where Android requires it.
 */
public class SAF
{
	/** The request code of the tree picker's result, which ROMFinder's onActivityResult matches. */
	static final int	REQUEST_ACCESS = 115850991;

	private Activity	activity;

	public SAF(Activity activity)
	{
		this.activity = activity;
	}

	///////////////////////
	/// a file from an absolute path or from a URI string
	///////////////////////

	public SAFFile fromPath(String path)
	{
		return path.startsWith("/") ? new SAFFile(activity, new File(path)) : fromUri(Uri.parse(path));
	}

	public SAFFile fromUri(Uri uri)
	{
		return new SAFFile(activity, uri);
	}

	///////////////////////
	/// open the document-tree picker at the given location; its result arrives in the
	/// activity's onActivityResult with request code REQUEST_ACCESS. Before Android 10, paths are
	/// usable as they are and the location is returned at once.
	///////////////////////

	public Uri requestAccess(Uri uri)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			return uri;

		activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri), REQUEST_ACCESS);

		return null;
	}

	///////////////////////
	/// keep the granted tree's permission across restarts and return the tree, or null when
	/// the user refused
	///////////////////////

	public Uri handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if ((requestCode != REQUEST_ACCESS) || (resultCode != Activity.RESULT_OK) || (data == null) || (data.getData() == null))
			return null;

		activity.getContentResolver().takePersistableUriPermission(data.getData(),
				Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		return data.getData();
	}
}
