package com.qi.wyt.mingshi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.qi.minshi.R;

/**
 * Horizontal progress bar with a rounded grey background, a rounded fill drawn through a bitmap
 * shader, and centred white text. Paints and the off-screen buffer are only created in onMeasure,
 * so drawing or calling reset() before the first measure finds them null.
 */
public class UpdateProgress extends View {
    private Bitmap buffer;
    private Canvas bufferCanvas;
    private RectF backgroundRect;
    private RectF progressRect;

    private Paint progressPaint;
    private Paint backgroundPaint;
    private Paint textPaint;

    private float progress; // Progress
    private float maxProgress; // Maximum progress
    private boolean complete; // Whether complete loading
    private boolean frozen; // Whether progress updates are frozen

    private Rect textBounds;

    private int textSize;
    private int progressColor; // Progress color
    private int currentColor; // Color currently used to fill the progress
    private int strokeWidth; // Stroke width
    private int cornerRadius; // Corner radius
    private String customText; // Text
    private boolean useCustomText; // Whether customization
    private int heightDp; // Progress bar column height, use DP specification
    BitmapShader shader;

    public UpdateProgress(Context context) {
        this(context, null, 0);
    }

    public UpdateProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造函数
     *
     * @param context  Use context
     * @param attrs    Custom properties
     * @param defStyle The definition of the style
     */
    public UpdateProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Height in dp used when the parent only gives an upper bound. onMeasure converts it to
        // pixels.
        heightDp = 35;
        // Progress runs from 0 to this value. setProgress clamps at it and drawProgress divides by
        // it.
        maxProgress = 100.0f;
        useCustomText = false;
        readAttributes(attrs);

    }

    /**
     * It is done to read the data stored in the XML
     *
     * @param attrs Attributes from the layout
     */
    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray
                = getContext().obtainStyledAttributes(attrs, R.styleable.UpdateProgress);
        try {
            // The fallbacks are raw pixels: 12f here means 12 px, not 12 sp.
            textSize = (int) typedArray
                    .getDimension(R.styleable.UpdateProgress_upTextSize, 12f);
            progressColor = typedArray
                    .getColor(R.styleable.UpdateProgress_upProgressColor,
                            Color.parseColor("#40c4ff"));
            cornerRadius = (int) typedArray
                    .getDimension(R.styleable.UpdateProgress_upCornerRadius, 0f);
            strokeWidth = (int) typedArray
                    .getDimension(R.styleable.UpdateProgress_upStrokeWidth, 1f);
        } finally {
            // Recycled in finally so the TypedArray goes back even if a getter throws.
            typedArray.recycle();
        }
    }

    /**
     * Initialize the state of the brush
     */
    private void initPaints() {
        // Background, progress and text paints
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        // currentColor starts at the configured colour. setError swaps it and reset() restores it.
        currentColor = progressColor;
        progressPaint.setColor(currentColor);

        // The buffer needs the measured size, so it can only be built after setMeasuredDimension.
        initBuffer();
    }

    private void initBuffer() {
        // The buffer is one stroke width smaller than the view: a 400x70 view with stroke 1 gives
        // 399x69. Bitmap.createBitmap throws on a zero or negative size, so it is at least 1x1.
        int width = getMeasuredWidth() - strokeWidth;
        int height = getMeasuredHeight() - strokeWidth;
        buffer = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bufferCanvas = new Canvas(buffer);
    }

    private String getProgressText() {
        if (useCustomText) {
            return customText;
        } else {
            // The percentage is truncated, so 42.9 shows "42%". Once setProgress reached the
            // maximum, the completion text replaces it.
            return (!complete) ? (int) progress + "%" : "下载完成";
        }
    }

    /**
     * Get the current progress
     *
     * @return current progress
     */
    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawProgress(canvas);
        drawText(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int wNewMeasure = MeasureSpec.getSize(widthMeasureSpec);
        int hMode = MeasureSpec.getMode(heightMeasureSpec); // Height mode
        int hNewMeasure = MeasureSpec.getSize(heightMeasureSpec); // The height dimension
        int hdpToPx = dpToPx(heightDp); // Conversion from dp into pixels
        // With wrap_content (AT_MOST) the fixed default is used, e.g. 35 dp at density 2.0 gives
        // 70 px. UNSPECIFIED keeps the spec's own size.
        if (hMode == MeasureSpec.AT_MOST) { // If the height is not exact
            hNewMeasure = hdpToPx; // Defines the default height
        } else if (hMode == MeasureSpec.EXACTLY) { // If the height is exact
            hNewMeasure = MeasureSpec.getSize(heightMeasureSpec); // The prescription height
        } else if (hMode != MeasureSpec.UNSPECIFIED) { // Unknown mode
            hNewMeasure = 0;
        }

        setMeasuredDimension(wNewMeasure, hNewMeasure); // Set the size of the view
        // Paints are made once; the buffer is built again whenever the measured size changes.
        if (buffer == null) {
            initPaints(); // Initialization of the brush
        } else if (buffer.getWidth() != Math.max(wNewMeasure - strokeWidth, 1)
                || buffer.getHeight() != Math.max(hNewMeasure - strokeWidth, 1)) {
            initBuffer();
        }
    }

    /**
     * Show the error state
     *
     * @param isError Whether the download failed
     */
    public void setError(boolean isError) {
        // Only true changes state and fills the bar with the error text and colour. False just
        // redraws.
        if (isError) {
            useCustomText = true;
            progress = maxProgress;
            customText = "下载失败"; // Custom text
            currentColor = Color.RED; // Switch to the error color
        }
        invalidate();
    }

    /**
     * Set the progress
     *
     * @param newProgress The new progress
     */
    public void setProgress(float newProgress) {
        // While frozen, calls are ignored and nothing is redrawn.
        if (!frozen) { // If the process is not terminated
            // Set the progress
            if (newProgress < maxProgress) { // If the updated progress is less than the total progress
                this.progress = newProgress;
            } else { // Progress reached the maximum; mark as complete
                progress = maxProgress;
                complete = true;
            }
            invalidate();
        }
    }

    /**
     * Set the user input text
     *
     * @param text Custom text
     */
    public void setText(String text) {
        useCustomText = true;
        customText = text;
        invalidate();
    }

    /**
     * Draw the progress text
     */
    private void drawText(Canvas canvas) {
        // Set the text parameters
        textPaint.setColor(Color.WHITE);
        // customText is overwritten with the shown string on every draw, so afterwards it holds
        // the percentage or completion text as well.
        customText = getProgressText();// Conversion of text
        textPaint.getTextBounds(customText, 0, customText.length(), textBounds);
        // Calculating the relative center
        int x = (getMeasuredWidth() - textBounds.width()) / 2;
        int y = (getMeasuredHeight() + textBounds.height()) / 2;
        canvas.drawText(customText, x, y - 2, textPaint); // Draw the text
    }

    /**
     * Draw background
     */
    private void drawBackground(Canvas canvas) {
        // The paint is switched to fill on every draw, so strokeWidth only insets the rectangle.
        backgroundPaint.setColor(Color.parseColor("#DEE2E7"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundRect = new RectF(strokeWidth, strokeWidth, getMeasuredWidth()
                - strokeWidth, getMeasuredHeight() - strokeWidth);
        canvas.drawRoundRect(backgroundRect, cornerRadius, cornerRadius, backgroundPaint);
    }

    /**
     * Draw progress
     */
    @SuppressLint("WrongConstant")
    private void drawProgress(Canvas canvas) {
        // Fill width in pixels: progress 25 of 100 on a 400 px view gives 100 px.
        float realProgress = (progress / maxProgress) * getMeasuredWidth();
        bufferCanvas.save();//保存画布
        // The clip limits the colour to the progress part; save/restore drops the clip again. The
        // buffer is never cleared, so earlier fill stays until reset() or a resize builds a new bitmap.
        bufferCanvas.clipRect(0f, 0f, realProgress, getMeasuredHeight());
        bufferCanvas.drawColor(currentColor);
        bufferCanvas.restore();//恢复绘图
        // CLAMP maps the buffer from the canvas origin and repeats its edge pixels beyond it. The
        // round rect below gives the shape, and the buffer decides which part is coloured.
        shader = new BitmapShader(buffer, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        progressPaint.setShader(shader);
        // Inset 5 px inside the background so a ring of background stays visible around the fill.
        progressRect = new RectF(strokeWidth + 5, strokeWidth + 5, getMeasuredWidth()
                - strokeWidth - 5, getMeasuredHeight() - strokeWidth - 5);
        canvas.drawRoundRect(progressRect, cornerRadius, cornerRadius, progressPaint);

    }

    public void reset() {
        progress = 0.0f;
        complete = false;
        frozen = false;
        currentColor = progressColor;
        customText = "";
        useCustomText = false;
        // A new bitmap discards the previous fill. Colour and text go back to their defaults.
        initBuffer();
        invalidate();// 重绘进度条
    }


    /**
     * Scale DP unit conversion to pixels
     *
     * @param dp DP value
     * @return Value pixels
     */
    private int dpToPx(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp);
    }

}
