/*
 * Connects the notice model, the screen and the adapter, all of which are attached through setters
 * before use. reload can clear the adapter and then asks the model to fetch. The model reports
 * back through updateViews on success or stopLoading on failure.
 */
package synorio.mindcafe.ui.view.refactoring.publicNotice.presenter

import synorio.mindcafe.ui.view.refactoring.publicNotice.contract.NoticeAdapterView
import synorio.mindcafe.ui.view.refactoring.publicNotice.contract.NoticeListAppender
import synorio.mindcafe.ui.view.refactoring.publicNotice.contract.NoticeView
import synorio.mindcafe.ui.view.refactoring.publicNotice.model.PublicNoticeModel

class PublicNoticePresenter() {
    private var view: NoticeView? = null
    private var model: PublicNoticeModel? = null
    private var adapterView: NoticeAdapterView? = null
    private var adapterModel: NoticeListAppender? = null

    fun updateViews() {
        if (adapterModel != null) {
            // This appends the model's latest page; if an adapter model is attached but no model
            // is, the !! throws.
            adapterModel?.addNotices(model?.notices!!)
        }
        adapterView?.refresh()
        view?.onLoaded()
    }

    /**
     * Reports loading finished without changing the list, after a failed fetch.
     */
    fun stopLoading() {
        view?.onLoaded()
    }

    fun attachView(view: NoticeView) {
        this.view = view
    }

    fun detachView() {
        this.view = null
    }

    fun attachAdapterModel(adapterModel: NoticeListAppender) {
        this.adapterModel = adapterModel
    }

    fun attachAdapterView(adapterView: NoticeAdapterView) {
        this.adapterView = adapterView
    }

    fun attachModel(model: PublicNoticeModel) {
        this.model = model
    }

    fun isModelLoading(): Boolean {
        // This throws if called before attachModel.
        return model!!.isLoading
    }

    fun reload(newLoad: Boolean, clearList: Boolean) {
        if (clearList) {
            adapterView?.clearNotices()
        }
        // The loading callback fires only for paging loads, not for new loads.
        if (!newLoad) {
            view?.onLoading()
        }
        model?.fetch(newLoad)
    }
}
