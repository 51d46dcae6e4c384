package com.belvenor.ltjlh.ui.activity.engineer

import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.ui.activity.agreement.AgreementActivity

/**
 * The engineers' page: a titled screen.
 */
class EngineerListActivity : AgreementActivity("工程师", R.string.engineer_text)
