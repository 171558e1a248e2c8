/*
 * Picasso transformation that redraws a bitmap as a rounded rectangle inset by a margin. The
 * corner radius is scaled from dp to pixels, and the source is recycled.
 */
package com.zalderia.helpers

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.zalderia.App
import com.squareup.picasso.Transformation

class RoundedCornersTransformation constructor(
  private val radius: Int,
  private val margin: Int
) : Transformation {

  override fun transform(source: Bitmap): Bitmap {
    val paint = Paint()
    paint.isAntiAlias = true
    paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

    // The radius is in dp: 8 on a screen with density 2.0 draws 16-pixel corners.
    val radius = this.radius * App.getAppContext().resources.displayMetrics.density

    val output = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    // The margin is in raw pixels and stays transparent: with a 100-pixel-wide source and margin
    // 4, columns 4 to 96 are painted.
    val rectF = RectF(margin.toFloat(), margin.toFloat(), (source.width - margin).toFloat(), (source.height - margin).toFloat())
    canvas.drawRoundRect(rectF, radius, radius, paint)

    // Picasso expects the source to be recycled when a different bitmap is returned.
    if (source != output) {
      source.recycle()
    }

    return output
  }

  override fun key(): String = "rounded"
}
