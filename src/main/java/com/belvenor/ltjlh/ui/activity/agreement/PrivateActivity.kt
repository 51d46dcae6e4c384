package com.belvenor.ltjlh.ui.activity.agreement

import com.belvenor.ltjlh.R

/**
 * The privacy policy.
 */
class PrivateActivity : AgreementActivity("隐私政策", R.string.private_text)
