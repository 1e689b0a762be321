/*
 * Robolectric tests that drive EraserActivity from start to finish. Each test opens a small
 * synthetic image through an edit Intent, sends touches, clicks and dialog answers, and then
 * checks the edit bitmap, the history lists and the buttons. Every AsyncTask is queued on a paused
 * executor, and settle drains it together with the main looper, so each step has finished before
 * its asserts run. Positions are given in image pixels, and screen maps them to view coordinates.
 */
package com.ixdator.android.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.cut.image.nicoletucker.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EraserActivityTest {

	/**
	 * NEAR_RED is close to RED but not equal to it, so whether the auto fill takes it in depends
	 * on the threshold.
	 */
	static final int RED = 0xFFDC3C28, NEAR_RED = 0xFFF03C28, BLUE = 0xFF285AC8, LIGHT = 0xFFEEEEEE;

	/**
	 * AsyncTasks wait here instead of running at once, until settle runs them.
	 */
	private PausedExecutorService mExecutor;
	private ActivityController<EraserActivity> mController;
	private EraserActivity a;

	@Before
	public void setUp() {
		mExecutor = new PausedExecutorService();
		// The override is installed before each test, so every task the activity starts, from the
		// first load onward, goes to this executor.
		ShadowPausedAsyncTask.overrideExecutor(mExecutor);
	}

	// Runs the queued background tasks and the main looper until both are quiet.
	private void settle() {
		// Running a task posts its onPostExecute to the looper, and that can start further tasks;
		// for example, a fill finishing pushes history, which queues a save. The loop stops only
		// after an idle pass is followed by a run that found no work.
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (mExecutor.runAll() > 0);
	}

	/**
	 * Right and bottom are exclusive, so fill(image, 0, 0, 50, 100, RED) paints columns 0 to 49.
	 * The image is returned so that calls can be chained.
	 */
	private static Bitmap fill(Bitmap image, int left, int top, int right, int bottom, int color) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				image.setPixel(x, y, color);
			}
		}
		return image;
	}

	// 100 x 100: red on the left half, blue on the right.
	private static Bitmap twoColours() {
		// A new bitmap is fully transparent, and the two fills then cover every pixel.
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		return fill(fill(image, 0, 0, 50, 100, RED), 50, 0, 100, 100, BLUE);
	}

	// A blue square from 30 to 70 on a light background.
	private static Bitmap shape() {
		Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		// The square covers columns and rows 30 to 69, so pixel 30 is blue and pixel 29 is light.
		return fill(fill(image, 0, 0, 100, 100, LIGHT), 30, 30, 70, 70, BLUE);
	}

	private void start(Uri uri) {
		// setup() takes the activity through create, start and resume; settle then runs
		// InitialLoadTask's decode and its onPostExecute.
		mController = Robolectric.buildActivity(EraserActivity.class, new Intent(Intent.ACTION_EDIT, uri)).setup();
		settle();
		a = mController.get();
	}

	private void open(Bitmap image) {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "input.png");
		// The input is written as a PNG through the same helper the history uses, and is then
		// opened through a file Uri.
		HistoryStore.write(file, image);
		start(Uri.fromFile(file));
		// The cursor stands at the finger, so strokes land where they are aimed.
		a.mOffsetSeekBar.setProgress(0);
	}

	// An image point in view coordinates, through the fitted transform.
	private float[] screen(float x, float y) {
		View view = a.mEraserImage;
		// This mirrors the CENTER fit in EraserImageView.fit: the smaller ratio scales the image,
		// and the spare room is split evenly on both sides. For example, a 320 x 300 view and a
		// 100 x 100 image give scale 3 and an x margin of 10, so image x 25 maps to view x 85. It
		// holds only while no zoom or pan has moved the transform.
		float scale = (float) Math.min(view.getWidth() / a.mImageWidth, view.getHeight() / a.mImageHeight);
		return new float[] { (float) (view.getWidth() - a.mImageWidth * scale) / 2 + x * scale,
				(float) (view.getHeight() - a.mImageHeight * scale) / 2 + y * scale };
	}

	private void touch(int action, float x, float y) {
		float[] p = screen(x, y);
		// The view receives the event as a real touch would; its parameters are downTime,
		// eventTime, action, x, y and metaState.
		a.mEraserImage.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
	}

	// A stroke through the given image points; one point is a tap.
	private void stroke(float... xy) {
		touch(MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		for (int i = 2; i < xy.length; i += 2) {
			touch(MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		}
		// The lift repeats the last point, so a one-point stroke is a down and an up at the same
		// place.
		touch(MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1]);
		settle();
	}

	private void click(int id) {
		// performClick runs the listener synchronously; settle then finishes any tasks the
		// listener started.
		a.findViewById(id).performClick();
		settle();
	}

	private void answer(int button) {
		// The buttons are taken from the most recently shown dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		settle();
	}

	private int pixel(int x, int y) {
		return a.mEditBitmap.getPixel(x, y);
	}

	private static String text(View button) {
		return ((android.widget.TextView) button).getText().toString();
	}

	private static int drawn(Drawable drawable) {
		Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, 4, 4);
		drawable.draw(new Canvas(bitmap));
		// An inner pixel is sampled, so a plain colour drawable yields its colour.
		return bitmap.getPixel(1, 1);
	}

	@Test
	public void opensTheImageAndShowsIt() {
		Bitmap image = twoColours();
		open(image);
		assertTrue(a.mEditBitmap.sameAs(image));
		// The loaded image is the only history entry. With nothing before it, undo stays disabled
		// and shows its plain label rather than a count.
		assertEquals(1, a.mEraserUndoList.size());
		assertTrue(a.mManualButton.isSelected());
		assertFalse(a.mEraserUndoButton.isEnabled());
		assertEquals("Undo", text(a.mEraserUndoButton));
		assertEquals("Redo", text(a.mEraserRedoButton));
		assertEquals(View.INVISIBLE, a.mExtractorPanel.getVisibility());
		assertTrue(a.mDoneButton.isClickable());
		View view = a.mEraserImage;
		Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// This renders the view as it would appear on screen. Each half's middle shows its full
		// colour, because the opaque edit bitmap is drawn over the faint original.
		view.draw(new Canvas(shown));
		float[] left = screen(25, 50), right = screen(75, 50);
		assertEquals(RED, shown.getPixel((int) left[0], (int) left[1]));
		assertEquals(BLUE, shown.getPixel((int) right[0], (int) right[1]));
	}

	@Test
	public void withoutAReadableImageTheActivityIsCancelled() throws IOException {
		// InitialLoadTask returns null when the Intent has no Uri.
		start(null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		File notes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
		try (FileWriter writer = new FileWriter(notes)) {
			writer.write("not an image");
		}
		// A file that does not decode as an image also gives null, and so ends in the same cancel.
		start(Uri.fromFile(notes));
		assertTrue(a.isFinishing());
	}

	@Test
	public void manualStrokeClearsItsPath() {
		open(twoColours());
		stroke(10, 50, 25, 50, 40, 50);
		assertEquals(0, Color.alpha(pixel(25, 50)));
		assertEquals(RED, pixel(25, 60));
		// The undo label counts the steps after the loaded state.
		assertEquals("1", text(a.mEraserUndoButton));
		stroke(10, 20, 40, 20);
		assertEquals("2", text(a.mEraserUndoButton));
	}

	@Test
	public void repairBringsBackTheOriginal() {
		open(twoColours());
		stroke(10, 50, 40, 50);
		click(R.id.eraserRepairButton);
		// The repair stroke covers only the left part of the erased line, so pixel 15 comes back
		// from the original and pixel 35 stays cleared.
		stroke(10, 50, 25, 50);
		assertEquals(RED, pixel(15, 50));
		assertEquals(0, Color.alpha(pixel(35, 50)));
		assertEquals("2", text(a.mEraserUndoButton));
	}

	@Test
	public void autoErasesTheTouchedColourRegion() {
		// A band of NEAR_RED covers columns 40 to 49, between the red and the blue.
		open(fill(twoColours(), 40, 0, 50, 100, NEAR_RED));
		click(R.id.eraserAutoButton);
		// The auto button is selected, so SizeSeekBarListener sends this value to mAutoThreshold.
		a.mSeekBar.setProgress(10);
		stroke(20, 50);
		assertEquals(0, Color.alpha(pixel(20, 50)));
		// The fill reaches the far corner of the red region, but it is held back at threshold 10
		// by the near colour and by the blue.
		assertEquals(0, Color.alpha(pixel(1, 98)));
		assertEquals(NEAR_RED, pixel(45, 50));
		assertEquals(BLUE, pixel(75, 50));
		assertEquals("1", text(a.mEraserUndoButton));
		// A tap on a cleared pixel does nothing.
		stroke(20, 50);
		assertEquals("1", text(a.mEraserUndoButton));
		// A higher threshold takes in the near colour too.
		click(R.id.eraserUndoButton);
		// The undo has restored the red, so this fill starts again from the image as it was
		// loaded.
		a.mSeekBar.setProgress(30);
		stroke(20, 50);
		assertEquals(0, Color.alpha(pixel(45, 50)));
		assertEquals(BLUE, pixel(75, 50));
	}

	/**
	 * Builds a two-finger event centred on x 160, y 150, with the fingers spread to either side. A
	 * spread of 20 puts them at 140 and 180; a spread of 80 puts them at 80 and 240, so the span
	 * grows from 40 to 160.
	 */
	private static MotionEvent twoFingers(int action, float spread) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 160 + (i == 0 ? -spread : spread);
			coords[i].y = 150;
		}
		// The values after the coordinates are metaState, buttonState, xPrecision, yPrecision,
		// deviceId, edgeFlags, source and flags.
		return MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void pinchZoomsInAndThinsTheBrush() {
		open(twoColours());
		Rect before = a.mEraserImage.getVisibleRectOnImage();
		double radius = a.mEraserImage.getCursorRadiusOnImage();
		View view = a.mEraserImage;
		// The first finger lands where pointer 0 of the spread-20 event will be, so the pan part
		// of the gesture adds nothing.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 140, 150, 0));
		// The pointer index is shifted into the action, which marks the second finger as the one
		// coming down.
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20));
		// The pointer count matches the last event, so handleGesture scales by 160 / 40 = 4 about
		// the midpoint.
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 80));
		view.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 80, 150, 0));
		settle();
		// The first finger's stray dot was taken back when the second came down.
		assertTrue(a.mEditBitmap.sameAs(twoColours()));
		Rect after = a.mEraserImage.getVisibleRectOnImage();
		assertTrue(after.width() < before.width() && after.height() <= before.height());
		stroke(after.centerX(), after.centerY());
		// The view is zoomed four times, so the brush covers a quarter of the image radius it
		// covered before, and mBrushWidth, being a width, is twice that radius.
		assertEquals(radius / 4, a.mBrushWidth / 2, 0.01);
	}

	@Test
	public void sizeBarSetsTheSelectedToolsValue() {
		open(twoColours());
		a.mSeekBar.setProgress(5);
		// The label is padded to two characters, as " 5" and "15" show.
		assertEquals(" 5", a.mSeekBarValue.getText().toString());
		assertEquals(5, a.mManualSize, 0);
		click(R.id.eraserAutoButton);
		a.mSeekBar.setProgress(15);
		assertEquals("15", a.mSeekBarValue.getText().toString());
		assertEquals(15, a.mAutoThreshold, 0);
		// Changing the threshold leaves the brush size set earlier as it was.
		assertEquals(5, a.mManualSize, 0);
	}

	@Test
	public void floodFillStopsAtTheThresholdAndAtTransparency() {
		open(twoColours());
		a.mAutoThreshold = 20;
		int seed = 0xFF646464;
		int[] row = { seed, 0xFF647864, seed, 0xFF64644F, seed };
		// The fill is called directly on a single row, with the seed at index 0.
		a.nativeFloodFill(row, 5, 1, 0, 0);
		// Index 1 is within the threshold of the seed and is cleared to 0. Index 3 is beyond the
		// threshold and stops the fill, so index 4, though it has the seed's colour, is never
		// reached.
		assertEquals(0, row[0] | row[1] | row[2]);
		assertEquals(0xFF64644F, row[3]);
		assertEquals(seed, row[4]);
		int[] walled = { seed, seed, 0x00646464, seed };
		a.nativeFloodFill(walled, 4, 1, 0, 0);
		// The transparent pixel at index 2 acts as a wall that the fill does not cross.
		assertEquals(seed, walled[3]);
	}

	/**
	 * This runs once with the cache kept and once with it emptied before every click, so that the
	 * second run takes the disk path through the HistoryLoadTask subclasses.
	 */
	private void history(boolean fromDisk) {
		Bitmap image = twoColours();
		open(image);
		stroke(10, 30, 40, 30);
		Bitmap first = a.mEditBitmap.copy(Bitmap.Config.ARGB_8888, false);
		stroke(10, 70, 40, 70);
		// The steps are undo, undo, then redo.
		for (int id : new int[] { R.id.eraserUndoButton, R.id.eraserUndoButton, R.id.eraserRedoButton }) {
			if (fromDisk) {
				a.mBitmapCache.evictAll();
			}
			click(id);
			// After the second undo both strokes are on the redo list and the edit is back to the
			// loaded image.
			if (id == R.id.eraserUndoButton && a.mEraserRedoList.size() == 2) {
				assertTrue(a.mEditBitmap.sameAs(image));
				assertFalse(a.mEraserUndoButton.isEnabled());
				assertEquals("Undo", text(a.mEraserUndoButton));
				assertEquals("2", text(a.mEraserRedoButton));
			}
		}
		// The redo moves one step forward, to the state after the first stroke.
		assertTrue(a.mEditBitmap.sameAs(first));
		assertEquals("1", text(a.mEraserUndoButton));
		assertEquals("1", text(a.mEraserRedoButton));
		// A new stroke ends the redo branch.
		stroke(60, 50, 90, 50);
		// SaveEraserHistoryTask discarded both the emptied list's entries and their files.
		assertTrue(a.mEraserRedoList.isEmpty());
		assertEquals("Redo", text(a.mEraserRedoButton));
	}

	@Test
	public void undoAndRedoFromTheCache() {
		history(false);
	}

	@Test
	public void undoAndRedoFromDisk() {
		history(true);
	}

	@Test
	public void extractorCutsOutTheMarkedShapeAndUndoes() {
		Bitmap image = shape();
		open(image);
		// Opening the extractor shows its panel.
		click(R.id.eraserExtractorButton);
		assertEquals(View.VISIBLE, a.mExtractorPanel.getVisibility());
		// Marks of only one kind leave the image untouched, because the watershed needs both
		// kinds.
		stroke(40, 50, 60, 50);
		assertTrue(a.mEditBitmap.sameAs(image));
		click(R.id.eraserExtractorRemoveButton);
		// A remove mark down the left edge gives the second kind, so the cut-out runs. It clears
		// the light background up to the square's edge and keeps the square itself.
		stroke(5, 5, 5, 95);
		assertEquals(0, pixel(90, 90));
		assertEquals(0, pixel(29, 50));
		assertEquals(BLUE, pixel(30, 30));
		// Two marker strokes give a count of 2.
		assertEquals("2", text(a.mExtractorUndoButton));
		click(R.id.eraserExtractorUndoButton);
		// Undo drops the remove mark, and the cut-out that runs again with a single kind of mark
		// leaves the loaded image.
		assertTrue(a.mEditBitmap.sameAs(image));
	}

	@Test
	public void leavingTheExtractorAsksAndKeepsTheCutOut() {
		Bitmap image = shape();
		open(image);
		click(R.id.eraserExtractorButton);
		stroke(40, 50, 60, 50);
		click(R.id.eraserExtractorRemoveButton);
		stroke(5, 5, 5, 95);
		Bitmap cut = a.mEditBitmap.copy(Bitmap.Config.ARGB_8888, false);
		// Choosing another tool while the extractor is open asks first.
		click(R.id.eraserManualButton);
		// The negative answer keeps the extractor open with its marks.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(a.mExtractorButton.isSelected());
		assertEquals(View.VISIBLE, a.mExtractorPanel.getVisibility());
		click(R.id.eraserManualButton);
		// The positive answer keeps the cut-out as one eraser step and restarts the extractor
		// history with a blank marker.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.mManualButton.isSelected());
		assertTrue(a.mEditBitmap.sameAs(cut));
		assertEquals(1, a.mExtractorUndoList.size());
		assertEquals("1", text(a.mEraserUndoButton));
		click(R.id.eraserUndoButton);
		// Undoing that step brings back the image as it was before the extractor.
		assertTrue(a.mEditBitmap.sameAs(image));
	}

	@Test
	public void waterShedNeedsBothMarksAndStopsAtColourEdges() throws Exception {
		open(twoColours());
		// The method is not public, so it is reached through reflection.
		Method waterShed = EraserActivity.class.getDeclaredMethod("nativeWaterShed", int[].class, int[].class,
				int.class, int.class);
		waterShed.setAccessible(true);
		// A row of six pixels, four light then two blue, with a single mark at index 0.
		int[] pixels = { LIGHT, LIGHT, LIGHT, LIGHT, BLUE, BLUE };
		int[] marks = { Color.BLUE, 0, 0, 0, 0, 0 };
		// With only one mark the call returns false and leaves the pixels unchanged.
		assertFalse((Boolean) waterShed.invoke(a, pixels, marks, 6, 1));
		assertEquals(BLUE, pixels[5]);
		marks[5] = Color.RED;
		// With marks at both ends, the regions meet at the colour edge. Index 3 stays light, and
		// the blue run on the side marked at index 5 is cleared.
		assertTrue((Boolean) waterShed.invoke(a, pixels, marks, 6, 1));
		assertEquals(LIGHT, pixels[3]);
		assertEquals(0, pixels[4]);
	}

	@Test
	public void backAsksBeforeEditingStops() {
		open(twoColours());
		// Both the back key and the title button open the same stop-editing dialog.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		click(R.id.eraserTitleAndBackButton);
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void helpNamesTheTools() {
		open(twoColours());
		click(R.id.eraserHelpButton);
		// The message comes from the help string resource.
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message.contains("Auto") && message.contains("Extractor"));
	}

	@Test
	public void backgroundSwitchesBetweenBrightAndDark() {
		open(twoColours());
		// A bright frame is the starting state.
		int bright = drawn(a.mBackgroundFrame.getBackground());
		click(R.id.eraserBackgroundColorButton);
		assertFalse(a.mIsBright);
		assertTrue(Color.red(drawn(a.mBackgroundFrame.getBackground())) < Color.red(bright));
		// The top drawable, index 1 of left, top, right and bottom, turns light when the frame is
		// dark.
		assertTrue(Color.red(drawn(a.mBackgroundColorButton.getCompoundDrawables()[1])) > 128);
		click(R.id.eraserBackgroundColorButton);
		// A second click brings back exactly the starting colour.
		assertEquals(bright, drawn(a.mBackgroundFrame.getBackground()));
	}

	@Test
	public void doneReturnsThePngOfTheEditedImage() throws IOException {
		open(twoColours());
		stroke(10, 50, 40, 50);
		// DoneClickListener writes erased.png in the files directory and returns its file Uri.
		click(R.id.eraserDoneButton);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		byte[] png = Files.readAllBytes(new File(shadowOf(a).getResultIntent().getData().getPath()).toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		// The saved PNG keeps the erased pixel, the untouched red and the blue.
		assertEquals(0, Color.alpha(saved.getPixel(25, 50)));
		assertEquals(RED, saved.getPixel(25, 60));
		assertEquals(BLUE, saved.getPixel(75, 50));
	}

	@Test
	public void recreationKeepsTheEditsToolsAndBackground() {
		open(twoColours());
		stroke(10, 50, 40, 50);
		Bitmap edited = a.mEditBitmap.copy(Bitmap.Config.ARGB_8888, false);
		click(R.id.eraserAutoButton);
		a.mSeekBar.setProgress(40);
		click(R.id.eraserBackgroundColorButton);
		// The activity is destroyed and rebuilt. InitialLoadTask then finds the undo list already
		// filled, so it redraws the current state instead of pushing a new one.
		mController.recreate();
		settle();
		a = mController.get();
		assertTrue(a.mEditBitmap.sameAs(edited));
		assertEquals("1", text(a.mEraserUndoButton));
		assertTrue(a.mAutoButton.isSelected());
		assertEquals(40, a.mAutoThreshold, 0);
		assertEquals(40, a.mSeekBar.getProgress());
		// The tool, its threshold, the bar position and the dark background all come back with the
		// edit.
		assertFalse(a.mIsBright);
	}
}
