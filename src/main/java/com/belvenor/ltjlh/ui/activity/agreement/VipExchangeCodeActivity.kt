package com.belvenor.ltjlh.ui.activity.agreement

import com.belvenor.ltjlh.R

/**
 * How to get and use an exchange code.
 */
class VipExchangeCodeActivity : AgreementActivity("兑换码", R.string.exchange_code_text)
