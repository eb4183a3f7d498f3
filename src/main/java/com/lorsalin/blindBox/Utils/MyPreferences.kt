/*
 * Stores whether the user agreed to the privacy agreement as the text "true" or "false" in
 * MySharedPreferences, through one shared instance held in the companion.
 */
package com.lorsalin.blindBox.Utils

import android.content.Context

/**
 * 隐私协议同意状态，存在MySharedPreferences中
 */
class MyPreferences private constructor(private val context: Context) {

    /**
     * A missing key, or any stored value other than "true", reads as not agreed.
     */
    fun hasAgreePrivacyAgreement(): Boolean =
        MySharedPreferences.getValueByKey(context, KEY_AGREE) == "true"

    fun setAgreePrivacyAgreement(agree: Boolean) {
        MySharedPreferences.save(context, KEY_AGREE, agree.toString())
    }

    companion object {
        private const val KEY_AGREE = "agreePrivacyAgreement"
        private var instance: MyPreferences? = null

        /**
         * Synchronized so two threads can't each create an instance; the first caller's
         * application context is kept, and the contexts passed on later calls are ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): MyPreferences =
            instance ?: MyPreferences(context.applicationContext).also { instance = it }
    }
}
