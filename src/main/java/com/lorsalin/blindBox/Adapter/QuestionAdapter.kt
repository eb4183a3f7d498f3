/*
 * Binds each QuestionBean to an item_question row. It shows the question as plain text and renders
 * the answer as HTML.
 */
package com.lorsalin.blindBox.Adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorsalin.blindBox.Bean.QuestionBean
import com.lorsalin.blindBox.R
import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter
import org.sufficientlysecure.htmltextview.HtmlTextView

class QuestionAdapter() : BaseQuickAdapter<QuestionBean, BaseViewHolder>(R.layout.item_question, null) {
    override fun convert(helper: BaseViewHolder, item: QuestionBean) {
        val tvQuestion = helper.getView<TextView>(R.id.tvQuestion)
        val tvAnswer = helper.getView<HtmlTextView>(R.id.tvAnswer)
        tvQuestion.text = item.question
        // HtmlHttpImageGetter fetches the images referenced in the answer's HTML and draws them
        // into tvAnswer.
        tvAnswer.setHtml(item.answer, HtmlHttpImageGetter(tvAnswer))
    }
}
