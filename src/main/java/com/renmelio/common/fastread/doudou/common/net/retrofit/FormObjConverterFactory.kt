package com.renmelio.common.fastread.doudou.common.net.retrofit

import java.net.URLDecoder
import java.net.URLEncoder

/**
 * Both helpers use UTF-8, so a value encoded here decodes back to the same string.
 */
private fun String.decode(): String = URLDecoder.decode(this, "utf-8")

private fun String.encode(): String = URLEncoder.encode(this, "utf-8")
