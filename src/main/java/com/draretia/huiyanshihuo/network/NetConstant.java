/*
 * Holds the app's endpoint addresses as constants, each built by joining a path onto DOMAIN, which
 * is assembled once from JVM system properties with built-in defaults. Every field is static
 * final, so the properties are read only when the class is first loaded; setting them later
 * changes nothing. Most constants are plain endpoint paths for login, account and phone checks,
 * product and draft handling, store authorization and picture upload. getJump1688Link is the one
 * method and builds an app link rather than a server address.
 */
package com.draretia.huiyanshihuo.network;

public class NetConstant {

    /**
     * Host without scheme or port, taken from the shop.api.host property, else the built-in
     * default host.
     */
    public static final String IP = System.getProperty("shop.api.host", "www.shop-api.example");

    /**
     * The colon is added only when a port is given, so an absent or empty shop.api.port gives ""
     * and DOMAIN has no colon; for example shop.api.port=8080 yields ":8080".
     */
    public static final String PORT = System.getProperty("shop.api.port", "").isEmpty() ? "" : ":" + System.getProperty("shop.api.port");

    /**
     * Scheme plus the "://" separator, taken from the shop.api.scheme property and defaulting to
     * https, so IP must not carry its own scheme.
     */
    public static final String  HTTPS = System.getProperty("shop.api.scheme", "https") + "://";

    /**
     * Joins scheme, host and optional port with no trailing slash, which is why every path below
     * starts with "/"; with no properties set this is the https scheme, the default host and no
     * port.
     */
    public static final String DOMAIN =HTTPS+IP+PORT;
    /**
     * Pictures are served from the same base as the API, so changing DOMAIN moves picture
     * addresses too.
     */
    public static final String PICTURE_URL = DOMAIN;
    /**
     * The 1688 picture host, put before stored picture paths and stripped from them before saving.
     */
    public static final String ALI_PICTURE_HOST = System.getProperty("shop.picture.host", "https://cbu01.alicdn.com/");

    /**
     * Each endpoint below is a fixed path on DOMAIN, so all of them follow the host, port and
     * scheme properties together.
     */
    public static final String GET_CODE = DOMAIN + "/common/sms/sendRegisterMsg.jhtml";//注册获取验证码
    public static final String GET_FORGET_PWD_CODE = DOMAIN +
            "/common/sms/sendForgetPwdMsg.jhtml";//忘记密码获取验证码
    public static final String REGISTER = DOMAIN + "/mobile/member/doRegister.jhtml";//注册
    public static final String URL_LOGIN = DOMAIN + "/mobile/member/login.jhtml";//登录
    public static final String UPDATE_VERSION = DOMAIN + "/mobile/member/updateSightapk.jhtml";//获取更新版本
    public static final String READ_NEWS = DOMAIN + "/mobile/news/readNews.jhtml";//查询用户是否已经阅读
    public static final String URL_GET_USER_INFO = DOMAIN + "/mobile/member/userinfo.jspx";//获取用户信息
    public static final String RETRI_PWD = DOMAIN + "/mobile/member/forgotPassword.jhtml";//忘记密码
    public static final String RESET_SUBMIT = DOMAIN + "/mobile/member/resetSavePwd.jspx";//重制密码
    /**
     * Sits next to RESET_SUBMIT on the same member path; the two are separate server endpoints and
     * are not interchangeable.
     */
    public static final String RESET_PASSWORD = DOMAIN + "/mobile/member/resetCheckPwd.jspx";

    // 1688
    public static final String QUERY_AUTH_LIST = DOMAIN + "/sale/eyesight/queryAuthList.sjspx";//获取授权站点列表
    public static final String QUERY_SENDGOODS_ADDRESS_LIST = DOMAIN +
            "/sale/eyesight/querySendGoodsAddressList.sjspx";//获取提货地址
    public static final String QUERY_FREIGHT_TEMPLATE_LIST = DOMAIN +
            "/sale/eyesight/queryFreightTemplateList.sjspx";//查询运费模板列表
    public static final String QUERY_NEWS_LIST = DOMAIN + "/mobile/news/queryNewsList.jhtml";//获取新闻消息
    public static final String QUERY_PRODUCT_LIST = DOMAIN +
            "/sale/eyesight/product/queryForPage.sjspx";//查询上下架商品列表
    public static final String QUERY_DRAFT_LIST = DOMAIN +
            "/sale/eyesight/productDraft/queryForPage.sjspx";//查询草稿箱列表
    public static final String UPLOAD_GOODS_IMAGE = DOMAIN + "/sale/eyesight/uploadImage.sjspx";//上传商品图片
    public static final String PRODUCT_DETAIL = DOMAIN + "/sale/eyesight/product/queryDetail.sjspx";//查询上下架商品详情
    public static final String PRODUCT_DRAFT = DOMAIN +
            "/sale/eyesight/productDraft/queryDetail.sjspx";//查询草稿箱详情
    public static final String QUERY_AUTH_URL = DOMAIN + "/sale/eyesight/queryAuthUrl.sjspx";//查看授权链接
    public static final String COMMIT_DRAFT = DOMAIN +
            "/sale/eyesight/productDraft/commit.sjspx";//草稿箱提交审核
    public static final String DELETE_DRAFT = DOMAIN +
            "/sale/eyesight/productDraft/delete.sjspx";//草稿箱删除
    public static final String PUT_AWAY = DOMAIN +
            "/sale/eyesight/productDraft/publish.sjspx";//直接发布上架
    public static final String DELETE_GOODS = DOMAIN +
            "/sale/goods/batchDeleteProduct.sjspx";//批量对商品进行删除
    public static final String QUERY_CASCADE_ATTR = DOMAIN +
            "/sale/eyesight/queryCascadeAttr.sjspx";//级联属性接口
    public static final String QUERY_ATTR_DETAIL = DOMAIN +
            "/sale/eyesight/queryAttrDetail.sjspx";//查询商品属性
    public static final String QUERY_SKU_ATTR = DOMAIN +
            "/sale/eyesight/querySkuAttr.sjspx";//查询sku
    public static final String EDIT_DETAIL = DOMAIN +
            "/sale/eyesight/product/edit.sjspx";//编辑商品
    public static final String UPLOAD_GOODS_DETAIL_IMAGE = DOMAIN +
            "/sale/goods/uploadGoodsDetailImage.sjspx";//聚焦草稿/商品详情图片上传
    /**
     * The basic, elegant and standard groups below use parallel paths that differ only in the
     * segment after eyesight, covering category query, auth link, image upload, auth check,
     * publish and the two template creates; only elegant and standard also have a description
     * template list, and only elegant has queryModels.
     */
    public static final String BASIC_QUERY_CATEGORY = DOMAIN +
            "/sale/eyesight/basic/queryCategory.sjspx";//基础行业模板获取
    public static final String BASIC_QUERY_AUTH_URL = DOMAIN +
            "/sale/eyesight/basic/queryAuthUrl.sjspx";//基础行业授权链接
    public static final String BASIC_UPLOAD_IMAGE = DOMAIN +
            "/sale/eyesight/basic/uploadImage.sjspx";//基础行业上传图片
    public static final String BASIC_ISAUTH = DOMAIN +
            "/sale/eyesight/basic/isAuth.sjspx";//基础行业判断是否授权
    public static final String BASIC_TOOL_ADD = DOMAIN +
            "/sale/eyesight/basic/toolAdd.sjspx";//基础 商品发布
    public static final String SIMPLE_TEMPLATE_CREATE = DOMAIN +
            "/sale/eyesight/basic/simpleTemplateCreate.sjspx";//一件代发模板
    public static final String BASIC_TEMPLATE_CREATE = DOMAIN +
            "/sale/eyesight/basic/templateCreate.sjspx";//自定义模板
    /**
     * Same operations as the basic group, under the elegant path segment.
     */
    public static final String ELEGANT_QUERY_CATEGORY = DOMAIN +
            "/sale/eyesight/elegant/queryCategory.sjspx";//典雅行业模板获取
    public static final String ELEGANT_QUERY_AUTH_URL = DOMAIN +
            "/sale/eyesight/elegant/queryAuthUrl.sjspx";//典雅行业授权链接
    public static final String ELEGANT_UPLOAD_IMAGE = DOMAIN +
            "/sale/eyesight/elegant/uploadImage.sjspx";//典雅行业上传图片
    public static final String ELEGANT_ISAUTH = DOMAIN +
            "/sale/eyesight/elegant/isAuth.sjspx";//典雅行业判断是否授权
    public static final String ELEGANT_TOOL_ADD = DOMAIN +
            "/sale/eyesight/elegant/toolAdd.sjspx";//典雅 商品发布
    public static final String ELEGANT_QUERY_MODELS = DOMAIN +
            "/sale/eyesight/elegant/queryModels.sjspx";//查找典雅定制模板
    public static final String ELEGANT_SIMPLE_TEMPLATE_CREATE = DOMAIN +
            "/sale/eyesight/elegant/simpleTemplateCreate.sjspx";//一件代发模板
    public static final String ELEGANT_TEMPLATE_CREATE = DOMAIN +
            "/sale/eyesight/elegant/templateCreate.sjspx";//自定义模板
    public static final String ELEGANT_DESCRIPTION_TEMPLATE_LIST = DOMAIN +
            "/sale/eyesight/elegant/descriptionTemplateList.sjspx";//查找详情模板
    /**
     * Same operations as the elegant group except queryModels, under the standard path segment.
     */
    public static final String STANDARD_QUERY_CATEGORY = DOMAIN +
            "/sale/eyesight/standard/queryCategory.sjspx";//标准行业模板获取
    public static final String STANDARD_QUERY_AUTH_URL = DOMAIN +
            "/sale/eyesight/standard/queryAuthUrl.sjspx";//标准通用授权链接
    public static final String STANDARD_UPLOAD_IMAGE = DOMAIN +
            "/sale/eyesight/standard/uploadImage.sjspx";//标准行业上传图片
    public static final String STANDARD_ISAUTH = DOMAIN +
            "/sale/eyesight/standard/isAuth.sjspx";//标准行业判断是否授权
    public static final String STANDARD_TOOL_ADD = DOMAIN +
            "/sale/eyesight/standard/toolAdd.sjspx";//标准 商品发布
    public static final String STANDARD_SIMPLE_TEMPLATE_CREATE = DOMAIN +
            "/sale/eyesight/standard/simpleTemplateCreate.sjspx";//一件代发模板
    public static final String STANDARD_TEMPLATE_CREATE = DOMAIN +
            "/sale/eyesight/standard/templateCreate.sjspx";//自定义模板
    public static final String STANDARD_DESCRIPTION_TEMPLATE_LIST = DOMAIN +
            "/sale/eyesight/standard/descriptionTemplateList.sjspx";//查找详情模板
    public static final String QUERY_BUYURL = DOMAIN + "/sale/eyesight/queryBuyUrl.jhtml";//获取货源地址
    public static final String LOGOUT = DOMAIN + "/mobile/member/logout.jspx";//退出登录
    /**
     * The path is split across two literals, but the concatenation yields one path ending in
     * ".jspx" with no separator between the parts.
     */
    public static final String GET_NEW_PHONE_CODE = DOMAIN + "/mobile/member/get_new_phone_randcode"
            + ".jspx";//获取新手机验证码;
    public static final String GET_OLD_PHONE_CODE = DOMAIN + "/mobile/member/get_old_phone_randcode"
            + ".jspx";//获取旧手机验证码;
    public static final String VERIFY_NEW_PHONE = DOMAIN + "/mobile/member/modify_phone.jspx"; //验证新手机;
    public static final String VERIFY_OLD_PHONE = DOMAIN + "/mobile/member/proof_old_phone_randcode.jspx"; //验证旧手机;
    public static final String SET_AUTO_GENCODE = DOMAIN + "/sale/store/setAutoGenCode.sjspx"; //打开或关闭自动生成编码;
    public static final String QUERY_ALIBABA_CATEGORY_SKU_ATTRS = DOMAIN + "/sale/goods/queryAlibabaCategorySkuAttrs.sjspx"; //根据阿里类目查询阿里属性
    public static final String QUERY_ALIBABA_FREIGHT_LIST = DOMAIN + "/sale/goods/queryAlibabaFreightTemplateList.sjspx"; //查询1688运费模版
    public static final String ALI_SEND_GOODS_ADDRESS_LIST = DOMAIN + "/sale/goods/queryAlibabaSendGoodsAddressList.sjspx";//查询1688的仓库货源地;
    public static final String ALI_UP_DOWN = DOMAIN + "/sale/goods/aliStatusModify.sjspx"; //对商品进行上下架;
    public static final String QUERY_REPERTORY_LIST = DOMAIN + "/sale/repertory/queryRepertoryList.sjspx"; //查询组仓库列表;
    public static final String E_STORE_AUTH = DOMAIN + "/sale/alibaba/auth/getAuthUrl.sjspx"; // 电子店铺的授权
    public static final String GET_RECOGNISE = DOMAIN + "/sale/eyesight/recognise/queryForPage"
            + ".sjspx"; // 获取识别状态;
    public static final String ADD_E_SHOP = DOMAIN + "/sale/eshop/addEshop.sjspx"; // 电子店铺的添加
    public static final String E_STORE_CANCEL_AUTH = DOMAIN +
            "/sale/eshop/cancelAuth.sjspx"; // 电子店铺的取消授权
    public static final String CATEGORYID_TRANSFER = DOMAIN +
            "/sale/eyesight/categoryIdTransfer.jhtml"; // 根据第三方平台类目id转换
    public static final String MODIFY_GOODS = DOMAIN +
            "/sale/goods/modifyGoods.sjspx";//商品变价

    /**
     * Prefixes the given url with the fixed 1688 app scheme and tonative parameter; the url is
     * appended exactly as passed, with no encoding, so any escaping must be done by the caller.
     */
    public static String getJump1688Link(String url) {
        return "wireless1688://ma.m.1688.com/fromwap?tonative=" + url;
    }
}
