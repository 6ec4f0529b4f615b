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

/**
 * 学习记录: the courses the user has opened.
 */
class StudyHistoryFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_study, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshHistory()
    }

    /**
     * The pager shows this page: list the history loaded since.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) refreshHistory()
    }

    fun refreshHistory() {
        val root = view ?: return
        val layout = root.findViewById<LinearLayout>(R.id.history_layout)
        layout.removeAllViews()
        for (course in Constant.sHistoryList) {
            val item = TextView(requireContext())
            item.text = course.courseName
            item.setPadding(0, 24, 0, 24)
            layout.addView(item)
        }
        root.findViewById<TextView>(R.id.history_empty_txt).visibility =
            if (Constant.sHistoryList.isEmpty()) View.VISIBLE else View.GONE
    }
}
