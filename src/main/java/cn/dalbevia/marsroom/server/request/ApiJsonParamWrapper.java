/*
 * Bundles a system object, a business object and a signature. The stored sign is the result of
 * UrlCodec.urlEncode on the given content, not the content itself.
 */
package cn.dalbevia.marsroom.server.request;

import cn.dalbevia.commonutils.UrlCodec;

public class ApiJsonParamWrapper {

    private Object sys_para;
    private Object biz_para;
    private String sign;

    public ApiJsonParamWrapper(Object sys_para, Object biz_para, String signContent) {
        this.sys_para = sys_para;
        this.biz_para = biz_para;
        this.sign = UrlCodec.urlEncode(signContent);
    }
}
