/*
 * Keeps each sticker's resource id, drawable, centre, scale and angle in a list. Drawing walks the
 * list in order, and hit tests walk it in reverse, so the newest sticker is the one that gets
 * touched. The first finger picks a sticker into touched, and it stays picked until the gesture
 * ends. Each move changes only that sticker and asks for a redraw. unloadImages and loadImages
 * drop the drawables and restore them without touching geometry. While a sticker has no drawable
 * it is neither drawn nor hit.
 */
package com.evlalor.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The sticker layer over the photo. Stickers are drawn in the order they were added, the newest
 * on top. One finger drags the topmost sticker under it; two fingers scale it by the change in
 * their distance and turn it by the change in their angle.
 */
public class PhotoSortrView extends View {
	static class Sticker {
		int resId;
		Drawable drawable;
		/**
		 * Centre in view pixels, scale factor where 1 is the drawable's own size, and rotation in
		 * degrees, which Canvas.rotate turns clockwise on screen.
		 */
		float x, y, scale = 1, angle;
	}

	ArrayList<Sticker> stickers = new ArrayList<Sticker>();
	private Sticker touched;
	/**
	 * lastX and lastY hold the previous pointer position for drag steps. The start values are
	 * taken when the second finger lands, so a pinch is measured against that moment and not added
	 * up event by event.
	 */
	private float lastX, lastY, startDist, startTurn, startScale, startAngle;

	public PhotoSortrView(Context context) {
		super(context);
	}

	/** Adds the sticker centred on (x, y), on top of the others. */
	public void addIma(int drawableId, float x, float y) {
		Sticker s = new Sticker();
		s.resId = drawableId;
		s.drawable = getResources().getDrawable(drawableId);
		s.x = x;
		s.y = y;
		stickers.add(s);
		invalidate();
	}

	public void Cancel() {
		stickers.clear();
		touched = null;
		invalidate();
	}

	/** Loads again the drawables that unloadImages let go; place, size and turn are kept. */
	public void loadImages(Context context) {
		for (Sticker s : stickers)
			s.drawable = context.getResources().getDrawable(s.resId);
		invalidate();
	}

	public void unloadImages() {
		for (Sticker s : stickers)
			s.drawable = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Sticker s : stickers) {
			if (s.drawable == null)
				continue;
			// Half sizes centre the bounds on the origin, which translate has moved to the
			// sticker's centre, so rotate and scale act about that centre.
			int w = s.drawable.getIntrinsicWidth() / 2, h = s.drawable.getIntrinsicHeight() / 2;
			canvas.save();
			canvas.translate(s.x, s.y);
			canvas.rotate(s.angle);
			canvas.scale(s.scale, s.scale);
			s.drawable.setBounds(-w, -h, w, h);
			s.drawable.draw(canvas);
			canvas.restore();
		}
	}

	/** The topmost sticker whose turned and scaled bounds hold the point, or null. */
	private Sticker stickerAt(float px, float py) {
		for (int i = stickers.size() - 1; i >= 0; i--) {
			Sticker s = stickers.get(i);
			double a = Math.toRadians(s.angle), dx = px - s.x, dy = py - s.y;
			// Turns the offset from the centre back by the sticker's angle into the sticker's own
			// axes, so the hit becomes a plain box check. Example: at angle 90, a point 10 px
			// right of the centre gives lx 0 and ly -10.
			double lx = dx * Math.cos(a) + dy * Math.sin(a), ly = dy * Math.cos(a) - dx * Math.sin(a);
			if (s.drawable != null && Math.abs(lx) <= s.drawable.getIntrinsicWidth() * s.scale / 2
					&& Math.abs(ly) <= s.drawable.getIntrinsicHeight() * s.scale / 2)
				return s;
		}
		return null;
	}

	private static float distance(MotionEvent e) {
		// Reads pointer indexes 0 and 1, so the event must carry at least two pointers.
		return (float) Math.hypot(e.getX(1) - e.getX(0), e.getY(1) - e.getY(0));
	}

	private static float turn(MotionEvent e) {
		// Gives the angle of the line from pointer 0 to pointer 1 in degrees. Because y grows
		// downward, positive values are clockwise on screen.
		return (float) Math.toDegrees(Math.atan2(e.getY(1) - e.getY(0), e.getX(1) - e.getX(0)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touched = stickerAt(e.getX(), e.getY());
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch, and only over a picked sticker.
			if (touched != null && e.getPointerCount() == 2) {
				startDist = distance(e);
				startTurn = turn(e);
				startScale = touched.scale;
				startAngle = touched.angle;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touched == null)
				break;
			if (e.getPointerCount() > 1) {
				// Example: fingers 20 px apart at the start and 40 px now double startScale. A
				// finger line that turns from 0 to 90 degrees adds 90 to startAngle.
				touched.scale = startScale * distance(e) / startDist;
				touched.angle = startAngle + turn(e) - startTurn;
			} else {
				// Moves by the change since the previous event. That position comes from the end
				// of this method or from the finger that stayed after a lift.
				touched.x += e.getX() - lastX;
				touched.y += e.getY() - lastY;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on dragging from where it is.
			int stays = e.getActionIndex() == 0 ? 1 : 0;
			lastX = e.getX(stays);
			lastY = e.getY(stays);
			// Returns before the shared update below, which reads pointer 0 and would record the
			// lifting finger's position when that finger is index 0.
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Drops the pick, so moves before the next down change nothing.
			touched = null;
			return true;
		}
		// Every event that reaches here records pointer 0, even one that hit nothing.
		lastX = e.getX();
		lastY = e.getY();
		// False on a down that hit nothing, so a parent view sends this view no further events of
		// that gesture.
		return touched != null;
	}
}
