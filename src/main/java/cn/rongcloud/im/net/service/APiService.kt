/*
 * Declares the Retrofit contract for the app's HTTP backend. Each abstract method maps to one
 * endpoint, and a Retrofit instance turns the interface into a proxy that builds each request from
 * the annotations. Nearly every call is a form-encoded POST whose @Field names become the body
 * keys, so the server sees those keys and not the Kotlin parameter names. Two calls are
 * parameterless GETs, and the avatar upload is multipart. Every method returns a cold RxJava 3
 * Observable of the raw ResponseBody, so the Retrofit builder needs an RxJava 3 call adapter, and
 * callers parse and close the body themselves.
 */
package cn.rongcloud.im.net.service

import io.reactivex.rxjava3.core.Observable
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Paths that begin with a slash resolve from the root of the base URL's host, dropping any path
 * segment of the base URL. Paths without a leading slash resolve relative to the base URL's path.
 * Nothing is sent until an Observable is subscribed, and subscribing twice sends the request
 * twice. With a ResponseBody return type, non-2xx replies reach the subscriber as an HttpException
 * through onError.
 */
interface APiService {
    /**
     *
     * @param price String //充值金额
     * @return Observable<ResponseBody>
     */
    @FormUrlEncoded
    @POST("/Payment/getApiCof")
    fun getPay(@Field("price")price: String, @Field("userld") userId: String, @Field("isred")isred :String): Observable<ResponseBody>
    /**
     * A plain GET with no query parameters, so the request carries no body and identical calls
     * produce identical requests.
     */
    @GET("/System/getConf")
    fun getConfig(): Observable<ResponseBody>
    /**
     * Sends only the user and packet ids to /Wallet/getGPacket. getSingleRedPacket targets
     * /Wallet/getPacket and also sends isGroupRed.
     */
    @FormUrlEncoded
    @POST("/Wallet/getGPacket")
    fun getRedPacket(
        @Field("userId") userId: String,
        @Field("redPacketId") redPacketId: String
    ): Observable<ResponseBody>
    /**
     * 群组打赏福利
     */
    @FormUrlEncoded
    @POST("/Sjz/sendFl")
    fun setGroupWelfare(
        @Field("gId") gId: String,
        @Field("bili") bili: String,
        @Field("zuidi") zuidi: String,
        @Field("jishu") jishu: String
    ): Observable<ResponseBody>

    /**
     * 发送验证码
     * @param phone String
     * @return Observable<ResponseBody>
     */
    @FormUrlEncoded
    @POST("/Sjz/sendSms")
    fun sendCode(
        @Field("phone") phone: String
    ): Observable<ResponseBody>

    /**
     * 转账
     * @param userId String
     * @param toUserId String
     * @param money String
     * @param password String
     * @return Observable<ResponseBody>
     */
    @FormUrlEncoded
    @POST("/sjz/zhuanZhanng")
    fun transfer(
        @Field("userId") userId: String,
        @Field("toUserId") toUserId: String,
        @Field("money") money: String,
        @Field("pass") password: String
    ): Observable<ResponseBody>

    /**
     * 转账记录
     * @param page String
     * @param uId String
     * @return Observable<ResponseBody>
     */
    @FormUrlEncoded
    @POST("/Sjz/getZzList")
    fun transferRecord(
        @Field("page") page: String, @Field("uId") uId: String
    ): Observable<ResponseBody>

    /**
     * 获取群组福利列表
     * @param gId String
     * @return Observable<ResponseBody>
     */
    @FormUrlEncoded
    @POST("/Sjz/getFlList")
    fun getGroupWelfareList(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 群组市场
     */
    @FormUrlEncoded
    @POST("/sjz/uploadGoods")
    fun uploadGoods(
        @Field("file") file: String,
        @Field("uid") uid: String,
        @Field("title") title: String,
        @Field("price") price: String,
        @Field("content") content: String
    ): Observable<ResponseBody>

    /**
     * 群组市场
     */
    @FormUrlEncoded
    @POST("/sjz/getGoodsByUid")
    fun getGoodsByUid(
        @Field("uid") uid: String,
        @Field("page") page: String
    ): Observable<ResponseBody>

    /**
     * 群组市场
     */
    @FormUrlEncoded
    @POST("/sjz/getGoods")
    fun getGoods(
        @Field("page") page: String
    ): Observable<ResponseBody>

    /**
     * 群组市场
     */
    @FormUrlEncoded
    @POST("/sjz/getGid")
    fun getGid(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 群组市场
     */
    @FormUrlEncoded
    @POST("/sjz/delGoods")
    fun deleteGood(
        @Field("id") id: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏统计
     */
    @FormUrlEncoded
    @POST("/Sjz/getTongji")
    fun getStatistics(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏设置雷数，倍数
     */
    @FormUrlEncoded
    @POST("/Sjz/setBtype")
    fun setBtype(
        @Field("gId") gId: String,
        @Field("type") type: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏设置过期时间
     */
    @FormUrlEncoded
    @POST("/Sjz/setGuoqi")
    fun setExpireTime(
        @Field("gId") gId: String,
        @Field("guoqi") guoqi: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏设置规则
     */
    @FormUrlEncoded
    @POST("/Sjz/addRule")
    fun addRule(
        @FieldMap map: MutableMap<String, String>
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏设置规则
     */
    @FormUrlEncoded
    @POST("/Sjz/updateRule")
    fun updateRule(
        @FieldMap map: MutableMap<String, String>
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏获取规则
     */
    @FormUrlEncoded
    @POST("/Sjz/getRule")
    fun getRule(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏删除规则
     */
    @FormUrlEncoded
    @POST("/Sjz/delRule")
    fun deleteRule(
        @Field("id") id: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏置顶
     */
    @FormUrlEncoded
    @POST("/Sjz/setFl")
    fun setTOPeople(
        @Field("gId") gId: String,
        @Field("userId") userId: String,
        @Field("isshangjia") isshangjia: String
    ): Observable<ResponseBody>

    /**
     * Takes the same gId and userId as setTOPeople, but posts to a different path and names its
     * third key "shangjia" instead of "isshangjia".
     */
    @FormUrlEncoded
    @POST("/Sjz/setShangjia")
    fun setUpPeople(
        @Field("gId") gId: String,
        @Field("userId") userId: String,
        @Field("shangjia") shangjia: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏置顶
     */
    @FormUrlEncoded
    @POST("/Sjz/getTimeLimit")
    fun getTimeLimit(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏置顶
     */
    @FormUrlEncoded
    @POST("/Sjz/addTimeLimit")
    fun addTimeLimit(
        @Field("gId") gId: String,
        @Field("userId") userId: String,
        @Field("money") money: String,
        @Field("timeLimit") timeLimit: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏获取抽成
     */
    @FormUrlEncoded
    @POST("/Sjz/getCc")
    fun getCc(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏抽成
     */
    @FormUrlEncoded
    @POST("/Sjz/setCc")
    fun setCc(
        @Field("gId") gId: String,
        @Field("choucheng") choucheng: String
    ): Observable<ResponseBody>

    /**
     * The user key here is "uId", while several other endpoints expect "userId". The key must
     * match each endpoint, whatever the Kotlin parameter is called.
     */
    @FormUrlEncoded
    @POST("/Sjz/checkMe")
    fun checkMe(
        @Field("gId") gId: String,
        @Field("uId") uId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏获取赐福状态
     */
    @FormUrlEncoded
    @POST("/Sjz/getRedSet")
    fun getRedSet(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏获取游戏状态
     */
    @FormUrlEncoded
    @POST("/Sjz/getGameStatus")
    fun getGameStatus(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 设置支付密码；已设置过时须带发到手机的验证码
     */
    @FormUrlEncoded
    @POST("/wallet/setWpass")
    fun setPSD(
        @Field("userId") userId: String,
        @Field("wpassword") wpassword: String,
        @Field("kaptchaCode") kaptchaCode: String = ""
    ): Observable<ResponseBody>

    /**
     * 检查是否已设置支付密码
     */
    @FormUrlEncoded
    @POST("/wallet/checkWpass")
    fun checkHadSetPSD(
        @Field("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏查看玩法
     */
    @FormUrlEncoded
    @POST("/sjz/getAss")
    fun getAss(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * Sends a single "uId" field and nothing else.
     */
    @FormUrlEncoded
    @POST("sjz/delUser ")
    fun delUser(
        @Field("uId") uId: String
    ): Observable<ResponseBody>

    /**
     * Looks up by "uId" only. The meaning of the reply is left to whoever parses the raw body.
     */
    @FormUrlEncoded
    @POST("/sjz/getUid")
    fun getUid(
        @Field("uId") uId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏创建玩法
     */
    @FormUrlEncoded
    @POST("/sjz/createAss")
    fun createAss(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏更新玩法
     */
    @FormUrlEncoded
    @POST("sjz/updateAss")
    fun updateAss(
        @FieldMap map: MutableMap<String, String>
    ): Observable<ResponseBody>

    /**
     * 校验支付密码
     */
    @FormUrlEncoded
    @POST("/wallet/Wpass")
    fun checkPSD(
        @Field("userId") userId: String,
        @Field("wpassword") wpassword: String
    ): Observable<ResponseBody>

    /**
     * 修改支付密码
     */
    @FormUrlEncoded
    @POST("/wallet/updateWpass")
    fun editPSD(
        @Field("userId") userId: String,
        @Field("oldWpassword") oldWpassword: String,
        @Field("wpassword") wpassword: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏设置游戏状态
     */
    @FormUrlEncoded
    @POST("/Sjz/setGameStatus")
    fun setGameStatus(
        @Field("gId") gId: String, @Field("status") status: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏赐福设置
     */
    @FormUrlEncoded
    @POST("/Wallet/addIntegral")
    fun addIntegral(
        @Field("gId") gId: String,
        @Field("userId") userId: String,
        @Field("nickname") nickname: String,
        @Field("integral") integral: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏赐福设置
     */
    @FormUrlEncoded
    @POST("/Wallet/lessIntegral")
    fun lessIntegral(
        @Field("gId") gId: String,
        @Field("userId") userId: String,
        @Field("nickname") nickname: String,
        @Field("integral") integral: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏赐福设置
     */
    @FormUrlEncoded
    @POST("/Wallet/getIntegral")
    fun getIntegral(
        @Field("gId") gId: String, @Field("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * 扫雷游戏赐福设置
     */
    @FormUrlEncoded
    @POST("/Wallet/getAllIntegral")
    fun getAllIntegral(
        @Field("gId") gId: String
    ): Observable<ResponseBody>

    /**
     * All seven card and identity values, including the card number and ID number, go out as form
     * fields in the request body. None of them appear in the URL.
     */
    @FormUrlEncoded
    @POST("/pay/bindcard")
    fun bindcard(
        @Field("userId") userId: String,
        @Field("phoneNumber") phoneNumber: String,
        @Field("bankCardNumber") bankCardNumber: String,
        @Field("name") name: String,
        @Field("idCardNum") idCardNum: String,
        @Field("validTerm") validTerm: String,
        @Field("bankname") bankname: String
    ): Observable<ResponseBody>

    /**
     * Lists bound cards by "uId", although bindcard and charge key the user as "userId".
     */
    @FormUrlEncoded
    @POST("/Pay/getbindcardList")
    fun getbindcardList(
        @Field("uId") uId: String
    ): Observable<ResponseBody>

    /**
     * Pairs a requestId and a paymentOrderId with the code the user typed. No earlier method in
     * this interface returns those ids directly, so callers read them from a prior response body.
     */
    @FormUrlEncoded
    @POST("/Pay/payconfirm")
    fun payconfirm(
        @Field("requestId") requestId: String, @Field("paymentOrderId") paymentOrderId: String, @Field("kaptchaCode") kaptchaCode: String
    ): Observable<ResponseBody>

    /**
     * Confirms a card binding by sending the bindCardId together with the typed kaptchaCode.
     */
    @FormUrlEncoded
    @POST("/Pay/bindcarCconfirm")
    fun bindcarConfirm(
        @Field("userId") userId: String, @Field("bindCardId") bindCardId: String, @Field("kaptchaCode") kaptchaCode: String
    ): Observable<ResponseBody>

    /**
     * The amount is passed as a String, so the caller decides its formatting, for example "10.00"
     * versus "10". The server receives exactly that text.
     */
    @FormUrlEncoded
    @POST("/Pay/pay")
    fun charge(
        @Field("bindCardId") bindCardId: String,
        @Field("amount") amount: String,
        @Field("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * Posts only the userId. The balance arrives in the unparsed ResponseBody.
     */
    @FormUrlEncoded
    @POST("/Wallet/getBalance")
    fun getBalance(
        @Field("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * The path has no leading slash, so it is appended to the base URL's path rather than the host
     * root. It sends eight fields, all as caller-formatted strings.
     */
    @FormUrlEncoded
    @POST("Wallet/createBoomPacket")
    fun createBoomPacket(
        @Field("userId") userId: String,
        @Field("toUserId") toUserId: String,
        @Field("money") money: String,
        @Field("boom") boom: String,
        @Field("content") content: String,
        @Field("rednum") rednum: String,
        @Field("boomtype") boomtype: String,
        @Field("type") type: String
    ): Observable<ResponseBody>
    /**
     * The second parameterless GET. Like getConfig, it returns the server's data as a raw body.
     */
    @GET("/Wallet/getPaytype")
    fun getPayType(): Observable<ResponseBody>
    /**
     * Sends the group and user ids under the keys "gId" and "uId".
     */
    @FormUrlEncoded
    @POST("/sjz/getShangXiajia")
    fun getUpPeople(
        @Field("gId") gId: String,
        @Field("uId") uId: String
    ): Observable<ResponseBody>
    /**
     * checkUp and checkDown send identical keys (gId, uId, nickname) and differ only in path.
     * Swapping them changes which server action runs.
     */
    @FormUrlEncoded
    @POST("/sjz/checkShang")
    fun checkUp(
        @Field("gId") gId: String,
        @Field("uId") uId: String,
        @Field("nickname") nickname: String
    ): Observable<ResponseBody>
    /**
     * Mirrors checkUp field for field, posting to /sjz/checkXia instead.
     */
    @FormUrlEncoded
    @POST("/sjz/checkXia")
    fun checkDown(
        @Field("gId") gId: String,
        @Field("uId") uId: String,
        @Field("nickname") nickname: String
    ): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("/Wallet/addOrder")
    fun submitOrder(
        @Field("userId") userId: String,
        @Field("paytype") payType: String,
        @Field("amount") amount: String
    ): Observable<ResponseBody>

    /**
     * Carries the pass field alongside the money. The isalipay and alipayno values are forwarded
     * as given, with no local checks.
     */
    @FormUrlEncoded
    @POST("/Wallet/createSinglePacket")
    fun sendSingleRedPacket(
        @Field("userId") userId: String,
        @Field("toUserId") toUserId: String,
        @Field("money") money: String,
        @Field("content") content: String,
        @Field("pass") pass: String,
        @Field("isalipay") isalipay: String,
        @Field("alipayno") alipayno: String
    ): Observable<ResponseBody>

    /**
     * Pages with the key "currentPage", whereas transferRecord and the goods lists use "page".
     */
    @FormUrlEncoded
    @POST("/Wallet/sendRedPaketList")
    fun sendRedPaketList(
        @Field("userId") userId: String,
        @Field("isGroupRed") isGroupRed: String,
        @Field("currentPage") currentPage: String
    ): Observable<ResponseBody>

    /**
     * Has the same three fields as sendRedPaketList and differs only in path.
     */
    @FormUrlEncoded
    @POST("/Wallet/receivedRedPacketList")
    fun receivedRedPacketList(
        @Field("userId") userId: String,
        @Field("isGroupRed") isGroupRed: String,
        @Field("currentPage") currentPage: String
    ): Observable<ResponseBody>

    /**
     * Adds isGroupRed to the packet id, so a single call shape serves both packet kinds. Compare
     * getRedPacket, which omits that field.
     */
    @FormUrlEncoded
    @POST("/Wallet/getPacket")
    fun getSingleRedPacket(
        @Field("userId") userId: String,
        @Field("redPacketId") redPacketId: String,
        @Field("isGroupRed") isGroupRed: String
    ): Observable<ResponseBody>

    /**
     * Sends the same fields as getSingleRedPacket to a details path, so callers can reuse one set
     * of arguments for both calls.
     */
    @FormUrlEncoded
    @POST("/Wallet/redPacketDetails")
    fun redPacketDetail(
        @Field("userId") userId: String,
        @Field("redPacketId") redPacketId: String,
        @Field("isGroupRed") isGroupRed: String
    ): Observable<ResponseBody>

    /**
     * Uses the same fields as sendSingleRedPacket plus rednum, which sits between content and
     * pass. Form keys are named, so argument order matters only on the Kotlin side.
     */
    @FormUrlEncoded
    @POST("/Wallet/createGPacket")
    fun sendGroupRedPacket(
        @Field("userId") userId: String,
        @Field("toUserId") toUserId: String,
        @Field("money") money: String,
        @Field("content") content: String,
        @Field("rednum") rednum: String,
        @Field("pass") pass: String,
        @Field("isalipay") isalipay: String,
        @Field("alipayno") alipayno: String
    ): Observable<ResponseBody>

    /**
     * Posts just the userId to read certification data back in the raw body.
     */
    @FormUrlEncoded
    @POST("/sjz/getCertification")
    fun getCertification(
        @Field("userId") userId: String
    ): Observable<ResponseBody>

    /**
     * Sends the ID number and real name as form fields keyed "idcard" and "realname".
     */
    @FormUrlEncoded
    @POST("/sjz/setCertification")
    fun setCertification(
        @Field("userId") userId: String,
        @Field("idcard") idcard: String,
        @Field("realname") realname: String
    ): Observable<ResponseBody>

    /**
     * 吱口令兑换
     */
    @FormUrlEncoded
    @POST("/sjz/uploadW")
    fun uploadPassword(
        @Field("userId") userId: String,
        @Field("password") password: String
    ): Observable<ResponseBody>

    /**
     * The path has no controller segment, unlike most endpoints here, so it resolves to
     * /addWithdrawal at the host root.
     */
    @FormUrlEncoded
    @POST("/addWithdrawal")
    fun withDraw(
        @Field("userId") userId: String,
        @Field("cardNo") cardNo: String,
        @Field("amount") amount: String
    ): Observable<ResponseBody>

    /**
     * Sends six fields, including name, bankName and pass, none of which withDraw sends. The
     * Kotlin parameter password goes out under the key "pass".
     */
    @FormUrlEncoded
    @POST("/sjz/tixiana")
    fun newWithDraw(
        @Field("userId") userId: String,
        @Field("bankCardNum") bankCardNum: String,
        @Field("amount") amount: String,
        @Field("name") name: String,
        @Field("bankName") bankName: String,
        @Field("pass") password: String
    ): Observable<ResponseBody>

    /**
     * Posts seven string fields describing one message. The ext value is sent as given, so any
     * structured data must already be serialized by the caller.
     */
    @FormUrlEncoded
    @POST("/System/uploadMess")
    fun uploadMess(
        @Field("fromId") fromId: String,
        @Field("toId") toId: String,
        @Field("toName") toName: String,
        @Field("fromName") fromName: String,
        @Field("chattype") chattype: String,
        @Field("message") message: String,
        @Field("ext") ext: String
    ): Observable<ResponseBody>

    /**
     * 上传用户头像
     * @param part 上传的文件
     * @return Observable<ResponseBody>
     */
    @Multipart
    @POST("/user/uploadavatar")
    fun uploadAvatar(@Part part: MultipartBody.Part): Observable<ResponseBody>
}
