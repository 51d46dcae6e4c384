package com.belvenor.ltjlh.ui.activity.agreement

import com.belvenor.ltjlh.R

/**
 * The member agreement.
 */
class VipAgreementActivity : AgreementActivity("会员协议", R.string.vip_agreement_text)
