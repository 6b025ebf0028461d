/*
 * Receives the outcome of the SMS code request sent by LoginActivity.requestVerifyCode and passes
 * errors to StringCallback's own handling.
 */
package com.qi.wyt.mingshi.activity

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

class LoginCallback : StringCallback() {

    override fun onError(response: Response<String>) {
        super.onError(response)
    }

    override fun onSuccess(response: Response<String>) {

    }


}
