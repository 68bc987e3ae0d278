/*
 * Robolectric tests of the photo pick. Each test starts SelectPic from the package's launch
 * intent, taps pick, captures the gallery intent and feeds a result back through receiveResult. A
 * JPEG tagged as turned 90 degrees must reach MainActivity as rot 90 and be copied byte for byte
 * to test1.jpg. A cancelled pick must start nothing and leave the activity open.
 */
package com.evlalor.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectPicTest {
	/**
	 * The gallery request that startAndPick captures. receiveResult needs it to match the result
	 * to its request.
	 */
	private Intent gallery;

	private SelectPic startAndPick() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.evlalor.face");
		// Confirms that SelectPic is the entry the launcher starts.
		assertEquals(SelectPic.class.getName(), launcher.getComponent().getClassName());
		SelectPic s = Robolectric.buildActivity(SelectPic.class, launcher).setup().get();
		s.findViewById(R.id.pick).performClick();
		gallery = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		return s;
	}

	@Test
	public void pickedPhotoOpensTheEditorTurnedByItsExif() throws Exception {
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ExifInterface exif = new ExifInterface(picked.getPath());
		// The tag is stored as a string, and saveAttributes writes it into the file so the picked
		// content carries it.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		exif.saveAttributes();

		SelectPic s = startAndPick();
		shadowOf(s).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent editor = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals(90, editor.getIntExtra("rot", 0));
		// The copy must equal the picked file exactly, tag included.
		assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(
				new File(Environment.getExternalStorageDirectory(), "test1.jpg").toPath()));
		assertTrue(s.isFinishing());
	}

	@Test
	public void cancelledPickStaysOnSelectPic() {
		SelectPic s = startAndPick();
		// A cancelled result with no data intent must not reach the copy.
		shadowOf(s).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(s).getNextStartedActivity());
		assertFalse(s.isFinishing());
	}
}
