/*
 * Runs the background-eraser screen: it loads a picture, lets the user erase by hand, by flood
 * fill or through a marker-driven watershed extractor, and lets them repair erased areas from the
 * original. Touches on EraserImageView are sent to the selected tool, which draws on the eraser
 * canvas or the extractor canvas. A finished stroke pushes a bitmap copy onto an undo list, with
 * the newest key at index 0, into the shared LruCache and, through background tasks, into
 * HistoryStore. Undo and redo move keys between paired lists and reload bitmaps on a cache miss.
 * The native library must load before nativeWaterShed or nativeFloodFill are called.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cut.image.nicoletucker.R;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;

/**
 * The activity is its own click listener for the tool and undo/redo buttons and its own touch
 * listener for the image view; onTouch ignores events from any other view.
 */
public class EraserActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Last cursor position in image coordinates, so each MOVE event draws a segment from the
	 * previous point to the new one.
	 */
	double mLastX, mLastY;

	/**
	 * mOriginalBitmap is the unedited source used by the repair tool; mEditBitmap holds the edits
	 * and is what eraser history copies.
	 */
	Bitmap mOriginalBitmap, mEditBitmap;
	Canvas mEraserCanvas;
	/**
	 * Scratch bitmap and canvas where the repair tool builds each patch before copying it onto the
	 * eraser canvas.
	 */
	Bitmap mSnapshotBitmap;
	/**
	 * Extractor marker layer: strokes are drawn on it through mExtractorCanvas, and runWaterShed
	 * reads its pixels as the markers.
	 */
	Bitmap mMarkerBitmap;
	Canvas mSnapshotCanvas;
	Canvas mExtractorCanvas;
	/**
	 * Copy of mEditBitmap made the first time the extractor is opened; it stays null until then
	 * and is reused on later visits.
	 */
	Bitmap mSelectionBitmap = null;
	Paint mEraserPaint;
	Paint mRemovePaint;
	Paint mAlphaPaint;
	Paint mMarkerPaint;
	Paint mMaskPaint;
	Paint mCopyPaint;

	/**
	 * View ids of the selected main tool and extractor sub-tool; onCreate takes them from the
	 * saved state or defaults them to Manual and Keep.
	 */
	int mSelectedEraserButtonId;
	int mSelectedExtractorButtonId;

	/**
	 * Reused rectangle for the repair tool's dirty region, so no Rect is allocated per touch
	 * event.
	 */
	Rect mScratchRect;
	/**
	 * mManualSize is shared by the manual, repair and marker sizes, while mAutoThreshold belongs
	 * only to the auto tool; both are written to saved state.
	 */
	double mManualSize, mAutoThreshold;
	double mBrushWidth;
	double mImageWidth, mImageHeight;

	long mDebounceGap = 10;

	Button mTitleAndBackButton;
	Button mDoneButton;
	SeekBar mOffsetSeekBar;
	TextView mOffsetSeekBarTitle;

	FrameLayout mBackgroundFrame;
	Button mBackgroundColorButton;
	EraserImageView mEraserImage;
	Button mEraserUndoButton, mEraserRedoButton;

	LinearLayout mExtractorPanel;
	// waterShed
	Button mExtractorUndoButton, mExtractorRedoButton;
	Button mExtractorKeepButton, mExtractorRemoveButton, mExtractorUnselectButton, mExtractorZoomButton;

	SeekBar mSeekBar;
	TextView mSeekBarTitle;
	TextView mSeekBarValue;

	Button mExtractorButton, mAutoButton, mManualButton, mRepairButton, mZoomButton;

	/**
	 * Undo lists keep the current state at index 0 and older states after it; redo lists keep the
	 * most recently undone state at index 0. All entries are cache and HistoryStore keys.
	 */
	ArrayList mEraserUndoList, mEraserRedoList;
	ArrayList mExtractorUndoList, mExtractorRedoList;

	/**
	 * Shared cache from history keys to bitmaps, used by both the eraser and extractor histories.
	 */
	LruCache mBitmapCache;

	/**
	 * Cleared by every click except the Auto button and by every touch on the image.
	 */
	boolean mAutoTouchPending = false;
	/**
	 * True while the extractor is open; it keeps the eraser undo/redo buttons disabled and stops
	 * selectToolButton from setting up the extractor a second time.
	 */
	boolean mInExtractorEditing = false;
	/**
	 * Records whether the last native watershed run succeeded, so finishExtractor knows to commit
	 * the result to eraser history.
	 */
	boolean mWaterShedDone = false;

	/**
	 * Bundle keys for the instance state written in onSaveInstanceState and read back in onCreate
	 * and onRestoreInstanceState.
	 */
	final private String mEraserUndoKey = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
	final private String mEraserRedoKey = "KEY_OF_REDO_ARRAY_LIST_ERASER";
	final private String mExtractorUndoKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
	final private String mExtractorRedoKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
	final private String mEraserWidthKey = "KEY_OF_ERASER_WIDTH_DIP";
	final private String mAutoThresholdKey = "KEY_OF_AUTO_THRESHOLD";
	final private String mSelectedEraserButtonKey = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
	final private String mSelectedExtractorButtonKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";

	private boolean mInitialized = false;

	static {
		// Loads the native library when the class is initialized, before either native method can
		// be called.
		System.loadLibrary("eraser");
	}

	// This is the native method that implements Watershed algorithm
	private native boolean nativeWaterShed(int[] pixels, int[] marker, int width, int height);

	/**
	 * Sets up the two-finger gesture state and the bright background before onCreate runs;
	 * onCreate may then replace mIsBright from saved state.
	 */
	public EraserActivity() {
		mTwoTouched = false;
		mMovedBefore2Touches = 0;
		mIsBright = true;
	}

	/**
	 * Marks one extractor sub-tool as selected and sets up the shared mEraserPaint for it: Keep
	 * paints blue with SRC, Remove paints red with SRC, Unselect clears with CLEAR and keeps the
	 * previous colour, and Zoom leaves the paint alone and disables the size controls. Each branch
	 * passes its own mode number to the image view. An id that matches none of the four changes
	 * nothing.
	 */
	private void selectExtractorTool(int newId) {

		if (newId == mExtractorKeepButton.getId()) {
			mSelectedExtractorButtonId = newId;
			mExtractorKeepButton.setSelected(true);
			mExtractorRemoveButton.setSelected(false);
			mExtractorUnselectButton.setSelected(false);
			mExtractorZoomButton.setSelected(false);
			mEraserImage.setMode(5);
			mEraserPaint.setColor(Color.BLUE);
			mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			mEraserImage.setRestoreCursor(true);
			setExtractorControlsEnabled(true);
		} else if (newId == mExtractorRemoveButton.getId()) {
			mSelectedExtractorButtonId = newId;
			mExtractorKeepButton.setSelected(false);
			mExtractorRemoveButton.setSelected(true);
			mExtractorUnselectButton.setSelected(false);
			mExtractorZoomButton.setSelected(false);
			mEraserImage.setMode(6);
			mEraserPaint.setColor(Color.RED);
			mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
			mEraserImage.setRestoreCursor(false);
			setExtractorControlsEnabled(true);
		} else if (newId == mExtractorUnselectButton.getId()) {
			mSelectedExtractorButtonId = newId;
			mExtractorKeepButton.setSelected(false);
			mExtractorRemoveButton.setSelected(false);
			mExtractorUnselectButton.setSelected(true);
			mExtractorZoomButton.setSelected(false);
			mEraserImage.setMode(7);
			mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			setExtractorControlsEnabled(true);
		} else if (newId == mExtractorZoomButton.getId()) {
			mSelectedExtractorButtonId = newId;
			mExtractorKeepButton.setSelected(false);
			mExtractorRemoveButton.setSelected(false);
			mExtractorUnselectButton.setSelected(false);
			mExtractorZoomButton.setSelected(true);
			mEraserImage.setMode(8);
			setExtractorControlsEnabled(false);
		}

	}

	/**
	 * Enables or disables the size seek bar and the cursor-offset seek bar together with their
	 * labels.
	 */
	private void setExtractorControlsEnabled(Boolean status) {
		mSeekBarTitle.setEnabled(status);
		mSeekBarValue.setEnabled(status);
		mSeekBar.setEnabled(status);
		mOffsetSeekBarTitle.setEnabled(status);
		mOffsetSeekBar.setEnabled(status);
	}

	/**
	 * When enabled, the buttons show counts instead of labels. Undo shows size minus one, because
	 * index 0 is the state on screen: four entries give "3". Redo shows the full size. Both stay
	 * disabled while the extractor is open.
	 */
	private void setEraserUndoRedoEnabled(boolean enabled) {

		if (enabled == false) {
			mEraserUndoButton.setEnabled(false);
			mEraserRedoButton.setEnabled(false);
		} else {
			if (mEraserUndoList.size() > 1 && mInExtractorEditing == false) {
				mEraserUndoButton.setEnabled(true);
				mEraserUndoButton.setText(""+ (mEraserUndoList.size() - 1));
			} else {
				mEraserUndoButton.setEnabled(false);
				mEraserUndoButton.setText(getText(R.string.undo));
			}
			if (mEraserRedoList.size() > 0 && mInExtractorEditing == false) {
				mEraserRedoButton.setEnabled(true);
				mEraserRedoButton.setText(""+mEraserRedoList.size());
			} else {
				mEraserRedoButton.setEnabled(false);
				mEraserRedoButton.setText(getText(R.string.redo));
			}
		}

	}

	/**
	 * Hiding uses INVISIBLE, not GONE, so the panel keeps its space in the layout.
	 */
	private void setExtractorPanelVisible(Boolean visible) {

		if (visible) {
			mExtractorPanel.setVisibility(View.VISIBLE);
		} else {
			mExtractorPanel.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Extractor version of the button update, with the same counting rule (undo shows size minus
	 * one), but without the extractor-editing check.
	 */
	private void setExtractorUndoRedoEnabled(boolean enabled) {

		if (enabled == false) {
			mExtractorUndoButton.setEnabled(false);
			mExtractorRedoButton.setEnabled(false);
		} else {

			if (mExtractorUndoList.size() > 1) {
				mExtractorUndoButton.setEnabled(true);
				mExtractorUndoButton.setText(""+(mExtractorUndoList.size() - 1));
			} else {
				mExtractorUndoButton.setEnabled(false);
				mExtractorUndoButton.setText(getText(R.string.undo));
			}
			if (mExtractorRedoList.size() > 0) {
				mExtractorRedoButton.setEnabled(true);
				mExtractorRedoButton.setText(""+mExtractorRedoList.size());
			} else {
				mExtractorRedoButton.setEnabled(false);
				mExtractorRedoButton.setText(getText(R.string.redo));
			}
		}
	}

	// Drops the newest eraser state and redraws the previous one; used by the background tasks.
	static void restorePreviousEraserState(EraserActivity activity) {
		// Needs at least two entries: index 1 is the state to show again, and index 0 is the one
		// being dropped.
		if (activity.mEraserUndoList.size() > 1) {
			String key = (String) activity.mEraserUndoList.get(1);
			Bitmap bitmap = (Bitmap) activity.mBitmapCache.get(key);
			if (bitmap == null) {
				byte[] bytes = HistoryStore.load(activity, key);
				bitmap = HistoryStore.toBitmap(bytes);
				activity.mBitmapCache.put(key, bitmap);
			}
			// The canvas is cleared first because drawing with a null paint blends over what is
			// there, and transparent pixels in the stored state would otherwise leave old content
			// visible.
			activity.mEraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			activity.mEraserCanvas.drawBitmap(bitmap, 0, 0, null);
			// The dropped key is not moved to the redo list; it goes to DiscardHistoryTask. The
			// image view is not invalidated here.
			String discardedKey = (String) activity.mEraserUndoList.remove(0);
			new DiscardHistoryTask(activity, discardedKey).execute();
		}
	}

	// Lets the background tasks refresh the undo/redo buttons.
	static void enableEraserUndoRedo(EraserActivity activity) {
		activity.setEraserUndoRedoEnabled(true);
	}

	static void enableExtractorUndoRedo(EraserActivity activity) {
		activity.setExtractorUndoRedoEnabled(true);
	}

	// EDITING OPERATIONS

	final void pushEraserHistory() {
		setEraserUndoRedoEnabled(false);
		// A mutable copy is stored so that later strokes on mEditBitmap cannot change the saved
		// state.
		Bitmap bitmap = mEditBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String key = HistoryStore.newKey();
		mEraserUndoList.add(0, key);
		mBitmapCache.put(key, bitmap);
		new SaveEraserHistoryTask(this, bitmap, key).execute();
	}

	/**
	 * Redraws the state at the head of the undo list, discarding strokes that were never pushed.
	 * On a cache miss it loads the bytes from HistoryStore and caches the decoded bitmap. It does
	 * nothing if the list is empty.
	 */
	final void redrawEraserState() {
		if (mEraserUndoList.size() > 0) {
			String key = (String) mEraserUndoList.get(0);
			Bitmap bitmap = (Bitmap) mBitmapCache.get(key);
			if (bitmap == null) {
				byte[] bytes = HistoryStore.load(this, key);
				bitmap = HistoryStore.toBitmap(bytes);
				mBitmapCache.put(key, bitmap);
			}
			mEraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			mEraserCanvas.drawBitmap(bitmap, 0, 0, null);
			mEraserImage.invalidate();
		}
	}

	/**
	 * Extractor counterpart of pushEraserHistory: it snapshots the marker layer instead of the
	 * edit bitmap.
	 */
	final void pushExtractorHistory() {
		setExtractorUndoRedoEnabled(false);
		Bitmap bitmap = mMarkerBitmap.copy(Bitmap.Config.ARGB_8888, true);
		String key = HistoryStore.newKey();
		mBitmapCache.put(key, bitmap);
		mExtractorUndoList.add(0, key);
		new SaveExtractorHistoryTask(this, bitmap, key).execute();
	}

	/**
	 * Restores the marker layer from the newest extractor history entry, reloading from
	 * HistoryStore on a cache miss; the canvas is cleared first for the same blending reason as in
	 * the eraser version.
	 */
	final void redrawExtractorState() {
		if (mExtractorUndoList.size() > 0) {
			String key = (String) mExtractorUndoList.get(0);
			Bitmap bitmap = (Bitmap) mBitmapCache.get(key);
			if (bitmap == null) {
				byte[] bytes = HistoryStore.load(this, key);
				bitmap = HistoryStore.toBitmap(bytes);
				mBitmapCache.put(key, bitmap);
			}
			mExtractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			mExtractorCanvas.drawBitmap(bitmap, 0, 0, null);
			mEraserImage.invalidate();
		}
	}

	private void refreshExtractorHistory() {
		new RefreshExtractorTask(this).execute();
	}

	/**
	 * The bright background pairs with the dark icon on the toggle button and the dark background
	 * with the bright icon, so the button always shows the other style.
	 */
	final void updateBackgroundStyle() {
		Resources resources = getResources();
		if (mIsBright) {
			mBackgroundFrame.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_bright));
			mBackgroundColorButton
					.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
		} else {
			mBackgroundFrame.setBackgroundDrawable(resources.getDrawable(R.drawable.transparent_repeat_dark));
			mBackgroundColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright,
					0, 0);
		}
	}

	/**
	 * Set once a second finger lands and held until the following ACTION_UP, so the rest of that
	 * gesture goes to the image view instead of the drawing tools.
	 */
	Boolean mTwoTouched;
	/**
	 * Counts MOVE events since the last ACTION_DOWN. onTouch uses it to tell a second finger that
	 * arrived almost at once from one added after a real stroke.
	 */
	int mMovedBefore2Touches;

	boolean mIsBright;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eraser);

        com.squareup.picasso.r.a().a(this, "YOUR_PLACEMENT_ID");

        // A 50-dp banner AdView is built, added to the fb_banner container and loaded.
        fbAdView = new AdView(EraserActivity.this, "YOUR_BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        LinearLayout adContainer = findViewById(R.id.fb_banner);

        adContainer.addView(fbAdView);

        fbAdView.loadAd();

		mTitleAndBackButton = findViewById(R.id.eraserTitleAndBackButton);

		mOffsetSeekBar = findViewById(R.id.eraserOffsetSeekBar);
		mOffsetSeekBarTitle = findViewById(R.id.eraserOffsetSeekBarTitleTextView);

		Button helpButton = findViewById(R.id.eraserHelpButton);
		mDoneButton = findViewById(R.id.eraserDoneButton);
		// Back and Done start unclickable; something else must make them clickable.
		mTitleAndBackButton.setOnClickListener(new TitleBackClickListener(this));
		mTitleAndBackButton.setClickable(false);
		helpButton.setOnClickListener(new HelpClickListener(this));
		mDoneButton.setOnClickListener(new DoneClickListener(this));
		mDoneButton.setClickable(false);
		mBackgroundFrame = findViewById(R.id.eraserFrameLayout);
		mBackgroundColorButton = findViewById(R.id.eraserBackgroundColorButton);
		mBackgroundColorButton.setOnClickListener(new BackgroundColorClickListener(this));

        mIsBright = true;

        // The background style is restored before updateBackgroundStyle runs, so a rotation keeps
        // the user's choice.
        if (savedInstanceState != null) {
            mIsBright = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
        }
        updateBackgroundStyle();

		mEraserImage = findViewById(R.id.eraserImageView);
		mEraserImage.setOnTouchListener(this);

		mExtractorPanel = findViewById(R.id.eraserExtractorPanel);
		mExtractorKeepButton = findViewById(R.id.eraserExtractorKeepButton);
		mExtractorRemoveButton = findViewById(R.id.eraserExtractorRemoveButton);
		mExtractorUnselectButton = findViewById(R.id.eraserExtractorUnselectButton);
		mExtractorZoomButton = findViewById(R.id.eraserExtractorZoomButton);
		mExtractorUndoButton = findViewById(R.id.eraserExtractorUndoButton);
		mExtractorRedoButton = findViewById(R.id.eraserExtractorRedoButton);
		mExtractorKeepButton.setOnClickListener(this);
		mExtractorRemoveButton.setOnClickListener(this);
		mExtractorUnselectButton.setOnClickListener(this);
		mExtractorZoomButton.setOnClickListener(this);
		mExtractorUndoButton.setOnClickListener(this);
		mExtractorRedoButton.setOnClickListener(this);
		mExtractorKeepButton.setSelected(false);
		mExtractorRemoveButton.setSelected(false);
		mExtractorUnselectButton.setSelected(false);
		mExtractorZoomButton.setSelected(false);

		mSeekBarTitle = findViewById(R.id.eraserSeekBarTitleTextView);
		mSeekBar = findViewById(R.id.eraserSeekBar);
		mSeekBarValue = findViewById(R.id.eraserSeekBarValueTextView);

		mEraserUndoButton = findViewById(R.id.eraserUndoButton);
		mEraserRedoButton = findViewById(R.id.eraserRedoButton);
		mEraserUndoButton.setOnClickListener(this);
		mEraserRedoButton.setOnClickListener(this);

		mExtractorButton = findViewById(R.id.eraserExtractorButton);
		mAutoButton = findViewById(R.id.eraserAutoButton);
		mManualButton = findViewById(R.id.eraserManualButton);
		mRepairButton = findViewById(R.id.eraserRepairButton);
		mZoomButton = findViewById(R.id.eraserZoomButton);
		mExtractorButton.setOnClickListener(this);
		mAutoButton.setOnClickListener(this);
		mManualButton.setOnClickListener(this);
		mRepairButton.setOnClickListener(this);
		mZoomButton.setOnClickListener(this);
		mExtractorButton.setSelected(false);
		mAutoButton.setSelected(false);
		mManualButton.setSelected(false);
		mRepairButton.setSelected(false);
		mZoomButton.setSelected(false);

		mEraserPaint = new Paint();
		mEraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
		mEraserPaint.setStrokeCap(Paint.Cap.ROUND);
		mEraserPaint.setStrokeJoin(Paint.Join.ROUND);
		mEraserPaint.setAntiAlias(false);
		mEraserPaint.setColor(Color.BLUE);

		mRemovePaint = new Paint();
		mRemovePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mRemovePaint.setStrokeCap(Paint.Cap.ROUND);
		mRemovePaint.setStrokeJoin(Paint.Join.ROUND);
		mRemovePaint.setAntiAlias(true);

		mAlphaPaint = new Paint();
		// In the colour matrix every output channel, alpha included, is 255 times the source
		// alpha, so after clamping any pixel with nonzero alpha becomes opaque white and fully
		// transparent pixels stay transparent. The repair path uses this to turn the current edits
		// into a coverage mask.
		mAlphaPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[] { 0, 0, 0, 255, 0, 0, 0, 0,
				255, 0, 0, 0, 0, 255, 0, 0, 0, 0, 255, 0 })));

		mMarkerPaint = new Paint();
		mMarkerPaint.setColor(Color.WHITE);
		mMarkerPaint.setStrokeCap(Paint.Cap.ROUND);
		mMarkerPaint.setStrokeJoin(Paint.Join.ROUND);
		mMarkerPaint.setAntiAlias(true);

		mMaskPaint = new Paint();
		// SRC_IN keeps source pixels only where the destination already has coverage; repair uses
		// it to let the original show through the mask and brush area alone.
		mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		mCopyPaint = new Paint();
		mCopyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

		mScratchRect = new Rect();

		// Offset range is 0 to 90 dip and starts at the maximum; the image view is told the
		// starting value at once.
		mOffsetSeekBar.setMax(90);
		mOffsetSeekBar.setProgress(90);
		mEraserImage.setCursorOffsetDip(mOffsetSeekBar.getProgress());
		mOffsetSeekBar.setOnSeekBarChangeListener(new OffsetSeekBarListener(this));

		mSeekBar.setMax(50);
		mSeekBar.setOnSeekBarChangeListener(new SizeSeekBarListener(this));

		// The cache size is a quarter of the heap still free: the maximum heap minus what is in
		// use. For example, a 256 MB limit with 56 MB used leaves 200 MB, so the cache gets 50 MB.
		final long maxMemory = Runtime.getRuntime().maxMemory();
		final long availMemory = maxMemory
				- (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
		final int cacheSize = (int) (availMemory / 4);
		mBitmapCache = new BitmapCache(this, cacheSize);

		// After recreation, the history lists come back from the bundle as the same keys, so
		// cached or stored bitmaps can be found again. The buttons stay disabled until loading
		// enables them.
		if (savedInstanceState != null) {
			mEraserUndoList = savedInstanceState.getStringArrayList(mEraserUndoKey);
			mEraserRedoList = savedInstanceState.getStringArrayList(mEraserRedoKey);
		} else {
			mEraserUndoList = new ArrayList();
			mEraserRedoList = new ArrayList();
		}
		setEraserUndoRedoEnabled(false);

		if (savedInstanceState != null) {
			mExtractorUndoList = savedInstanceState.getStringArrayList(mExtractorUndoKey);
			mExtractorRedoList = savedInstanceState.getStringArrayList(mExtractorRedoKey);
		} else {
			mExtractorUndoList = new ArrayList();
			mExtractorRedoList = new ArrayList();
		}
		setExtractorUndoRedoEnabled(false);

		// Defaults for the size and threshold. onRestoreInstanceState runs after onCreate in the
		// activity lifecycle, so saved values replace them.
		mManualSize = 15.0;

		mAutoThreshold = 25.0;

		if (savedInstanceState != null) {
			mSelectedEraserButtonId = savedInstanceState.getInt(mSelectedEraserButtonKey);
			mSelectedExtractorButtonId = savedInstanceState.getInt(mSelectedExtractorButtonKey);
		} else {
			mSelectedEraserButtonId = mManualButton.getId();
			mSelectedExtractorButtonId = mExtractorKeepButton.getId();
		}
		// The size controls start disabled until a tool is selected.
		setExtractorControlsEnabled(false);
	}

	// EVENTS

	final void selectToolButton(int newId, int lastExtractorId) {

		// ensure primary tools are only selected singularly
		if (newId == mExtractorButton.getId()) {
			mExtractorButton.setSelected(true);
			mAutoButton.setSelected(false);
			mManualButton.setSelected(false);
			mRepairButton.setSelected(false);
			mZoomButton.setSelected(false);
			// Setup runs only on entry into the extractor: it reuses mManualSize as the marker
			// size, locks eraser undo/redo and shows the selection copy instead of the original.
			// Clicking Extractor again only re-applies the sub-tool.
			if (!mInExtractorEditing) {
				mInExtractorEditing = true;
				mSeekBarTitle.setText(getResources().getString(R.string.marker_size));
				mSeekBar.setProgress((int) mManualSize);
				updateSeekBarValue();
				setEraserUndoRedoEnabled(false);
				if (mSelectionBitmap == null) {
					mSelectionBitmap = mEditBitmap.copy(Bitmap.Config.ARGB_8888, true);
				}
				mEraserImage.setOriginalBitmap(mSelectionBitmap);
			}
			setExtractorPanelVisible(true);
			selectExtractorTool(lastExtractorId);
		} else if (newId == mAutoButton.getId()) {
			mExtractorButton.setSelected(false);
			mAutoButton.setSelected(true);
			mManualButton.setSelected(false);
			mRepairButton.setSelected(false);
			mZoomButton.setSelected(false);
			// The auto tool puts its threshold, not the brush size, on the shared seek bar.
			mSeekBarTitle.setText(getResources().getString(R.string.auto_threshold));
			mSeekBar.setProgress((int) mAutoThreshold);
			updateSeekBarValue();
			mEraserImage.setMode(1);
			mEraserImage.setRestoreCursor(false);
			setExtractorControlsEnabled(true);
			setExtractorPanelVisible(false);
		} else if (newId == mManualButton.getId()) {
			mExtractorButton.setSelected(false);
			mAutoButton.setSelected(false);
			mManualButton.setSelected(true);
			mRepairButton.setSelected(false);
			mZoomButton.setSelected(false);
			mSeekBarTitle.setText(getResources().getString(R.string.manual_size));
			mSeekBar.setProgress((int) mManualSize);
			updateSeekBarValue();
			mEraserImage.setMode(2);
			mEraserImage.setRestoreCursor(false);
			setExtractorControlsEnabled(true);
			setExtractorPanelVisible(false);
		} else if (newId == mRepairButton.getId()) {
			mExtractorButton.setSelected(false);
			mAutoButton.setSelected(false);
			mManualButton.setSelected(false);
			mRepairButton.setSelected(true);
			mZoomButton.setSelected(false);
			mSeekBarTitle.setText(getResources().getString(R.string.repair_size));
			mSeekBar.setProgress((int) mManualSize);
			updateSeekBarValue();
			mEraserImage.setMode(3);
			mEraserImage.setRestoreCursor(true);
			setExtractorControlsEnabled(true);
			setExtractorPanelVisible(false);
		} else if (newId == mZoomButton.getId()) {
			mExtractorButton.setSelected(false);
			mAutoButton.setSelected(false);
			mManualButton.setSelected(false);
			mRepairButton.setSelected(false);
			mZoomButton.setSelected(true);
			mEraserImage.setMode(4);
			setExtractorControlsEnabled(false);
			setExtractorPanelVisible(false);
		}

		mEraserImage.invalidate();

	}

	/**
	 * Pads a single digit with a leading space so the label keeps its width: 7 becomes " 7" and 12
	 * stays "12".
	 */
	final void updateSeekBarValue() {
		int v = mSeekBar.getProgress();
		if (v < 10) {
			mSeekBarValue.setText(" " + String.valueOf(v));
		} else {
			mSeekBarValue.setText(String.valueOf(v));
		}
	}

	/**
	 * Leaves the extractor. A watershed result that succeeded is pushed to eraser history before
	 * the buttons are enabled again, so the button counts include it. The view goes back to the
	 * original bitmap, and the rest is handed to FinishExtractorTask.
	 */
	final void finishExtractor() {

		mInExtractorEditing = false;
		if (mWaterShedDone) {
			mWaterShedDone = false;
			pushEraserHistory();
		}

		setEraserUndoRedoEnabled(true);
		mEraserImage.setOriginalBitmap(mOriginalBitmap);

		new FinishExtractorTask(this).execute();
	}

	// flood fill algorithm (implemented in native code)
	final native void nativeFloodFill(int[] pixels, int width, int height, int x, int y);

	/**
	 * Copies the selection and the marker layer into pixel arrays and runs the native watershed on
	 * them. The output array is then written into mEditBitmap whatever the result, and the result
	 * only decides whether finishExtractor will commit it. The marker bitmap must be at least as
	 * large as the selection, because both reads use the selection's size.
	 */
	final boolean runWaterShed() {
		int w = mSelectionBitmap.getWidth();
		int h = mSelectionBitmap.getHeight();
		int[] pix = new int[w * h];
		int[] marker = new int[w * h];
		mSelectionBitmap.getPixels(pix, 0, w, 0, 0, w, h);
		mMarkerBitmap.getPixels(marker, 0, w, 0, 0, w, h);
		boolean watershedFinished = nativeWaterShed(pix, marker, w, h);
		mEditBitmap.setPixels(pix, 0, w, 0, 0, w, h);

		mWaterShedDone = watershedFinished;
		return watershedFinished;
	}

	/**
	 * Starts a flood fill from the cursor, limited to the part of the image that is visible.
	 */
	final void floodFillAtCursor() {

		int x = (int) mEraserImage.getCursorPointXOnImage();
		int y = (int) mEraserImage.getCursorPointYOnImage();
		Rect roi = mEraserImage.getVisibleRectOnImage();
		if (roi == null) {
			return;
		}
		int left = roi.left;
		int top = roi.top;
		int right = roi.right;
		int bottom = roi.bottom;

		int w = right - left;
		int h = bottom - top;
		// An empty visible area gives a zero width or height, and the fill is skipped.
		if (w == 0 || h == 0) {
			return;
		}

		// The cursor must be at least one pixel inside the visible rectangle. For a region of
		// (0,0)-(200,100), a cursor at x=0 or y=100 is rejected.
		if (x < left + 1 || y < top + 1 || x > right - 1 || y > bottom - 1) {
			return;
		}
		int color = mEditBitmap.getPixel(x, y);
		// Pixels that are already transparent are left alone, so tapping an erased area does
		// nothing.
		if (Color.alpha(color) == 0) {
			return;
		}

		// The constructor takes its arguments in the order width, y, top, x, left, height, which
		// differs from the order the local variables were computed in.
		new FloodFillTask(this, w, y, top, x, left, h).execute();
	}

	public final void showStopEditingDialog() {
		new AlertDialog.Builder(new ContextThemeWrapper(EraserActivity.this,
                                                                             R.style.AppAlertDialog))
		.setTitle(getResources().getText(R.string.dialog_title_stop_editing))
		.setMessage(getResources().getText(R.string.dialog_message_stop_editing))
		.setPositiveButton(getResources().getText(R.string.stop_editing), new StopEditingListener(this))
		.setNegativeButton(getResources().getText(R.string.cancel), new CancelStopEditingListener(this)).show();
	}

	@Override
	public void onClick(View v) {
		// Any click except Auto clears the pending auto touch.
		if (v.getId() != R.id.eraserAutoButton) {
			mAutoTouchPending = false;
		}
		switch (v.getId()) {
		case R.id.eraserExtractorKeepButton:
		case R.id.eraserExtractorRemoveButton:
		case R.id.eraserExtractorUnselectButton:
		case R.id.eraserExtractorZoomButton:
			selectExtractorTool(v.getId());
			mEraserImage.invalidate();
			break;
		case R.id.eraserUndoButton:
			// Undo draws the previous state (index 1) straight from the cache when it is there.
			// Then the current head moves to the front of the redo list, so undoing twice from
			// [C,B,A] leaves [A] and redo [B,C]. On a cache miss the work goes to EraserUndoTask
			// with the key of the state to load.
			if (mEraserUndoList.size() > 1) {
				setEraserUndoRedoEnabled(false);
				String key = (String) mEraserUndoList.get(1);
				Bitmap bitmap = (Bitmap) mBitmapCache.get(key);
				if (bitmap != null) {
					mEraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					mEraserCanvas.drawBitmap(bitmap, 0, 0, null);
					mEraserImage.invalidate();
					key = (String) mEraserUndoList.get(0);
					mEraserRedoList.add(0, key);
					mEraserUndoList.remove(key);
					setEraserUndoRedoEnabled(true);
				} else {
					new EraserUndoTask(this, key).execute();
				}
			}
			break;
		case R.id.eraserRedoButton:
			// Redo pushes the newest redo key back onto the head of the undo list, reversing
			// exactly one undo step.
			if (mEraserRedoList.size() > 0) {
				setEraserUndoRedoEnabled(false);
				String key = (String) mEraserRedoList.get(0);
				Bitmap bitmap = (Bitmap) mBitmapCache.get(key);
				if (bitmap != null) {
					mEraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					mEraserCanvas.drawBitmap(bitmap, 0, 0, null);
					mEraserImage.invalidate();
					mEraserUndoList.add(0, key);
					mEraserRedoList.remove(key);
					setEraserUndoRedoEnabled(true);
				} else {
					new EraserRedoTask(this, key).execute();
				}
			}
			break;
		case R.id.eraserExtractorUndoButton:
			// Same list moves as the eraser undo but on the marker layer, followed by
			// RefreshExtractorTask.
			if (mExtractorUndoList.size() > 1) {
				setExtractorUndoRedoEnabled(false);
				String key = (String) mExtractorUndoList.get(1);
				Bitmap bitmap = (Bitmap) mBitmapCache.get(key);
				if (bitmap != null) {
					mExtractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					mExtractorCanvas.drawBitmap(bitmap, 0, 0, null);
					mEraserImage.invalidate();
					key = (String) mExtractorUndoList.get(0);
					mExtractorRedoList.add(0, key);
					mExtractorUndoList.remove(key);
					setExtractorUndoRedoEnabled(true);
					refreshExtractorHistory();
				} else {
					new ExtractorUndoTask(this, key).execute();
				}
			}
			break;
		case R.id.eraserExtractorRedoButton:
			if (mExtractorRedoList.size() > 0) {
				setExtractorUndoRedoEnabled(false);
				String key = (String) mExtractorRedoList.get(0);
				Bitmap bitmap = (Bitmap) mBitmapCache.get(key);
				if (bitmap != null) {
					mExtractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
					mExtractorCanvas.drawBitmap(bitmap, 0, 0, null);
					mEraserImage.invalidate();
					mExtractorUndoList.add(0, key);
					mExtractorRedoList.remove(key);
					setExtractorUndoRedoEnabled(true);
					refreshExtractorHistory();
				} else {
					new ExtractorRedoTask(this, key).execute();
				}
			}
			break;
		case R.id.eraserExtractorButton:
			selectToolButton(v.getId(), mSelectedExtractorButtonId);
			break;
		case R.id.eraserAutoButton:
		case R.id.eraserManualButton:
		case R.id.eraserRepairButton:
		case R.id.eraserZoomButton:
			// Leaving the extractor for another tool asks for confirmation only when there are
			// marker edits, meaning more than the first undo entry or anything in the redo list.
			// Without edits it finishes the extractor at once. When the dialog is shown, the break
			// skips the selection; ExitExtractorListener receives the clicked view.
			if (mInExtractorEditing) {
				if (mExtractorUndoList.size() >= 2 || mExtractorRedoList.size() != 0) {
					new AlertDialog.Builder(new ContextThemeWrapper(EraserActivity.this,
						R.style.AppAlertDialog))
						.setTitle(
								  getResources().getText(R.string.dialog_title_exit_extractor))
						.setMessage(
									getResources().getText(R.string.dialog_message_exit_extractor))
						.setPositiveButton(getResources().getText(R.string.exit_extractor),
										   new ExitExtractorListener(this, v))
						.setNegativeButton(getResources().getText(R.string.cancel), new CancelExitExtractorListener(this))
						.show();
					break;
				} else {
					finishExtractor();
				}
			}
			selectToolButton(v.getId(), mSelectedExtractorButtonId);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and opens the stop-editing dialog instead of closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showStopEditingDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// getDouble returns 0.0 for a missing key, and any exception here is swallowed, so the
		// values set in onCreate stay in place.
		try {
			mManualSize = savedInstanceState.getDouble(mEraserWidthKey);
			mAutoThreshold = savedInstanceState.getDouble(mAutoThresholdKey);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the initial load only on the first resume of this instance; later resumes skip
		// it.
		if (!mInitialized) {
			mInitialized = true;
			new InitialLoadTask(this).execute();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList(mEraserUndoKey, mEraserUndoList);
		outState.putStringArrayList(mEraserRedoKey, mEraserRedoList);
		outState.putStringArrayList(mExtractorUndoKey, mExtractorUndoList);
		outState.putStringArrayList(mExtractorRedoKey, mExtractorRedoList);
		outState.putDouble(mEraserWidthKey, mManualSize);
		outState.putDouble(mAutoThresholdKey, mAutoThreshold);
        outState.putBoolean("KEY_OF_IS_BRIGHT", mIsBright);

		// Manual is the fallback when no main tool is selected, and Keep is the fallback extractor
		// sub-tool.
		int id = mManualButton.getId();
		if (mExtractorButton.isSelected()) {
			id = mExtractorButton.getId();
		} else if (mAutoButton.isSelected()) {
			id = mAutoButton.getId();
		} else if (mRepairButton.isSelected()) {
			id = mRepairButton.getId();
		} else if (mZoomButton.isSelected()) {
			id = mZoomButton.getId();
		}
		outState.putInt(mSelectedEraserButtonKey, id);
		id = mExtractorKeepButton.getId();
		if (mExtractorRemoveButton.isSelected()) {
			id = mExtractorRemoveButton.getId();
		} else if (mExtractorUnselectButton.isSelected()) {
			id = mExtractorUnselectButton.getId();
		} else if (mExtractorZoomButton.isSelected()) {
			id = mExtractorZoomButton.getId();
		}
		outState.putInt(mSelectedExtractorButtonKey, id);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() != R.id.eraserImageView) {
			return false;
		}

		mAutoTouchPending = false;
		// Two-finger handling applies unless a zoom tool is active, because zoom tools send every
		// event to the image view anyway.
		if (!mZoomButton.isSelected() && !mExtractorZoomButton.isSelected()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The counter restarts on each new touch.
				mMovedBefore2Touches = 0;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mMovedBefore2Touches++;
			}
			// When a second finger lands, a stroke that made fewer than five moves is treated as
			// accidental and wiped by redrawing the last saved state. A longer stroke is committed
			// to history first. After that, the gesture is handed to the image view.
			if (event.getPointerCount() > 1) {
				if (!mTwoTouched) {
					mTwoTouched = true;
					if (mMovedBefore2Touches < 5) {
						if (mExtractorButton.isSelected()) {
							redrawExtractorState();
						} else if (mManualButton.isSelected()) {
							redrawEraserState();
						} else if (mRepairButton.isSelected()) {
							redrawEraserState();
						}
					} else if (mExtractorButton.isSelected()) {
						pushExtractorHistory();
					} else if (mManualButton.isSelected()) {
						pushEraserHistory();
					} else if (mRepairButton.isSelected()) {
						pushEraserHistory();
					}
				}
				return mEraserImage.handleGesture(event);
			}
			// After a two-finger gesture, events are swallowed until ACTION_UP, which resets the
			// flag and is passed to the image view, so a finger left down cannot start a stroke.
			if (mTwoTouched) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mTwoTouched = false;
					return mEraserImage.handleGesture(event);
				} else {
					return true;
				}
			}
		}
		// Extractor strokes go onto the marker layer with mEraserPaint, whose colour and mode come
		// from the selected sub-tool. The brush width is the cursor radius doubled on the image,
		// so a radius of 8 draws a 16-pixel line.
		if (mExtractorButton.isSelected() && !mExtractorZoomButton.isSelected()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mBrushWidth = mEraserImage.getCursorRadiusOnImage() * 2.0;
				mEraserPaint.setStrokeWidth((float) mBrushWidth);
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				double ox = mEraserImage.getCursorPointXOnImage();
				double oy = mEraserImage.getCursorPointYOnImage();
				mLastX = ox;
				mLastY = oy;
				mExtractorCanvas.drawCircle((float) ox, (float) oy, (float) mBrushWidth / 2.0f, mEraserPaint);
				mEraserImage.invalidate();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				double ox = mEraserImage.getCursorPointXOnImage();
				double oy = mEraserImage.getCursorPointYOnImage();
				mExtractorCanvas.drawLine((float) mLastX, (float) mLastY, (float) ox, (float) oy, mEraserPaint);
				mEraserImage.invalidate();
				mLastX = ox;
				mLastY = oy;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A finished marker stroke is saved to extractor history and RefreshExtractorTask
				// is started.
				pushExtractorHistory();
				refreshExtractorHistory();
				return true;
			}
		} else if (mAutoButton.isSelected()) {
			// Auto only moves the cursor while the finger is down; the fill starts once, at the
			// point where the finger lifts.
			if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				mEraserImage.invalidate();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				mEraserImage.invalidate();
				floodFillAtCursor();
				return true;
			}
		} else if (mManualButton.isSelected()) {
			// Manual erasing uses the CLEAR paint, making pixels under the stroke transparent on
			// the eraser canvas. Each stroke becomes one history entry on ACTION_UP.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mBrushWidth = mEraserImage.getCursorRadiusOnImage() * 2.0;
				mRemovePaint.setStrokeWidth((float) mBrushWidth);
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				double ox = mEraserImage.getCursorPointXOnImage();
				double oy = mEraserImage.getCursorPointYOnImage();
				mLastX = ox;
				mLastY = oy;
				mEraserCanvas.drawCircle((float) ox, (float) oy, (float) mBrushWidth / 2.0f, mRemovePaint);
				mEraserImage.invalidate();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				double ox = mEraserImage.getCursorPointXOnImage();
				double oy = mEraserImage.getCursorPointYOnImage();
				mEraserCanvas.drawLine((float) mLastX, (float) mLastY, (float) ox, (float) oy, mRemovePaint);
				mEraserImage.invalidate();
				mLastX = ox;
				mLastY = oy;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pushEraserHistory();
				return true;
			}
		} else if (mRepairButton.isSelected()) {
			// Repair builds each patch in the snapshot. First comes a coverage mask of the current
			// edits, then the white brush is added, then the original is drawn with SRC_IN so it
			// shows only inside that coverage. The result is copied over the eraser canvas with
			// SRC. Already visible pixels keep their original colour, and the pixels under the
			// brush get it back.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mBrushWidth = mEraserImage.getCursorRadiusOnImage() * 2.0;
				mMarkerPaint.setStrokeWidth((float) mBrushWidth);
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				double ox = mEraserImage.getCursorPointXOnImage();
				double oy = mEraserImage.getCursorPointYOnImage();
				mLastX = ox;
				mLastY = oy;
				// On ACTION_DOWN mLastX and mLastY already equal the new point, so the rectangle
				// is just the brush circle's box, clamped to the image.
				mScratchRect.set((int) Math.max(0, Math.min(ox, mLastX) - mBrushWidth / 2.0),
						(int) Math.max(0, Math.min(oy, mLastY) - mBrushWidth / 2.0),
						(int) Math.min(mImageWidth, Math.max(ox, mLastX) + mBrushWidth / 2.0),
						(int) Math.min(mImageHeight, Math.max(oy, mLastY) + mBrushWidth / 2.0));
				mSnapshotCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				mSnapshotCanvas.drawBitmap(mEditBitmap, mScratchRect, mScratchRect, mAlphaPaint);
				mSnapshotCanvas.drawCircle((float) ox, (float) oy, (float) mBrushWidth / 2.0f, mMarkerPaint);
				mSnapshotCanvas.drawBitmap(mOriginalBitmap, mScratchRect, mScratchRect, mMaskPaint);
				mEraserCanvas.drawBitmap(mSnapshotBitmap, mScratchRect, mScratchRect, mCopyPaint);
				mEraserImage.invalidate();
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				double x = event.getX();
				double y = event.getY();
				mEraserImage.updateCursor(x, y);
				double ox = mEraserImage.getCursorPointXOnImage();
				double oy = mEraserImage.getCursorPointYOnImage();
				// The dirty rectangle is the segment's bounding box padded by half the brush width
				// and clamped to the image. From (100,50) to (120,40) with width 20 it is left 90,
				// top 30, right 130, bottom 60.
				mScratchRect.set((int) Math.max(0, Math.min(ox, mLastX) - mBrushWidth / 2.0),
						(int) Math.max(0, Math.min(oy, mLastY) - mBrushWidth / 2.0),
						(int) Math.min(mImageWidth, Math.max(ox, mLastX) + mBrushWidth / 2.0),
						(int) Math.min(mImageHeight, Math.max(oy, mLastY) + mBrushWidth / 2.0));
				mSnapshotCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				mSnapshotCanvas.drawBitmap(mEditBitmap, mScratchRect, mScratchRect, mAlphaPaint);
				mSnapshotCanvas.drawLine((float) mLastX, (float) mLastY, (float) ox, (float) oy, mMarkerPaint);
				mSnapshotCanvas.drawBitmap(mOriginalBitmap, mScratchRect, mScratchRect, mMaskPaint);
				mEraserCanvas.drawBitmap(mSnapshotBitmap, mScratchRect, mScratchRect, mCopyPaint);
				mEraserImage.invalidate();
				mLastX = ox;
				mLastY = oy;
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				pushEraserHistory();
				return true;
			}
		} else if (mZoomButton.isSelected() || mExtractorZoomButton.isSelected()) {
			return mEraserImage.handleGesture(event);
		}

		// Events that no branch handles, such as ACTION_CANCEL or a touch with no tool selected,
		// are reported as not consumed.
		return false;
	}

	private AdView fbAdView;
}
