/*
 * Declares the view callbacks and the single load request that link RilivStoryActivity with
 * RilivStoryPresenter.
 */
package nozero.apps1.ui.home

import nozero.apps1.data.model.story.Story

class RilivStoryContract {

    interface View{
        fun showProgressDialog(show:Boolean)
        fun showInternetDialog()
        fun setupStory(list: List<Story>)
    }

    interface UserActionListener{
        fun getStory(category: String)
    }
}
