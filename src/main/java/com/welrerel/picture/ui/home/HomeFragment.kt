/*
 * Builds the home page from presenter callbacks. onCreateView creates a CoursePresenter and asks
 * it for banners and courses, and the answers come back through the CourseContract.View methods.
 * Course JSON is parsed into the courses field by refreshCourseList but is drawn only when
 * refreshListView runs afterwards. fillList rebuilds every list as plain TextViews, and each row
 * click passes its index back to the presenter. The VIP label re-reads App.sIsVip every time it is
 * refreshed: on view creation and on onTabShown.
 */
package com.welrerel.picture.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.welrerel.picture.App
import com.welrerel.picture.R
import com.welrerel.picture.bean.BannerDo
import com.welrerel.picture.bean.CourseDo
import com.welrerel.picture.bean.CourseListEntity
import com.welrerel.picture.mvp.contract.CourseContract
import com.welrerel.picture.mvp.presenter.CoursePresenter

/**
 * 首页: banners and the course list.
 */
class HomeFragment : Fragment(), CourseContract.View {
    private var presenter: CourseContract.Presenter? = null
    /**
     * Empty until refreshCourseList parses an answer. refreshListView draws the rows from it, and
     * each course click indexes into it.
     */
    private var courses: List<CourseDo> = emptyList()
    private val gson = Gson()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_home, container, false)
        // Both queries start here, before the view is returned. Their answers arrive through
        // refreshBanner or refreshBannerList and through refreshCourseList, and fillList draws
        // nothing while view is still null.
        presenter = CoursePresenter(this, requireContext())
        presenter?.queryBannerList()
        presenter?.queryCourseList()
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshVipState()
    }

    override fun setPresenter(presenter: CourseContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * A public entry point for a tab switch; it only repeats the VIP label refresh.
     */
    fun onTabShown() {
        refreshVipState()
    }

    /**
     * 显示会员状态
     */
    fun refreshVipState() {
        view?.findViewById<TextView>(R.id.vip_state_txt)?.text = if (App.sIsVip) "VIP会员" else "未开通VIP"
    }

    /**
     * 多功能banner无数据时显示两个默认banner: 如何获取VIP, 免费课程
     */
    override fun refreshBanner(courseDo: CourseDo?) {
        // Row 0 is always the VIP hint. Row 1 is the course name, or 免费课程 when courseDo or its
        // name is null. The presenter receives only the tapped index, not the title.
        fillList(R.id.banner_layout, listOf("如何获取VIP", courseDo?.courseName ?: "免费课程")) { index ->
            presenter?.jumpPlayerForBannerDefault(requireActivity(), index)
        }
    }

    override fun refreshBannerList(list: List<BannerDo>) {
        // A banner with a null title still gets an empty row, so row positions stay aligned with
        // positions in list.
        fillList(R.id.banner_layout, list.map { it.bannerTitle ?: "" }) { index ->
            presenter?.jumpPlayerForBannerList(requireActivity(), index)
        }
    }

    override fun refreshCourseList(json: String) {
        // A null parse result, a null dataList or null data all fall back to an empty list, which
        // refreshListView then shows as the empty text.
        courses = gson.fromJson(json, CourseListEntity::class.java)?.dataList?.data ?: emptyList()
    }

    override fun refreshListView() {
        if (courses.isEmpty()) {
            courseNone()
            return
        }
        view?.findViewById<TextView>(R.id.empty_txt)?.visibility = View.GONE
        // For example, three courses give rows 0 to 2, and tapping row 1 passes courses[1]
        // together with index 1.
        fillList(R.id.course_layout, courses.map { it.courseName ?: "" }) { index ->
            presenter?.jumpPlayerForCourseList(requireActivity(), courses[index], index)
        }
    }

    override fun courseNone() {
        view?.findViewById<TextView>(R.id.empty_txt)?.visibility = View.VISIBLE
    }

    private fun fillList(layoutId: Int, titles: List<String>, onClick: (Int) -> Unit) {
        // With no view, or no layout with that id, nothing is drawn. Otherwise the old rows are
        // removed first, so a repeated call replaces rows instead of appending them.
        val layout = view?.findViewById<LinearLayout>(layoutId) ?: return
        layout.removeAllViews()
        titles.forEachIndexed { index, title ->
            val item = TextView(requireContext())
            item.text = title
            // Padding is in pixels: 24 above and 24 below each row.
            item.setPadding(0, 24, 0, 24)
            item.setOnClickListener { onClick(index) }
            layout.addView(item)
        }
    }
}
