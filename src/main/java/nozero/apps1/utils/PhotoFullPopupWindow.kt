/*
 * Shows a full-screen popup with a zoomable image, either from a given bitmap or loaded from a URL
 * with Glide. A blurred 50x50 copy of the image fills the background behind the photo. The
 * constructor inflates popup_photo_full as the content view, wires the back button to dismiss and
 * then chooses the bitmap or URL path. In the URL path the popup shows itself centered over v
 * right after starting the load, and the spinner stays until Glide reports success or failure.
 * onPalette is a separate entry point that tints the outer container.
 */
package nozero.apps1.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.palette.graphics.Palette

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView

import nozero.apps1.R

class PhotoFullPopupWindow(ctx: Context, v: View?, imageUrl: String?, bitmap: Bitmap?): PopupWindow(
    (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.popup_photo_full, null),
    ViewGroup.LayoutParams.MATCH_PARENT,
    ViewGroup.LayoutParams.MATCH_PARENT
    ) {
    lateinit var mContext: Context
    lateinit var view: View
    lateinit var photoView: PhotoView
    lateinit var loading: ProgressBar
    lateinit var parent: ViewGroup
    init {
        elevation = 5.0f
        mContext = ctx
        view = contentView
        val btn_back = view.findViewById<RelativeLayout>(R.id.btn_back)
        // A focusable popup that is touchable outside can be dismissed by tapping outside it or by
        // pressing back.
        isOutsideTouchable = true
        isFocusable = true
        btn_back.setOnClickListener { dismiss() }
        photoView = view.findViewById(R.id.image)
        loading = view.findViewById(R.id.loading)
        photoView.maximumScale = 6f
        // The blurred background is set on PhotoView's direct container.
        parent = photoView.parent as ViewGroup
        if(bitmap != null){
            loading.visibility = View.GONE
            // Scaling to 50x50 before blurring keeps the blur cheap. The aspect ratio is not kept,
            // which a stretched blurred backdrop hides.
            parent.background = BitmapDrawable(mContext.resources, ConstantsPhoto.fastBlur(Bitmap.createScaledBitmap(bitmap, 50, 50, true)))
            photoView.setImageBitmap(bitmap)
        }else{
            loading.isIndeterminate = true
            loading.visibility = View.VISIBLE
            Glide.with(ctx)
                .asBitmap()
                .load(imageUrl)
                .listener(object: RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // On failure the spinner stops animating and gets a gray background.
                        // Returning false lets Glide continue its normal failure handling on the
                        // target.
                        loading.isIndeterminate = false
                        loading.setBackgroundColor(Color.LTGRAY)
                        return false
                    }
                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        // The blurred background is built from the same loaded bitmap, mirroring
                        // the bitmap path.
                        parent.background = BitmapDrawable(mContext.resources, ConstantsPhoto.fastBlur(Bitmap.createScaledBitmap(resource!!, 50, 50, true)))
                        photoView.setImageBitmap(resource)
                        loading.visibility = View.GONE
                        // Returning false lets Glide also deliver the bitmap into photoView
                        // through into().
                        return false
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(photoView)
            showAtLocation(v, Gravity.CENTER, 0, 0)
        }

    }

    /**
     * Ignores a null palette. Otherwise it paints PhotoView's grandparent, not the blurred
     * container, with the dark vibrant color, falling back to gray.
     */
    fun onPalette(palette: Palette?) {
        if (null != palette) {
            val parent = photoView.parent.parent as ViewGroup
            parent.setBackgroundColor(palette.getDarkVibrantColor(Color.GRAY))
        }
    }
}
