/*
 * Hosts a two-page home screen and checks, from initData and from every onResume, whether the user
 * should be sent to the membership screen. That check is a chain of two POSTs. requestMember asks
 * the channel endpoint whether the check applies. Only when the first returned entry has status 1
 * does requestUserDetail fetch the user and compare their login count with that entry's statusNum.
 * mOnCheckedChangeListener and the inline page listener in initView keep the checked tab, the
 * ViewPager page and the toolbar title in step, indexing titleList and the radio group's children
 * by page position.
 */
package com.belvenor.ltjlh.ui.activity.home

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseActivity
import com.belvenor.ltjlh.bean.ChannelBean
import com.belvenor.ltjlh.bean.UserDetailBean
import com.belvenor.ltjlh.constant.ApiConfig
import com.belvenor.ltjlh.ui.activity.VipActivity
import com.belvenor.ltjlh.utils.APKVersionCodeUtils
import com.belvenor.ltjlh.utils.Logger
import com.belvenor.ltjlh.utils.OkHttpUtils
import com.belvenor.ltjlh.utils.SaveUtil
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_home.*
import org.json.JSONObject

class HomeActivity : BaseActivity() {
    private var PERMISSION_STATUS: Int = 0
    private var userId = 0
    private lateinit var mTabRadioGroup: RadioGroup
    private lateinit var viewPager: ViewPager //Home display page
    private lateinit var titleList: MutableList<String>
    private lateinit var fragments: ArrayList<Fragment>
    private var pos = 0
    /**
     * Both page fragments are created once with the activity and reused: getItem returns these
     * same instances, and onActivityResult forwards to home1Fragment.
     */
    private var home1Fragment = Home1Fragment.newInstance()
    private var home4Fragment = Home4Fragment.newInstance()
    private var permissionFlag: Boolean = true
    /**
     * Only adds a fade transition on top of the base creation; views are bound in initView from
     * layoutId.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun initData() {
        toolbar_title.text = ""
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
        requestMember()
    }
    override fun onResume() {
        super.onResume()
        // Repeats the membership check each time the screen returns to the foreground, so coming
        // back from VipActivity can open it again while the conditions still hold.
        requestMember()
    }



    /**
     * Opens VipActivity only when member_time is null, login_num is at most loginNum, and
     * is_tourist is not 1. Example: with loginNum 3, a non-tourist without membership and
     * login_num 2 is redirected, but one with login_num 4 is not. Errors are ignored, so a failed
     * request leaves the user on the home screen.
     */
    private fun requestUserDetail(loginNum: Int) {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        Logger.d("test", "用户详情 json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestUserDetail, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "用户详情 data:$data")
                val userBean: UserDetailBean = Gson().fromJson(data.toString(), UserDetailBean::class.java)
                // 没有会员、登录次数未超过上限且不是游客时
                if(userBean.data.member_time == null &&  userBean.data.login_num<=loginNum && userBean.data.is_tourist != 1){
                   //跳转会员页
                    var intent = Intent(this@HomeActivity, VipActivity::class.java)
                    intent.putExtra("login", "login");
                    startActivity(intent)
                }
            }
            override fun onError(meg: String?) {
            }
        })
    }





    /**
     * Sends the token, a fixed app_id and the build flavor. Only the first entry of the returned
     * list counts, and its statusNum becomes the login limit passed to requestUserDetail. A null
     * or empty list, a status other than 1, or an error ends the chain with no visible effect.
     */
    private fun requestMember() {
        val json = JSONObject()
        json.put("token", SaveUtil.token)
        json.put("app_id", 184)
        json.put("code", APKVersionCodeUtils.getFlavor())
        Logger.d("test", "判断会员+++++ json:$json")
        OkHttpUtils.getInstance().postJson(ApiConfig.requestChannel, json.toString(), object : OkHttpUtils.HttpCallBack {
            override fun onSuccess(data: JSONObject) {
                Logger.d("test", "判断会员+++++ data:$data")
                val userBean: ChannelBean = Gson().fromJson(data.toString(), ChannelBean::class.java)
                if(!userBean.data.isNullOrEmpty() && userBean.data.get(0).status == 1){
                    requestUserDetail(userBean.data.get(0).statusNum)
                }
            }
            override fun onError(meg: String?) {
            }
        })
    }





    /**
     * titleList and fragments must line up by index: titleList[position] becomes the toolbar title
     * when a page is selected, and fragments.size sets both the page count and the off-screen
     * limit.
     */
    override fun initView() {
        titleList = ArrayList()
        titleList.add("")
        titleList.add("我的")
        fragments = ArrayList()
        fragments.add(home1Fragment)
        fragments.add(home4Fragment)
        mTabRadioGroup = findViewById(R.id.tabs_rg)
        viewPager = findViewById(R.id.vp2_fragment)
        // The listener moves the pager to the checked child's index, so the radio group's children
        // must be in the same order as the pages.
        mTabRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener)
        vp2_fragment.setNoScroll(true)
        viewPager.adapter = MainPagerAdapter()
        // With the limit equal to the page count, both pages stay alive instead of being recreated
        // when off screen.
        viewPager.offscreenPageLimit = fragments.size
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                pos = position
                toolbar_title.text = titleList[position]
                // The cast assumes the child at each page index is a RadioButton. Checking it
                // fires mOnCheckedChangeListener, which sets currentItem to the index already
                // shown.
                val radioButton = mTabRadioGroup.getChildAt(position) as RadioButton
                radioButton.isChecked = true
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        viewPager.clearOnPageChangeListeners()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach only home1Fragment; home4Fragment gets none from here.
        home1Fragment.onActivityResult(requestCode, resultCode, data)
    }
    inner class MainPagerAdapter : FragmentPagerAdapter(supportFragmentManager) {
        override fun getCount(): Int {
            return fragments.size
        }

        /**
         * The empty override keeps a fragment attached when its page leaves the window, instead of
         * the adapter's default detach.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}

        override fun getItem(position: Int): Fragment {
            // Indexes beyond 1 fall back to home1Fragment; with getCount at 2 that branch is not
            // reached.
            return when (position) {
                0 -> home1Fragment
                1 -> home4Fragment
                else -> home1Fragment
            }

        }
    }
    private val mPageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        override fun onPageSelected(position: Int) {
            pos = position
            toolbar_title.text = titleList[position]
            val radioButton = mTabRadioGroup.getChildAt(position) as RadioButton
            radioButton.isChecked = true
        }
        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Finds the checked child's index and moves the pager there. The toolbar is shown with its
     * color on the first page and hidden on the second. It stops at the first match, and an id
     * that matches no child, such as -1 after the group is cleared, changes nothing.
     */
    private val mOnCheckedChangeListener = RadioGroup.OnCheckedChangeListener { group, checkedId ->
        val childCount = group.childCount
        for (i in 0 until childCount) {
            val button = group.getChildAt(i)
            if (button.id == checkedId) {
                viewPager.currentItem = i
                when (i) {
                    0 -> {
                        toolbar.visibility = View.VISIBLE
                        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.toolbar_color))
                    }
                    1 -> {
                        toolbar.visibility = View.GONE
                    }
                }
                return@OnCheckedChangeListener
            }
        }
    }

    override fun layoutId(): Int {
        return R.layout.activity_home
    }

    override fun start() {}
}
