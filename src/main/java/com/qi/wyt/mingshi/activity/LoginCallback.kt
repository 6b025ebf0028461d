package com.qi.wyt.mingshi.activity

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

class LoginCallback : StringCallback() {

    override fun a(response: Response<String>) {
        super.a(response)
    }

    override fun b(response: Response<String>) {

    }


}
