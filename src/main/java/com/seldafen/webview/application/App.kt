/*
 * Sets app-wide defaults so a SmartRefreshLayout without its own header or footer gets a classic
 * header on a transparent primary color and a classic footer with 20f icons.
 */
package com.seldafen.webview.application

import android.app.Application
import android.content.Context
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.seldafen.webview.R

class App : Application() {
    /**
     * The creators are set in the constructor, which runs before onCreate and before any layout is
     * inflated.
     */
    init {
        //设置全局的Header构建器
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context: Context, layout: RefreshLayout ->
            layout.setPrimaryColorsId(R.color.transparent)//全局设置主题颜色
            ClassicsHeader(context)//指定为经典Header
        }
        //设置全局的Footer构建器
        SmartRefreshLayout.setDefaultRefreshFooterCreator{context,layout->
            ClassicsFooter(context).setDrawableSize(20f)
        }

    }
}
