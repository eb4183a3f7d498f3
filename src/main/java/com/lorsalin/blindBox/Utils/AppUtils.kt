package com.lorsalin.blindBox.Utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.lorsalin.blindBox.Base.LibApplication
import java.lang.reflect.Modifier
import java.math.BigDecimal
import java.math.RoundingMode

object AppUtils {
    /**
     * 吐丝（用Application的context）
     */
    fun showToast(text: String?) {
        Toast.makeText(LibApplication.mContext, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * 字符串有值（非null且非空）时返回true
     */
    fun stringIsNotEmpty(s: String?): Boolean = !s.isNullOrEmpty()

    /**
     * 保留digits位小数（四舍五入）
     */
    fun limitDouble(value: Double, digits: Int): String =
        BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString()

    /**
     * 福盒编号列表转为逗号分隔的字符串，与stringToList互逆
     */
    fun listToString(list: MutableList<String>): String = list.joinToString(",")

    fun stringToList(s: String?): MutableList<String> =
        if (s.isNullOrEmpty()) ArrayList() else s.split(",").toMutableList()

    /**
     * 复制到剪切板
     */
    fun copy(text: String, context: Context?) {
        val manager = (context ?: LibApplication.mContext)
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        manager.setPrimaryClip(ClipData.newPlainText(null, text))
        showToast("复制成功")
    }

    /**
     * 把已布局的View画成Bitmap
     */
    fun getViewBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    /**
     * 密码长度6-18位
     */
    fun checkPassword(pwd: String): Boolean = pwd.length in 6..18

    /**
     * 禁止输入换行
     */
    fun NoEnter(editText: EditText) {
        editText.filters = editText.filters + InputFilter { source, start, end, _, _, _ ->
            val text = source.subSequence(start, end).toString()
            if (text.contains('\n')) text.replace("\n", "") else null
        }
    }

    /**
     * 比较版本号（按"."逐段比较数字）：local小于remote返回-1，相等0，大于1
     */
    fun compareVersion(local: String, remote: String): Int {
        val a = local.split(".")
        val b = remote.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.toIntOrNull() ?: 0
            if (x != y) return if (x < y) -1 else 1
        }
        return 0
    }

    /**
     * 对象为null或所有字段都为空时返回true
     */
    fun allFieldIsNULL(obj: Any?): Boolean {
        if (obj == null) return true
        return obj.javaClass.declaredFields.filter { !Modifier.isStatic(it.modifiers) }.all {
            it.isAccessible = true
            val value = it.get(obj)
            value == null || (value is CharSequence && value.isEmpty())
        }
    }

    /**
     * 昵称脱敏：保留首尾字，中间用*代替
     */
    fun protectedName(name: String?): String {
        val s = name.orEmpty()
        return when {
            s.length <= 1 -> s
            s.length == 2 -> s.first() + "*"
            else -> s.first() + "*".repeat(s.length - 2) + s.last()
        }
    }
}
