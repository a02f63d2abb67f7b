package nozero.apps1.data.model.intro

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** One intro slide: its picture and the string resources of its title and text. */
data class IntroModel(
    @DrawableRes val imageResource: Int,
    @StringRes val title: Int,
    @StringRes val text: Int
)
