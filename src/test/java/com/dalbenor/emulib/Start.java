package com.dalbenor.emulib;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.stream.Stream;

/**
 * Starts the app as a new user would, on a folder of ROM files:
 * mvn -q test -Dtest=Start -Droms=FOLDER. Robolectric is the host here; this does the host's
 * part (storage holding a copy of the folder as ROMs/, the launcher's start, a user's presses on
 * each dialog's button, the folder granted in the tree picker), then prints what the screen shows
 * and saves a screenshot. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	private static void show(Dialog dialog)
	{
		System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": " + shadowOf((AlertDialog) dialog).getMessage());
	}

	@Test
	public void start() throws Exception
	{
		Path roms = Paths.get(System.getProperty("roms"));

		Host.prepare();
		try (Stream<Path> files = Files.walk(roms))
		{
			for (Path from : (Iterable<Path>) files::iterator)
				if (!Files.isDirectory(from))
				{
					Path to = new File(Host.storage(), "ROMs").toPath().resolve(roms.relativize(from).toString());

					Files.createDirectories(to.getParent());
					Files.copy(from, to);
				}
		}

		ROMFinder finder = Host.launch().get();

		for (Dialog dialog : new ArrayList<Dialog>(ShadowDialog.getShownDialogs()))
		{
			show(dialog);
			Host.press(dialog);
		}

		if (shadowOf(finder).peekNextStartedActivityForResult() != null)
		{
			System.out.println("Tree picker: the user grants ROMs/");
			Host.pick(finder, "ROMs");
			Host.await();
		}

		for (Dialog dialog : new LinkedHashSet<Dialog>(ShadowDialog.getShownDialogs()))
			if (dialog.isShowing())
				show(dialog);

		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());

		for (String row : Host.rows(finder))
			System.out.println("Row: " + row);

		View screen = finder.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		File png = new File("target/start.png").getAbsoluteFile();

		screen.draw(new Canvas(shot));
		try (FileOutputStream output = new FileOutputStream(png))
		{
			shot.compress(Bitmap.CompressFormat.PNG, 100, output);
		}
		System.out.println("Screenshot: " + png);
	}
}
