package com.dalbenor.emulib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Moves single files between the ROM's folder and the root of the user's Dropbox, over Dropbox's
 * HTTP API v2. The API's address is the preference "DropBoxAPI". Without a saved token, a
 * transfer opens Dropbox's sign-in page; its redirect brings the user back to the activity with
 * the token, which resume() saves.
 */
public class DropBox
{
	private Activity							activity;
	private SharedPreferences					prefs;
	private final ArrayList<HttpURLConnection>	transfers = new ArrayList<HttpURLConnection>();

	public DropBox(Activity activity)
	{
		this.activity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public void upload(String path, boolean wait, Handler handler)
	{
		transfer(path, true, wait, handler);
	}

	public void download(String path, boolean wait, Handler handler)
	{
		transfer(path, false, wait, handler);
	}

	///////////////////////
	/// one file, on this thread when wait is set and in the background otherwise; the handler
	/// gets a message whose arg1 is 1 on success and whose obj is the file's name
	///////////////////////

	private void transfer(String path, final boolean upload, boolean wait, final Handler handler)
	{
		final SAFFile file = new SAF(activity).fromPath(path);
		final String name = file.getName();
		final String token = prefs.getString("DropBoxToken", null);
		final String address = prefs.getString("DropBoxAPI", "https://content.dropboxapi.com");

		if (token == null)
		{
			String key = activity.getString(R.string.DropBoxKey);

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.dropbox.com/oauth2/authorize?response_type=token&client_id=" +
					key + "&redirect_uri=" + Uri.encode("db-" + key + "://1/token"))));
			handler.sendMessage(handler.obtainMessage(0, 0, 0, name));
			return;
		}

		Runnable job = new Runnable()
		{
			@Override
			public void run()
			{
				int done = 0;
				HttpURLConnection connection = null;

				try
				{
					connection = (HttpURLConnection) new URL(address + (upload ? "/2/files/upload" : "/2/files/download")).openConnection();

					synchronized (transfers)
					{
						transfers.add(connection);
					}

					connection.setRequestMethod("POST");
					connection.setRequestProperty("Authorization", "Bearer " + token);
					JSONObject argument = new JSONObject().put("path", "/" + name);

					connection.setRequestProperty("Dropbox-API-Arg", (upload ? argument.put("mode", "overwrite") : argument).toString());

					if (upload)
					{
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/octet-stream");

						try (InputStream input = file.openInputStream(); OutputStream output = connection.getOutputStream())
						{
							input.transferTo(output);
						}
					}

					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						if (!upload)
							try (InputStream input = connection.getInputStream(); OutputStream output = file.openOutputStream())
							{
								input.transferTo(output);
							}

						done = 1;
					}
				} catch (Exception e)
				{
					Log.i("emulib", "DropBox transfer of '" + name + "' failed: " + e.toString());
				} finally
				{
					synchronized (transfers)
					{
						transfers.remove(connection);
					}
				}

				handler.sendMessage(handler.obtainMessage(0, done, 0, name));
			}
		};

		if (wait)
			job.run();
		else
			new Thread(job).start();
	}

	///////////////////////
	/// stop the transfers in progress
	///////////////////////

	public void cancel()
	{
		synchronized (transfers)
		{
			for (HttpURLConnection connection : transfers)
				connection.disconnect();

			transfers.clear();
		}
	}

	///////////////////////
	/// complete sign-in when the user comes back from Dropbox's page with a token
	///////////////////////

	public void resume()
	{
		Uri data = activity.getIntent().getData();

		if ((data != null) && ("db-" + activity.getString(R.string.DropBoxKey)).equals(data.getScheme()) && (data.getFragment() != null))
		{
			String token = Uri.parse("?" + data.getFragment()).getQueryParameter("access_token");

			if (token != null)
				prefs.edit().putString("DropBoxToken", token).commit();
		}
	}

	public void release()
	{
		cancel();
		activity = null;
	}
}
