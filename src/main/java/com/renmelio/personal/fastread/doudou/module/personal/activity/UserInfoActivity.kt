/*
 * Shows and edits the signed-in user's profile. It fetches the profile over Retrofit on create and
 * fills the nickname, master, registration time, sex and avatar views from it. The result is kept
 * in userData, which the click handlers and edits compare against and patch. Nickname edits are
 * sent when the soft keyboard hides, sex changes come from a bottom-sheet wheel, and every edit
 * goes through updateInfo as a one-entry map. Phone-binding results arrive as EventBus events,
 * which read the number back from a preference written when the profile loaded; the EventBus
 * registration made in onCreate is undone in onDestroy.
 */
package com.renmelio.personal.fastread.doudou.module.personal.activity

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.MediaStore
import android.support.design.widget.BottomSheetDialog
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter
import com.contrarywind.view.WheelView
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity
import com.renmelio.common.fastread.doudou.common.business.event.BindEvent
import com.renmelio.common.fastread.doudou.common.business.utils.UserUtils
import com.renmelio.common.fastread.doudou.common.net.bean.BaseResult
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper
import com.renmelio.common.fastread.doudou.common.util.ARouterUtils
import com.renmelio.common.fastread.doudou.common.util.StorageUtils
import com.renmelio.common.fastread.doudou.common.util.Utils
import com.renmelio.personal.fastread.doudou.R
import com.renmelio.personal.fastread.doudou.module.personal.bean.BindPhoneInfo
import com.renmelio.personal.fastread.doudou.module.personal.bean.UserData
import com.renmelio.personal.fastread.doudou.module.personal.listener.SoftKeyBoardListener
import com.renmelio.personal.fastread.doudou.module.personal.presenter.PersonCenterService

import java.util.HashMap
import java.util.LinkedHashMap
import java.util.regex.Pattern

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/personal/user_info")
class UserInfoActivity : BaseActivity(), SoftKeyBoardListener.OnSoftKeyBoardChangeListener {

    /**
     * Null until loadUserInfo's request delivers data; the phone click handler, nickname check and
     * bind event all read or patch this copy instead of refetching.
     */
    var userData : UserData? = null
    /**
     * Sex index into charastors (0, 1 or 2), set from the loaded profile and from the picker, and
     * used to preselect the wheel.
     */
    var currentCharacter: Int = 0

    /**
     * Request code matched in onActivityResult to recognise the gallery pick.
     */
    private val RESULT_LOAD_IMAGE = 99
    /**
     * A value's position in this list is the sex value sent and received: 0 保密, 1 男, 2 女.
     */
    private  val charastors: List<String> = listOf("保密","男","女")
    private var mSoftKeyListener: SoftKeyBoardListener? = null

    override fun onCreate( savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)
        titlebarView.setTitle("我的资料")
        // The keyboard listener drives nickname saving, because a keyboard hide calls
        // updateUserInfo.
        mSoftKeyListener = SoftKeyBoardListener(this)
        mSoftKeyListener!!.setOnSoftKeyBoardChangeListener(this)
        // Paired with unregister in onDestroy so handleBindEvent stops receiving events once the
        // activity is gone.
        EventBus.getDefault().register(this)
        loadUserInfo()


        findViewById<TextView>(R.id.update_phone).setOnClickListener {
            // Before the profile has loaded, userData is null, so the click always takes the
            // bind-phone branch; with a known phone it opens the existing binding's result screen
            // instead.
            if (userData != null && !TextUtils.isEmpty(userData?.phone)) {
                val bindPhoneInfo = BindPhoneInfo()
                bindPhoneInfo.nickname = userData?.nickname
                bindPhoneInfo.phone = userData?.phone
                bindPhoneInfo.rmb = Integer.valueOf(userData?.bind_phone_rmb!!)
                bindPhoneInfo.user_id = userData?.user_id

                val params: HashMap<String,Any> = HashMap()
                params.put("data",bindPhoneInfo)
                ARouterUtils.toActivity("/personal/bind_result", params)
            }else{
                val params: HashMap<String,Any> = HashMap()
                params.put("type",1)
                ARouterUtils.toActivity("/personal/bind_phone", params)
            }

        }

        findViewById<TextView>(R.id.txt_character).setOnClickListener {
            showCharacterSelector()
        }
        findViewById<LinearLayout>(R.id.prentice).setOnClickListener(PrenticeClickListener())
        // The picked image comes back in onActivityResult as RESULT_LOAD_IMAGE.
        findViewById<ImageView>(R.id.head_view).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), RESULT_LOAD_IMAGE)
        }

    }



    /**
     * Empty text is ignored, which also covers the masked-number nickname that initUserInfoView
     * leaves as a hint over an empty field. An unchanged name is ignored too. Before the profile
     * loads, userData is null, so the comparison never matches and any non-empty text is sent.
     * userData is updated before the request goes out, whatever its outcome.
     */
    private fun updateUserInfo(){
        var editText : EditText = findViewById(R.id.edit_nick_name)
        val nickname = editText.text.toString()
        if (TextUtils.isEmpty(nickname))
            return
        if (TextUtils.equals(nickname, userData?.nickname))
            return
        userData?.nickname = nickname
        updateInfo("nickname",nickname)
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int,  data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode 0 is Activity.RESULT_CANCELED, e.g. the user left the gallery without
        // choosing.
        if (resultCode == 0) {
            return
        }
        // Load the picked image off the main thread
        if (requestCode == RESULT_LOAD_IMAGE && data != null) {
            Schedulers.io().scheduleDirect(LoadImageTask(this, data))
        }
    }

    /**
     * Each call sends only the one changed field, e.g. updateInfo("sex", "2") posts {sex=2}; the
     * response goes to UpdateInfoObserver.
     */
    private fun updateInfo(key :String, value : String){
        var map:MutableMap<String,String> = LinkedHashMap()
        map.put(key,value)
        RetrofitHelper.getInstance()
            .createService(PersonCenterService::class.java)
            .modifyUserBaseInfo(map)
            .compose(asyncRequest())
            .subscribe(UpdateInfoObserver())
    }

    /**
     * Fetches the profile once per onCreate. On success it fills the views and stores the phone
     * under "user_bind_phone" plus the user id, the same key handleBindEvent later builds with
     * UserUtils.getUserId().
     */
    private fun loadUserInfo(){
        var map:MutableMap<String,String> = LinkedHashMap()
        map.put("get_master_info","1")
        map.put("get_account_info","1")
        map.put("get_phone_info","1")
        RetrofitHelper.getInstance()
            .createService(PersonCenterService::class.java)
            .getUserBaseInfo(map)
            .compose(asyncRequest()).subscribe(object : Observer<BaseResult<UserData>>{
                override fun onNext(t: BaseResult<UserData>) {
                    // A response lacking result or data is dropped without notice, leaving the
                    // views unfilled and userData null.
                    if (t != null && t.result != null && t.result.data != null) {
                        initUserInfoView(t.result.data)
                        StorageUtils.setPreference(
                            activity, "config",
                            "user_bind_phone" + t.result.data.user_id, t.result.data.phone
                        )
                    }
                }

                // Errors are only printed; userData stays null, so the screen keeps behaving as
                // unloaded.
                override fun onError(e: Throwable) {
                    e?.printStackTrace()
                }
                override fun onSubscribe(d: Disposable) {
                }
                override fun onComplete() {
                }
            })
    }

    private fun initUserInfoView(userData : UserData){
        this.userData = userData
        if (this.userData != null){

            if (!TextUtils.isEmpty(this.userData?.phone)) {
                var textView : TextView = findViewById(R.id.update_phone)
                textView.text = Utils.securityShowPhone(this.userData?.phone)
                findViewById<TextView>(R.id.update_phone).setTextColor(resources.getColor(R.color.pay_desc))
            }


            // Matches three digits, four lowercase x and four digits, e.g. "138xxxx5678". Such a
            // nickname is shown only as a hint over empty text, so the field looks blank until
            // typed into. Any other nickname is placed as editable text.
            var pattern = Pattern.compile("^[0-9]{3,3}[x]{4,4}[0-9]{4,4}$")
            if(TextUtils.isEmpty(this.userData?.nickname) ||
                !pattern.matcher(this.userData?.nickname.toString()).matches()){
                var edit_nick_name = findViewById<EditText>(R.id.edit_nick_name)
                edit_nick_name.text = Editable.Factory.getInstance().newEditable(this.userData?.nickname ?: "")
            }else{
                var edit_nick_name = findViewById<EditText>(R.id.edit_nick_name)
                edit_nick_name.setHint(Editable.Factory.getInstance().newEditable(this.userData?.nickname))
                edit_nick_name.setText(Editable.Factory.getInstance().newEditable(""))
            }


            // The master name field is left untouched when master_info is absent.
            if (this.userData != null && this.userData?.master_info != null){
                var master_name = findViewById<EditText>(R.id.master_name)
                master_name.text = Editable.Factory.getInstance().newEditable(this.userData?.master_info?.nickname ?: "")
            }

            var reg_time = findViewById<EditText>(R.id.reg_time)
            reg_time.text = Editable.Factory.getInstance().newEditable(this.userData?.reg_time)

            // Indexes charastors by sex, so sex must be "0", "1" or "2"; a null or empty sex falls
            // back to 0 (保密).
            val character: String? = charastors[this.userData?.sex?.toIntOrNull() ?: 0]
            var txt_character = findViewById<TextView>(R.id.txt_character)
            txt_character.text = Editable.Factory.getInstance().newEditable(character)
            // Kept equal to the displayed sex so the picker opens on it and getUserHead picks the
            // matching default avatar.
            currentCharacter = this.userData?.sex?.toIntOrNull() ?: 0
            findViewById<ImageView>(R.id.head_view).setImageResource(getUserHead(currentCharacter))
        }

    }

    /**
     * The wheel position is used directly as the sex value, so the wheel's order must match
     * charastors. Confirming updates the label, avatar and currentCharacter locally, then posts
     * the change. The dialog is neither cancelable nor closed by an outside touch, so only its two
     * buttons dismiss it.
     */
    private fun showCharacterSelector(){

        val picker = BottomSheetDialog(this)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_charater_selector, null)
        picker.setContentView(view)

        var btn_cancel :TextView = view.findViewById(R.id.btn_cancel);
        var btnok :TextView= view.findViewById(R.id.btn_submit);
        var wheelview :WheelView= view.findViewById(R.id.wheelview);
        wheelview.setCyclic(false)
        wheelview.setAdapter(ArrayWheelAdapter(charastors))

        btn_cancel.setOnClickListener(CancelClickListener(picker))
        btnok.setOnClickListener {
            picker.dismiss()
            val index = wheelview.getCurrentItem()
            val character: String = charastors[index]
            var txt_character: TextView = findViewById<TextView>(R.id.txt_character)
            txt_character .setText(Editable.Factory.getInstance().newEditable(character))
            currentCharacter = index
            findViewById<ImageView>(R.id.head_view).setImageResource(getUserHead(index));
            updateInfo("sex", index.toString())
        }

        // Opens the wheel on the stored sex rather than on the first entry.
        wheelview.setCurrentItem(currentCharacter);
        picker.setCanceledOnTouchOutside(false)
        picker.setCancelable(false)
        picker.show()
    }

    /**
     * Clears the hint so a masked-number nickname shown as a hint disappears while typing.
     */
    override fun keyBoardShow(height: Int) {
        var edit_nick_name = findViewById<EditText>(R.id.edit_nick_name)
        edit_nick_name.hint = ""
    }

    /**
     * Hiding the keyboard is what commits a nickname edit here.
     */
    override fun keyBoardHide(height: Int) {
        updateUserInfo()
    }

    /**
     * Delivered on the main thread, so views are updated directly. On success the bound number is
     * read from the preference keyed by user id, defaulting to "", then masked for display. When
     * userData is loaded, the number is also copied into it, so the next phone click opens the
     * bind result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun  handleBindEvent( bindEvent : BindEvent) {
        if (bindEvent.code == BindEvent.SUCCESS) {
            var phone: String = StorageUtils.getPreference(
                this,
                "config",
                "user_bind_phone" + UserUtils.getUserId(),
                ""
            ) as String
            var update_phone: TextView = findViewById<TextView>(R.id.update_phone)
            update_phone.text = Utils.securityShowPhone(phone)
            userData?.phone = phone
        }
    }

    /**
     * onCreate always assigns mSoftKeyListener, so the !! holds here once onCreate has run.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mSoftKeyListener!!.detachView()
    }

    companion object {
        @JvmStatic
        fun getUserHead( sex : Int): Int {
            when (sex) {
                1 //男
                -> return R.mipmap.ic_edit_head_male
                2 //女
                -> return R.mipmap.ic_edit_head_female
                else //保密
                -> return R.mipmap.ic_edit_head_unknow
            }
        }

        @JvmStatic
        fun actionStart( activity: Activity){
            activity.startActivity(Intent(activity, UserInfoActivity::class.java))
        }

    }
}
