/*
 * Shows a non-cancelable dialog, 80% of screen width, that lists up to three VIP card offers in a
 * horizontal list. The constructor builds the offers from the given SkillPayData and hands them to
 * the adapter. onCreate then attaches that adapter to the RecyclerView. After the user picks a
 * card, callers read its name and price from the adapter.
 */
package com.renberia.app.module.pay

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravavio.commondialog.dialog.NormalDialog
import com.dravavio.tool.utils.ScreenUtils
import com.renberia.app.R
import com.renberia.app.module.user.vip.UserVipCenterUI
import com.renberia.app.module.user.vip.VipCardEntity

class BuyVipCardDialog(context: Context, skillPayData: SkillPayData): NormalDialog(context) {

	/**
	 * Resolves the id from its name at runtime, so the name must match an id in the layout passed
	 * to setCustomView.
	 */
	fun <T : View> findViewById(name: String): T {
		val view: View = getView(context.resources.getIdentifier(name, "id", context.packageName))
		return view as T
	}

	/**
	 * Lazy, so the lookup waits until first use in onCreate.
	 */
	private val mRecyclerView: RecyclerView by lazy { findViewById<RecyclerView>("rvVip") }
	private val vipCardAdapter = UserVipCenterUI.VipCardAdapter()

	init {
		setCustomView(R.layout.dialog_buy_vip_card)
		setStyle(R.style.TranslucentDialog)
		setWidth((ScreenUtils.getAppScreenWidth() * 0.8f).toInt())
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
		setCancelable(false)

		// 按时长（分钟）依次取年卡、月卡、周卡的价格
		val list = arrayListOf<VipCardEntity>()
		// The keys in minutes are 365, 31 and 7 days (525600/1440, 44640/1440, 10080/1440). A null
		// price is skipped, so the list holds zero to three cards in that order.
		skillPayData.getMergedSkillPrice("525600")?.apply {
			list.add(VipCardEntity(this.cardName, cardName, 0, price, "", "", false, false))
		}
		skillPayData.getMergedSkillPrice("44640")?.apply {
			list.add(VipCardEntity(this.cardName, cardName, 0, price, "", "", false, false))
		}
		skillPayData.getMergedSkillPrice("10080")?.apply {
			list.add(VipCardEntity(this.cardName, cardName, 0, price, "", "", false, false))
		}
		vipCardAdapter.setItemList(list)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mRecyclerView.apply {
			layoutManager = LinearLayoutManager(this@BuyVipCardDialog.context, RecyclerView.HORIZONTAL, false)
			adapter = vipCardAdapter
		}
	}

	fun getCurrentSelectCardName() = vipCardAdapter.getCurrentSelectCardName()

	fun getCurrentSelectPrice() = vipCardAdapter.getCurrentSelectPrice()

}
