package nozero.apps1.utils

import android.graphics.Bitmap

/** Image helpers for the photo popup. */
object ConstantsPhoto {

    /** A copy of bitmap blurred by three passes of a 3x3 box blur (meant for small bitmaps). */
    @JvmStatic
    fun fastBlur(bitmap: Bitmap): Bitmap {
        val w = bitmap.width
        val h = bitmap.height
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        var cur = src
        repeat(3) {
            val out = IntArray(w * h)
            for (y in 0 until h) {
                for (x in 0 until w) {
                    var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                    for (dy in -1..1) for (dx in -1..1) {
                        val xx = x + dx
                        val yy = y + dy
                        if (xx in 0 until w && yy in 0 until h) {
                            val c = cur[yy * w + xx]
                            a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                            n++
                        }
                    }
                    out[y * w + x] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
                }
            }
            cur = out
        }
        return Bitmap.createBitmap(cur, w, h, Bitmap.Config.ARGB_8888)
    }
}
