package com.dalbenor.emulib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.zip.CRC32;

import services.LicenseService;

/**
 * The library's helper for the calling activity: app information, preferences, messages,
 * permissions, sharing, shortcuts, the toolbar and the licence and integrity checks.
 */
public class EMULib
{
	/**
	 * App stores whose installs are genuine, and packages of known piracy and patching tools.
	 */
	private static final String[]	storeInstallers = { "com.android.vending", "com.amazon.venezia" };
	private static final String[]	piracyTools =
									{ "com.chelpus.lackypatch", "com.dimonvideo.luckypatcher", "com.forpda.lp",
									  "com.android.vending.billing.InAppBillingService.LUCK", "cc.madkite.freedom",
									  "com.blackmartalpha", "org.blackmart.market", "uret.jasi2169.patcher" };

	private Activity				activity;
	private String					appName;
	private String					version;

	public EMULib(Activity activity)
	{
		this.activity = activity;
	}

	///////////////////////
	/// app label and versionName, from the package manager
	///////////////////////

	public void initAppInfo()
	{
		PackageManager packMan = activity.getPackageManager();

		appName = packMan.getApplicationLabel(activity.getApplicationInfo()).toString();

		try
		{
			version = packMan.getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			version = null;
		}
	}

	public String getAppName()
	{
		return appName;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public SharedPreferences getPreferences()
	{
		return PreferenceManager.getDefaultSharedPreferences(activity);
	}

	public String getDefaultPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	///////////////////////
	/// analytics: the service is not rebuilt, events go to the log
	///////////////////////

	public void logEvent(String event)
	{
		Log.i("emulib", "Event " + event);
	}

	public void logEventWithValue(String event, String value)
	{
		Log.i("emulib", "Event " + event + ": " + value);
	}

	public void logTiming(String event, long millis)
	{
		Log.i("emulib", "Timing " + event + ": " + millis + "ms");
	}

	public void startSession()
	{
		Log.i("emulib", "Session started: " + appName + " " + version);
	}

	///////////////////////
	/// tell the user of the new version, then run onDone
	///////////////////////

	public void runUpgrade(Runnable onDone)
	{
		showMessage(activity, appName, activity.getString(R.string.Upgrade_Msg).replace("XXX", String.valueOf(version)), "Ok", onDone);
	}

	public static void showMessage(Activity activity, String title, String text, String button, final Runnable onClick)
	{
		new AlertDialog.Builder(activity).setTitle(title).setMessage(text).setPositiveButton(button, (dialog, which) ->
		{
			if (onClick != null)
				onClick.run();
		}).show();
	}

	///////////////////////
	/// request the manifest's permissions that are not granted yet
	///////////////////////

	public static void requestAllPermissions(Activity activity, int requestCode)
	{
		ArrayList<String> missing = new ArrayList<String>();

		try
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);

			if (info.requestedPermissions != null)
				for (String permission : info.requestedPermissions)
					if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
						missing.add(permission);
		} catch (PackageManager.NameNotFoundException e) {}

		if (missing.size() > 0)
			activity.requestPermissions(missing.toArray(new String[0]), requestCode);
	}

	///////////////////////
	/// toolbar with the library's own actions
	///////////////////////

	public LinearLayout createToolBar()
	{
		LinearLayout bar = new LinearLayout(activity);
		Button help = new Button(activity);
		Button share = new Button(activity);

		bar.setOrientation(LinearLayout.HORIZONTAL);
		help.setText("Help");
		help.setOnClickListener(v -> showHelp());
		share.setText("Share");
		share.setOnClickListener(v -> shareApp(null, activity.getString(R.string.YouCanGetATI), null));
		bar.addView(help);
		bar.addView(share);

		return bar;
	}

	public void showHelp()
	{
		showMessage(activity, appName, activity.getString(R.string.Help_Msg), "Ok", null);
	}

	public void shareApp(String subject, String text, String file)
	{
		Intent send = new Intent(Intent.ACTION_SEND).setType((file != null) ? "application/octet-stream" : "text/plain").
				putExtra(Intent.EXTRA_SUBJECT, (subject != null) ? subject : appName).putExtra(Intent.EXTRA_TEXT, text);

		if (file != null)
			send.putExtra(Intent.EXTRA_STREAM, new SAF(activity).fromPath(file).getUri());

		activity.startActivity(Intent.createChooser(send, appName));
	}

	///////////////////////
	/// pin a home-screen shortcut that opens the ROM through the calling activity
	///////////////////////

	public void createShortcut(SAFFile rom, Integer icon)
	{
		Intent open = new Intent(Intent.ACTION_VIEW, rom.getUri(), activity, activity.getClass());

		activity.getSystemService(ShortcutManager.class).requestPinShortcut(new ShortcutInfo.Builder(activity, rom.getPath()).
				setShortLabel(rom.getName()).setIntent(open).
				setIcon(Icon.createWithResource(activity, (icon != null) ? icon : activity.getApplicationInfo().icon)).build(), null);
	}

	///////////////////////
	/// licence and integrity checks
	///////////////////////

	public boolean isLicensed()
	{
		return LicenseService.isLicensed(activity.getPackageName());
	}

	public boolean checkTampering()
	{
		String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());

		for (String store : storeInstallers)
			if (store.equals(installer))
				return false;

		return true;
	}

	public boolean checkPiracy()
	{
		for (String tool : piracyTools)
			try
			{
				activity.getPackageManager().getPackageInfo(tool, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {}

		return false;
	}

	///////////////////////
	/// CRC32 of the installed package's name, unsigned
	///////////////////////

	public long getCheckCode()
	{
		CRC32 crc = new CRC32();

		crc.update(activity.getPackageName().getBytes());

		return crc.getValue();
	}
}
