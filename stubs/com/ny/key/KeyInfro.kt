/* Stand-in for the key service's sign-in SDK (com.ny.key), which is not to be had here: it answers with the app key in the setting (system property) "lookup.appkey". */
package com.ny.key

interface AccountCallBack {
    fun jishuInfro(obj: String?)
}

object KeyInfro {
    @JvmStatic
    fun getAcccount(appId: String, test: Boolean, companyId: String, callBack: AccountCallBack) =
        callBack.jishuInfro(System.getProperty("lookup.appkey", "ewmkst-key"))
}
