/*
 * Lets the user choose WeChat or Alipay as the payment method in a non-cancelable dialog with
 * confirm and cancel buttons. onCreate makes both option rows clickable and shows WeChat as
 * selected by default. Each click swaps the selected row and the visible check mark, and stores
 * the choice in mPayWay. Callers read that choice with getCurrentSelectItem. setTvPrice fills the
 * price label.
 */
package com.renberia.app.module.pay

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.dravavio.commondialog.dialog.base.BaseNormalDialog
import com.dravavio.pay.PayManager
import com.dravavio.tool.utils.LogUtils
import com.renberia.app.R

/**
 * 选择支付方式弹框
 */
class PaymentSelectDialog(context: Context)
	: BaseNormalDialog<PaymentSelectDialog>(context), View.OnClickListener {

	private fun <T : View> findViewById(name: String): T {
		val view: View = getView(context.resources.getIdentifier(name, "id", context.packageName))
		return view as T
	}

	private val llWxContent by lazy { findViewById<LinearLayout>("llWxContent") }
	private val llAliContent by lazy { findViewById<LinearLayout>("llAliContent") }
	private val cbSelectWx by lazy { findViewById<CheckBox>("cbSelectWx") }
	private val cbSelectAli by lazy { findViewById<CheckBox>("cbSelectAli") }
	private val tvPrice by lazy { findViewById<TextView>("tvPrice") }

	/**
	 * Defaults to WX to match the row that onCreate marks as selected.
	 */
	private var mPayWay = PayManager.PayWay.WX

	override fun dismiss() {
		super.dismiss()
	}

	init {
		setCancelable(false)
		setCustomView(R.layout.dialog_buy_vip_card_select)
		setTitle("请选择支付方式")
		setPositiveText("确认")
		setNegativeText("取消")
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		llWxContent.setOnClickListener(this)
		llAliContent.setOnClickListener(this)

		// Disabled so the user cannot toggle them directly. Both stay checked, and only their
		// visibility marks the chosen option.
		cbSelectWx.isEnabled = false
		cbSelectAli.isEnabled = false

		cbSelectAli.isChecked = true
		cbSelectWx.isChecked = true

		//初始化默认显示微信
		llWxContent.isSelected = true
		cbSelectWx.visibility = View.VISIBLE

	}

	fun setTvPrice(price: String) {
		tvPrice.text = price
	}

	fun getCurrentSelectItem() = mPayWay

	/**
	 * Matches on R.id values, so the names looked up above must resolve to these same ids.
	 */
	override fun onClick(v: View) {
		when (v.id) {
			R.id.llWxContent -> {
				LogUtils.d("点击微信")
				llAliContent.isSelected = false
				cbSelectAli.visibility = View.INVISIBLE

				llWxContent.isSelected = true
				cbSelectWx.visibility = View.VISIBLE

				mPayWay = PayManager.PayWay.WX
			}
			R.id.llAliContent -> {
				LogUtils.d("点击阿里")
				llWxContent.isSelected = false
				cbSelectWx.visibility = View.INVISIBLE

				llAliContent.isSelected = true
				cbSelectAli.visibility = View.VISIBLE

				mPayWay = PayManager.PayWay.ALI
			}
		}
	}

}
