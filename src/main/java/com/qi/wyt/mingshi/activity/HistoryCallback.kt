/*
 * Handles the response to a learning-history upload by discarding it, since onSuccess has an empty
 * body.
 */
package com.qi.wyt.mingshi.activity

import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response

class HistoryCallback : StringCallback() {
    override fun onSuccess(response: Response<String>?) {
    }
}
