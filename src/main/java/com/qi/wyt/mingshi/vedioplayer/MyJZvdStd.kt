package com.qi.wyt.mingshi.vedioplayer

import android.content.Context
import android.util.AttributeSet
import cn.jzvd.JzvdStd

/** The player view of the play screens. */
class MyJZvdStd(context: Context, attrs: AttributeSet?) : JzvdStd(context, attrs)
