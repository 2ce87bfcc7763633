/*
 * Launch gate for the user agreement. On first run it shows UserAgreementDialog and waits for a
 * choice; otherwise it goes straight to MainActivity. The dialog callback's codes open the
 * agreement or privacy page through ARouter, or accept or refuse. Accepting runs userAgreeInit,
 * stores isShowedUserAgreement in Kue's preferences so later starts skip the dialog, and then
 * hands off to MainActivity.
 */
package com.zm.clean

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.MyApplication
import com.alibaba.android.arouter.launcher.ARouter
import com.zm.common.Kue
import component.UserAgreementDialog
import configs.AgreementUrls
import configs.preferences

class StartActivity : FragmentActivity() {

    var userProtocolDialog: UserAgreementDialog? = null //用户协议弹窗

    /**
     * userAgreeInit runs before MainActivity is started. The flag is written with apply, which
     * persists asynchronously.
     */
    private fun agreeAndEnter() {
        userProtocolDialog?.dismiss() //隐藏用户协议弹窗
        MyApplication.instance?.userAgreeInit()
        val preferences = Kue.kue.preferences()
        preferences.edit().apply {
            putBoolean("isShowedUserAgreement", true)
            apply()
        }
        startActivity(Intent(this@StartActivity, MainActivity::class.java))
        finish()
    }

    /**
     * Refusing leaves the flag unset, so the dialog appears again on the next launch.
     */
    private fun refuseAndExit() {
        userProtocolDialog?.dismiss()         //隐藏用户协议弹窗
        finish()
    }

    private fun openPrivacyPolicy() {   //跳转隐私政策
        ARouter.getInstance().build("/module_mine/index/secrets_activity")
            .withString("url", AgreementUrls.privacyPolicyUrl()).navigation()
    }


    /**
     * The dialog reports a choice as an int code from 1 to 4; any other code matches no branch and
     * nothing happens.
     */
    private fun showUserAgreementDialog(context: Context) {
        userProtocolDialog = UserAgreementDialog(context)
        userProtocolDialog?.dialogCallback = {
            when (it) {
                1 -> {//用户协议
                    openUserAgreement()
                }
                2 -> {//隐私政策
                    openPrivacyPolicy()
                }
                3 -> {//agree and enter
                    agreeAndEnter()
                }
                4 -> {//拒绝
                    refuseAndExit()
                }
            }
        }
        userProtocolDialog?.show()
    }

    /**
     * Uses the same web page route as the privacy policy and differs only in the url argument.
     */
    private fun openUserAgreement() {
        ARouter.getInstance().build("/module_mine/index/secrets_activity")
            .withString("url", AgreementUrls.userAgreementUrl()).navigation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val preferences = Kue.kue.preferences()

        // Defaults to false, so a fresh install or cleared app data always shows the dialog.
        val isShowedUserAgreement = preferences.getBoolean("isShowedUserAgreement", false)
        if (!isShowedUserAgreement) {//未同意用户协议
            showUserAgreementDialog(this)
        } else {
            startActivity(Intent(this@StartActivity, MainActivity::class.java))
            finish()
        }
    }
}
