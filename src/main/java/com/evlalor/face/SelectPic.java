/*
 * Opens a content picker for any image. On a successful result it streams the chosen content into
 * test1.jpg at the storage root and overwrites any earlier copy. It then reads the orientation tag
 * back from that copy, reduces it to 0, 90, 180 or 270, starts MainActivity and finishes. A
 * cancelled pick, a missing result or an I/O error leaves the user on this screen.
 */
package com.evlalor.face;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The way in: the user picks a photo from the gallery. It is copied to the fixed path that
 * MainActivity reads, and its EXIF orientation is handed on as the "rot" extra in degrees.
 */
public class SelectPic extends Activity {
	/**
	 * Request code that onActivityResult checks so it ignores results of other requests.
	 */
	private static final int PICK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_pic);
		findViewById(R.id.pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != PICK || resultCode != RESULT_OK || data == null)
			return;
		String name = Environment.getExternalStorageDirectory() + "/test1.jpg";
		int rot;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(name);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			out.close();
			// Reads the tag from the finished copy on disk, because ExifInterface is given a file
			// path here and not the content stream.
			switch (new ExifInterface(name).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				rot = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rot = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				rot = 270;
				break;
			// Flips, transposes and a missing tag all count as no turn.
			default:
				rot = 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Returns without starting the editor, so a failed copy or tag read never opens
			// MainActivity.
			return;
		}
		startActivity(new Intent(this, MainActivity.class).putExtra("rot", rot));
		finish();
	}
}
