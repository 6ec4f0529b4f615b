/*
 * Lists Constant.sHistoryList as one TextView per course. A tap passes the course, every history
 * video URL and the tapped index to the presenter. The list is rebuilt when the view is created
 * and whenever the pager marks the page visible. The banner and course callbacks of
 * CourseContract.View are empty, so the presenter is used here only to open the player.
 */
package com.welrerel.picture.ui.study

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.welrerel.picture.Constant
import com.welrerel.picture.R
import com.welrerel.picture.bean.BannerDo
import com.welrerel.picture.bean.CourseDo
import com.welrerel.picture.mvp.contract.CourseContract
import com.welrerel.picture.mvp.presenter.CoursePresenter

/**
 * 学习记录: the courses the user has opened; tapping one plays it, then the ones after it.
 */
class StudyHistoryFragment : Fragment(), CourseContract.View {
    private var presenter: CourseContract.Presenter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Created before the view exists; refreshHistory reads it only when a row is tapped.
        presenter = CoursePresenter(this, requireContext())
        return inflater.inflate(R.layout.fragment_study, container, false)
    }

    override fun setPresenter(presenter: CourseContract.Presenter) {
        this.presenter = presenter
    }

    // the study record shows no banners or course list of its own
    override fun refreshBanner(courseDo: CourseDo?) {}
    override fun refreshBannerList(list: List<BannerDo>) {}
    override fun refreshCourseList(json: String) {}
    override fun refreshListView() {}
    override fun courseNone() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshHistory()
    }

    /**
     * The pager shows this page: list the history loaded since.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // If the view does not exist yet, refreshHistory returns immediately, and onViewCreated
        // draws the list later.
        if (isVisibleToUser) refreshHistory()
    }

    fun refreshHistory() {
        val root = view ?: return
        val layout = root.findViewById<LinearLayout>(R.id.history_layout)
        layout.removeAllViews()
        // The URLs are collected once per rebuild, in history order, so index i in urls matches
        // row i. A course without a URL keeps a null slot, which keeps the positions aligned.
        val urls = ArrayList<String?>(Constant.sHistoryList.map { it.courseVideoUrl })
        Constant.sHistoryList.forEachIndexed { index, course ->
            val item = TextView(requireContext())
            item.text = course.courseName
            item.setPadding(0, 24, 0, 24)
            item.setOnClickListener { presenter?.jumpPlayerForCourseListForHistory(requireActivity(), course, urls, index) }
            layout.addView(item)
        }
        // The empty text is shown only when the history has no entries; otherwise it is hidden.
        root.findViewById<TextView>(R.id.history_empty_txt).visibility =
            if (Constant.sHistoryList.isEmpty()) View.VISIBLE else View.GONE
    }
}
