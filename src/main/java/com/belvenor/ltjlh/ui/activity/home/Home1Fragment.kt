/*
 * Home screen fragment that turns taps on an engineer entry and eleven buttons into activity
 * launches. The buttons fall into three groups: four open VideoActivity, four open PhotoActivity
 * and three open DocumentActivity. Each group's target screen gets a "file" string extra whose
 * value differs per button. The engineer entry opens EngineerListActivity with no extra. All
 * wiring happens in initView through synthetic view accessors from layout_home_1, so it needs the
 * fragment's view to exist.
 */
package com.belvenor.ltjlh.ui.activity.home

import android.content.Intent
import com.belvenor.ltjlh.R
import com.belvenor.ltjlh.base.BaseFragment
import com.belvenor.ltjlh.bean.PublicBean
import com.belvenor.ltjlh.ui.activity.engineer.EngineerListActivity
import com.belvenor.ltjlh.ui.activity.file.DocumentActivity
import com.belvenor.ltjlh.ui.activity.file.PhotoActivity
import com.belvenor.ltjlh.ui.activity.file.VideoActivity
import com.belvenor.ltjlh.ui.adapter.FunctionAdapter
import com.belvenor.ltjlh.utils.click
import kotlinx.android.synthetic.main.layout_home_1.*

class Home1Fragment : BaseFragment() {
    // The view ids used in initView (engineer, home_bt1 to home_bt11) are resolved against this
    // layout through the synthetic import, so renaming an id here breaks those references.
    override fun layoutId(): Int {
        return R.layout.layout_home_1
    }

    companion object{
        /**
         * Builds the fragment with no arguments Bundle, so each screen opened from here gets its
         * parameters from the click handlers, not from fragment arguments.
         */
        fun newInstance():Home1Fragment{
            return Home1Fragment()
        }
    }
    private var intent: Intent? = null
    private var num:Int = 0
    private val recommendList : MutableList<PublicBean> = ArrayList()
    private val otherList : MutableList<PublicBean> = ArrayList()
    private val pdfList : MutableList<PublicBean> = ArrayList()
    private val fileList : MutableList<PublicBean> = ArrayList()
    private val ImgList : MutableList<PublicBean> = ArrayList()
    private val CadList : MutableList<PublicBean> = ArrayList()
    private val bookList : MutableList<PublicBean> = ArrayList()
    private val compressList : MutableList<PublicBean> = ArrayList()
    private val list : MutableList<PublicBean> = ArrayList()
    private var recommendAdapter = FunctionAdapter()

    override fun start() {

    }

    private var path = ""


    override fun initView() {
        // Each handler builds its own local Intent that shadows the intent field. It reads
        // activity when the tap happens, not when the listener is attached.
        engineer.click {
            val intent = Intent(activity, EngineerListActivity::class.java)
            startActivity(intent)
        }
        // The four video buttons differ only in the "file" value: wxVideo, qqVideo, ddVideo and
        // video, in that order.
        home_bt1.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file","wxVideo")
            startActivity(intent)
        }
        home_bt2.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file","qqVideo")
            startActivity(intent)
        }
        home_bt3.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file","ddVideo")
            startActivity(intent)
        }
        home_bt4.click {
            val intent = Intent(activity, VideoActivity::class.java)
            intent.putExtra("file", "video")
            startActivity(intent)
        }
        // The four photo buttons pass qqimg, wximg, img and allimg under the same "file" key.
        home_bt5.click {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file","qqimg")
            startActivity(intent)
        }
        home_bt6.click {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file","wximg")
            startActivity(intent)
        }
        home_bt7.click   {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "img")
            startActivity(intent)
        }
        home_bt8.click {
            val intent = Intent(activity, PhotoActivity::class.java)
            intent.putExtra("file", "allimg")
            startActivity(intent)
        }
        // The three document buttons pass wxFile, qqFile and allFile to DocumentActivity under the
        // "file" key.
        home_bt9.click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file","wxFile")
            startActivity(intent)
        }
        home_bt10.click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file","qqFile")
            startActivity(intent)
        }
        home_bt11.click {
            val intent = Intent(activity, DocumentActivity::class.java)
            intent.putExtra("file", "allFile")
            startActivity(intent)
        }
    }

    override fun initData() {

    }

}
