/*
 * Shows the questions of one category, whose id arrives as an intent extra, in a RecyclerView, and
 * lets each question expand to show its answer. onCreate attaches an empty adapter, then requests
 * the list through PersonCenterService and hands the result to the adapter. The expanded state is
 * kept in each item's clickTag, so a tap flips that flag and the whole list is rebound from it.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import io.reactivex.disposables.Disposable

import com.alibaba.android.arouter.facade.annotation.Route
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageConfig
import com.renmelio.common.fastread.doudou.common.imageloader.GlideImageLoader
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.net.rx.BaseObserver
import com.renmelio.common.fastread.doudou.common.util.ToastUtil
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.FrequentlyAskedQuestion
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

@Route(path = "/personal/faq")
class FrequentlyAskedQuestionsActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key; the caller must put a String under it, or the screen closes at once.
         */
        const val DATA_CATEGORY_ID = "id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frequently_asked_questions)
        setTitle("常见问题")

        // The adapter is attached before any data exists; while its data is null it reports 0
        // items, so the list starts empty.
        val adapter = FrequentlyAskedQuestionsAdapter()
        val view = findViewById<RecyclerView>(R.id.frequently_asked_questions)
        view.adapter = adapter

        val id = intent.getStringExtra(DATA_CATEGORY_ID)
        // Without an id no request is made and the activity finishes.
        if (id == null) {
            finish()
            return
        }

        RetrofitHelper.getInstance().createService(PersonCenterService::class.java)
                .getFrequentlyAskedQuestion(id)
                .compose(asyncRequest())
                .subscribe(object : BaseObserver<List<FrequentlyAskedQuestion>?>() {
                    // The result replaces the adapter's whole list, so any expanded flags on
                    // earlier items are dropped with them; a null list leaves 0 rows.
                    override fun onResponse(baseResult: BaseResult<List<FrequentlyAskedQuestion>?>?, list: List<FrequentlyAskedQuestion>?, disposable: Disposable?) {
                        adapter.data = list
                        adapter.notifyDataSetChanged()
                    }

                    // On failure the rows already shown stay as they are and only a toast is
                    // shown.
                    override fun onError(code: Int, message: String?) {
                        ToastUtil.showMessage(this@FrequentlyAskedQuestionsActivity, message)
                    }
                })
    }

    class FrequentlyAskedQuestionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Shared with the click listeners below, which change the items in place.
         */
        var data: List<FrequentlyAskedQuestion>? = null

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_frequently_asked_questions, parent, false)) {}
        }

        override fun getItemCount(): Int {
            return data?.size ?: 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            data?.run {
                // A null entry is skipped, so its recycled row keeps whatever the previous bind
                // left in it.
                val item = get(position) ?: return@run
                // 设置内容
                holder.itemView.findViewById<TextView>(R.id.question).text = item.question
                // 设置指示器
                holder.itemView.findViewById<ImageView>(R.id.indicator).rotation = if (item.clickTag) {
                    270f
                } else {
                    180f
                }
                // 设置回复内容
                if (item.clickTag) {
                    holder.itemView.findViewById<LinearLayout>(R.id.answer).visibility = View.VISIBLE

                    holder.itemView.findViewById<TextView>(R.id.answer_text).text = item.reply

                    // A null or blank URL hides the image, so a recycled row never keeps an image
                    // from another answer.
                    if (item.img_url.isNullOrBlank()) {
                        holder.itemView.findViewById<ImageView>(R.id.answer_image).visibility = View.GONE
                    } else {
                        holder.itemView.findViewById<ImageView>(R.id.answer_image).visibility = View.VISIBLE

                        // 加载图片
                        GlideImageLoader.load(item.img_url, holder.itemView.findViewById<ImageView>(R.id.answer_image),
                                GlideImageConfig.parseBuilder(GlideImageLoader.getEmptyConfig())
                                        .setCropType(1)
                                        .setPlaceHolderResId(0).build())
                    }
                } else {
                    // Collapsing hides the whole answer block, image included, without clearing
                    // its text.
                    holder.itemView.findViewById<LinearLayout>(R.id.answer).visibility = View.GONE
                }

                // Each tap flips only this item's flag, so several answers can be open at once;
                // the full rebind then redraws every row from its flag.
                holder.itemView.setOnClickListener {
                    item.clickTag = !item.clickTag
                    notifyDataSetChanged()
                }
            }
        }
    }
}
