/*
 * Covers an activity's content with a transparent layer whose background draws the given text. The
 * text is repeated over the layer at a 30-degree slant. Each call adds one more layer on top of
 * the others.
 */
package com.belvenor.ltjlh.ui.view

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Lays the app's name over a screen as a watermark.
 */
object WaterMarkUtil {

    fun showWatermarkView(activity: Activity, text: String) {
        // The content root is used so the added layer sits above the activity's own views.
        val root = activity.findViewById<ViewGroup>(android.R.id.content)
        val layer = FrameLayout(activity)
        layer.background = WaterMarkBg(text)
        // The layer fills the whole content area, so the pattern covers every part of the screen.
        root.addView(layer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /** the text, turned and repeated over the whole view */
    class WaterMarkBg(val text: String) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // 0x33 alpha on black gives a faint grey, about 20 percent opaque.
            color = Color.parseColor("#33000000")
            textSize = 40f
        }

        override fun draw(canvas: Canvas) {
            val width = bounds.width().toFloat()
            val height = bounds.height().toFloat()
            // Horizontal spacing is the text width plus 80 px; text 200 px wide repeats every 280
            // px.
            val step = paint.measureText(text) + 80f
            canvas.save()
            // Rotating about the centre tilts each row upward to the right.
            canvas.rotate(-30f, width / 2, height / 2)
            // Drawing from -height to 2×height and from -width to 2×width lets the rotated rows
            // still reach every corner.
            var y = -height
            while (y < height * 2) {
                var x = -width
                while (x < width * 2) {
                    canvas.drawText(text, x, y, paint)
                    x += step
                }
                // Rows are 200 px apart, whatever the text size.
                y += 200f
            }
            canvas.restore()
        }

        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
