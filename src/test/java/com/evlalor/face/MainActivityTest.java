/*
 * Robolectric tests that drive MainActivity through its views. start writes a blank JPEG to
 * test1.jpg, launches the activity with a rot extra and runs the main looper. Each test then
 * clicks buttons and dialogs and checks views, shown bitmaps, started intents and written files.
 * The helpers share the controller and storage fields that start sets, so start must run before
 * confirm or holdsAFileOpen. The more-apps tests set the moreapps.url system property to a local
 * HTTP server or a closed port before the activity starts.
 */
package com.evlalor.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import k.gcm.lib.model.MoreAppsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * Set by start. The pause test uses it to pause and resume the same activity.
	 */
	ActivityController<MainActivity> controller;
	/**
	 * Storage root set by start, which holdsAFileOpen and confirm read.
	 */
	File storage;

	/** Starts the editor as SelectPic does: a photo at the fixed path and its turn in "rot". */
	MainActivity start(int width, int height, int rot) throws Exception {
		storage = Environment.getExternalStorageDirectory();
		storage.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(storage, "test1.jpg"));
		// The bitmap is blank, because tests compare only sizes.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// setup takes the activity through create, start, resume and visible. idle then runs
		// whatever startup posted to the main thread, so tests see its result.
		controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("rot", rot)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	static Bitmap shown(MainActivity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.photo)).getDrawable()).getBitmap();
	}

	static Dialog placeSticker(MainActivity a, int position) {
		// Opens the troll category dialog. position picks the grid cell whose tap places the
		// sticker.
		a.findViewById(R.id.troll).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((GridView) d.findViewById(R.id.gridView1)).performItemClick(null, position, position);
		return d;
	}

	@Test
	public void opensThePhotoTurnedAndFitted() throws Exception {
		// A 200x100 photo turned 90 degrees stands 100 wide and 200 high. Fitted to the
		// sticker_face height h, it must be h high and about h/2 wide, within 1 for rounding.
		MainActivity a = start(200, 100, 90);
		int height = a.findViewById(R.id.sticker_face).getHeight();
		assertTrue(height > 0);
		assertEquals(height, shown(a).getHeight());
		assertEquals(height / 2f, shown(a).getWidth(), 1);
		assertEquals(shown(a).getWidth(), a.findViewById(R.id.marco).getWidth());
		assertEquals(View.GONE, ((android.view.ViewGroup) a.findViewById(R.id.rlbaner_cre)).getChildAt(0).getVisibility());
	}

	@Test
	public void fitsLandscapeByWidthAndStretchesSquare() throws Exception {
		MainActivity a = start(100, 100, 0);
		// Set directly so the fit targets are known: 300 wide and 400 high.
		a.widthR = 300;
		a.heightR = 400;
		// 600x200 is wider than tall, so it fits by width: 300/600 = 0.5 scales the height of 200
		// down to 100.
		Bitmap wide = a.getResizedBitmap(Bitmap.createBitmap(600, 200, Bitmap.Config.ARGB_8888));
		assertEquals(300, wide.getWidth());
		assertEquals(100, wide.getHeight());
		// A square photo is expected to fill both targets at 300x400 and not keep its shape.
		Bitmap square = a.getResizedBitmap(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
		assertEquals(300, square.getWidth());
		assertEquals(400, square.getHeight());
	}

	@Test
	public void stickerModeShowsTheHelpPagesOnlyTheFirstTime() throws Exception {
		MainActivity a = start(100, 100, 0);
		a.findViewById(R.id.btn_sticker_edi).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.aceptlayout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.sticker_box).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.editlayout).getVisibility());
		Dialog help = ShadowDialog.getLatestDialog();
		// Four taps step the help dialog through pages 2 to 5 while it stays open, and the fifth
		// tap closes it.
		for (int page = 2; page <= 5; page++) {
			help.findViewById(R.id.help).performClick();
			assertTrue(help.isShowing());
		}
		help.findViewById(R.id.help).performClick();
		assertFalse(help.isShowing());
		a.findViewById(R.id.btn_sticker_edi).performClick();
		// A second entry into sticker mode opens no new dialog, so the latest dialog is still the
		// closed help.
		assertSame(help, ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachCategoryButtonOpensItsStickers() throws Exception {
		MainActivity a = start(100, 100, 0);
		// Button index i maps to the resource names cat_(i+1) and ncat_(i+1).
		int[] buttons = { R.id.troll, R.id.face, R.id.animal, R.id.stickers, R.id.hands, R.id.love,
				R.id.txt, R.id.halloween };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			// cat_N holds a drawable name prefix. The category's stickers are expected to be
			// exactly prefix1 and prefix2, and ncat_N is its shown title.
			String cat = a.getString(id(a, "cat_" + (i + 1), "string"));
			assertEquals(a.getString(id(a, "ncat_" + (i + 1), "string")),
					((TextView) d.findViewById(R.id.nom_cate)).getText().toString());
			assertEquals(Arrays.asList(id(a, cat + 1, "drawable"), id(a, cat + 2, "drawable")), a.stickerImages);
			assertEquals(2, ((GridView) d.findViewById(R.id.gridView1)).getAdapter().getCount());
			d.findViewById(R.id.cat_cancel).performClick();
			assertFalse(d.isShowing());
		}
	}

	static int id(MainActivity a, String name, String type) {
		// Looks resources up by name at run time. A name that does not exist gives 0.
		return a.getResources().getIdentifier(name, type, a.getPackageName());
	}

	@Test
	public void gridTapPlacesTheStickerAtPos() throws Exception {
		MainActivity a = start(300, 300, 0);
		placeSticker(a, 0);
		// Second placement, position 1 of the troll grid. It is expected last in the list as
		// troll2, centred exactly on the pos view's x and y.
		Dialog d = placeSticker(a, 1);
		assertFalse(d.isShowing());
		assertEquals(2, a.photoSorter.stickers.size());
		PhotoSortrView.Sticker top = a.photoSorter.stickers.get(1);
		assertEquals(R.drawable.troll2, top.resId);
		assertEquals(a.findViewById(R.id.pos).getX(), top.x, 0);
		assertEquals(a.findViewById(R.id.pos).getY(), top.y, 0);
	}

	@Test
	public void applyFlattensTheFrameAndCancelDropsTheStickers() throws Exception {
		MainActivity a = start(300, 300, 0);
		a.findViewById(R.id.btn_sticker_edi).performClick();
		placeSticker(a, 0);
		// Kept so later checks can tell by identity that cancel leaves the same bitmap and apply
		// replaces it.
		Bitmap before = shown(a);
		a.findViewById(R.id.cancel_btn).performClick();
		assertTrue(a.photoSorter.stickers.isEmpty());
		assertSame(before, shown(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.editlayout).getVisibility());

		a.findViewById(R.id.btn_sticker_edi).performClick();
		placeSticker(a, 0);
		a.findViewById(R.id.select_btn).performClick();
		// Apply is expected to merge the stickers into a new bitmap as wide as the frame, empty
		// the layer and return to the edit buttons.
		assertTrue(a.photoSorter.stickers.isEmpty());
		assertNotSame(before, shown(a));
		assertEquals(a.findViewById(R.id.marco).getWidth(), shown(a).getWidth());
		assertEquals(View.VISIBLE, a.findViewById(R.id.editlayout).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.aceptlayout).getVisibility());
	}

	/** Whether a file under storage is still open: Linux lists the process's open files in /proc/self/fd. */
	boolean holdsAFileOpen() throws Exception {
		// getCanonicalPath follows each descriptor link to its file. Adding the separator makes
		// the prefix match only files inside storage, not a sibling folder whose name begins the
		// same way.
		for (File fd : new File("/proc/self/fd").listFiles())
			if (fd.getCanonicalPath().startsWith(storage.getCanonicalPath() + File.separator))
				return true;
		return false;
	}

	/** Answers the confirm dialog that the button opens; returns the files then in the folder. */
	File[] confirm(MainActivity a, int button, int message, int answer, String folder) throws Exception {
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Checks that the dialog asks the expected question before the answer is tapped.
		assertEquals(a.getString(message), ((TextView) d.findViewById(R.id.mensagge)).getText().toString());
		d.findViewById(answer).performClick();
		assertFalse(d.isShowing());
		// Once the dialog closes, no stream into storage may still be open, whether or not a file
		// was written.
		assertFalse(holdsAFileOpen());
		File[] files = new File(storage, folder).listFiles();
		// listFiles gives null for a folder that does not exist, and that counts as empty so a
		// cancel can be checked as zero files.
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesThePhotoOnlyOnOk() throws Exception {
		MainActivity a = start(300, 300, 0);
		// Cancel first, which must write nothing. OK then writes exactly one file named
		// stickerface_ followed by digits.
		assertEquals(0, confirm(a, R.id.btn_save, R.string.save, R.id.cancel, "StickerFace").length);
		File[] saved = confirm(a, R.id.btn_save, R.string.save, R.id.acept, "StickerFace");
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("stickerface_\\d+\\.jpg"));
		// The saved JPEG must decode to the shown photo's width.
		assertEquals(shown(a).getWidth(), BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
	}

	@Test
	public void favouritesWritesOnAFreshInstall() throws Exception {
		MainActivity a = start(300, 300, 0);
		// The app folder does not exist yet, so OK has to create StickerFace and its Favorites
		// subfolder itself.
		assertFalse(new File(storage, "StickerFace").exists());
		File[] saved = confirm(a, R.id.btn_favorites_s, R.string.add_fav, R.id.acept, "StickerFace/Favorites");
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().matches("favsticker_\\d+\\.jpg"));
	}

	@Test
	public void shareSendsThePictureAndTheStoreLink() throws Exception {
		MainActivity a = start(300, 300, 0);
		a.findViewById(R.id.btn_sharesticker).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// The shared picture is expected at imagen.jpg in the storage root and sent as a file Uri.
		File image = new File(storage, "imagen.jpg");
		assertFalse(holdsAFileOpen());
		assertEquals(Uri.fromFile(image), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals(a.getMarketLink(), sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(a.findViewById(R.id.marco).getWidth(), BitmapFactory.decodeFile(image.getPath()).getWidth());
	}

	@Test
	public void drawerSharesRatesAndLogsOut() throws Exception {
		MainActivity a = start(100, 100, 0);
		ListView nav = a.findViewById(R.id.left_drawer);
		// Positions used below: 0 shares, 1 rates, 2 opens more apps and 3 finishes the activity.
		assertEquals(4, nav.getAdapter().getCount());
		nav.performItemClick(null, 0, 0);
		Intent share = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(a.getString(R.string.mensaje_share) + a.getMarketLink(), share.getStringExtra(Intent.EXTRA_TEXT));
		nav.performItemClick(null, 1, 1);
		Intent rate = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.evlalor.face", rate.getDataString());
		nav.performItemClick(null, 3, 3);
		assertTrue(a.isFinishing());
	}

	@Test
	public void backButtonAndBackKeyReturnToSelectPic() throws Exception {
		MainActivity a = start(100, 100, 0);
		a.findViewById(R.id.back_button).performClick();
		assertEquals(SelectPic.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Starts a second activity because the first is already finishing.
		MainActivity b = start(100, 100, 0);
		b.onBackPressed();
		assertEquals(SelectPic.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		assertTrue(b.isFinishing());
	}

	@Test
	public void optionsMenuInflates() throws Exception {
		MainActivity a = start(100, 100, 0);
		assertTrue(a.onCreateOptionsMenu(new RoboMenu(a)));
	}

	static MotionEvent touch(int action, float... xy) {
		// xy holds one x,y pair per pointer, and pointer ids run 0, 1 in order.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Both times are 0, with no meta state or buttons, precision 1 on both axes, and device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void stickersAreDraggedPinchedAndKeptOverAPause() throws Exception {
		MainActivity a = start(300, 300, 0);
		placeSticker(a, 0);
		placeSticker(a, 1);
		PhotoSortrView view = a.photoSorter;
		PhotoSortrView.Sticker bottom = view.stickers.get(0), top = view.stickers.get(1);
		float x = top.x, y = top.y;

		// 60 px right of the shared centre misses both stickers, so the down returns false and the
		// move that follows changes nothing.
		assertFalse(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 60, y)));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 80, y));
		assertEquals(x, top.x, 0);

		// Both stickers share a centre, and the hit goes to the top one, the later in the list.
		// The 10,5 move drags only that sticker.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x + 10, y + 5));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 10, y + 5));
		assertEquals(x + 10, top.x, 0.01);
		assertEquals(y + 5, top.y, 0.01);
		assertEquals(x, bottom.x, 0);

		x += 10;
		y += 5;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// The second finger lands 20 px to the right, so startDist is 20 and startTurn is 0
		// degrees.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x + 20, y));
		// The second finger is now 40 px below the first. Distance 40 gives scale 1*40/20 = 2, and
		// the line points at 90 degrees, so the angle grows by 90.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y, x, y + 40));
		// Lifting pointer index 1 leaves pointer 0 as the drag origin.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, x, y, x, y + 40));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		assertEquals(2, top.scale, 0.01);
		assertEquals(90, top.angle, 0.01);
		assertEquals(1, bottom.scale, 0);
		// Twice its size, the sticker is now hit where it was not before.
		assertTrue(view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x + 60, y)));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x + 60, y));

		// Pause is expected to unload the drawables, and resume to reload them with place, size
		// and turn kept.
		controller.pause();
		assertNull(top.drawable);
		controller.resume();
		assertEquals(2, view.stickers.size());
		assertNotNull(top.drawable);
		assertEquals(x, top.x, 0.01);
		assertEquals(2, top.scale, 0.01);
		assertEquals(90, top.angle, 0.01);
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about five seconds. The main looper runs between polls
		// so callbacks posted from other threads are delivered.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static Dialog openMoreApps(MainActivity a) {
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2);
		return ShadowDialog.getLatestDialog();
	}

	static String apps(int count) {
		// Builds a JSON array of count apps titled App 0, App 1 and so on, with packages p0, p1
		// and so on.
		String json = "[";
		for (int i = 0; i < count; i++)
			json += (i > 0 ? "," : "") + "{\"title\":\"App " + i + "\",\"description\":\"d\",\"package\":\"p" + i + "\"}";
		return json + "]";
	}

	@Test
	public void moreAppsShowsTheListThenTheKeptOneAndTheFreshOne() throws Exception {
		// One permit: the first request is answered at once, and the second blocks until release.
		// That lets the test look at the dialog while the fresh fetch is held.
		Semaphore gate = new Semaphore(1);
		// An array so the handler lambda reads whatever body the test set last.
		String[] served = { apps(2) };
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", exchange -> {
			gate.acquireUninterruptibly();
			byte[] body = served[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// The fetch reads this property on every request, so it must be set before the dialog
		// opens.
		System.setProperty("moreapps.url", "http://localhost:" + server.getAddress().getPort() + "/apps.json");
		try {
			MainActivity a = start(100, 100, 0);
			Dialog d = openMoreApps(a);
			ListView list = d.findViewById(R.id.listView1);
			waitFor(() -> list.getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, d.findViewById(R.id.progressBar1).getVisibility());
			assertEquals(2, list.getAdapter().getCount());
			assertEquals("App 1", ((MoreAppsModel) list.getAdapter().getItem(1)).title);

			served[0] = apps(3);
			// The second open has the first list stored, so two rows show while the server holds
			// back the three-app answer.
			ListView again = openMoreApps(a).findViewById(R.id.listView1);
			waitFor(() -> again.getAdapter() != null);
			assertEquals(2, again.getAdapter().getCount());
			gate.release();
			// Once released, the fresh three-app list is expected to replace the rows.
			waitFor(() -> again.getAdapter().getCount() == 3);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void moreAppsFailureClosesTheDialogWithAToast() throws Exception {
		// Nothing is expected to listen on port 1, so the fetch fails.
		System.setProperty("moreapps.url", "http://localhost:1/apps.json");
		MainActivity a = start(100, 100, 0);
		Dialog d = openMoreApps(a);
		waitFor(() -> !d.isShowing());
		assertEquals(a.getString(R.string.get_more_apps_error), ShadowToast.getTextOfLatestToast());
	}
}
