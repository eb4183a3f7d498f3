/*
 * Tests drive the app's HTTP layer end to end: post sends a JSON body through
 * OkUtil.postRequestJson and catches the parsed ResponseBean in JsonCallback.onSuccess. A failed
 * request produces a toast instead, and post reports that as null. The single test requests an SMS
 * code and then logs in, first with a wrong code and then with the right one.
 */
package com.lorsalin.blindBox

import com.google.gson.Gson
import com.lorsalin.blindBox.Bean.LoginBean
import com.lorsalin.blindBox.CallBack.JsonCallback
import com.lorsalin.blindBox.CallBack.OkUtil
import com.lorsalin.blindBox.CallBack.ResponseBean
import com.lzy.okgo.model.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OkUtilTest : AppTest() {
    /** Posts through the app's own OkUtil; null when the callback stays silent and a toast shows instead. */
    private fun post(path: String, json: Map<String, String>): ResponseBean<LoginBean>? {
        var answer: ResponseBean<LoginBean>? = null
        // Toasts are cleared before sending, so a toast seen by the wait below can only come from
        // this request.
        ShadowToast.reset()
        OkUtil.postRequestJson("https://api.shop.example$path", null, null, Gson().toJson(json),
            object : JsonCallback<ResponseBean<LoginBean>>(null) {
                override fun onSuccess(response: Response<ResponseBean<LoginBean>>) {
                    answer = response.body()
                }
            })
        // The wait ends on either outcome: a body from onSuccess, or a toast and no body.
        waitUntil("an answer") { answer != null || ShadowToast.shownToastCount() > 0 }
        return answer
    }

    @Test
    fun phoneLoginWithTheSmsCodeReturnsATokenAndAWrongCodeShowsTheServerMessage() {
        val phone = "13700000601"
        assertEquals(200, post("/auth/getAuthCode", mapOf("phone" to phone, "authCodeType" to "0"))!!.code)
        val code = Backend.smsCode(phone)
        // Adding one modulo 1,000,000 and padding to six digits always gives a different six-digit
        // code, e.g. 000123 becomes 000124 and 999999 wraps to 000000.
        val wrong = ((code.toInt() + 1) % 1_000_000).toString().padStart(6, '0')

        assertNull(post("/loginByApp", mapOf("phone" to phone, "authCode" to wrong)))
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())

        val login = post("/loginByApp", mapOf("phone" to phone, "authCode" to code))!!
        assertTrue(login.token.isNotEmpty())
        assertTrue(login.userInfo.userId.isNotEmpty())
    }
}
