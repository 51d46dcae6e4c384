package com.belvenor.ltjlh.ui.activity.agreement

import com.belvenor.ltjlh.R

/**
 * The user agreement.
 */
class ClauseActivity : AgreementActivity("用户协议", R.string.clause_text)
