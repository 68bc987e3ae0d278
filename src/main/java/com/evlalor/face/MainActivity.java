/*
 * Runs the sticker editing screen. It decodes a photo from external storage and rotates it by the
 * "rot" extra. Once the sticker_face layout has a size, it scales the photo to fit and shows it
 * under a PhotoSortrView overlay that holds the placed stickers. Category buttons open dialogs
 * whose grid lists drawables found by numbered resource names; tapping one adds that sticker and
 * closes the dialog through the shared categorie_D field. Save, favorite and share render views
 * into JPEG files on external storage, while a drawer, banner and interstitial ads, and a
 * more-apps dialog complete the screen.
 */
package com.evlalor.face;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalor.face.crop.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import k.gcm.lib.ServerUtilities;
import k.gcm.lib.Utils;
import k.gcm.lib.adapter.MoreAppsAdapter;
import k.gcm.lib.apprater.AppRater;
import k.gcm.lib.model.MoreAppsModel;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {
	ImageView imgView;
	PhotoSortrView photoSorter;
	RelativeLayout layout;
	/**
	 * Path of the source photo; onCreate decodes it into actual_bitmap.
	 */
	private String name;
	private InterstitialAd interstitialAd;
	/**
	 * Drawable ids of the category now open, in name order; loadStickers replaces the list, and
	 * ImageAdapter and onItemClick index it by grid position.
	 */
	ArrayList<Integer> stickerImages;
	/**
	 * The dialog most recently shown by showPopupDialog; every close button, help tap and sticker
	 * tap cancels this one, so it must be the dialog on screen.
	 */
	private Dialog categorie_D;
	/**
	 * Content view of the latest popup; the populate methods look up their buttons in it, and
	 * populateMA also overwrites it.
	 */
	private View popupView;
	private MoreAppsAdapter moreAppsAdapter = null;
	private AdView adView;
	ImageAdapter adapter;
	private DrawerLayout mDrawer;
	private ListView navList;
	int angulo;
	/**
	 * Size of sticker_face, read in encapsulado; both stay 0 until the first layout pass, and
	 * getResizedBitmap divides by the bitmap size, not by these.
	 */
	int heightR, widthR;
	boolean p_v;
	/**
	 * The base image being edited: rotated in onCreate, fitted in encapsulado, and replaced by the
	 * rendered frame when stickers are accepted.
	 */
	private Bitmap actual_bitmap;
	ImageView rlstick;
	/**
	 * Index into the five help images, from 0 to 4, advanced by taps in populateHelp.
	 */
	private int help = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.create_act);
		int exif = 0;
		imgView = (ImageView) findViewById(R.id.photo);
		rlstick = (ImageView) findViewById(R.id.dm);
		name = Environment.getExternalStorageDirectory() + "/test1.jpg";
		Uri.fromFile(new File(name));
		// Rotation in degrees from the launching activity; with 0 the decoded bitmap is used as
		// is.
		exif = getIntent().getIntExtra("rot", 0);
		getIntent().getBooleanExtra("port", false);

		// Decoded at full size here; fitting to the screen waits for encapsulado, because the
		// target size is unknown before layout.
		actual_bitmap = BitmapFactory.decodeFile(name);
		if (exif != 0) {
			Log.e("TAG DE LA IMAGEN" + exif);
			Matrix m = new Matrix();
			m.setRotate(exif);
			// Bitmap.createBitmap with a matrix returns a new bitmap sized to the rotated bounds,
			// so a 90 or 270 rotation swaps width and height.
			actual_bitmap = Bitmap.createBitmap(actual_bitmap, 0, 0,
					actual_bitmap.getWidth(), actual_bitmap.getHeight(), m,
					false);
		}
		rlstick.setImageBitmap(actual_bitmap);
		photoSorter = new PhotoSortrView(this);
		adapter = new ImageAdapter(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Aligning all four edges to the photo makes the overlay cover exactly the photo's area,
		// so sticker positions line up with the image.
		lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.photo);
		lp.addRule(RelativeLayout.ALIGN_TOP, R.id.photo);
		lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.photo);
		lp.addRule(RelativeLayout.ALIGN_RIGHT, R.id.photo);
		((ViewGroup) imgView.getParent()).addView(photoSorter, lp);
		/*----------- GMA ----------*/
		AdRequest adRequest = new AdRequest.Builder().build();
		// The interstitial is loaded once here; showInterstitial shows it only after this load has
		// finished.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.INTERSTITIAL_UNIT_ID));
		interstitialAd.loadAd(adRequest);
		setupGMA();
		/*------ Drawerlayout ------*/

		navList = (ListView) findViewById(R.id.left_drawer);
		mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		String[] op_navD = getResources().getStringArray(R.array.nav_options);
		layout = (RelativeLayout) findViewById(R.id.sticker_face);
		ViewTreeObserver vto = layout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Removing the listener first makes encapsulado run only once, on the first layout
				// pass, when sticker_face has a non-zero size.
				layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				encapsulado();
			}
		});
		// This adapter is replaced by the DrawerListAdapter set further down.
		ArrayAdapter<String> optionsAdapter = new ArrayAdapter<String>(MainActivity.this,
				android.R.layout.simple_list_item_1, op_navD);
		navList.setAdapter(optionsAdapter);

		findViewById(R.id.setting_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
							mDrawer.closeDrawers();
						} else {
							mDrawer.openDrawer(Gravity.LEFT);
						}
					}
				});
		// Category buttons pass codes 1 to 5 and 9 to 11, which populatePopupView maps to the
		// cat_n/ncat_n string pairs.
		findViewById(R.id.troll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(1);
			}
		});
		findViewById(R.id.face).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(2);
			}
		});
		findViewById(R.id.animal).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(3);
			}
		});
		findViewById(R.id.stickers).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(4);
			}
		});
		findViewById(R.id.hands).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(5);
			}
		});
		findViewById(R.id.love).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(9);
			}
		});
		findViewById(R.id.txt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(10);
			}
		});
		findViewById(R.id.halloween).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupDialog(11);
			}
		});
		findViewById(R.id.btn_sticker_edi).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The flag defaults to true, so the first press ever shows help popup 8;
						// it is then stored as false and help does not show again while the
						// preference remains.
						p_v = getSharedPreferences("StickerFace",
								MODE_PRIVATE).getBoolean("pr_v", true);
						if (p_v) {
							showPopupDialog(8);
							p_v = false;
							getSharedPreferences("StickerFace", MODE_PRIVATE)
									.edit().putBoolean("pr_v", p_v).commit();
						}
						// Switches to sticker-placing mode: accept bar and sticker box shown, edit
						// bar hidden; select_btn and cancel_btn switch back.
						findViewById(R.id.aceptlayout).setVisibility(
								View.VISIBLE);
						findViewById(R.id.sticker_box).setVisibility(
								View.VISIBLE);
						findViewById(R.id.editlayout).setVisibility(
								View.INVISIBLE);
						showInterstitial();
					}
				});
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Code 6 is the save confirmation popup, and code 7 below is the favorites one.
				showPopupDialog(6);
				showInterstitial();
			}
		});
		findViewById(R.id.btn_favorites_s).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupDialog(7);
					}
				});
		findViewById(R.id.btn_sharesticker).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						compartir_im();
					}
				});
		findViewById(R.id.select_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Renders marco at its current size and makes the result the new base image; the
				// overlay is cleared afterwards, so accepted stickers remain only in
				// actual_bitmap.
				actual_bitmap = loadBitmapFromView(
						findViewById(R.id.marco),
						findViewById(R.id.marco).getWidth(),
						findViewById(R.id.marco).getHeight());
				photoSorter.Cancel();
				imgView.setImageBitmap(actual_bitmap);
				findViewById(R.id.aceptlayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.sticker_box).setVisibility(View.INVISIBLE);
				findViewById(R.id.editlayout).setVisibility(View.VISIBLE);
				showInterstitial();
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Discards the placed stickers without changing actual_bitmap.
						photoSorter.Cancel();
						findViewById(R.id.aceptlayout).setVisibility(
								View.INVISIBLE);
						findViewById(R.id.sticker_box).setVisibility(
								View.INVISIBLE);
						findViewById(R.id.editlayout).setVisibility(
								View.VISIBLE);
						showInterstitial();
					}
				});
		findViewById(R.id.back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						photoSorter.Cancel();
						Intent i = new Intent(MainActivity.this, SelectPic.class);
						startActivity(i);
						finish();
					}
				});
		// The order of these items fixes the positions that DrawerItemClickListener.selectItem
		// maps: 0 share, 1 rate, 2 more apps, 3 finish.
		ArrayList<DrawerItem> items = new ArrayList<DrawerItem>();
		items.add(new DrawerItem(getString(R.string.shareapp),
				R.drawable.shareapp));
		items.add(new DrawerItem(getString(R.string.rateapp), R.drawable.rateapp));
		items.add(new DrawerItem(getString(R.string.moreapp),
				R.drawable.moreapps));
		items.add(new DrawerItem(getString(R.string.logout), R.drawable.logout));
		navList.setAdapter(new DrawerListAdapter(this, items));
		navList.setOnItemClickListener(new DrawerItemClickListener());

		// Shows back_button while the left drawer is open and hides it when the drawer is closed;
		// this runs only on focus changes.
		mDrawer.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (mDrawer.isDrawerOpen(Gravity.LEFT)) {
					findViewById(R.id.back_button).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.back_button).setVisibility(
							View.INVISIBLE);
				}
			}
		});
		findViewById(R.id.back_button).setVisibility(View.VISIBLE);
		findViewById(R.id.close_drawer).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDrawer.closeDrawers();
					}
				});
	}

	/**
	 * Fits bm to the measured sticker_face size. For a portrait bitmap the factor is
	 * heightR/height, for a landscape one widthR/width, and for a square one it stretches to
	 * widthR by heightR. It then rotates by the "angulo" extra.
	 */
	public Bitmap getResizedBitmap(Bitmap bm) {

		int width = bm.getWidth();
		int height = bm.getHeight();
		Log.e(width + " " + height);
		Log.e(widthR + " " + widthR);

		int nouH = height;
		int nouW = width;
		float scaleWidth = 0;
		float scaleHeight = 0;

		/***********
		 * Hacer una comparacion entre las dos para ver si alguna se sale y si
		 * la una se sale mas que ajustar la mas pequeña como sea
		 ***********/
		// Hacemos que la pantalla se ajuste en base al canvas
		if (height > width) {
			// Example: a 600x800 bitmap with heightR 1000 gives 1000/800 = 1.25, so the target is
			// 750x1000 and the aspect is kept.
			float porcentaje = (float) heightR / height;
			Log.e(widthR + " " + widthR);
			nouH = (int) (height * porcentaje);
			nouW = (int) (width * porcentaje);
			Log.e(nouW + " " + nouH + " " + porcentaje);

		} else if (width > height) {
			Log.e(widthR + " " + widthR);
			// Example: a 1000x500 bitmap with widthR 720 gives 0.72, so the target is 720x360.
			float porcentaje = (float) widthR / width;
			nouH = (int) (height * porcentaje);
			nouW = (int) (width * porcentaje);
			Log.e(nouW + " " + nouH + " " + porcentaje);
		} else {
			// The square case scales each axis on its own: 500x500 into 720x1000 gives scales of
			// 1.44 and 2.0, so the aspect changes.
			nouH = heightR;
			nouW = widthR;
			Log.e(widthR + " " + widthR);
			Log.e(nouW + " " + nouH);
		}
		scaleWidth = ((float) nouW) / width;
		scaleHeight = ((float) nouH) / height;

		// creamos la imagen escalada en el ancho correcto
		Matrix matrix = new Matrix();
		// rotamos
		angulo = getIntent().getIntExtra("angulo", 0);
		matrix.setRotate(angulo);

		// After a quarter turn, the rotated bitmap's x axis comes from the original height, so the
		// two scales are swapped. Math.abs covers negative angles: -90 % 360 is -90, which gives
		// 90, and 450 % 360 is 90.
		if (90 == Math.abs((angulo % 360)) || 270 == Math.abs((angulo % 360))) {
			float temp = scaleHeight;
			scaleHeight = scaleWidth;
			scaleWidth = temp;
		}

		// postScale applies the scale after the rotation in the matrix, which is why the swap
		// above is needed.
		matrix.postScale(scaleWidth, scaleHeight);
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);

		return resizedBitmap;
	}


	/**
	 * Builds the store listing URL from the package name; it is used as the share subject and
	 * appended to the share text.
	 */
	public String getMarketLink() {
		return "https://play.google.com/store/apps/details?id="
				+ getPackageName();
	}

	/**
	 * Probes drawables named folder1, folder2, and so on until getIdentifier returns 0. Numbering
	 * must therefore run without gaps from 1: with folder1 and folder2 present and folder3
	 * missing, the list holds two ids. If folder1 is missing, the list is empty.
	 */
	private void loadStickers(Context c, String folder) {
		int i = 1;
		stickerImages = new ArrayList<Integer>();

		while (true) {
			int id;
			if ((id = c.getResources().getIdentifier(folder + i, "drawable",
					c.getPackageName())) == 0)
				break;
			stickerImages.add(id);
			i++;
		}

	}

	/**
	 * Renders the photo view at its laid-out size and writes it as a quality-100 JPEG under
	 * StickerFace, named with the current millisecond time. Errors are only printed, so the user
	 * gets no feedback on failure.
	 */
	protected void guardarIm() {
		showInterstitial();
		Bitmap b = loadBitmapFromView(findViewById(R.id.photo),
				findViewById(R.id.photo).getWidth(),
				findViewById(R.id.photo).getHeight());
		try {
			boolean ok = true;
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/StickerFace");
			if (!folder.exists())
				ok = folder.mkdir();
			if (ok) {
				FileOutputStream fichero = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/StickerFace/stickerface_"
								+ System.currentTimeMillis() + ".jpg");
				b.compress(Bitmap.CompressFormat.JPEG, 100, fichero);
				fichero.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * File.mkdirs also creates StickerFace when no save has made it yet. If the folders cannot be
	 * created, nothing is written.
	 */
	private void addFavorites() {
		// Same steps as guardarIm, but it targets StickerFace/Favorites and does not show the
		// interstitial.
		Bitmap b = loadBitmapFromView(findViewById(R.id.photo),
				findViewById(R.id.photo).getWidth(),
				findViewById(R.id.photo).getHeight());
		try {
			boolean ok = true;
			File folder = new File(Environment.getExternalStorageDirectory()
					+ "/StickerFace/Favorites");
			if (!folder.exists())
				ok = folder.mkdirs();
			if (ok) {
				FileOutputStream fichero = new FileOutputStream(
						Environment.getExternalStorageDirectory()
								+ "/StickerFace/Favorites/favsticker_"
								+ System.currentTimeMillis() + ".jpg");
				b.compress(Bitmap.CompressFormat.JPEG, 100, fichero);
				fichero.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws v and its children, as they currently look, onto a new ARGB_8888 bitmap.
	 * Bitmap.createBitmap throws IllegalArgumentException when a size is 0 or less, so callers
	 * must pass the size of a laid-out view.
	 */
	private Bitmap loadBitmapFromView(View v, int widthr, int heightr) {
		Bitmap b = Bitmap.createBitmap(widthr, heightr, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		v.draw(c);
		return b;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with unloadImages in onPause, so the overlay's images are held only while the
		// activity is in the foreground.
		photoSorter.loadImages(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		photoSorter.unloadImages();
	}

	/**
	 * Runs once from the layout listener; it needs the measured size before getResizedBitmap can
	 * scale, and replaces actual_bitmap with the fitted copy.
	 */
	public void encapsulado() {
		widthR = findViewById(R.id.sticker_face).getWidth();
		heightR = findViewById(R.id.sticker_face).getHeight();
		Log.e(widthR + " " + heightR);
		actual_bitmap = getResizedBitmap(actual_bitmap);
		imgView.setImageBitmap(actual_bitmap);
	}

	/*
	 * ------------------------------------------------------------- INICIO POP
	 * UP -------------------------------------------------
	 */
	private void showPopupDialog(int dialog) {
		// populatePopupView must run first because it builds the popupView set as content below.
		populatePopupView(dialog);
		Dialog popup = new Dialog(this, R.style.CustomDialog);
		popup.setContentView(popupView);
		popup.setCancelable(false);
		popup.show();
		// The attributes are copied and set after show(), which widens the dialog to the full
		// screen width and wraps its height.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(popup.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		popup.getWindow().setAttributes(lp);
		popup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Every code from 1 to 11 stores the dialog in categorie_D, which the close handlers use;
		// other codes leave the previous dialog there.
		switch (dialog) {
		case 1:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 2:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 3:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 4:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 5:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 6:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 7:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 8:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 9:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 10:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		case 11:
			categorie_D = popup;
			categorie_D.setCancelable(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Codes 1 to 5 and 9 to 11 build category grids, 6 and 7 share the confirm layout with
	 * different text and actions, and 8 is help; any other code leaves popupView null.
	 */
	private void populatePopupView(int dialog) {
		switch (dialog) {
		case 1:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_1), getString(R.string.ncat_1));
			break;
		case 2:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_2), getString(R.string.ncat_2));
			break;
		case 3:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_3), getString(R.string.ncat_3));
			break;
		case 4:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_4), getString(R.string.ncat_4));
			break;
		case 5:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_5), getString(R.string.ncat_5));
			break;
		case 6:
			popupView = View.inflate(this, R.layout.popu_layout, null);
			populateSave();
			break;
		case 7:
			popupView = View.inflate(this, R.layout.popu_layout, null);
			populateFavorites();
			break;
		case 8:
			popupView = View.inflate(this, R.layout.help_layout, null);
			populateHelp();
			break;
		case 9:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_6), getString(R.string.ncat_6));
			break;
		case 10:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_7), getString(R.string.ncat_7));
			break;
		case 11:
			popupView = View.inflate(this, R.layout.categories_act, null);
			populateCategoria(getString(R.string.cat_8), getString(R.string.ncat_8));
			break;
		default:
			popupView = null;
			break;
		}
	}

	/* ----------- funcion para ayuda ----------- */

	private void populateHelp() {
		// The five help pages; a tap on the image moves to the next page, and a tap on the last
		// page (index 4) closes the dialog.
		final int[] res = { R.drawable.help1, R.drawable.help2,
				R.drawable.help3, R.drawable.help4, R.drawable.help5 };
		ImageLoader.getInstance().displayImage("drawable://" + res[0],
				(ImageView) popupView.findViewById(R.id.help));
		popupView.findViewById(R.id.help).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (help == 4) {
							categorie_D.cancel();
						} else {
							help = help + 1;
							ImageLoader.getInstance().displayImage(
									"drawable://" + res[help],
									(ImageView) popupView
											.findViewById(R.id.help));
						}
					}
				});

	}

	/* ----------- guardar dialogo ----------- */
	private void populateSave() {
		((TextView) popupView.findViewById(R.id.mensagge)).setText(getString(R.string.save));
		// Confirm saves the image first, then closes the dialog stored by showPopupDialog(6).
		popupView.findViewById(R.id.acept).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						guardarIm();
						categorie_D.cancel();
					}
				});
		/*---------- Boton cancelar ----------*/
		popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						categorie_D.cancel();

					}
				});
	}

	/* ----------- dialogo de favoritos ----------- */
	private void populateFavorites() {
		((TextView) popupView.findViewById(R.id.mensagge)).setText(getString(R.string.add_fav));
		// Confirm copies the image into Favorites, then closes the dialog.
		popupView.findViewById(R.id.acept).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addFavorites();
						categorie_D.cancel();
					}
				});
		/*---------- Boton cancelar ----------*/
		popupView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						categorie_D.cancel();
					}
				});
	}

	/* ----------- categorias ----------- */

	private void populateCategoria(String cat, String Ncat) {
		// The list must be reloaded before notifyDataSetChanged so the shared adapter reports the
		// new count; the category icon is the drawable named cat + 1, the first sticker of that
		// category.
		loadStickers(this, cat);
		adapter.notifyDataSetChanged();
		((TextView) popupView.findViewById(R.id.nom_cate)).setText(Ncat);
		((ImageView) popupView.findViewById(R.id.ico_categoria))
				.setImageDrawable(getResources().getDrawable(
						getResources().getIdentifier(cat + 1, "drawable",
								getPackageName())));
		((GridView) popupView.findViewById(R.id.gridView1))
				.setAdapter(adapter);
		((GridView) popupView.findViewById(R.id.gridView1))
				.setOnItemClickListener(this);

		/*---------- Boton regresar ----------*/
		popupView.findViewById(R.id.cat_cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						categorie_D.cancel();
					}
				});

	}

	/*
	 * ============================================================= FINAL POP
	 * UP ===========================================
	 */
	public class ImageAdapter extends BaseAdapter {
		/**
		 * One adapter instance serves every category grid; its data is the outer stickerImages
		 * list, so loadStickers must run before it is attached.
		 */
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return stickerImages.size();
		}

		public Object getItem(int position) {
			// Returns the position itself, not the drawable id; onItemClick reads the id from
			// stickerImages.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;
			// Reuses a recycled cell when one is given; new cells are 85x85 pixels,
			// center-cropped, with 5 pixels of padding.
			if (convertView == null) {
				i = new ImageView(context);
				i.setLayoutParams(new AbsListView.LayoutParams(85, 85));
				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
				i.setPadding(5, 5, 5, 5);
			} else  {
				i = (ImageView) convertView;
			}
			ImageLoader.getInstance().displayImage(
					"drawable://" + stickerImages.get(position), i);
			return i;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back shows the interstitial if it is ready, then returns to SelectPic and closes this
		// screen.
		showInterstitial();
		Intent i = new Intent(this, SelectPic.class);
		startActivity(i);
		finish();
	}

	/*
	 * ----------------------------------------- seleccion de un sticker
	 * -------------------------------------
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Adds the tapped sticker at the x/y of the pos view, which are relative to that view's
		// parent, then closes the category dialog.
		photoSorter.addIma(stickerImages.get(position), findViewById(R.id.pos)
				.getX(), findViewById(R.id.pos).getY());
		categorie_D.cancel();
	}

	/*
	 * ====================================== Compartir en administrar sticker
	 * =====================================
	 */
	public void compartir_im() {
		// Renders marco into a fixed imagen.jpg at the storage root, so each share overwrites the
		// previous file. It then sends that file through an ACTION_SEND chooser, with the store
		// link as the subject.
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);

		Bitmap b = loadBitmapFromView(
				findViewById(R.id.marco),
				findViewById(R.id.marco).getWidth(),
				findViewById(R.id.marco).getHeight());
		try {

			FileOutputStream fichero = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/imagen.jpg");
			b.compress(Bitmap.CompressFormat.JPEG, 100, fichero);
			fichero.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String ur = Environment.getExternalStorageDirectory() + "/imagen.jpg";

		if (!ur.substring(0, 7).equals("file://")) {
			ur = "file://" + ur;
		}
		Uri uri = Uri.parse(ur);

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getMarketLink());
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntent.setType("*/*");
		startActivity(shareIntent);
	}

	
	/*------------ Nav Drawer----------------*/
	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position);
		}

		/**
		 * Positions follow the drawer items built in onCreate; position 3 finishes the activity,
		 * and the drawer is closed in every case.
		 */
		private void selectItem(int position) {
			switch (position) {
			case 0:
				shareAPP();
				break;
			case 1:
				rateAPP();
				break;
			case 2:
				moreAPP();
				break;
			case 3:
				finish();
				break;
			}
			mDrawer.closeDrawers();
		}
	}

	private void moreAPP() {
		populateMA();
		showInterstitial();
	}

	private void rateAPP() {
		AppRater.rateNow(this);
		showInterstitial();
	}

	private void shareAPP() {
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("*/*");
		share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.title_share));
		share.putExtra(Intent.EXTRA_TEXT, getString(R.string.mensaje_share)
				+ getMarketLink());
		startActivity(share);
		showInterstitial();
	}

	/**
	 * Registers with GCM and then adds a smart banner to rlbaner_cre. The banner stays GONE,
	 * taking no space, until onAdLoaded makes it visible, so a failed load leaves nothing shown.
	 */
	private void setupGMA() {
		// Make sure to register to gcm server when starting the app
		ServerUtilities.registerWithGCM(getApplicationContext());

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getString(R.string.AD_UNIT_ID));
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.rlbaner_cre);
		
		layout.addView(adView);
		final AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}

	private void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	/**
	 * Opens a full-width more-apps dialog and requests the app list. onRefresh and onMoreApps
	 * share the same logic: the first list builds the adapter with black title and description
	 * text, and later lists update it. Views change only while the popup is still showing.
	 */
	private void populateMA() {
		popupView = View.inflate(MainActivity.this, R.layout.more_app_layout, null);
		final Dialog popup = new Dialog(MainActivity.this, R.style.CustomDialog);
		popup.setContentView(popupView);
		popup.setCancelable(false);
		popup.show();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(popup.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		popup.getWindow().setAttributes(lp);
		popup.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		popup.setCancelable(true);
		showInterstitial();
		final ListView listViewMoreApps = (ListView) popupView
				.findViewById(R.id.listView1);
		// Reset so that each opening of the dialog builds a new adapter from its first list.
		moreAppsAdapter = null;
		Utils.requestMoreApps(MainActivity.this,
				new Utils.MoreAppsListener() {

					@Override
					public void onRefresh(ArrayList<MoreAppsModel> list) {
						if (moreAppsAdapter == null) {
							moreAppsAdapter = Utils.getDefaultAdapter(
									MainActivity.this, list, R.drawable.ic_launcher);
							moreAppsAdapter.setColorTitle(Color.parseColor("#000000"));
							moreAppsAdapter.setColorDescription(Color.parseColor("#000000"));
							if (null != popup && popup.isShowing()) {
								// runOnUiThread makes the view changes happen on the UI thread,
								// whatever thread delivers the callback.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										popupView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
										popupView.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
										listViewMoreApps.setAdapter(moreAppsAdapter);
									}
								});
							}
						} else {
							moreAppsAdapter.updateList(list);
							if (null != popup && popup.isShowing()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										popupView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
										popupView.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
										listViewMoreApps.setAdapter(moreAppsAdapter);
									}
								});
							}
						}
					}

					@Override
					public void onMoreApps(final boolean isFromCache,
							final ArrayList<MoreAppsModel> list) {
						if (moreAppsAdapter == null) {
							moreAppsAdapter = Utils.getDefaultAdapter(
									MainActivity.this, list, R.drawable.ic_launcher);
							moreAppsAdapter.setColorTitle(Color.parseColor("#000000"));
							moreAppsAdapter.setColorDescription(Color.parseColor("#000000"));
							if (null != popup && popup.isShowing()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										popupView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
										popupView.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
										listViewMoreApps.setAdapter(moreAppsAdapter);
									}
								});
							}
						} else {
							// Later lists go into the existing adapter, and it is set on the list
							// again.
							moreAppsAdapter.updateList(list);
							if (null != popup && popup.isShowing()) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										popupView.findViewById(R.id.progressBar1).setVisibility(View.GONE);
										popupView.findViewById(R.id.listView1).setVisibility(View.VISIBLE);
										listViewMoreApps.setAdapter(moreAppsAdapter);
									}
								});
							}
						}
					}

					@Override
					public void onError() {
						// On failure the popup is closed if still open, and an error toast is
						// shown.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null != popup && popup.isShowing()) {
									popup.cancel();
								}
								Toast.makeText(
										MainActivity.this,
										getString(R.string.get_more_apps_error),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				});
	}
}
