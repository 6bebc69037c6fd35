/*
 * Runs a search screen that first lists up to ten recommended words and then shows story results
 * for a typed or tapped query. On a tap or search, the recommendation scroll view is swapped for a
 * pull-to-refresh result list. The fragment acts as the view of a StoryListPresenter: onCreateView
 * attaches it, gives the presenter a model and the adapter, and installs paging and refresh
 * listeners. The presenter then calls back into the loading and empty-state methods. The query
 * lives in the shared query field and is re-read from the activity's search box before paging or
 * refreshing. Results from another screen either patch single stories or reload the list.
 */
package synorio.mindcafe.ui.view.refactoring.maincontents.search

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import synorio.mindcafe.R
import synorio.mindcafe.ViewIds
import synorio.mindcafe.ui.view.model.MarkerRecord
import synorio.mindcafe.ui.view.refactoring.main.MainActivity
import synorio.mindcafe.ui.view.storylist.StoryListAdapter
import synorio.mindcafe.ui.view.story.adapter.StoryStateListener
import synorio.mindcafe.ui.view.story.model.StoryDetailModel
import synorio.mindcafe.ui.view.story.presenter.StoryListPresenter
import synorio.mindcafe.util.AppFonts

import io.realm.Realm

import java.util.ArrayList
import java.util.Collections

class SearchFragmentKt : Fragment(), StoryStateListener {
    private var adapter: StoryListAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var searchLayout: RelativeLayout? = null
    private var recommendScrollView: NestedScrollView? = null
    private var recommendListLayout: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var loadingBarLayout: RelativeLayout? = null
    private var blankLayout: RelativeLayout? = null
    private var blankTextView: TextView? = null

    private val presenter = StoryListPresenter()
    /**
     * These three counters are rewritten on every scroll event and feed the paging check in the
     * scroll listener.
     */
    var firstVisiblePosition: Int = 0
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    val visibleThreshold = 3
    /**
     * Holds the last query sent to the presenter; onActivityResult reuses it when a full reload is
     * requested.
     */
    var query: String? = null

    /**
     * Copies every MarkerRecord from the default Realm into a list, shuffles it and adds at most
     * ten clickable TextViews to the recommendation layout.
     */
    private fun addRecommendWords() {

        // 추천 검색어 가져오기 realmResult
        val realm = Realm.getDefaultInstance()
        val symptoms = realm.where(MarkerRecord::class.java).findAll()
        // Pixels per dp, used to convert the margin below.
        val scale = resources.displayMetrics.density
        val symptomsArrayList = ArrayList<MarkerRecord>()
        run {
            val i = symptoms.iterator()
            while (i.hasNext()) {
                val symptom = i.next()
                symptomsArrayList.add(symptom)
            }
        }
        // The shuffle makes a different set and order of words appear each time the view is
        // created.
        Collections.shuffle(symptomsArrayList)
        run {
            var i = 0
            val callback: Iterator<*> = symptomsArrayList.iterator()
            while (callback.hasNext()) {
                val symptom = callback.next() as MarkerRecord
                // With fewer than ten records, every record is shown; with none, the layout stays
                // empty.
                if (i == 10)
                    break
                val textView = TextView(getActivity()!!.getApplicationContext())
                textView.setText("#" + symptom.readValue())
                textView.setTextColor(Color.parseColor("#3c9892"))
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                textView.setTypeface(AppFonts.factory.getRegular(activity!!))
                textView.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                (textView.getLayoutParams() as LinearLayout.LayoutParams).bottomMargin = (12 * scale + 0.5f).toInt()
                textView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // The query is the full label text, so it keeps the leading "#" added
                        // above.
                        query = textView.getText().toString()
                        val editText = activity!!.findViewById<EditText>(ViewIds.search_edit_text)
                        editText.setText(query)
                        search(query)
                    }
                })
                if (recommendListLayout != null) recommendListLayout!!.addView(textView)
                i++
            }
        }
        // The Realm instance is closed only after every label has read its value from the records.
        realm.close()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        recommendScrollView = view.findViewById(R.id.recommend_search_word_scroll_view) as NestedScrollView

        // 추천검색어 목록이 있는 레이아웃
        recommendListLayout = view.findViewById(R.id.recommend_search_word_list_layout) as LinearLayout

        recyclerView = view.findViewById(R.id.search_recycler_view) as RecyclerView

        searchLayout = view.findViewById(R.id.search_layout) as RelativeLayout

        val editText = view.findViewById(R.id.search_edit_text) as EditText

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout) as SwipeRefreshLayout

        loadingBarLayout = view.findViewById(R.id.loading_bar_layout) as RelativeLayout

        blankLayout = view.findViewById(R.id.blank_layout) as RelativeLayout

        blankTextView = view.findViewById(R.id.blank_text_view) as TextView

        // The presenter is wired in this order (view, model, then adapter as both model and view)
        // before any listener can make it load stories.
        presenter.attachView(this)

        presenter.setModel(StoryDetailModel(activity, presenter))

        adapter = StoryListAdapter(activity!!, presenter, false)

        presenter.setAdapterModel(adapter!!)
        presenter.setAdapterView(adapter!!)

        layoutManager = LinearLayoutManager(activity)
        if (recyclerView != null) recyclerView!!.setLayoutManager(layoutManager)
        if (recyclerView != null) recyclerView!!.setAdapter(adapter)

        // Turning off the change duration lets rows updated in place, such as reaction counts,
        // redraw without a change animation.
        if (recyclerView != null && recyclerView!!.getItemAnimator() != null)
            recyclerView!!.getItemAnimator()!!.setChangeDuration(0)

        // 스크롤 리스너
        if (recyclerView != null) recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                visibleItemCount = recyclerView.getChildCount()
                totalItemCount = adapter!!.getStoryCount()

                firstVisiblePosition = layoutManager!!.findFirstVisibleItemPosition()

                // Fetches the next page only when isLoading() is false and the end of the list is
                // within visibleThreshold rows. With 20 stories and 5 on screen, 20 - 5 = 15 <=
                // first + 3 holds once the first visible row is 12 or more. The query is re-read
                // from the search box, so paging follows its current text.
                if (!presenter.isLoading() && totalItemCount - visibleItemCount <= firstVisiblePosition + visibleThreshold) {
                    val editText = activity!!.findViewById<EditText>(ViewIds.search_edit_text)
                    query = editText.getText().toString()

                    presenter.toggleStory(query, false, false)
                }
            }
        })

        if (swipeRefreshLayout != null)
            swipeRefreshLayout!!.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // A pull-to-refresh clears the current results first, then searches again with
                    // whatever the search box now holds.
                    presenter.resetAdapter()

                    val editText = activity!!.findViewById<EditText>(ViewIds.search_edit_text)
                    query = editText.getText().toString()

                    search(query)
                }
            })

        // Runs on every view creation, so the recommendation list is rebuilt each time.
        addRecommendWords()

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the view so the presenter stops calling back into this fragment after it is
        // destroyed.
        presenter.detachView()
    }

    override fun hideLoading() {
        if (loadingBarLayout != null) loadingBarLayout!!.setVisibility(View.GONE)
        // Also stops the pull-to-refresh spinner, which ends a refresh started in onRefresh.
        if (swipeRefreshLayout != null) swipeRefreshLayout!!.setRefreshing(false)
    }

    override fun showLoading() {
        if (loadingBarLayout != null) loadingBarLayout!!.setVisibility(View.VISIBLE)
    }

    override fun hideEmpty() {
        if (blankLayout != null) blankLayout!!.setVisibility(View.GONE)
    }

    override fun showEmpty() {
        if (blankLayout != null) blankLayout!!.setVisibility(View.VISIBLE)

        // Shows a no-results message asking the user to try another keyword.
        if (blankTextView != null) blankTextView!!.setText("해당 키워드에 대한 결과가 없습니다.\n다른 키워드를 입력해 주세요.")
    }

    /**
     * Returns to the recommendation view: hides the empty state, clears results, hides the result
     * list and passes 0 to the activity, where search passes 1.
     */
    fun showSearchHome() {

        hideEmpty()

        presenter.resetAdapter()
        if (swipeRefreshLayout != null) swipeRefreshLayout!!.setVisibility(View.GONE)
        if (recommendScrollView != null) recommendScrollView!!.setVisibility(View.VISIBLE)

        (getActivity()!! as MainActivity).setSearchBackVisible(0)
    }

    /**
     * Hides the soft keyboard using the search layout's window token, asks the presenter for
     * stories with true as the second argument, then shows the results in place of the
     * recommendations. Paging passes false there instead.
     */
    fun search(query: String?) {
        val inputMethodManager = activity!!.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(searchLayout?.getWindowToken(), 0)

        presenter.toggleStory(query, true, false)

        if (swipeRefreshLayout != null) swipeRefreshLayout!!.setVisibility(View.VISIBLE)
        if (recommendScrollView != null) recommendScrollView!!.setVisibility(View.GONE)

        (getActivity()!! as MainActivity).setSearchBackVisible(1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 10 with an intent is handled. Missing extras default to false or 0.
        if (resultCode == 10 && data != null) {
            val refreshAll = data.getBooleanExtra("refreshAll", false)
            val storyId = data.getStringExtra("storyId")
            val position = data.getIntExtra("position", 0)
            val nEmpathize = data.getIntExtra("nEmpathize", 0)
            val isEmpathized = data.getBooleanExtra("isEmpathized", false)
            val isStoryDeleted = data.getBooleanExtra("isStoryDeleted", false)

            // A full reload wins over per-story updates and repeats the stored query with true as
            // the third argument.
            if (refreshAll) {
                presenter.toggleStory(query, false, true)
            } else if (storyId != null) {

                // The reaction state picks which presenter call receives the returned count. A
                // deletion is applied after that update.
                if (isEmpathized)
                    presenter.reactToStory(storyId, nEmpathize)
                else
                    presenter.unreactToStory(storyId, nEmpathize)

                if (isStoryDeleted) {
                    presenter.removeStory(storyId)
                }
            }
        }
    }

    override fun onStoriesShown() {
    }
}
