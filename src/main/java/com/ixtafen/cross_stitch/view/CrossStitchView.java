/*
 * Interactive cross-stitch canvas. A bitmap with one pixel per cell becomes a grid in which each
 * distinct color gets a small palette index, and the user stitches cells by tapping or dragging
 * with the selected index; a stitch with the wrong index is recorded as a wrong stitch. Three zoom
 * levels share one state. FIT shows the whole pattern as a faint copy of the source bitmap, with
 * stitched cells painted from a thumbnail that a worker thread rebuilds. MIDDLE and MAX draw cells
 * one by one into a view-sized offscreen bitmap at the current scroll offset, and onDraw only
 * copies the right buffer. Every edit goes through markCell or unmarkCell, which keep
 * remainingCount, wrongCount and the per-color counts in step, and is mirrored into the thumbnail
 * and the PatternPreview listener; ACTION_UP pushes each gesture's edits as one set onto an undo
 * stack at most ten deep. previewListener must be set before a pattern is loaded, and
 * onLayoutChange does nothing until layoutEnabled is true.
 */
package com.ixtafen.cross_stitch.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;

import app.image.cache.BitmapCache;
import com.ixtafen.cross_stitch.DebugSettings;
import com.ixtafen.cross_stitch.bitmap.AnimationLoader;
import com.ixtafen.cross_stitch.bitmap.BitmapUtils;
import com.ixtafen.cross_stitch.database.model.CrossStitch;
import com.ixtafen.cross_stitch.listener.EditorControl;
import com.ixtafen.cross_stitch.listener.PatternPreview;
import com.ixtafen.cross_stitch.model.CellEdit;
import com.ixtafen.cross_stitch.model.ColorStat;
import com.ixtafen.cross_stitch.model.StitchBean;
import com.ixtafen.img_loader.thread.Priority;
import com.ixtafen.img_loader.thread.TaskExecutor;
import com.ixtafen.util.AssetCopier;
import com.inapp.cross.stitch.jrtt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Registers itself as its own layout listener in initResources and as the callback of its own
 * Handler, which acts only on MSG_ZOOM. All grid arrays are indexed [row][column]. In the zoomed
 * modes a cell's pixel position is the scroll offset plus its index times cellSize.
 */
public class CrossStitchView extends View implements View.OnLayoutChangeListener, Handler.Callback {
    /**
     * Labels drawn in unstitched cells. A cell's palette index is used directly as the offset into
     * this array, so indexes 0 to 31 are drawable, and loadPattern returns null for more than 32
     * colors. Index 32 is the erase selection and 256 the initial no-selection value;
     * getCurSelectedChar shows 'A' for either.
     */
    public static final char[] SYMBOLS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '1', '2', '3', '4', '5', '6'};

    /**
     * BASE means no layout has happened with a pattern loaded; onLayoutChange turns it into FIT.
     * FIT shows the whole pattern scaled into paletteRectF, MIDDLE uses middleCellSize per cell
     * and MAX uses baseCellSize.
     */
    private static final int ZOOM_MODE_BASE = -1;
    private static final int ZOOM_MODE_FIT = 0;
    private static final int ZOOM_MODE_MIDDLE = 1;
    private static final int ZOOM_MODE_MAX = 2;

    /**
     * Posted by loadPattern, loadPatternFast and buildPalette, so the mode report and the refresh
     * run on a later pass of the UI thread's message loop instead of inside the load call.
     */
    private static final int MSG_ZOOM = 1;

    /**
     * Until a caller sets this to true, onLayoutChange ignores size changes. No viewBitmap then
     * exists, isLoaded stays false and onTouchEvent returns false.
     */
    public boolean layoutEnabled = false;

    private Handler handler = new Handler(this);

    /**
     * Second view-sized buffer with three roles: in FIT it holds the picture composed by
     * flushOverlay, during incremental renders it swaps places with viewBitmap, and during a zoom
     * fade it is the lower layer drawn by onDraw.
     */
    private Bitmap backBitmap;
    private Canvas backCanvas;
    /**
     * viewBitmap holds the drawn cells for MIDDLE and MAX at the current scroll. fullBitmap is the
     * thumbnail, with one square tile per cell, in which only stitched cells are painted.
     */
    private Bitmap viewBitmap;
    private Bitmap fullBitmap;
    private Canvas viewCanvas;
    private Canvas fullCanvas;
    private Bitmap patternBitmap;  // decoded pattern.png - splatted across full view
    /**
     * Erasing paint used by clearCellOverlay. It is created in rebuildFullBitmap, so that method
     * must have run before any cell is cleared from the thumbnail.
     */
    private Paint clearPaint;

    /**
     * Together these stop a thumbnail render that a newer rebuild has replaced: rebuildFullBitmap
     * sets rendering and increments renderGeneration, and the worker loop returns as soon as
     * either shows a newer rebuild. volatile makes each write to the counter visible to the worker
     * thread.
     */
    private boolean rendering;
    private volatile int renderGeneration;

    /**
     * srcRect covers the whole blank tile. Every tile drawn with it (outline, warning and tinted
     * pattern tiles) has to be that same size, which is why patternBitmap is scaled to the blank
     * tile. paletteRect covers paletteBitmap, which has one pixel per cell.
     */
    private Rect srcRect;
    private Rect cellRect;
    private Rect paletteRect;

    /**
     * Where the whole pattern sits in FIT mode, in view pixels: columns*fitScale wide and
     * rows*fitScale high, centred by offsetX and offsetY.
     */
    private RectF paletteRectF;

    private Bitmap blankBitmap;
    private Bitmap blankOutlineBitmap;
    private Bitmap warningBitmap;
    private Bitmap paletteBitmap;

    private Paint highlightPaint;
    private Paint ghostPaint;
    private Paint numberPaint;
    private Paint numberPaintBold;
    private Paint clearBitmapPaint;
    private Paint bitmapPaint;

    /**
     * True while nothing has changed since the last save. A gesture that touched the grid calls
     * onFirstEditSinceSave only while this is still true and then clears it. Undo and redo clear
     * it without a callback, and setSaveState resets it.
     */
    private boolean saveState = true;
    private boolean dragged = false;
    private boolean protectMode;
    private int viewWidth, viewHeight;
    /**
     * Inclusive cell range drawn by the last renderRegion. zoomIn treats visibleMinRow and
     * visibleMaxRow both at 0 as meaning there is no remembered zoomed view; resetZoom sets that
     * state when it leaves MAX.
     */
    private int visibleMaxCol, visibleMaxRow, visibleMinCol, visibleMinRow;
    /**
     * Scroll offsets of the last render. The incremental path shifts the previous frame by the
     * difference between these and the new offsets.
     */
    private int lastScrollX, lastScrollY;
    private int zoomMode = ZOOM_MODE_BASE;

    /**
     * FIT geometry: fitScale is pixels per cell, the smaller of width/columns and height/rows, and
     * the offsets centre the pattern. Example: a 1080 by 1920 view and a 100 by 150 pattern give
     * fitScale min(10.8, 12.8) = 10.8, offsetX 0 and offsetY (1920 - 1620) / 2 = 150.
     */
    private float offsetX, offsetY;
    private float fitScale;

    /**
     * Captured on the first two-finger move and again after each zoom step. Zooming and panning
     * are computed relative to these values rather than to the previous event.
     */
    private int pinchStartScrollX;
    private int pinchStartScrollY;
    private float pinchFocusX;
    private float pinchFocusY;

    /**
     * Offsets from a cell's top-left corner to the anchor of its label text. renderRegion
     * recomputes them for the current cell size, and markCell, unmarkCell and selectChar reuse
     * them when they redraw single cells.
     */
    float cellCenterX, cellCenterY;
    private int rows, columns;
    /**
     * cellSize is the current on-screen cell size. baseCellSize is the blank tile width, used in
     * MAX, and middleCellSize is three fifths of it, used in MIDDLE; a 90 px tile gives 90 and 54.
     */
    private int cellSize, baseCellSize, middleCellSize;
    /**
     * Pixel position of the grid's top-left corner in the view. It is normally zero or negative
     * and is clamped to viewWidth - cellSize*columns and viewHeight - cellSize*rows at the far
     * edges.
     */
    private int scrollX, scrollY;

    /**
     * Counts at the last auto-save point. updateProgress raises a new one when the combined drift
     * from these exceeds 100.
     */
    private int savedWrongCount;
    private int savedRemaining;

    /**
     * animating is set by setZoomScale and cleared when the fade ends. While it is set, onDraw
     * paints both fade layers and onTouchEvent swallows input. zoomScale is the cell size on the
     * zoomed side of the fade.
     */
    private boolean animating;
    private int zoomScale;
    private Paint paintFront, paintBack;
    private RectF dstRectFront, dstRectBack;
    private Rect srcRectAnim, srcRectBack;

    /**
     * Palette index of the selected color. Any value above 31, including this initial 256 and the
     * erase value 32, sends touches down the erase branch in onTouchEvent and handleDrag.
     */
    private char selectedChar = Character.MIN_VALUE + 256;
    /**
     * Intended palette index of each cell, assigned in order of first appearance while the source
     * bitmap is scanned.
     */
    private char[][] cellChars;
    /**
     * Maps each palette index to its ColorStat, which carries the color, its tinted tile and the
     * number of cells of that color not yet stitched correctly. Several loops look it up with 0 to
     * size-1, so the keys must run contiguously from 0.
     */
    private Map<Character, ColorStat> palette;
    /**
     * cellDone is set once a cell carries any stitch, right or wrong. cellHighlight marks cells
     * whose intended index equals the selection.
     */
    private boolean[][] cellDone;
    private boolean[][] cellHighlight;

    /**
     * Cell and finger position of the previous touch sample. handleDrag fills from here toward the
     * new sample and then moves these forward.
     */
    private int touchRow;
    private int touchColumn;
    private float touchX;
    private float touchY;

    /**
     * True during a single-finger gesture. A second finger clears it, so the rest of that gesture
     * neither draws nor counts as a tap.
     */
    private boolean touching;

    private ValueAnimator alphaAnimator;
    private boolean eraseMode;
    /**
     * cellWrong marks a stitched cell whose index differs from cellChars. cellWrongChar keeps the
     * index actually stitched, so that stitch can be drawn and restored by undo.
     */
    private boolean[][] cellWrong;
    private char[][] cellWrongChar;
    /**
     * Each set holds the CellEdits of one finger gesture. currentChanges gathers the gesture in
     * progress; ACTION_UP moves it onto undoStack, undo moves sets to redoStack and redo moves
     * them back.
     */
    private Stack<Set<CellEdit>> redoStack;
    private ArrayDeque<Set<CellEdit>> undoStack;
    private Set<CellEdit> currentChanges;

    private EditorControl crossStitchListener;

    /**
     * remainingCount counts cells not yet stitched correctly and wrongCount counts cells stitched
     * with the wrong index. completionOrder records the linear index row*columns+column of each
     * correct stitch in the order the stitches were made.
     */
    private int remainingCount;
    private ArrayList<Integer> completionOrder;
    private int wrongCount;

    private PatternPreview previewListener;
    /**
     * The two most recent press or release times in FIT mode, oldest first. ACTION_DOWN and
     * ACTION_UP each shift one in, so at release tapTimes[0] is the matching press, and a tap held
     * for at most 200 ms zooms in.
     */
    private long[] tapTimes = new long[2];
    /**
     * Key under which getSaveBitmap places its export bitmap in BitmapCache.instance. It is reused
     * across calls and removed by release.
     */
    private String cacheKey = null;
    /**
     * Finger distance when the current pinch step began. 0 means no step is in progress, and the
     * next two-finger move records a new start.
     */
    private double pinchStartDistance;
    private int pinchStartCellSize;

    public CrossStitchView(Context context) {
        this(context, null);
    }

    /**
     * Loads the tile images and derives the cell sizes from the blank tile, so it must run before
     * anything is drawn; each decoded bitmap is registered with BitmapCache under the view's tag.
     * If reading the raw pattern throws IOException, patternBitmap stays null.
     */
    private void initResources() {
        blankBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank);
        BitmapCache.addBitmap(blankBitmap, "CrossStitchView");
        blankOutlineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank_outline);
        BitmapCache.addBitmap(blankOutlineBitmap, "CrossStitchView");
        srcRect = new Rect(0, 0, blankBitmap.getWidth(), blankBitmap.getHeight());
        InputStream stream = null;
        try {
            stream = getResources().openRawResource(R.raw.pattern);
            byte[] bytes = AnimationLoader.readBytes(stream);
            Bitmap pattern = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            // Scaled to the blank tile's size so each tinted copy can be drawn with srcRect, like
            // the other tiles.
            pattern = Bitmap.createScaledBitmap(pattern, blankBitmap.getWidth(), blankBitmap.getHeight(), true);
            patternBitmap = pattern;

            BitmapCache.addBitmap(patternBitmap, "CrossStitchView");
        } catch (IOException ignored) {
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
            }
        }
        warningBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_blank_warning);
        BitmapCache.addBitmap(warningBitmap, "CrossStitchView");

        baseCellSize = blankBitmap.getWidth();
        cellSize = middleCellSize = blankBitmap.getWidth() * 3 / 5;
        cellRect = new Rect();

        highlightPaint = new Paint();
        numberPaint = new Paint();
        numberPaintBold = new Paint();
        clearBitmapPaint = new Paint();
        ghostPaint = new Paint();
        // Alpha 35 of 255 keeps the source bitmap faint behind the stitched cells in FIT mode.
        ghostPaint.setAlpha(35);
        numberPaint.setTextAlign(Paint.Align.CENTER);
        numberPaintBold.setTextAlign(Paint.Align.CENTER);
        numberPaint.setColor(0xFF6C5E33);
        numberPaintBold.setColor(0xFF000000);
        // Translucent black (alpha 0x4C) darkens the unstitched cells of the selected color.
        highlightPaint.setColor(0x4C000000);
        numberPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        numberPaintBold.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        numberPaint.setAntiAlias(true);
        numberPaintBold.setAntiAlias(true);

        bitmapPaint = new Paint();
        bitmapPaint.setStrokeJoin(Paint.Join.ROUND);
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND);
        bitmapPaint.setAntiAlias(true);
        clearBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        redoStack = new Stack<>();
        // The capacity is only an initial size; the limit of ten strokes is applied in ACTION_UP.
        undoStack = new ArrayDeque<>(10);
        currentChanges = new HashSet<>();
        srcRectBack = new Rect();
        dstRectFront = new RectF();
        dstRectBack = new RectF();
        srcRectAnim = new Rect();
        paintFront = new Paint();
        paintBack = new Paint();
        paintFront.setAntiAlias(true);
        paintBack.setAntiAlias(true);

        // Layout changes are what create viewBitmap, so without this listener nothing would ever
        // be drawn.
        addOnLayoutChangeListener(this);
    }

    /**
     * Arms the zoom fade: the next refreshContent or renderRegion sees animating and starts
     * animateFade, with this cell size as the zoomed scale. The parameter shadows the field of the
     * same name.
     */
    private void setZoomScale(int baseCellSize) {
        animating = true;
        this.zoomScale = baseCellSize;
    }

    /* Recreates the thumbnail bitmap and fills in the finished cells on a worker thread. */
    private void rebuildFullBitmap() {
        // Tile size in the thumbnail: one pixel more than the integer fit size, so the thumbnail
        // is scaled down slightly into paletteRectF. Example: a 1080 by 1920 view with 100 by 150
        // cells gives min(10, 12) + 1 = 11, which makes a 1100 by 1650 bitmap.
        final int scale = Math.min(viewWidth / columns, viewHeight / rows) + 1;

        Bitmap old = fullBitmap;
        fullBitmap = Bitmap.createBitmap(columns * scale, rows * scale, Bitmap.Config.ARGB_8888);
        fullCanvas = new Canvas(fullBitmap);
        BitmapCache.replaceBitmap(fullBitmap, old, "CrossStitchView");

        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setColor(Color.BLACK);

        // A later rebuild sets the flag again and bumps the generation, which makes a loop still in
        // progress return early.
        rendering = true;
        // The worker keeps its own copies of the generation and the canvas, so a later rebuild
        // that replaces fullCanvas cannot redirect this loop's drawing into the new bitmap.
        final int generation = ++renderGeneration;
        final Canvas canvas = fullCanvas;
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // The pattern tile is scaled once to the thumbnail tile size and then tinted per
                // color.
                Bitmap sym = patternBitmap;
                sym = Bitmap.createScaledBitmap(sym, scale, scale, true);

                // Tinted tiles are created lazily for this run, one per palette index, so a
                // pattern of any size tints at most as many tiles as it has colors.
                HashMap<Character, Bitmap> cache = new HashMap<>(32);
                int top = 0;
                SystemClock.sleep(10);
                // The worker clears the flag only after a short pause, and any later rebuild
                // changes the generation and stops this loop.
                rendering = false;
                for (int i = 0; i < rows; i++) {
                    int left = 0;
                    for (int j = 0; j < columns; j++) {
                        if (rendering || generation != renderGeneration) {
                            return;
                        }
                        if (cellDone[i][j]) {
                            // Wrong stitches show the color actually stitched, matching drawCell
                            // and updateCellTile.
                            char symbol = cellWrong[i][j] ? cellWrongChar[i][j] : cellChars[i][j];
                            Bitmap bitmap = cache.get(symbol);
                            if (bitmap == null) {
                                bitmap = BitmapUtils.INSTANCE.tintBitmap(sym, palette.get(symbol).getColor());
                                cache.put(symbol, bitmap);
                            }
                            canvas.drawBitmap(bitmap, left, top, null);
                        }
                        left += scale;
                    }
                    top += scale;
                }
                // Until the post below runs, FIT mode shows the picture last composed by
                // flushOverlay, which may not yet include the cells drawn in this loop.
                SystemClock.sleep(1000);
                // Composed on the UI thread, which also creates and swaps backBitmap/backCanvas.
                post(new Runnable() {
                    @Override
                    public void run() {
                        flushOverlay();
                        invalidate();
                    }
                });
            }
        }, Priority.RUN_NOW);
    }

    /**
     * Scrolls with a 500 ms animation so that cell (i, j) ends up centred, or as near to the
     * centre as the grid edges allow. Example: cellSize 60, a 1080 px wide view, 100 columns and j
     * = 50 give cx = 3030, which is far from both edges, so newX = 540 - 3030 = -2490.
     */
    private void animateScrollTo(final int i, final int j) {
        int cx = j * cellSize + cellSize / 2;
        int cy = i * cellSize + cellSize / 2;
        final int newX;
        final int newY;
        if (cx < viewWidth / 2) {
            newX = 0;
        } else if ((columns - j) * cellSize - cellSize / 2 <= viewWidth / 2) {
            newX = viewWidth - columns * cellSize;
        } else {
            newX = viewWidth / 2 - cx;
        }
        if (cy < viewHeight / 2) {
            newY = 0;
        } else if ((rows - i) * cellSize - cellSize / 2 <= viewHeight / 2) {
            newY = viewHeight - rows * cellSize;
        } else {
            newY = viewHeight / 2 - cy;
        }
        final int distX = newX - scrollX;
        final int distY = newY - scrollY;
        // The value runs from 1 to 0, so newX - distX*fraction starts at the current scroll and
        // ends exactly at newX. Each frame does a full refresh.
        ValueAnimator va = ValueAnimator.ofFloat(1, 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                scrollX = newX - (int) (distX * fraction);
                scrollY = newY - (int) (distY * fraction);
                refresh();
            }
        });
        va.setInterpolator(new AccelerateDecelerateInterpolator());
        va.setDuration(500);
        va.start();
    }

    /**
     * Full redraw of the current mode, followed by invalidate.
     */
    private void refresh() {
        refreshContent(true);
    }

    /**
     * In FIT it recomposes the overview and reports fit mode to both listeners, fading out of the
     * zoomed view when setZoomScale armed a transition. Otherwise it picks the cell size for the
     * mode and redraws the visible region from scratch; renderRegion then starts any pending fade
     * in.
     */
    private void refreshContent(boolean invalidate) {
        if (zoomMode == ZOOM_MODE_FIT) {
            flushOverlay();
            previewListener.onFitMode();

            crossStitchListener.onFitModeChanged(true);
            if (animating) {
                animateFade(false);
            } else if (invalidate) {
                invalidate();
            }
        } else {
            // middleCellSize (3/5 of the tile) is used in the middle zoom and baseCellSize (the
            // full tile) in the max zoom. Example: a 100 px tile gives 60 and 100.
            if (zoomMode == ZOOM_MODE_MIDDLE) {
                cellSize = middleCellSize;
            } else {
                cellSize = baseCellSize;
            }
            renderRegion(false, scrollX, scrollY, cellSize, invalidate);

            crossStitchListener.onFitModeChanged(false);
        }

    }

    // When incremental, the previous frame is shifted and only the newly exposed cells are drawn.
    private void renderRegion(boolean incremental, int scrollX, int scrollY, int cellSize, boolean invalidate) {
        // Nothing can be drawn before onLayoutChange has created the buffer.
        if (viewBitmap == null) {
            return;
        }
        int left = (-scrollY) / cellSize;
        int top = (-scrollX) / cellSize;
        int right = (viewHeight - scrollY - 1) / cellSize;
        int bottom = (viewWidth - scrollX - 1) / cellSize;
        int minRow = left < 0 ? 0 : (rows <= left ? rows - 1 : left);
        int maxRow = right < 0 ? 0 : (rows <= right ? rows - 1 : right);
        int minCol = top < 0 ? 0 : (columns <= top ? columns - 1 : top);
        int maxCol = bottom < 0 ? 0 : (columns <= bottom ? columns - 1 : bottom);

        numberPaint.setTextSize(cellSize * 0.6f);
        numberPaintBold.setTextSize(cellSize * 0.6f);

        Paint.FontMetrics fontMetrics = numberPaint.getFontMetrics();
        cellCenterX = cellSize / 2f;
        // ascent is negative, so the baseline lands below the cell centre by about half the text
        // height, which centres the glyph vertically.
        cellCenterY = cellSize / 2f - (fontMetrics.ascent + fontMetrics.leading) / 2f;

        if (!incremental) {
            viewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawRegion(minRow, minCol, maxRow, maxCol, scrollX, scrollY, cellSize, cellCenterX, cellCenterY);
        } else {
            if (backBitmap == null) {
                // Created lazily at the view size the first time a scroll is rendered
                // incrementally.
                backBitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                backCanvas = new Canvas(backBitmap);
                BitmapCache.addBitmap(backBitmap, "CrossStitchView");
                backCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
            // Swapping the buffers leaves the previous frame in backBitmap, from which it is then
            // copied, shifted.
            Bitmap temp = viewBitmap;
            Canvas canvas = viewCanvas;
            viewCanvas = backCanvas;
            viewBitmap = backBitmap;
            backBitmap = temp;
            backCanvas = canvas;
            viewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            // The old frame moves by the scroll change: scrolling from -100 to -160 draws it at
            // -60, that is 60 px to the left.
            viewCanvas.drawBitmap(backBitmap, scrollX - lastScrollX, scrollY - lastScrollY, null);
            // The four strips are the rows above and below the previously drawn range and the
            // columns to its left and right. Each strip includes the old boundary line because
            // drawRegion's limits are inclusive.
            drawRegion(minRow, minCol, visibleMinRow, maxCol, scrollX, scrollY, cellSize, cellCenterX, cellCenterY);
            drawRegion(minRow, minCol, maxRow, visibleMinCol, scrollX, scrollY, cellSize, cellCenterX, cellCenterY);
            drawRegion(visibleMaxRow, minCol, maxRow, maxCol, scrollX, scrollY, cellSize, cellCenterX, cellCenterY);
            drawRegion(minRow, visibleMaxCol, maxRow, maxCol, scrollX, scrollY, cellSize, cellCenterX, cellCenterY);
        }

        // The preview is told the visible cell range after every render, full or incremental.
        previewListener.onVisibleRegionChanged(minRow, minCol, maxRow, maxCol);

        // Remembers the drawn range for the next incremental render. unmarkCell and selectChar use
        // it to skip cells that are off screen.
        visibleMinRow = minRow;
        visibleMinCol = minCol;
        visibleMaxRow = maxRow;
        visibleMaxCol = maxCol;
        lastScrollX = scrollX;
        lastScrollY = scrollY;

        // A pending zoom transition fades from the overview into this freshly drawn frame.
        if (animating) {
            animateFade(true);
        }
        if (invalidate) {
            invalidate();
        }
    }

    /**
     * Used while panning with two fingers. It picks the cell size for the mode and renders
     * incrementally, so only cells newly scrolled into view are drawn.
     */
    private void renderCurrentZoom() {
        if (zoomMode == ZOOM_MODE_MIDDLE) {
            cellSize = middleCellSize;
        } else {
            cellSize = baseCellSize;
        }
        renderRegion(true, scrollX, scrollY, cellSize, true);
    }

    /**
     * Draws rows minRow through minRowI and columns minCol through maxColI, both ends inclusive,
     * at the scroll offset plus index times cellSize. An empty range draws nothing.
     */
    private void drawRegion(int minRow, int minCol, int minRowI, int maxColI, int scrollX, int scrollY, int cellSize, float cellCenterX, float cellCenterY) {
        int top = scrollY + minRow * cellSize;
        for (int i = minRow; i <= minRowI; i++) {
            int left = scrollX + minCol * cellSize;
            for (int j = minCol; j <= maxColI; j++) {
                drawCell(i, j, left, top, cellSize, cellCenterX, cellCenterY);
                left += cellSize;
            }
            top += cellSize;
        }
    }

    /* ----------------------------------------------------------- */
    /*  drawCell - per-cell blit. Branches:                        */
    /*   - cellDone && !cellWrong  -> outline tile + color tile    */
    /*   - cellDone &&  cellWrong  -> wrong color + warning overlay*/
    /*   - !cellDone &&  cellHighlight -> drawRect + symbolBold    */
    /*   - !cellDone && !cellHighlight -> symbolPlain only         */
    /* The symbol comes from cellChars[] looked up in SYMBOLS[]    */
    /* and is drawn with numberPaint/numberPaintBold.              */
    /* ----------------------------------------------------------- */
    private void drawCell(int i, int j, int left, int top, int cellSize, float cellCenterX, float cellCenterY) {
        // Returns early for calls made by markCell and others before layout has created a canvas.
        if (viewCanvas == null) {
            return;
        }
        cellRect.set(left, top, left + cellSize, top + cellSize);
        if (cellDone[i][j]) {
            // The outline tile goes underneath, so a stitched cell keeps the grid look behind its
            // colored tile.
            viewCanvas.drawBitmap(blankOutlineBitmap, srcRect, cellRect, bitmapPaint);
            if (cellWrong[i][j]) {
                Bitmap bitmap = palette.get(cellWrongChar[i][j]).getBitmap();
                viewCanvas.drawBitmap(bitmap, srcRect, cellRect, bitmapPaint);
                viewCanvas.drawBitmap(warningBitmap, srcRect, cellRect, bitmapPaint);
            } else {
                Bitmap bitmap = palette.get(cellChars[i][j]).getBitmap();
                viewCanvas.drawBitmap(bitmap, srcRect, cellRect, bitmapPaint);
            }

        } else {
            /**blank：1、高亮 2、text；*/
            viewCanvas.drawBitmap(blankBitmap, srcRect, cellRect, bitmapPaint);
            if (cellHighlight[i][j]) {
                viewCanvas.drawRect(cellRect, highlightPaint);
                // drawText with offset cellChars[i][j] and count 1 draws the single label at that
                // index of SYMBOLS, so cell indexes must stay below 32.
                viewCanvas.drawText(SYMBOLS, cellChars[i][j], 1, left + cellCenterX, top + cellCenterY, numberPaintBold);
            } else {
                viewCanvas.drawText(SYMBOLS, cellChars[i][j], 1, left + cellCenterX, top + cellCenterY, numberPaint);
            }
        }
    }

    /* Fills or erases the cells between the last touched cell and the current one, */
    /* following the drag direction in 45 degree sectors.                           */
    private void handleDrag(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The cell under the finger, clamped to the grid so that dragging past an edge keeps
        // working on the border cells.
        int r0 = (int) (y - scrollY) / cellSize;
        int c0 = (int) (x - scrollX) / cellSize;
        if (r0 < 0) {
            r0 = 0;
        } else if (r0 >= rows) {
            r0 = rows - 1;
        }
        if (c0 < 0) {
            c0 = 0;
        } else if (c0 >= columns) {
            c0 = columns - 1;
        }
        final int deltaRow = Math.abs(r0 - touchRow);
        final int deltaColumn = Math.abs(c0 - touchColumn);

        int[] rowsToCheck;
        int[] colsToCheck;
        // Moving into a neighbouring cell, diagonals included, edits just that cell. Staying in
        // the same cell only updates the stored position.
        if (deltaRow <= 1 && deltaColumn <= 1) {
            if (deltaRow + deltaColumn == 0) {
                touchX = x;
                touchY = y;
                touchRow = r0;
                touchColumn = c0;
                return;
            }
            rowsToCheck = new int[]{r0};
            colsToCheck = new int[]{c0};
        } else {
            // After the flip, the angle runs counterclockwise with screen up as 90: 0 is right,
            // 180 left and 270 down. Each 45 degree sector around these axes fills every cell from
            // the previous cell out to the new column or row, along the previous row or column.
            // The diagonal sectors edit only the landing cell.
            double angle = Math.atan2(y - touchY, x - touchX) * (180 / Math.PI);
            if (angle < 0) {
                angle += 360;
            }
            angle = 360 - angle;
            // Example: the last cell is (5, 5) and a fast move lands on (5, 9) heading right.
            // deltaColumn is 4, so (5, 6), (5, 7), (5, 8) and (5, 9) are checked.
            if (angle < 22.5 || angle > 337.5) {
                rowsToCheck = new int[deltaColumn];
                colsToCheck = new int[deltaColumn];
                for (int i = 0; i < deltaColumn; i++) {
                    rowsToCheck[i] = touchRow;
                    colsToCheck[i] = touchColumn + i + 1;
                }
            } else if (angle > 67.5 && angle < 112.5) {
                rowsToCheck = new int[deltaRow];
                colsToCheck = new int[deltaRow];
                for (int i = 0; i < deltaRow; i++) {
                    // Up on screen means decreasing row numbers.
                    rowsToCheck[i] = touchRow - i - 1;
                    colsToCheck[i] = touchColumn;
                }
            } else if (angle > 157.5 && angle < 202.5) {
                rowsToCheck = new int[deltaColumn];
                colsToCheck = new int[deltaColumn];
                for (int i = 0; i < deltaColumn; i++) {
                    rowsToCheck[i] = touchRow;
                    colsToCheck[i] = touchColumn - i - 1;
                }
            } else if (angle > 247.5 && angle < 292.5) {
                rowsToCheck = new int[deltaRow];
                colsToCheck = new int[deltaRow];
                for (int i = 0; i < deltaRow; i++) {
                    rowsToCheck[i] = touchRow + i + 1;
                    colsToCheck[i] = touchColumn;
                }
            } else {
                rowsToCheck = new int[]{r0};
                colsToCheck = new int[]{c0};
            }
        }
        for (int i = 0; i < rowsToCheck.length; i++) {
            // touchRow and touchColumn from ACTION_DOWN are not clamped, so a stroke that began
            // off the grid can generate cells outside it; those cells are skipped.
            if (rowsToCheck[i] >= 0 && rowsToCheck[i] < rows && colsToCheck[i] >= 0 && colsToCheck[i] < columns) {
                // Same rules as ACTION_DOWN: only stitched cells are erased and only unstitched
                // cells are filled, and each change is recorded in currentChanges before it is
                // applied.
                if (eraseMode || selectedChar > Character.MIN_VALUE + 31) {
                    if (cellDone[rowsToCheck[i]][colsToCheck[i]]) {
                        // Erasing a correct stitch raises its color's count again, so only then
                        // can that color become unfinished. The recorded symbol is the one
                        // actually stitched, so undo puts back the same stitch.
                        boolean turnWrong = !cellWrong[rowsToCheck[i]][colsToCheck[i]];
                        currentChanges.add(new CellEdit(rowsToCheck[i], colsToCheck[i], true, cellWrong[rowsToCheck[i]][colsToCheck[i]] ? cellWrongChar[rowsToCheck[i]][colsToCheck[i]] : cellChars[rowsToCheck[i]][colsToCheck[i]]));
                        unmarkCell(rowsToCheck[i], colsToCheck[i], false);
                        previewListener.onCellCleared(rowsToCheck[i], colsToCheck[i], false);
                        clearCellOverlay(rowsToCheck[i], colsToCheck[i]);
                        if (turnWrong) {
                            notifyColorUnfinished(cellChars[rowsToCheck[i]][colsToCheck[i]]);
                        }
                    }
                } else if (!cellDone[rowsToCheck[i]][colsToCheck[i]]) {
                    // In protect mode a cell accepts only its own intended index, so no wrong
                    // stitches can be made.
                    if (!protectMode || selectedChar == cellChars[rowsToCheck[i]][colsToCheck[i]]) {
                        currentChanges.add(new CellEdit(rowsToCheck[i], colsToCheck[i], false, selectedChar));
                        fillCell(rowsToCheck[i], colsToCheck[i], false);
                    }
                }
            }
        }
        // Checked once per move event, not once per cell. It reports again on every event while
        // the color's count is 0.
        if (!eraseMode && selectedChar <= Character.MIN_VALUE + 31) {
            notifyColorDone(selectedChar);
        }
        touchX = x;
        touchY = y;
        touchRow = r0;
        touchColumn = c0;
        // The cells were edited without invalidating, so one invalidate and one preview refresh
        // cover the whole batch.
        invalidate();
        previewListener.refresh();
    }

    /**
     * Tells the preview first, then updates the counts and the on-screen cell, then paints the
     * thumbnail tile. It returns false when the cell was already stitched, but the preview and
     * thumbnail steps still run in that case.
     */
    private boolean fillCell(int row, int col, boolean invalidate) {
        previewListener.onCellFilled(row, col, palette.get(selectedChar).getColor(), invalidate);
        boolean changed = markCell(row, col, invalidate, selectedChar);
        updateCellTile(row, col);
        return changed;
    }

    /**
     * Stitches a cell with colorIndex. It returns false without any change if the cell is already
     * stitched, so counts are never taken twice. A matching index lowers remainingCount and the
     * color's count and is appended to completionOrder; any other index raises wrongCount and
     * records the stitched index.
     */
    private boolean markCell(int row, int column, boolean invalidate, char colorIndex) {
        if (cellDone[row][column]) {
            return false;
        }
        cellDone[row][column] = true;
        if (cellChars[row][column] == colorIndex) {
            remainingCount--;
            palette.get(colorIndex).decrease();
            if (completionOrder != null) {
                completionOrder.add(row * columns + column);
            }
        } else {
            wrongCount++;
            cellWrong[row][column] = true;
            cellWrongChar[row][column] = colorIndex;
        }
        // Redraws the cell at its scroll position whether or not it is on screen; drawing outside
        // the bitmap simply has no visible effect.
        drawCell(row, column, scrollX + column * cellSize, scrollY + row * cellSize, cellSize, cellCenterX, cellCenterY);
        if (invalidate) {
            invalidate();
        }
        return true;
    }

    /**
     * Paints a stitched cell's tile into the thumbnail at its grid position. The tile size is
     * recovered from the thumbnail width, which matches the scale chosen in rebuildFullBitmap.
     */
    private void updateCellTile(int row, int column) {
        int cellSize = fullBitmap.getWidth() / columns;
        cellRect.set(column * cellSize, row * cellSize, column * cellSize + cellSize, row * cellSize + cellSize);
        if (cellWrong[row][column]) {
            Bitmap bitmap = palette.get(cellWrongChar[row][column]).getBitmap();
            fullCanvas.drawBitmap(bitmap, srcRect, cellRect, bitmapPaint);
        } else {
            Bitmap bitmap = palette.get(cellChars[row][column]).getBitmap();
            fullCanvas.drawBitmap(bitmap, srcRect, cellRect, bitmapPaint);
        }
    }

    /**
     * Reverses markCell: a wrong stitch lowers wrongCount, and a correct one returns the cell to
     * remainingCount and to its color's count. cellWrongChar is left as it was, since it is read
     * only while cellWrong is set. Returns false when the cell was not stitched.
     */
    private boolean unmarkCell(int row, int column, boolean invalidate) {
        if (cellDone[row][column]) {
            if (cellWrong[row][column]) {
                cellWrong[row][column] = false;
                wrongCount--;
            } else {
                remainingCount++;
                palette.get(cellChars[row][column]).increase();
            }
            cellDone[row][column] = false;
            int left = scrollX + column * cellSize;
            int top = scrollY + row * cellSize;
            // Off-screen cells are not redrawn here; the next full or incremental render draws
            // them.
            if (row >= visibleMinRow && row <= visibleMaxRow && column >= visibleMinCol && column <= visibleMaxCol) {
                drawCell(row, column, left, top, cellSize, cellCenterX, cellCenterY);
            }
            if (invalidate) {
                invalidate();
            }
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the derived state after restoreSnapshot: the one-pixel-per-cell source bitmap, the
     * color list, the highlights and, once the view is laid out, the FIT geometry and the
     * thumbnail. Returns null without changing anything if a cell's index has no palette entry.
     */
    private List<Integer> buildPalette() {

        int[] colors = new int[rows * columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                ColorStat stat = palette.get(cellChars[i][j]);
                if (stat == null) {
                    return null;
                }
                colors[i * columns + j] = palette.get(cellChars[i][j]).getColor();
            }
        }
        // With width columns and height rows, pixel (j, i) takes colors[i*columns + j], recreating
        // the source bitmap from the intended colors.
        paletteBitmap = Bitmap.createBitmap(colors, columns, rows, Bitmap.Config.ARGB_8888);
        BitmapCache.addBitmap(paletteBitmap, "CrossStitchView");
        paletteRect = new Rect(0, 0, paletteBitmap.getWidth(), paletteBitmap.getHeight());

        List<Integer> colorArray = new ArrayList<>(32);
        // Each list position equals its palette index, which relies on the keys running from 0 to
        // size-1.
        for (char i = 0; i < palette.size(); i++) {
            ColorStat stat = palette.get(i);
            colorArray.add(i, stat.getColor());
        }
        cellHighlight = new boolean[rows][columns];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (cellChars[i][j] == selectedChar) {
                    cellHighlight[i][j] = true;
                }
            }
        }
        if (viewBitmap != null) {
            fitScale = Math.min((float) viewWidth / columns, (float) viewHeight / rows);
            offsetX = (viewWidth - columns * fitScale) / 2f;
            offsetY = (viewHeight - rows * fitScale) / 2f;
            paletteRectF = new RectF(offsetX, offsetY, offsetX + columns * fitScale, offsetY + rows * fitScale);
            rebuildFullBitmap();
            if (zoomMode != ZOOM_MODE_FIT) {
                // Only the far-edge limit is applied here, for a scroll that was saved with a
                // different view size.
                scrollX = Math.max(scrollX, viewWidth - cellSize * columns);
                scrollY = Math.max(scrollY, viewHeight - cellSize * rows);
            }
            // The refresh is posted rather than run directly, as in loadPattern.
            handler.sendEmptyMessage(MSG_ZOOM);
        }
        // Called whether or not the view is laid out.
        previewListener.onPatternRestored(cellChars, cellDone, cellWrong, cellWrongChar, palette, paletteBitmap);
        return colorArray;
    }

    /**
     * Composes the FIT picture into backBitmap: the source bitmap at ghostPaint's low alpha, then
     * the thumbnail of stitched cells scaled over the same rectangle, so each unstitched cell
     * shows a faint hint of its color.
     */
    private void flushOverlay() {
        if (viewBitmap == null) {
            return;
        }
        // Recreated only when the size differs, otherwise cleared and reused.
        if (backBitmap == null || backBitmap.getHeight() != viewBitmap.getHeight() || backBitmap.getWidth() != viewBitmap.getWidth()) {
            Bitmap old = backBitmap;
            backBitmap = Bitmap.createBitmap(viewBitmap.getWidth(), viewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            backCanvas = new Canvas(backBitmap);
            BitmapCache.replaceBitmap(backBitmap, old, "CrossStitchView");
        } else {
            backCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        backCanvas.drawBitmap(paletteBitmap, paletteRect, paletteRectF, ghostPaint);
        // This local shadows the field; it covers the whole thumbnail, not the blank tile.
        Rect srcRect = new Rect(0, 0, fullBitmap.getWidth(), fullBitmap.getHeight());
        backCanvas.drawBitmap(fullBitmap, srcRect, paletteRectF, bitmapPaint);
    }

    /**
     * Erases one tile of the thumbnail with the CLEAR paint, so the faint source color shows
     * through again in FIT mode.
     */
    private void clearCellOverlay(int i, int j) {
        int tileSize = fullBitmap.getWidth() / columns;
        fullCanvas.drawRect(j * tileSize, i * tileSize, j * tileSize + tileSize, i * tileSize + tileSize, clearPaint);
    }

    /**
     * Reports the color finished when its count is 0. It reports again on every call while the
     * count stays at 0, not only when the count first reaches 0.
     */
    private void notifyColorDone(char color) {
        ColorStat stat = palette.get(color);
        if (stat.getCount() == 0) {
            if (crossStitchListener != null) {
                crossStitchListener.onColorFinished(color);
            }
        }
    }

    /**
     * Reports the color unfinished whenever its count is above 0.
     */
    private void notifyColorUnfinished(char color) {
        ColorStat stat = palette.get(color);
        if (stat.getCount() > 0) {
            if (crossStitchListener != null) {
                crossStitchListener.onColorUnfinished(color);
            }
        }
    }

    /**
     * Runs after each gesture, undo and redo. If the color counts no longer add up to
     * remainingCount, both are rebuilt from the grid, counting every cell that is unstitched or
     * stitched wrong under its intended color.
     */
    private void updateProgress() {
        int count = 0;
        for (char i : palette.keySet()) {
            count += palette.get(i).getCount();
        }
        if (remainingCount != count) {
            for (char i : palette.keySet()) {
                palette.get(i).clearCount();
            }
            remainingCount = 0;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    if (!cellDone[i][j] || cellWrong[i][j]) {
                        remainingCount++;
                        palette.get(cellChars[i][j]).increase();
                    }
                }
            }
        }
        // When there are wrong stitches, only their number is reported. Otherwise the remaining
        // count is shown when it is at most 100 and hidden above that.
        if (crossStitchListener != null) {
            if (wrongCount > 0) {
                crossStitchListener.onWrongCountChanged(wrongCount);
            } else {
                if (remainingCount <= 100) {
                    crossStitchListener.onRemainingCountChanged(remainingCount);
                } else {
                    crossStitchListener.onRemainingHidden();
                }
                crossStitchListener.onNoWrongStitches();
            }
        }
        // Example: saved at 5000 remaining and 0 wrong, now at 4950 remaining and 51 wrong, gives
        // 50 + 51 = 101. An auto-save point is raised and the baselines move to the current
        // counts.
        if (Math.abs(savedRemaining - remainingCount) + Math.abs(savedWrongCount - wrongCount) > 100) {
            crossStitchListener.onAutoSavePoint();
            previewListener.onProgressChanged(cellChars, cellDone, cellWrong, cellWrongChar, palette);
            savedRemaining = remainingCount;
            savedWrongCount = wrongCount;
        }
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    /**
     * True once onLayoutChange has allocated the view buffer.
     */
    public boolean isLoaded() {
        return viewBitmap != null && viewCanvas != null;
    }

    public boolean isFitMode() {
        return zoomMode == ZOOM_MODE_FIT;
    }

    /**
     * Scans row by row for the first wrong stitch and scrolls to it. If it finds none, it treats
     * the wrong count as stale, zeroes it and its saved baseline, and reports no wrong stitches.
     */
    public boolean scrollToNextWrong() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (cellWrong[i][j]) {
                    animateScrollTo(i, j);
                    return true;
                }
            }
        }
        wrongCount = 0;
        savedWrongCount = 0;
        crossStitchListener.onNoWrongStitches();
        return false;
    }

    /**
     * Same scan, for the first cell that is unstitched or stitched wrong. When none is found, the
     * remaining count is zeroed and hidden.
     */
    public boolean scrollToNextUnfinished() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                if (!cellDone[i][j] || cellWrong[i][j]) {
                    animateScrollTo(i, j);
                    return true;
                }
            }
        }
        remainingCount = 0;
        savedRemaining = 0;
        crossStitchListener.onRemainingHidden();
        return false;
    }

    /**
     * Drops the export bitmap by its key, then calls removeKeySize with the tag under which this
     * view registered its bitmaps.
     */
    public void release() {
        if (cacheKey != null) {
            BitmapCache.instance.remove(cacheKey);
        }
        BitmapCache.removeKeySize("CrossStitchView");
    }

    /**
     * Selects a palette index and moves the highlights. Any index except 32 leaves erase mode,
     * which is how enableEraseMode keeps erase mode on by selecting ' '.
     */
    public void selectChar(char symbol) {
        if (symbol != Character.MIN_VALUE + 32) {
            eraseMode = false;
        }
        selectedChar = symbol;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // In the zoomed modes, previously highlighted unstitched cells on screen are
                // redrawn plain. In FIT only the flags change, since cells are not drawn there.
                if (zoomMode != ZOOM_MODE_FIT) {
                    if (cellHighlight[i][j] && !cellDone[i][j]) {
                        cellHighlight[i][j] = false;
                        if (i >= visibleMinRow && i <= visibleMaxRow && j >= visibleMinCol && j <= visibleMaxCol) {
                            int left = scrollX + j * cellSize;
                            int top = scrollY + i * cellSize;
                            drawCell(i, j, left, top, cellSize, cellCenterX, cellCenterY);
                        }
                    }
                }
                if (cellChars[i][j] == symbol) {
                    cellHighlight[i][j] = true;
                    // Stitched cells keep the flag, but drawCell ignores it for them, so only
                    // unstitched cells are redrawn.
                    if (!cellDone[i][j]) {
                        if (i >= visibleMinRow && i <= visibleMaxRow && j >= visibleMinCol && j <= visibleMaxCol && zoomMode != ZOOM_MODE_FIT) {
                            int left = scrollX + j * cellSize;
                            int top = scrollY + i * cellSize;
                            drawCell(i, j, left, top, cellSize, cellCenterX, cellCenterY);
                        }
                    }
                } else {
                    cellHighlight[i][j] = false;
                }
            }
        }
        invalidate();
    }

    /**
     * Reapplies the stroke most recently reverted by undo(), in its original direction, and moves
     * it back to undoStack. The result tells whether further strokes can still be reapplied.
     */
    public Boolean redo() {
        if (!redoStack.isEmpty()) {
            // Redo counts as a change, so saveState becomes false.
            saveState = false;
            Set<CellEdit> action = redoStack.pop();
            // Appended at the tail, where undo takes from, so an undo right after a redo reverts
            // the same stroke.
            undoStack.add(action);
            for (CellEdit edit : action) {
                if (edit.isErase()) {
                    unmarkCell(edit.getRow(), edit.getColumn(), false);
                    previewListener.onCellCleared(edit.getRow(), edit.getColumn(), false);
                    clearCellOverlay(edit.getRow(), edit.getColumn());
                    notifyColorUnfinished(edit.getSymbol());
                } else {
                    markCell(edit.getRow(), edit.getColumn(), false, edit.getSymbol());
                    previewListener.onCellFilled(edit.getRow(), edit.getColumn(), palette.get(edit.getSymbol()).getColor(), false);
                    updateCellTile(edit.getRow(), edit.getColumn());
                    notifyColorDone(edit.getSymbol());
                }
            }
            updateProgress();
            invalidate();
            previewListener.refresh();
        }
        return !redoStack.isEmpty();
    }

    /**
     * Erases every wrong stitch from the grid, the thumbnail and the preview. remainingCount is
     * unaffected, since unmarking a wrong cell only lowers wrongCount, and redoStack is left as it
     * is.
     */
    public void clearWrongCells() {
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // Only wrong cells are cleared. Clearing undoStack means earlier strokes can no
                // longer be reverted.
                if (cellWrong[i][j]) {
                    unmarkCell(i, j, false);
                    previewListener.onCellCleared(i, j, false);
                    clearCellOverlay(i, j);
                }
            }
        }
        // Set to 0 outright rather than relying only on the decrements in unmarkCell.
        wrongCount = 0;
        if (crossStitchListener != null) {
            crossStitchListener.onNoWrongStitches();
        }
        undoStack.clear();
        invalidate();
        previewListener.refresh();
    }

    /**
     * The flag is set first, and selecting ' ' (index 32) does not clear it. A pattern accepted by
     * loadPattern uses indexes 0 to 31 only, so no cell is highlighted.
     */
    public void enableEraseMode() {
        eraseMode = true;
        selectChar(' ');
    }

    /**
     * Builds a fresh grid from a bitmap with one pixel per cell and returns the colors in index
     * order, or null when there are more than 32. Every cell starts unstitched. When DebugSettings
     * reports isFillAll, it diverts to loadPatternFast.
     */
    public List<Integer> loadPattern(Bitmap palette) {
        if (DebugSettings.INSTANCE.isFillAll()) {
            return loadPatternFast(palette);
        }
        paletteRect = new Rect(0, 0, palette.getWidth(), palette.getHeight());
        rows = palette.getHeight();
        columns = palette.getWidth();
        Map<Integer, Character> colorMap = new HashMap<>(32);
        List<Integer> colorArray = new ArrayList<>(32);
        // Index 0 is selected, though no highlights are set here.
        selectedChar = Character.MIN_VALUE;

        cellChars = new char[rows][columns];
        cellDone = new boolean[rows][columns];
        cellHighlight = new boolean[rows][columns];
        cellWrong = new boolean[rows][columns];
        cellWrongChar = new char[rows][columns];
        if (this.palette == null) {
            this.palette = new HashMap<>();
        } else {
            this.palette.clear();
        }
        // Every cell counts as remaining until it is stitched correctly.
        savedRemaining = remainingCount = rows * columns;
        wrongCount = 0;
        savedWrongCount = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                int color = palette.getPixel(j, i);
                Character symbol = colorMap.get(color);
                if (symbol == null) {
                    // A new color gets the next free index in scan order: if the top-left pixel is
                    // red, red becomes 0 and the next new color found becomes 1. Each new entry
                    // starts with a count of 1 for the pixel that created it.
                    symbol = (char) colorArray.size();
                    colorArray.add(color);
                    colorMap.put(color, symbol);
                    Bitmap bitmap = BitmapUtils.INSTANCE.tintBitmap(patternBitmap, color);
                    ColorStat colorStat = new ColorStat(color, bitmap, 1);
                    this.palette.put(symbol, colorStat);
                } else {
                    ColorStat colorStat = this.palette.get(symbol);
                    colorStat.increase();
                }
                cellChars[i][j] = symbol;
            }
        }

        // The preview is notified before the color limit is checked, so it also sees patterns that
        // end up rejected.
        previewListener.onPatternLoaded(rows, columns, palette);
        // The caller's bitmap is kept and drawn as the faint FIT background and as the backdrop of
        // getSaveBitmap.
        paletteBitmap = palette;

        completionOrder = new ArrayList<>(4096);
        // The grid arrays and the palette have already been replaced when null is returned here.
        if (this.palette.size() > 32) {
            return null;
        } else if (viewBitmap != null) {
            fitScale = Math.min((float) viewWidth / columns, (float) viewHeight / rows);
            offsetX = (viewWidth - columns * fitScale) / 2f;
            offsetY = (viewHeight - rows * fitScale) / 2f;

            paletteRectF = new RectF(offsetX, offsetY, offsetX + columns * fitScale, offsetY + rows * fitScale);
            // A new pattern opens in FIT mode when the view is already laid out.
            zoomMode = ZOOM_MODE_FIT;
            rebuildFullBitmap();

            handler.sendEmptyMessage(MSG_ZOOM);
        }
        return colorArray;
    }

    /**
     * Loader used when isFillAll is set. It builds the same grid with every cell stitched
     * correctly except the centre one. Example: a 5 by 7 pattern leaves cell (2, 3) open and
     * remainingCount at 1.
     */
    public List<Integer> loadPatternFast(Bitmap palette) {
        paletteRect = new Rect(0, 0, palette.getWidth(), palette.getHeight());
        rows = palette.getHeight();
        columns = palette.getWidth();
        Map<Integer, Character> colorMap = new HashMap<>(32);
        List<Integer> colorArray = new ArrayList<>(32);

        cellChars = new char[rows][columns];
        cellDone = new boolean[rows][columns];
        cellHighlight = new boolean[rows][columns];
        cellWrong = new boolean[rows][columns];
        cellWrongChar = new char[rows][columns];
        if (this.palette == null) {
            this.palette = new HashMap<>();
        } else {
            this.palette.clear();
        }
        remainingCount = 1;
        savedRemaining = 1;
        wrongCount = 0;
        savedWrongCount = 0;
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                cellDone[i][j] = true;

                int color = palette.getPixel(j, i);

                Character symbol = colorMap.get(color);
                if (symbol == null) {
                    symbol = (char) colorArray.size();
                    colorArray.add(color);
                    colorMap.put(color, symbol);
                    Bitmap bitmap = BitmapUtils.INSTANCE.tintBitmap(patternBitmap, color);
                    // Counts start at 0 because every cell is stitched; only the centre cell's
                    // color is raised to 1 below.
                    ColorStat colorStat = new ColorStat(color, bitmap, 0);
                    this.palette.put(symbol, colorStat);
                }
                cellChars[i][j] = symbol;
                if (i == rows / 2 && j == columns / 2) {
                    cellDone[i][j] = false;
                    ColorStat cs = this.palette.get(symbol);
                    if (cs != null) {
                        cs.increase();
                    }
                }
            }
        }

        previewListener.onPatternLoaded(rows, columns, palette);
        paletteBitmap = palette;

        completionOrder = new ArrayList<>(rows * columns);
        // completionOrder lists every cell, the open centre cell included, grouped by index and in
        // row-major order within each index.
        for (char c = 0; c < this.palette.size(); c++) {
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < columns; j++) {
                    if (cellChars[i][j] == c) {
                        completionOrder.add(i * columns + j);
                    }
                }
            }
        }

        if (this.palette.size() > 32) {
            return null;
        } else if (viewBitmap != null) {
            fitScale = Math.min((float) viewWidth / columns, (float) viewHeight / rows);
            offsetX = (viewWidth - columns * fitScale) / 2f;
            offsetY = (viewHeight - rows * fitScale) / 2f;

            paletteRectF = new RectF(offsetX, offsetY, offsetX + columns * fitScale, offsetY + rows * fitScale);
            zoomMode = ZOOM_MODE_FIT;
            rebuildFullBitmap();

            handler.sendEmptyMessage(MSG_ZOOM);
        }
        return colorArray;
    }

    /**
     * Restores a saved game from a StitchBean, taking its arrays as they are. columns is read from
     * the first row, so the grid needs at least one row; buildPalette then derives everything
     * else.
     */
    public List<Integer> restoreSnapshot(StitchBean bean) {
        this.cellChars = bean.getChars();
        cellDone = bean.getDone();
        cellWrong = bean.getWrong();
        cellWrongChar = bean.getWrongChars();
        rows = cellChars.length;
        columns = cellChars[0].length;
        // The palette's tiles are tinted from patternBitmap, as in loadPattern.
        palette = bean.getPalette(patternBitmap);
        savedRemaining = remainingCount = bean.getRemainingCount();
        savedWrongCount = wrongCount = bean.getWrongCount();
        zoomMode = bean.getZoomMode();
        scrollX = bean.getScrollX();
        scrollY = bean.getScrollY();
        selectedChar = (char) bean.getSelectedChar();
        // A work saved while erasing comes back erasing: 32 is the erase symbol.
        eraseMode = selectedChar == Character.MIN_VALUE + 32;
        completionOrder = bean.getCompletionOrder();

        return buildPalette();
    }

    /**
     * Animates between the overview and the zoomed frame: in = true runs the value from 1
     * (overview) to 0 (zoomed), and false runs the reverse. The front layer is viewBitmap, shrunk
     * from the full view to where that region sits in the overview; the back layer crops
     * backBitmap to the same region and widens it to the whole overview.
     */
    public void animateFade(final boolean in) {
        srcRectAnim.set(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());
        dstRectBack.set(0, 0, viewBitmap.getWidth(), viewBitmap.getHeight());

        // Where the zoomed frame's top-left corner lies in the overview. Example: offsetX 0,
        // scrollX -600, fitScale 10.8 and zoomScale 60 give 600 / 60 = 10 columns times 10.8 =
        // 108.
        final float startX = offsetX - scrollX * fitScale / zoomScale;
        final float startY = offsetY - scrollY * fitScale / zoomScale;

        alphaAnimator = ValueAnimator.ofFloat(in ? 1 : 0, in ? 0 : 1);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                float fraction1 = 1 - fraction;
                // At fraction 1, scale equals fitScale and the front rectangle is
                // viewWidth*fitScale/zoomScale wide at startX; at 0 it fills the view.
                float scale = (zoomScale * fraction1 + fitScale * fraction);
                float dx = startX * fraction;
                float dy = startY * fraction;
                float w = viewBitmap.getWidth() * scale / zoomScale;
                float h = viewBitmap.getHeight() * scale / zoomScale;
                dstRectFront.set(dx, dy, dx + w, dy + h);
                // The back source rectangle is the inverse mapping: at fraction 1 it is the whole
                // of backBitmap, and at 0 it is the area the zoomed frame covers.
                dx = startX * (zoomScale * fraction1 / scale);
                w = viewBitmap.getWidth() * fitScale / scale;
                dy = startY * (zoomScale * fraction1 / scale);
                h = viewBitmap.getHeight() * fitScale / scale;
                srcRectBack.set((int) dx, (int) dy, (int) (dx + w), (int) (dy + h));
                // The zoomed layer is opaque at 0 and transparent at 1.
                paintFront.setAlpha((int) (fraction1 * 255));
                invalidate();
            }
        });
        alphaAnimator.setDuration(350);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending returns onDraw to a single buffer. ValueAnimator.cancel also ends the
                // animation, so the cancel in zoomIn and zoomOut clears the flag too.
                animating = false;
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        alphaAnimator.start();
    }

    /**
     * Reverts the most recent stroke: erase edits are marked again with their recorded symbol and
     * fill edits are cleared. The stroke then moves to redoStack, and the method returns whether
     * more strokes remain to revert.
     */
    public Boolean undo() {
        if (!undoStack.isEmpty()) {
            saveState = false;
            Set<CellEdit> action = undoStack.removeLast();
            // onRedoAvailable is sent only when the redo stack goes from empty to non-empty.
            if (redoStack.isEmpty()) {
                if (crossStitchListener != null) {
                    crossStitchListener.onRedoAvailable();
                }
            }
            redoStack.push(action);
            for (CellEdit edit : action) {
                if (edit.isErase()) {
                    markCell(edit.getRow(), edit.getColumn(), false, edit.getSymbol());
                    previewListener.onCellFilled(edit.getRow(), edit.getColumn(), palette.get(edit.getSymbol()).getColor(), false);
                    updateCellTile(edit.getRow(), edit.getColumn());
                    notifyColorDone(edit.getSymbol());
                } else {
                    unmarkCell(edit.getRow(), edit.getColumn(), false);
                    previewListener.onCellCleared(edit.getRow(), edit.getColumn(), false);
                    clearCellOverlay(edit.getRow(), edit.getColumn());
                    notifyColorUnfinished(edit.getSymbol());
                }
            }
            updateProgress();
            invalidate();
            previewListener.refresh();
        }
        return !undoStack.isEmpty();
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Label of the selection. Indexes of 32 and above, such as the erase value, show SYMBOLS[0].
     */
    public char getCurSelectedChar() {
        int index = selectedChar < SYMBOLS.length ? selectedChar : Character.MIN_VALUE;
        return SYMBOLS[index];
    }

    /**
     * One flag per palette index, true when no cell of that color is left to stitch correctly.
     */
    public boolean[] getFinished() {
        boolean[] finished = new boolean[palette.size()];
        for (char i = 0; i < finished.length; i++) {
            finished[i] = palette.get(i).getCount() <= 0;
        }
        return finished;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Builds the progress picture saved with the game: one square per cell, sized display width /
     * columns + 1, over a light grey background and the source bitmap at 20% alpha, with stitched
     * cells drawn as an outline plus a colored tile. Example: a 1080 px display and 100 columns
     * give 11 px squares.
     */
    public Bitmap getSaveBitmap() {
        // When isCreateWhole is set, it also exports the whole grid at full tile size, drawn by
        // drawRegion just as the zoomed view draws it, to a PNG file in the cache directory.
        if (DebugSettings.INSTANCE.isCreateWhole()) {
            Bitmap bitmap = Bitmap.createBitmap(columns * baseCellSize, rows * baseCellSize, Bitmap.Config.ARGB_8888);
            // The export borrows the view's canvas and cell centres; both are put back afterwards.
            Canvas screenCanvas = viewCanvas;
            float centerX = cellCenterX, centerY = cellCenterY;
            viewCanvas = new Canvas(bitmap);
            numberPaint.setTextSize(baseCellSize * 0.6f);
            numberPaintBold.setTextSize(baseCellSize * 0.6f);
            Paint.FontMetrics fontMetrics = numberPaint.getFontMetrics();
            cellCenterX = baseCellSize / 2f;
            cellCenterY = baseCellSize / 2f - (fontMetrics.ascent + fontMetrics.leading) / 2f;
            drawRegion(0, 0, rows - 1, columns - 1, 0, 0, baseCellSize, cellCenterX, cellCenterY);
            AssetCopier.saveBitmap(bitmap, new File(getContext().getCacheDir(), System.currentTimeMillis() + ".png"));
            viewCanvas = screenCanvas;
            cellCenterX = centerX;
            cellCenterY = centerY;
            // The text size goes back to the on-screen cellSize, matching the restored cell
            // centres.
            numberPaint.setTextSize(cellSize * 0.6f);
            numberPaintBold.setTextSize(cellSize * 0.6f);
        }
        int size = getResources().getDisplayMetrics().widthPixels / columns + 1;
        Bitmap bitmap = null;
        LruCache<String, Object> cache = BitmapCache.instance;
        if (cache != null) {
            // The bitmap is kept in the shared cache under one key per view and reused while its
            // size still matches the grid. An evicted or wrongly sized entry is replaced.
            if (cacheKey == null) {
                bitmap = Bitmap.createBitmap(columns * size, rows * size, Bitmap.Config.ARGB_8888);
                cacheKey = System.currentTimeMillis() + "";
                cache.put(cacheKey, bitmap);
            } else {
                bitmap = (Bitmap) cache.get(cacheKey);
                if (bitmap == null || bitmap.getWidth() != columns * size || bitmap.getHeight() != rows * size) {
                    bitmap = Bitmap.createBitmap(columns * size, rows * size, Bitmap.Config.ARGB_8888);
                    cache.put(cacheKey, bitmap);
                }
            }
        } else {
            bitmap = Bitmap.createBitmap(columns * size, rows * size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFFEBEBEB);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        Rect mapRect = new Rect();
        mapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        // 255 * 20 / 100 = 51 in integer arithmetic.
        paint.setAlpha(255 * 20 / 100);
        canvas.drawBitmap(paletteBitmap, paletteRect, mapRect, paint);

        int topT = 0;
        for (int i = 0; i < rows; i++) {
            int leftT = 0;
            for (int j = 0; j < columns; j++) {
                if (cellDone[i][j]) {
                    mapRect.set(leftT, topT, leftT + size, topT + size);
                    canvas.drawBitmap(blankOutlineBitmap, srcRect, mapRect, bitmapPaint);
                    if (cellWrong[i][j]) {
                        Bitmap bitmap2 = palette.get(cellWrongChar[i][j]).getBitmap();
                        canvas.drawBitmap(bitmap2, srcRect, mapRect, bitmapPaint);
                    } else {
                        Bitmap bitmap2 = palette.get(cellChars[i][j]).getBitmap();
                        canvas.drawBitmap(bitmap2, srcRect, mapRect, bitmapPaint);
                    }
                }
                leftT += size;
            }
            topT += size;
        }
        return bitmap;
    }

    public boolean getSaveState() {
        return saveState;
    }

    /**
     * Packs the game into a StitchBean and converts it. Colors and counts go into arrays at their
     * palette index, so the keys must run from 0 to size-1, and crossStitchListener must be set
     * because the protected colors come from it.
     */
    public CrossStitch getSaveStitch() {
        int[] colors = new int[palette.size()];
        int[] indexs = new int[colors.length];
        for (char i : palette.keySet()) {
            ColorStat colorStat = palette.get(i);
            colors[i] = colorStat.getColor();
            indexs[i] = colorStat.getCount();
        }
        StitchBean bean = new StitchBean(zoomMode, rows, columns, cellChars, cellDone, cellWrong, cellWrongChar, scrollX, scrollY, remainingCount, wrongCount, selectedChar, crossStitchListener.getProtectedColors(), colors, indexs, completionOrder);
        return bean.getCrossStitch();
    }

    public char getSelectedCharPos() {
        return selectedChar;
    }

    /**
     * Goes to FIT with a fade from the current cell size. Leaving MAX zeroes the remembered row
     * range, so the next zoomIn recentres from the overview instead of fading back; leaving MIDDLE
     * keeps the range, so zoomIn returns to the same region.
     */
    public void resetZoom() {
        int newCellSize = zoomMode == ZOOM_MODE_MIDDLE ? middleCellSize : baseCellSize;
        if (zoomMode == ZOOM_MODE_MAX) {
            visibleMinRow = visibleMaxRow = 0;
        }
        zoomMode = ZOOM_MODE_FIT;
        setZoomScale(newCellSize);
        refresh();
        invalidate();
        if (crossStitchListener != null) {
            crossStitchListener.setMode(this.zoomMode);
        }
    }

    /**
     * Every message is reported as handled; only MSG_ZOOM does any work.
     */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        if (msg.what == MSG_ZOOM) {
            if (crossStitchListener != null) {
                crossStitchListener.setMode(zoomMode);
            }
            refresh();
        }
        return true;
    }

    /**
     * Steps from FIT to MIDDLE or from MIDDLE to MAX; MAX stays as it is. A running fade is
     * cancelled first, so its end handler clears animating before a new fade is armed.
     */
    public void zoomIn() {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        if (zoomMode == ZOOM_MODE_FIT) {
            zoomMode = ZOOM_MODE_MIDDLE;
            cellSize = middleCellSize;
            setZoomScale(cellSize);
            // With no remembered region, the overview's centre is kept at the view's centre.
            // Example: a 1080 px view, offsetX 0, fitScale 10.8 and cellSize 60 give 540 - 60/10.8
            // * 540 = -2460, which puts column 50 of 100 under the centre; the result is then
            // clamped to the grid.
            if (visibleMinRow == 0 && visibleMaxRow == 0) {
                scrollX = (int) (viewBitmap.getWidth() / 2 - cellSize / fitScale * (viewBitmap.getWidth() / 2 - offsetX));
                scrollY = (int) (viewBitmap.getHeight() / 2 - cellSize / fitScale * (viewBitmap.getHeight() / 2 - offsetY));
                scrollX = Math.min(0, Math.max(scrollX, viewWidth - cellSize * columns));
                scrollY = Math.min(0, Math.max(scrollY, viewHeight - cellSize * rows));
                refresh();
            } else {
                crossStitchListener.onFitModeChanged(false);
                animateFade(true);
                previewListener.onVisibleRegionChanged(visibleMinRow, visibleMinCol, visibleMaxRow, visibleMaxCol);
            }
        } else if (zoomMode == ZOOM_MODE_MIDDLE) {
            zoomMode = ZOOM_MODE_MAX;
            cellSize = baseCellSize;
            // Zooms about the view centre, growing each point's offset from the centre by
            // base/middle. Example: base 100, middle 60, scrollX -2460 and centre 540 give 0.667 *
            // 3000 = 2000, so scrollX becomes -4460 and column 50 stays at the centre.
            scrollX -= (cellSize / (float) middleCellSize - 1) * (getWidth() / 2 - scrollX);
            scrollY -= (cellSize / (float) middleCellSize - 1) * (getHeight() / 2 - scrollY);
            refresh();
        }
        if (crossStitchListener != null) {
            crossStitchListener.setMode(this.zoomMode);
        }
    }

    /**
     * Reverses zoomIn: MAX goes to MIDDLE about the view centre with clamping, and MIDDLE goes to
     * FIT through resetZoom. In FIT nothing happens.
     */
    public void zoomOut() {
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        if (zoomMode == ZOOM_MODE_MAX) {
            zoomMode = ZOOM_MODE_MIDDLE;
            cellSize = middleCellSize;
            scrollX -= (cellSize / (float) baseCellSize - 1) * (getWidth() / 2 - scrollX);
            scrollY -= (cellSize / (float) baseCellSize - 1) * (getHeight() / 2 - scrollY);
            scrollX = Math.min(0, Math.max(scrollX, viewWidth - cellSize * columns));
            scrollY = Math.min(0, Math.max(scrollY, viewHeight - cellSize * rows));
            refresh();
            if (crossStitchListener != null) {
                crossStitchListener.setMode(this.zoomMode);
            }
        } else if (zoomMode == ZOOM_MODE_MIDDLE) {
            resetZoom();
        }
    }

    /**
     * Paints only prepared buffers: during a fade the back layer and then the front layer with its
     * animated alpha, in FIT the composed backBitmap when one exists, and otherwise viewBitmap.
     * Nothing is drawn before layout.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (animating) {
            canvas.drawBitmap(backBitmap, srcRectBack, dstRectBack, paintBack);
            canvas.drawBitmap(viewBitmap, srcRectAnim, dstRectFront, paintFront);
        } else if (viewBitmap != null) {
            if (zoomMode == ZOOM_MODE_FIT && backBitmap != null) {
                canvas.drawBitmap(backBitmap, 0, 0, bitmapPaint);
            } else {
                canvas.drawBitmap(viewBitmap, 0, 0, null);
            }
        }
    }

    /**
     * Reallocates the cell buffer when the size changes or the view had no size yet, and does
     * nothing until layoutEnabled is set. With a pattern loaded, it recomputes the FIT geometry,
     * turns BASE into FIT, keeps the scroll within the far edges, rebuilds the thumbnail and
     * redraws. flushOverlay later resizes backBitmap when its size no longer matches.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int oldHeight = oldBottom - oldTop;
        int oldWidth = oldRight - oldLeft;
        int viewWidth = right - left;
        int viewHeight = bottom - top;
        if (layoutEnabled && (oldWidth == 0 || oldHeight == 0 || this.viewWidth == 0 || this.viewHeight == 0 || oldWidth != viewWidth || oldHeight != viewHeight)) {
            if (viewWidth != 0 && viewHeight != 0) {
                this.viewWidth = viewWidth;
                this.viewHeight = viewHeight;
                Bitmap old = viewBitmap;
                viewBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
                viewCanvas = new Canvas(viewBitmap);
                BitmapCache.replaceBitmap(viewBitmap, old, "CrossStitchView");
                viewCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                if (paletteBitmap != null) {
                    fitScale = Math.min((float) this.viewWidth / columns, (float) this.viewHeight / rows);
                    offsetX = (this.viewWidth - columns * fitScale) / 2f;
                    offsetY = (this.viewHeight - rows * fitScale) / 2f;
                    paletteRectF = new RectF(offsetX, offsetY, offsetX + columns * fitScale, offsetY + rows * fitScale);
                    if (zoomMode == ZOOM_MODE_BASE) {
                        zoomMode = ZOOM_MODE_FIT;
                        if (crossStitchListener != null) {
                            crossStitchListener.setMode(zoomMode);
                        }
                    }
                    if (zoomMode != ZOOM_MODE_FIT) {
                        scrollX = Math.max(scrollX, this.viewWidth - cellSize * columns);
                        scrollY = Math.max(scrollY, this.viewHeight - cellSize * rows);
                    }
                    rebuildFullBitmap();
                    refresh();
                }
            }
        }
    }

    /**
     * A single finger stitches or erases in the zoomed modes and taps to zoom in FIT; two fingers
     * pinch between zoom levels or pan. getAction() is compared unmasked, so down and up events of
     * additional pointers fall to default.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (viewBitmap == null) {
            return false;
        }
        // Input is swallowed during a fade, but releasing still ends any pinch step.
        if (animating) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                pinchStartDistance = 0;
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragged = false;
                touching = true;
                // In FIT a press only records its time; the zoom decision is made at release.
                if (zoomMode == ZOOM_MODE_FIT) {
                    System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                    tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                } else {
                    touchX = event.getX();
                    touchY = event.getY();
                    touchRow = (int) (touchY - scrollY) / cellSize;
                    touchColumn = (int) (touchX - scrollX) / cellSize;
                    // A press inside the grid edits that cell at once, under the same rules as
                    // handleDrag, and marks the gesture as having touched the grid.
                    if (touchRow < rows && touchColumn < columns && touchRow >= 0 && touchColumn >= 0) {
                        if (eraseMode || selectedChar > Character.MIN_VALUE + 31) {
                            if (cellDone[touchRow][touchColumn]) {
                                boolean turnWrong = !cellWrong[touchRow][touchColumn];
                                currentChanges.add(new CellEdit(touchRow, touchColumn, true, cellWrong[touchRow][touchColumn] ? cellWrongChar[touchRow][touchColumn] : cellChars[touchRow][touchColumn]));
                                unmarkCell(touchRow, touchColumn, true);
                                previewListener.onCellCleared(touchRow, touchColumn, true);
                                clearCellOverlay(touchRow, touchColumn);
                                if (turnWrong) {
                                    notifyColorUnfinished(cellChars[touchRow][touchColumn]);
                                }
                            }
                        } else if (!cellDone[touchRow][touchColumn]) {
                            if (!protectMode || selectedChar == cellChars[touchRow][touchColumn]) {
                                currentChanges.add(new CellEdit(touchRow, touchColumn, false, selectedChar));
                                fillCell(touchRow, touchColumn, true);
                                notifyColorDone(selectedChar);
                            }
                        }
                        dragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A second finger turns the gesture into a pinch. The edits made so far by the
                // first finger are reverted and dropped, so they never reach the undo stack.
                if (event.getPointerCount() > 1) {
                    dragged = false;
                    touching = false;

                    for (CellEdit edit : currentChanges) {
                        if (edit.isErase()) {
                            markCell(edit.getRow(), edit.getColumn(), false, edit.getSymbol());
                            previewListener.onCellFilled(edit.getRow(), edit.getColumn(), palette.get(edit.getSymbol()).getColor(), false);
                            updateCellTile(edit.getRow(), edit.getColumn());
                            notifyColorDone(edit.getSymbol());
                        } else {
                            unmarkCell(edit.getRow(), edit.getColumn(), false);
                            previewListener.onCellCleared(edit.getRow(), edit.getColumn(), false);
                            clearCellOverlay(edit.getRow(), edit.getColumn());
                            notifyColorUnfinished(edit.getSymbol());
                        }
                    }
                    currentChanges.clear();

                    float distanceX = event.getX(0) - event.getX(1);
                    float distanceY = event.getY(0) - event.getY(1);

                    double newDistance = Math.sqrt(distanceX * distanceX + distanceY * distanceY);
                    float focusX = (event.getX(0) + event.getX(1)) / 2;
                    float focusY = (event.getY(0) + event.getY(1)) / 2;

                    if (pinchStartDistance == 0) {
                        pinchStartDistance = newDistance;
                        pinchFocusX = focusX;
                        pinchFocusY = focusY;
                        pinchStartCellSize = cellSize;
                        pinchStartScrollX = scrollX;
                        pinchStartScrollY = scrollY;
                    } else if (newDistance > viewBitmap.getWidth() / 3 && newDistance > 2 * pinchStartDistance && zoomMode != ZOOM_MODE_MAX) {
                        pinchStartCellSize = cellSize;
                        if (zoomMode == ZOOM_MODE_FIT) {
                            zoomMode = ZOOM_MODE_MIDDLE;
                            cellSize = middleCellSize;
                            setZoomScale(cellSize);
                            // Keeps the point that was under the starting focus under the current
                            // focus. With c = (pinchFocusX - offsetX) / fitScale cells, that
                            // point's new position is scrollX + c*cellSize, which works out to
                            // focusX.
                            scrollX = (int) (offsetX + focusX - pinchFocusX - (cellSize / fitScale - 1) * (pinchFocusX - offsetX));
                            scrollY = (int) (offsetY + focusY - pinchFocusY - (cellSize / fitScale - 1) * (pinchFocusY - offsetY));
                        } else {
                            zoomMode = ZOOM_MODE_MAX;
                            cellSize = baseCellSize;
                            // Same anchoring, relative to the scroll offset and cell size at the
                            // start of this pinch step.
                            scrollX = (int) (pinchStartScrollX + focusX - pinchFocusX - (cellSize / (float) pinchStartCellSize - 1) * (pinchFocusX - pinchStartScrollX));
                            scrollY = (int) (pinchStartScrollY + focusY - pinchFocusY - (cellSize / (float) pinchStartCellSize - 1) * (pinchFocusY - pinchStartScrollY));
                        }
                        scrollX = Math.min(0, Math.max(scrollX, viewWidth - cellSize * columns));
                        scrollY = Math.min(0, Math.max(scrollY, viewHeight - cellSize * rows));
                        pinchStartDistance = 0;
                        refresh();
                        if (crossStitchListener != null) {
                            crossStitchListener.setMode(zoomMode);
                        }
                    } else if (pinchStartDistance > viewBitmap.getWidth() / 3 && newDistance < pinchStartDistance * 0.5 && zoomMode != ZOOM_MODE_FIT) {
                        if (zoomMode == ZOOM_MODE_MAX) {
                            zoomMode = ZOOM_MODE_MIDDLE;
                            cellSize = middleCellSize;
                            scrollX = (int) (pinchStartScrollX + focusX - pinchFocusX - (cellSize / (float) pinchStartCellSize - 1) * (pinchFocusX - pinchStartScrollX));
                            scrollY = (int) (pinchStartScrollY + focusY - pinchFocusY - (cellSize / (float) pinchStartCellSize - 1) * (pinchFocusY - pinchStartScrollY));
                            scrollX = Math.min(0, Math.max(scrollX, viewWidth - cellSize * columns));
                            scrollY = Math.min(0, Math.max(scrollY, viewHeight - cellSize * rows));
                        } else {
                            // Going from MIDDLE to FIT arms the fade from the middle cell size;
                            // refresh then fades out.
                            setZoomScale(middleCellSize);
                            zoomMode = ZOOM_MODE_FIT;
                        }
                        pinchStartDistance = 0;
                        refresh();
                        if (crossStitchListener != null) {
                            crossStitchListener.setMode(zoomMode);
                        }
                    } else if (zoomMode != ZOOM_MODE_FIT) {
                        // Pan: maxScrollX and maxScrollY are the most negative offsets that still
                        // show the far edge. Hitting an edge pins the offset there and re-anchors
                        // the pinch start to the current focus, so reversing direction moves the
                        // grid at once instead of first taking back the overshoot.
                        int maxScrollX = viewWidth - columns * cellSize;
                        int maxScrollY = viewHeight - rows * cellSize;
                        scrollX = (int) (pinchStartScrollX + focusX - pinchFocusX);
                        scrollY = (int) (pinchStartScrollY + focusY - pinchFocusY);

                        // A grid narrower than the view, or a positive offset, pins the left edge
                        // at 0.
                        if (scrollX <= 0 && maxScrollX <= 0) {
                            if (scrollX < maxScrollX) {
                                pinchStartScrollX = scrollX = viewWidth - columns * cellSize;
                                pinchFocusX = focusX;
                            }
                        } else {
                            pinchStartScrollX = scrollX = 0;
                            pinchFocusX = focusX;
                        }

                        if (scrollY <= 0 && maxScrollY <= 0) {
                            if (scrollY < maxScrollY) {
                                pinchStartScrollY = scrollY = viewHeight - rows * cellSize;
                                pinchFocusY = focusY;
                            }
                        } else {
                            // At the top the limit comes from the listener rather than 0, so a
                            // positive offset up to that limit is allowed, and a grid shorter than
                            // the view is pinned at the limit.
                            int limitScrollY = crossStitchListener.getTopScrollLimit();
                            if (scrollY > limitScrollY || maxScrollY > 0) {
                                pinchStartScrollY = scrollY = limitScrollY;
                                pinchFocusY = focusY;
                            }
                        }
                        renderCurrentZoom();
                    }

                } else if (touching && zoomMode != ZOOM_MODE_FIT) {
                    handleDrag(event);
                    dragged = true;
                }

                break;
            case MotionEvent.ACTION_UP:
                pinchStartDistance = 0;
                // tapTimes[0] is the press time of this tap, so a press of at most 200 ms zooms to
                // MIDDLE with the tapped point centred. Example: x 108, offsetX 0, fitScale 10.8
                // and cellSize 60 give 540 - 600 = -60, which puts column 10 at the centre.
                if (zoomMode == ZOOM_MODE_FIT && touching) {
                    System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                    tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                    if (tapTimes[0] >= SystemClock.uptimeMillis() - 200 && touching) {
                        zoomMode = ZOOM_MODE_MIDDLE;
                        cellSize = middleCellSize;
                        scrollX = (int) (viewBitmap.getWidth() / 2f - cellSize / fitScale * (event.getX() - offsetX));
                        scrollY = (int) (viewBitmap.getHeight() / 2f - cellSize / fitScale * (event.getY() - offsetY));
                        scrollX = Math.min(0, Math.max(scrollX, viewWidth - cellSize * columns));
                        scrollY = Math.min(0, Math.max(scrollY, viewHeight - cellSize * rows));
                        setZoomScale(middleCellSize);
                        refresh();
                        if (crossStitchListener != null) {
                            crossStitchListener.setMode(zoomMode);
                        }
                    }
                    touching = false;
                } else {
                    if (touching) {
                        // Counts are settled only after a single-finger gesture, because a pinch
                        // has already cleared touching.
                        updateProgress();
                    }
                    touching = false;
                    if (currentChanges.size() > 0) {
                        Set<CellEdit> set;
                        // undoStack keeps at most 10 strokes. pop() removes the head, which is the
                        // oldest stroke, and its set is cleared and reused for the next stroke.
                        if (undoStack.size() >= 10) {
                            set = undoStack.pop();
                            set.clear();
                        } else {
                            set = new HashSet<>();
                        }
                        // Finished strokes are appended to undoStack and undo() takes them back
                        // from the tail, so undo() reverts the latest stroke. A new stroke empties
                        // redoStack, so reverted strokes can no longer be reapplied after fresh
                        // drawing.
                        undoStack.add(currentChanges);
                        currentChanges = set;
                        if (!redoStack.isEmpty()) {
                            redoStack.clear();
                            if (crossStitchListener != null) {
                                crossStitchListener.onRedoCleared();
                            }
                        }
                        if (crossStitchListener != null) {
                            crossStitchListener.onUndoAvailable();
                        }
                    }
                    // dragged is set by a press inside the grid or by any single-finger move, so
                    // such a gesture counts as the first edit since saving even when no cell
                    // changed.
                    if (dragged) {
                        if (saveState) {
                            crossStitchListener.onFirstEditSinceSave();
                        }
                        saveState = false;
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Several paths call this listener without a null check, including updateProgress's auto-save
     * and the top pan limit in onTouchEvent, so it must be set before editing.
     */
    public void setCrossStitchListener(EditorControl crossStitchListener) {
        this.crossStitchListener = crossStitchListener;
    }

    /**
     * Loading, layout and editing paths call this listener without null checks, so it must be set
     * before any pattern is loaded or the view is laid out.
     */
    public void setPreViewListener(PatternPreview previewListener) {
        this.previewListener = previewListener;
    }

    /**
     * In protect mode, fills are accepted only where the selected index matches the cell's own
     * index.
     */
    public void setProtectMode(boolean protect) {
        protectMode = protect;
    }

    public void setSaveState(boolean state) {
        saveState = state;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    /**
     * Constructor used for inflation from layout attributes; every constructor ends in
     * initResources.
     */
    public CrossStitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Loads the tiles and registers the layout listener at construction time.
     */
    public CrossStitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }
}
