/*
 * Declares the client's HTTP endpoints as a Retrofit service interface, built on repackaged
 * Retrofit, OkHttp and RxJava classes. Most methods either POST a request object as the body or
 * GET with path and query values, and they return an Observable of BaseResponse wrapping a typed
 * payload. Two calls differ: upload returns a raw Call, and the WeChat token exchange returns an
 * unwrapped reply. Every method except access_token takes a time query value. Several contacts,
 * version, user-info and upload calls also take a yhy_p suffix, so callers must supply both for
 * those requests.
 */
package com.cydelix.http.biz.api;

import com.cydelix.http.biz.req.ApplyAccountReq;
import com.cydelix.http.biz.req.ConfLinkToUCReq;
import com.cydelix.http.biz.req.ContactDeleteReq;
import com.cydelix.http.biz.req.ContactGetReq;
import com.cydelix.http.biz.req.ContactUploadReq;
import com.cydelix.http.biz.req.FeedbackReq;
import com.cydelix.http.biz.req.GetUserInfoReq;
import com.cydelix.http.biz.req.GetWxUserInfoReq;
import com.cydelix.http.biz.req.JoinConferenceReq;
import com.cydelix.http.biz.req.LoginReq;
import com.cydelix.http.biz.req.MeetingInfoReq;
import com.cydelix.http.biz.req.ModifyUserReq;
import com.cydelix.http.biz.req.ReportAcceptReq;
import com.cydelix.http.biz.req.RollCallReq;
import com.cydelix.http.biz.req.SendPhoneCodeReq;
import com.cydelix.http.biz.req.ShortLinkReq;
import com.cydelix.http.biz.req.UserIdReq;
import com.cydelix.http.biz.req.WxBindingReq;
import com.cydelix.http.biz.req.WxSendRegistActiveCodeReq;
import com.cydelix.http.biz.req.WxUnbundlingReq;
import com.cydelix.http.biz.req.WxVerificationCodeReq;
import com.cydelix.http.biz.resp.AttendeeSignResp;
import com.cydelix.http.biz.resp.BaseResponse;
import com.cydelix.http.biz.resp.ConfListResp;
import com.cydelix.http.biz.resp.ConferenceBaseInfoResp;
import com.cydelix.http.biz.resp.ContactDeleteResp;
import com.cydelix.http.biz.resp.ContactGetResp;
import com.cydelix.http.biz.resp.ContactUploadResp;
import com.cydelix.http.biz.resp.GetAllContactsResp;
import com.cydelix.http.biz.resp.GetWxUserInfoResp;
import com.cydelix.http.biz.resp.InviteeInfoResp;
import com.cydelix.http.biz.resp.ShortLinkResp;
import com.cydelix.http.biz.resp.StatusResp;
import com.cydelix.http.biz.resp.UploadlogResp;
import com.cydelix.http.biz.resp.VersionResp;
import com.cydelix.http.biz.resp.WxBindingResp;
import com.cydelix.http.biz.resp.WxLoginResistResp;
import com.cydelix.http.biz.resp.WxLoginResp;
import com.cydelix.net.http.req.ReqConferenceList;
import com.cydelix.net.http.req.ReqContactsList;
import com.cydelix.net.http.req.ReqReset;
import com.cydelix.net.http.req.ReqResetPwd;
import com.cydelix.net.http.req.ReqResetPwdNoUserId;
import com.cydelix.net.http.req.ReqUploadAddressBook;
import com.cydelix.net.http.req.ReqVerfyResetPhoneCode;
import com.cydelix.net.http.resp.bean.ContactsListData;
import com.cydelix.net.http.resp.bean.EnterpriseContactsData;
import com.cydelix.net.http.resp.bean.LoginResp;
import com.cydelix.net.http.resp.bean.MeetingInfoResp;
import com.cydelix.net.http.resp.bean.RegisterVerifyResp;
import com.cydelix.net.http.resp.bean.SearchContactsData;
import com.cydelix.reference.okhttp3.MultipartBody;
import com.cydelix.reference.okhttp3.RequestBody;
import com.cydelix.reference.okhttp3.ResponseBody;
import com.cydelix.reference.retrofit2.Call;
import com.cydelix.reference.retrofit2.http.Body;
import com.cydelix.reference.retrofit2.http.GET;
import com.cydelix.reference.retrofit2.http.Multipart;
import com.cydelix.reference.retrofit2.http.POST;
import com.cydelix.reference.retrofit2.http.Part;
import com.cydelix.reference.retrofit2.http.Path;
import com.cydelix.reference.retrofit2.http.Query;
import com.cydelix.reference.rx.Observable;

import java.util.List;

/**
 * Retrofit builds the implementation at runtime. Paths that begin with a slash resolve against the
 * host of the base URL and replace any path the base URL carries. A null passed for a Query
 * parameter drops that parameter from the URL.
 */
public interface IServerApi {
    /**
     * The ApplyAccountReq goes out as the request body, and the payload inside BaseResponse is
     * read only as a String.
     */
    @POST("/rest/rs/web/applyNew")
    Observable<BaseResponse<String>> applyAccount(@Body ApplyAccountReq applyAccountReq, @Query("time") String time);

    /**
     * 获取参会人签到状态
     */
    @POST("/rest/conference/rollcall/qsGetAttendeeSign")
    Observable<BaseResponse<AttendeeSignResp>> getAttendeeSign(@Body RollCallReq rollCallReq, @Query("time") String time);

    /**
     * 签到
     */
    @POST("/rest/conference/rollcall/qsSign")
    Observable<BaseResponse<String>> checkIn(@Body RollCallReq rollCallReq, @Query("time") String time);

    /**
     * 删除手机联系人
     */
    @POST("/rest/contacts/phonecontact/delete")
    Observable<BaseResponse<ContactDeleteResp>> contactDelete(@Body ContactDeleteReq contactDeleteReq, @Query("time") String time);

    /**
     * 上传手机联系人
     */
    @POST("/rest/contacts/phonecontact/upload")
    Observable<BaseResponse<ContactUploadResp>> contactUpload(@Body ContactUploadReq contactUploadReq, @Query("time") String time);

    /**
     * Each named RequestBody becomes a form part under the given name. The unnamed
     * MultipartBody.Part must carry its own part headers, so the caller builds it. Because time is
     * a Query, it goes in the URL, not in the multipart body.
     */
    @Multipart
    @POST("/rest/user/feedback/uploadlog")
    Observable<BaseResponse<UploadlogResp>> uploadlog(@Part("userId") RequestBody userId,
                                                      @Part("deviceType") RequestBody deviceType,
                                                      @Part("name") RequestBody name,
                                                      @Part("email") RequestBody email,
                                                      @Part("phone") RequestBody phone,
                                                      @Part("productVersion") RequestBody productVersion,
                                                      @Part MultipartBody.Part uploadFile, @Query("time") String time);

    /**
     * 增量获取手机联系人
     */
    @POST("/rest/contacts/phonecontact/incrementalGet")
    Observable<BaseResponse<ContactGetResp>> incrementalGet(@Body ContactGetReq contactGetReq, @Query("time") String time);

    /**
     * 获取加入会议的连接
     */
    @POST("/rest/conference/conference/getConfLinkToUC")
    Observable<BaseResponse<String>> getConfLinkToUC(@Body ConfLinkToUCReq request, @Query("dev") String dev, @Query("time") String time);

    /**
     * Uses the raw BaseResponse type, so the payload is not bound to any specific class and
     * callers can rely only on the wrapper.
     */
    @POST("/rest/conference/conference/joinConference")
    Observable<BaseResponse> joinConference(@Body JoinConferenceReq joinConferenceReq, @Query("time") String time);

    /**
     * 获取版本
     *
     * @param osName        操作系统名称
     * @param user_id       用户id
     */
    @GET("/rest/account/mobile/getVersion/{device}/user_id={user_id}")
    Observable<VersionResp> getVersion(@Path("device") String osName, @Path("user_id") String user_id, @Query("yhy_p") String url_token_suffix, @Query("time") String time);

    /**
     * 获取联系人列表
     */
    @POST("/rest/contacts/contacts/getContactsList?")
    Observable<BaseResponse<ContactsListData>> getContactsList(@Body ReqContactsList request, @Query("yhy_p") String url_token_suffix, @Query("time") String time);

    /**
     * 查询子节点信息
     *
     * @param nodeId 节点id
     * @param userId 用户id
     * @return EnterpriseContactsData
     */
    @GET("/rest/contacts/organization/getNodeInfoById/{nodeId}")
    Observable<BaseResponse<EnterpriseContactsData>> getNodeInfoById(@Path("nodeId") String nodeId, @Query("user_id") String userId, @Query("yhy_p") String url_token_suffix, @Query("time") String time);


    /**
     * 搜索联系人
     *
     * @param userId   用户id
     * @return SearchContactsData
     */
    @GET("/rest/contacts/organization/searchContacts")
    Observable<BaseResponse<SearchContactsData>> searchContacts(@Query("user_id") String userId, @Query("keyword") String keyWord, @Query("yhy_p") String url_token_suffix, @Query("time") String time);

    /**
     * 发送重置密码请求
     */
    @POST("/rest/account/mobile/sendResetRequestNew")
    Observable<BaseResponse<String>> sendResetRequest(@Body ReqReset request, @Query("time") String time);

    /**
     * 提交更改的密码
     */
    @POST("/rest/account/mobile/resetPassword")
    Observable<BaseResponse<String>> resetPassword(@Body ReqResetPwd request, @Query("time") String time);

    /**
     * Posts to the same resetPassword path as resetPassword, but with a request type that carries
     * no user id. Its payload is read as LoginResp instead of a String.
     */
    @POST("/rest/account/mobile/resetPassword")
    Observable<BaseResponse<LoginResp>> resetPasswordNoUserId(@Body ReqResetPwdNoUserId request, @Query("time") String time);

    /**
     * Sends the same SendPhoneCodeReq as sendRegistActiveCode, but to the path without the New
     * suffix.
     */
    @POST("/rest/account/mobile/sendRegistActiveCode")
    Observable<BaseResponse<String>> sendPhoneCode(@Body SendPhoneCodeReq request, @Query("time") String time);

    /**
     * 发送手机验证码
     */
    @POST("/rest/account/mobile/sendRegistActiveCodeNew")
    Observable<BaseResponse<String>> sendRegistActiveCode(@Body SendPhoneCodeReq request, @Query("time") String time);

    /**
     * 注册时验证验证码
     */
    @POST("/rest/account/mobile/validRegistActiveCodeNew")
    Observable<BaseResponse<RegisterVerifyResp>> registerValidActiveCode(@Body ReqVerfyResetPhoneCode request, @Query("time") String time);

    /**
     * 重置时验证验证码
     */
    @POST("/rest/account/mobile/validActiveCodeNew")
    Observable<BaseResponse<String>> validActiveCode(@Body ReqVerfyResetPhoneCode request, @Query("time") String time);

    /**
     * 登录
     */
    @POST("/rest/user/login/loginAccount")
    Observable<BaseResponse<LoginResp>> login(@Body LoginReq request, @Query("time") String time);

    /**
     * 注销
     */
    @GET("/rest/user/logout/logoutAccount/{email}")
    Observable<BaseResponse<String>> logoutAccount(@Path("email") String email, @Query("time") String time);


    /**
     * 上传通讯录
     */
    @POST("/rest/contacts/contacts/import")
    Observable<BaseResponse<String>> uploadAddressBook(@Body ReqUploadAddressBook request, @Query("yhy_p") String url_token_suffix, @Query("time") String time);

    /**
     * The conference list comes back as a String payload rather than a typed list, so decoding is
     * up to the caller. Compare getTimelyconfList, which is typed.
     */
    @POST("/rest/conference/business/getConferenceList")
    Observable<BaseResponse<String>> getConferenceList(@Body ReqConferenceList request, @Query("time") String time);

    /**
     * Posts a ReportAcceptReq and returns only a String payload.
     */
    @POST("/rest/common/submit/reportAccept")
    Observable<BaseResponse<String>> reportAccept(@Body ReportAcceptReq body, @Query("time") String time);

    /**
     * Returns a Retrofit Call over the raw ResponseBody instead of an Observable. Nothing is sent
     * until the caller runs execute or enqueue, and the caller must close the body after reading
     * it. As in uploadlog, the file part carries its own part headers.
     */
    @Multipart
    @POST("/rest/account/mobile/uploadBugFiles")
    Call<ResponseBody> upload(@Part("userId") RequestBody userId, @Part("description") RequestBody description, @Part MultipartBody.Part uploadFile, @Query("yhy_p") String url_token_suffix, @Query("time") String time);

    /**
     * Feedback goes as a single request body, unlike uploadlog, which sends its fields as
     * multipart parts.
     */
    @POST("/rest/user/feedback/feedbackMail")
    Observable<BaseResponse<String>> feedback(@Body FeedbackReq body, @Query("time") String time);

    /**
     * The payload is read as StatusResp rather than the LoginResp that getUserInfo returns.
     */
    @POST("/rest/user/setting/userInfo")
    Observable<BaseResponse<StatusResp>> modifyUserInfo(@Body ModifyUserReq body, @Query("time") String time);

    /**
     * 获取用户信息
     */
    @POST("/rest/account/account/getUserInfo")
    Observable<BaseResponse<LoginResp>> getUserInfo(@Body GetUserInfoReq body, @Query("yhy_p") String url_token_suffix, @Query("time") String time);

    /**
     * The absolute URL makes Retrofit ignore the base URL, so this call goes straight to the
     * WeChat OAuth service. Its reply is not wrapped in BaseResponse, and it takes no time
     * parameter. The app id, secret, authorization code and grant type all travel as query values
     * in the URL.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WxLoginResp> access_token(@Query("appid") String appid,
                                         @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grant_type);

    /**
     * 获取微信用户信息
     */
    @POST("/rest/user/login/getWxUserInfo")
    Observable<BaseResponse<GetWxUserInfoResp>> getWxUserInfo(@Body GetWxUserInfoReq body, @Query("time") String time);

    /**
     * 发送手机验证码(微信登录)
     */
    @POST("/rest/account/mobile/wxSendRegistActiveCode")
    Observable<BaseResponse<WxLoginResistResp>> wxSendRegistActiveCode(@Body WxSendRegistActiveCodeReq body, @Query("time") String time);

    /**
     * 验证验证码(微信登录)
     */
    @POST("/rest/account/mobile/wxVerificationCode")
    Observable<BaseResponse<LoginResp>> wxVerificationCode(@Body WxVerificationCodeReq body, @Query("time") String time);

    /**
     * 微信解绑(微信登录)
     */
    @POST("/rest/account/mobile/wxUnbundling")
    Observable<BaseResponse<String>> wxUnbundling(@Body WxUnbundlingReq body, @Query("time") String time);

    /**
     * 微信绑定(微信登录)
     */
    @POST("/rest/account/mobile/wxBinding")
    Observable<BaseResponse<WxBindingResp>> wxBinding(@Body WxBindingReq body, @Query("time") String time);

    /**
     * Both ids are path segments, so Retrofit URL-encodes them and rejects a null value with an
     * exception instead of omitting it.
     */
    @GET("/rest/conference/conference/getConferenceBaseInfoById/{conferenceId}/{userId}")
    Observable<BaseResponse<ConferenceBaseInfoResp>> getConferenceBaseInfoById(@Path("conferenceId") String conferenceId, @Path("userId") String userId, @Query("time") String time);

    /**
     * The payload here is a List of ConfListResp inside the wrapper, not a single object or
     * String.
     */
    @POST("/rest/conference/business/getTimelyconfList")
    Observable<BaseResponse<List<ConfListResp>>> getTimelyconfList(@Body UserIdReq userIdReq, @Query("time") String time);

    /**
     * The path starts with /confservice instead of /rest, so it is served under a different root
     * on the same base host.
     */
    @POST("/confservice/conference/getConfData")
    Observable<BaseResponse<ShortLinkResp>> getShortLinkConfData(@Body ShortLinkReq shortLinkReq, @Query("time") String time);

    /**
     * 获取会议信息
     */
    @POST("/rest/conference/business/getClientData")
    Observable<BaseResponse<MeetingInfoResp>> getMeetingInfo(@Body MeetingInfoReq meetingInfoReq, @Query("time") String time);

    /**
     * 获取所有组织结构的联系人Id
     */
    @GET("/rest/contacts/organization/getAllContactsByOrgId")
    Observable<BaseResponse<GetAllContactsResp>> getAllContactsByOrgId(@Query("orgId") String orgId, @Query("limitCount") String limitCount, @Query("time") String time);

    /**
     * 获取会议信息（只包含参会人信息）
     */
    @GET("/rest/conference/business/getInviteeInfoMeeting/{tempConfId}/{conferenceId}")
    Observable<BaseResponse<InviteeInfoResp>> getInviteeInfoMeeting(@Path("tempConfId") String tempConfId, @Path("conferenceId") String conferenceId, @Query("time") String time);

}
