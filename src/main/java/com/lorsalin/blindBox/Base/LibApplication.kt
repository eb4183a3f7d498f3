/*
 * Base application that stores the application context and a main-thread Handler in its companion
 * during onCreate, so other code can reach them statically.
 */
package com.lorsalin.blindBox.Base

import android.content.Context
import android.os.Handler
import androidx.multidex.MultiDexApplication
import kotlin.properties.Delegates

open class LibApplication : MultiDexApplication() {

    override fun onCreate() {
        super.onCreate()
        mContext = applicationContext
        // The no-argument Handler binds to the calling thread's looper, which here is the main
        // thread.
        appHandler = Handler()
    }

    companion object {
        /*
        * 获取Application的context
        * **/
        var mContext: Context by Delegates.notNull()
            private set
        var appHandler: Handler? = null
    }
}
