/*
 * Forwards user actions to a BackgroundImageLoader and passes results to a StoryEditView. Both are
 * optional references. Every call goes through a safe call, so a call made before setModel or
 * attachView silently does nothing.
 */
package synorio.mindcafe.ui.view.story.presenter

import synorio.mindcafe.ui.view.story.adapter.StoryEditView
import synorio.mindcafe.ui.view.story.model.BackgroundImageLoader
import synorio.mindcafe.volley.response.BackgroundImagesResponse
import synorio.mindcafe.volley.response.StoryFeedResponse

class BackgroundPresenter {
    private var model: BackgroundImageLoader? = null
    private var view: StoryEditView? = null

    fun attachView(view: StoryEditView){
        this.view = view
    }

    /**
     * Clears only the view, so reload and openStory still reach the model after detaching.
     */
    fun detachView(){
        view = null
    }

    fun setModel(model: BackgroundImageLoader){
        this.model = model
    }

    fun selectBackgroundImages(selectedBackgroundImages: MutableList<BackgroundImagesResponse.BackgroundImageSet>) {
        view?.showItems(selectedBackgroundImages)
    }

    fun reload(){
        model?.loadBackgroundImages()
    }

    fun showResponse(response: StoryFeedResponse){
        view?.showError(response)
    }

    fun openStory(storyId: String) {
        model?.fetchStory(storyId)
    }
}
