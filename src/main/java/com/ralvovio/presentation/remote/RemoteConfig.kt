/*
 * Fetches the app's remote settings and version info from lists of hosts, keeps each setting in an
 * encrypted preference store, and exposes typed getters over that store. Loading first reads a
 * host list from several source URLs tried one after another. It then requests the config or
 * version endpoint from every host at once and keeps the first non-empty reply, or fails after 15
 * s. If any of that fails, the same race runs once more over a built-in host list. A separate path
 * pings the saved host names to pick a working panel host, saves it and broadcasts it on the bus.
 */
package com.ralvovio.presentation.remote

import android.text.TextUtils
import com.ralvovio.common.cache.DiskCache
import com.ralvovio.connect.ConnectConfig
import com.ralvovio.demo.AppDefaults
import com.ralvovio.demo.AppGlobals
import com.ralvovio.demo.AppSettings
import com.ralvovio.demo.CheckUtils
import com.ralvovio.demo.ContentDecoder
import com.ralvovio.demo.CryptoUtils
import com.ralvovio.demo.HostPinger
import com.ralvovio.demo.HttpClients
import com.ralvovio.demo.JsonUtils
import com.ralvovio.demo.KeyEncoder
import com.ralvovio.demo.LogUtils
import com.ralvovio.demo.NetworkUtils
import com.ralvovio.demo.PrefsStore
import com.ralvovio.demo.VersionStore
import com.ralvovio.presentation.bean.Config
import com.ralvovio.presentation.bean.Version
import com.ralvovio.presentation.entity.HostEntity
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.schedulers.Schedulers
import java.io.IOException
import java.net.URL
import java.util.concurrent.TimeUnit

object RemoteConfig {

    private val labelOne = CryptoUtils.decodeConstant(
        "2E232614477C496B354A32012F40464A2B4E370811074A2C104D1D03067819085A154D204E1629111D2D55455716364E4C5D352321"
    )
    /**
     * Encoded source URLs for the host list, decoded by CryptoUtils.decodeConstant when the object
     * is initialised; loadHostList requests them in this order.
     */
    private val hostSourceOne = CryptoUtils.decodeConstant(
        "2E232614477C496B354A32082B0C0B46290C683B141F50070B0A1B010D3113001B0145304E092915462546194B1C371557"
    )
    private val hostSourceTwo = CryptoUtils.decodeConstant(
        "2E232614477C496B2042314A2D07514D330332170101461C0A511D0017791908595C542B1410274B4628515B465C270E4A542F307D0955351221200C2E0B391A56"
    )
    private val hostSourceThree = CryptoUtils.decodeConstant(
        "2E232614477C496B224F33102543514D230C224A0B00565E074B55060C391D0C5B1D43690008211F472E57450D102B0C0B5A29242617"
    )
    private val hostSourceFour = CryptoUtils.decodeConstant(
        "2E232614477C496B354B361625165C0B250E2A4B0C075103171F574111360D49531A502F14063D15573257594D07210F501C25383F4B442A13303D0E320C2F03400A250E29020D140A1E05560C0B11781208470757"
    )
    private val hostSourceFive = CryptoUtils.decodeConstant(
        "2E232614477C496B354B361625165C0B2804334B0C075103171F574111360D49531A502F14063D15573257594D07210F501C25383F4B442A13303D0E320C2F03400A250E29020D140A1E05560C0B11781208470757"
    )
    private val hostSourceSix = CryptoUtils.decodeConstant(
        "2E232614477C496B2042314A2C0F56512108334A0B01425C14490D1A0C7A0E0F511E4168020B26005B271B5B42003004561D2E38211047"
    )
    private val hostSourceSeven = CryptoUtils.decodeConstant("2E232614477C496B224F33102543460B200D3E4A0016535C0C4A0B1A10")

    /**
     * Computed getter, so each read builds a new HostEntity; used when the disk cache holds no
     * host.
     */
    private val defaultHost: HostEntity
        get() = HostEntity("https://config.example/")

    /**
     * Built-in host list that loadConfig and loadVersion switch to when the fetched-list path
     * errors. It is emitted as one List item, the same shape loadHostList emits.
     */
    private val defaultHostList: Observable<List<HostEntity>>
        get() {
            val hosts = arrayOf(
                "https://gitee.com/example-owner/Configs/raw/master/",
                "https://gitlab.com/example-owner/app-config/-/raw/master/",
                "https://raw.githubusercontent.com/example-owner/Configs/master/",
                "https://mirror.example/example-owner/Configs/master/",
                "https://endpoint.fastgit.org/https://github.com/example-owner/Configs/blob/master/"
            )

            val result = ArrayList<HostEntity>(hosts.size)
            for (i in hosts.indices) {
                result.add(HostEntity(hosts[i]))
            }
            return Observable.just(result)
        }

    /**
     * Builds a new DiskCache on each access and reads the HostEntity stored under "_rch", falling
     * back to defaultHost when nothing is stored.
     */
    private val cachedHost: HostEntity
        get() {
            return DiskCache(AppGlobals.getInstance().getContext()).get(
                "_rch", HostEntity::class.java
            ) ?: defaultHost
        }

    fun getCachedHostName(): String {
        return cachedHost.host
    }

    /**
     * The !! holds because readBoolean returns the non-null default false when the flag is absent;
     * the flag turns true once loadHostList has stored a non-empty list.
     */
    fun isInitialized(): Boolean {
        return readBoolean(INITIALIZED_FLAG, false)!!
    }

    /**
     * Stored as a single comma-joined string; getHostList splits it back on commas and drops empty
     * pieces.
     */
    private fun saveHostNames(hosts: List<String>?) {
        saveString("_hl", hosts?.joinToString(","))
    }

    private fun saveHostSource(host: String?) {
        saveString("host_source", host)
    }

    private fun saveTarget(target: Int?) {
        saveInt("target", target)
    }

    private fun saveEmail(email: String?) {
        saveString("email", email)
    }

    private fun saveTg(tg: String?) {
        saveString("tg", tg)
    }

    private fun saveCrispKey(crispKey: String?) {
        saveString("crispKey", crispKey)
    }

    fun hasCrispKey(): Boolean {
        return getCrispKey().isNotEmpty()
    }

    private fun saveCodeLogin(codeLogin: Boolean?) {
        saveBoolean("code_l", codeLogin)
    }

    /**
     * Falls back to AppDefaults.CODE_REGISTER both as the read default and when the store yields
     * null.
     */
    fun isCodeRegister(): Boolean {
        val default = AppDefaults.CODE_REGISTER
        return readBoolean("code_r", default) ?: default
    }

    private fun saveCodeRegister(codeRegister: Boolean?) {
        saveBoolean("code_r", codeRegister)
    }

    private fun saveCaptchaRegister(captchaRegister: Int?) {
        saveInt("captcha_r", captchaRegister)
    }

    private fun saveCaptchaLogin(captchaLogin: Int?) {
        saveInt("captcha_l", captchaLogin)
    }

    private fun saveCaptchaCheckin(captchaCheckin: Int?) {
        saveInt("captcha_c", captchaCheckin)
    }

    private fun saveNotice(notice: Int?) {
        saveInt("notice", notice)
    }

    private fun saveCheckin(checkin: Int?) {
        saveInt("checkin", checkin)
    }

    fun getCrispKey(): String {
        return readString("crispKey", "") ?: ""
    }

    fun getHostSource(): String? {
        return readString("host_source")
    }

    fun getTarget(): Int? {
        return readInt("target")
    }

    fun getEmail(): String {
        return readString("email", "") ?: ""
    }

    fun getTg(): String {
        return readString("tg", "") ?: ""
    }

    /**
     * The ?: 1 covers a null from the store, so a missing value reads as 1.
     */
    fun getCaptchaRegister(): Int {
        return readInt("captcha_r", 1) ?: 1
    }

    fun getCaptchaLogin(): Int {
        return readInt("captcha_l") ?: 1
    }

    fun getCaptchaCheckin(): Int {
        return readInt("captcha_c", 1) ?: 1
    }

    fun getNotice(): Int {
        return readInt("notice", 1) ?: 1
    }

    /**
     * Checkin counts as on only when the stored value is exactly 1; 0 or 2 both read as off.
     */
    fun isCheckin(): Boolean {
        return (readInt("checkin", 1) ?: 1) == 1
    }

    /**
     * Built on getHost, so it follows whichever host resolveHost or refreshHosts last saved.
     */
    fun getRecaptchaUrl(): String {
        return "${getHost()}/reCAPTCHA.html"
    }

    fun getGeetestUrl(): String {
        return "${getHost()}/geetest/geetest.html"
    }

    private fun saveLineLocRegex(lineLocRegex: String?) {
        saveString("line_loc_regex", lineLocRegex)
    }

    /**
     * The stored pattern is passed with LINE_LOC_REGEX as the second choice to
     * CheckUtils.firstNotEmpty.
     */
    fun getLineLocRegex(): String {
        return CheckUtils.firstNotEmpty(readString("line_loc_regex", "") ?: LINE_LOC_REGEX, LINE_LOC_REGEX)
    }

    private fun saveLineExcludeLoc(lineExcludeLoc: Boolean) {
        return saveBoolean("line_exclude_loc", lineExcludeLoc)
    }

    /**
     * Reads true until a config has been saved; saveConfig then writes false unless
     * config.lineExcludeLoc is exactly 1.
     */
    fun isLineExcludeLoc(): Boolean {
        return readBoolean("line_exclude_loc", true) ?: true
    }

    private fun saveLoginless(loginless: Int?) {
        saveInt("loginless", loginless)
    }

    private fun saveLoginlessLink(loginlessLink: String?) {
        saveString("loginlessLink", loginlessLink)
    }

    /**
     * Needs both a positive "loginless" value and at least one non-empty link; for example,
     * loginless 2 with an empty link string gives false.
     */
    fun isLoginless(): Boolean {
        return (readInt("loginless", 0)
            ?: 0) > 0 && !getLoginlessLinks().isNullOrEmpty()
    }

    private fun savePaymentConfig(paymentConfig: Config.PaymentConfig?) {
        saveString("pay_config", JsonUtils.toJson(paymentConfig))
    }

    /**
     * Reads back the JSON that savePaymentConfig wrote.
     */
    fun getPaymentConfig(): Config.PaymentConfig? {
        return JsonUtils.fromJson(readString("pay_config"), Config.PaymentConfig::class.java)
    }

    private fun saveMalioPlans(plans: Int?) {
        saveInt("malio_plans", plans)
    }

    fun alwaysEnabled(): Boolean {
        return true
    }

    /**
     * Splits the stored comma-joined text and drops empty parts, so "a,,b" gives [a, b] and an
     * empty stored string gives an empty list.
     */
    fun getLoginlessLinks(): List<String>? {
        return readString("loginlessLink", "")?.split(",")?.filter { it.isNotEmpty() }
    }

    /**
     * Counterpart of saveHostNames; an empty stored string gives an empty list rather than null.
     */
    fun getHostList(): List<String>? {
        return readString("_hl", "")?.split(",")?.filter { it.isNotEmpty() }
    }

    /**
     * Opened on first use; every save and read helper below goes through it, with each key passed
     * through KeyEncoder.encode.
     */
    private val remoteStore: PrefsStore by lazy { PrefsStore("_remote_config") }

    /**
     * The default panel host is given both as the read default and as the firstNotEmpty fallback.
     */
    fun getHost(): String {
        return CheckUtils.firstNotEmpty(readString(KEY_HOST, "https://panel.example"), "https://panel.example")
    }

    internal fun saveHost(host: String?) {
        saveString(KEY_HOST, host)
    }

    /**
     * With exactly one listed host, that host is used without pinging. Otherwise selectHost pings
     * them all, and an empty list ends in the default panel host through switchIfEmpty.
     */
    fun resolveHost(): Observable<String> {
        return if (getHostList()?.size == 1) {
            // HostChangeHandler saves and broadcasts the host before subscribers receive it.
            Observable.just(getHostList()!![0]).doOnNext {
                HostChangeHandler(it)
            }
        } else {
            getHostList().selectHost()
        }
    }

    /**
     * Without force, the saved current host is left out, so only alternatives are pinged; with
     * list [a, b] and current host a, only b is pinged. If every host is filtered out, selectHost
     * gets an empty list and saves the default panel host. The callback runs after the chosen host
     * has been saved, and errors are only printed.
     */
    fun refreshHosts(force: Boolean = false, callback: Action0? = null) {
        Observable.from(getHostList())
            .filter {
                force || it != getHost()
            }
            .toList()
            .flatMap { hosts ->
                hosts.selectHost()
            }
            .subscribe({
                callback?.call()
            }, {
                it.printStackTrace()
            })
    }

    /**
     * Counts connected calls in "_tot". Once the count reaches AppSettings' retry threshold, it
     * resets the count to 0, starts a non-forced refreshHosts and returns true. With threshold 3,
     * the calls return false, false, true. Calls made while offline neither count nor refresh.
     */
    fun shouldRetryRefresh(callback: Action0?): Boolean {
        if (NetworkUtils.isConnected()) {
            val total = readInt("_tot", 0)
            saveInt("_tot", total?.plus(1) ?: 1)
            val count = readInt("_tot", 0) ?: 0
            if (count >= AppSettings.getInstance().getRetryThreshold()) {
                saveInt("_tot", 0)
                refreshHosts(callback = callback)
                return true
            }
        }
        return false
    }

    /**
     * Pings every host and keeps the first reply, in arrival order, that has a non-negative delay.
     * Failed pings come back as -1 and are dropped. If none succeed, the default panel host is
     * used. The resulting host is saved and broadcast by HostFallbackHandler before it is emitted.
     */
    private fun List<String>?.selectHost(): Observable<String> {
        return Observable.from(this)
            .flatMap {
                it.pingHost()
            }
            .filter {
                it.delay >= 0
            }
            .take(1)
            .map {
                it.host
            }
            .switchIfEmpty(Observable.just("https://panel.example"))
            .doOnNext {
                HostFallbackHandler(it)
            }
    }

    /**
     * Any ping error becomes a delay of -1, so one bad host does not end the selectHost stream.
     */
    private fun String.pingHost(): Observable<HostEntity> =
        HostPinger.ping(this, 1).onErrorReturn {
            -1L
        }
            .map { delay: Long ->
                HostEntity().also {
                    it.delay = delay
                    it.host = this
                    LogUtils.d("ch $this $delay")
                }
            }

    /**
     * Merges both sources, so a subscriber can receive two lists, one per source; an error from
     * either source ends the stream. The blocking reads run on the io scheduler, and results
     * arrive on the main thread.
     */
    fun loadProxyList(): Observable<List<String>> =
        Observable.merge(
            "https://gitee.com/example-theme/androidpackagenamelist/raw/master/proxy.txt".fetchUrlText(),
            "https://raw.githubusercontent.com/example-dev/androidpackagenamelist/master/proxy.txt".fetchUrlText()
        ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())

    /**
     * Both the key and the value are transformed before storage, so values written here are only
     * readable through readString.
     */
    private fun saveString(key: String, value: String?) {
        remoteStore.putString(KeyEncoder.encode(key), CryptoUtils.encrypt(value))
    }

    /**
     * A missing value, or one that decrypts to null, yields default; callers passing "" get an
     * empty string instead of null.
     */
    private fun readString(
        key: String,
        default: String? = ""
    ): String? {
        return CryptoUtils.decrypt(
            remoteStore.getString(
                KeyEncoder.encode(key),
                null
            )
        ) ?: default
    }

    private fun saveInt(key: String, value: Int?) {
        remoteStore.putInt(KeyEncoder.encode(key), value)
    }

    private fun readInt(
        key: String,
        default: Int? = 0
    ): Int? {
        return remoteStore.getInt(KeyEncoder.encode(key))
    }

    private fun saveBoolean(key: String, value: Boolean?) {
        remoteStore.putBoolean(KeyEncoder.encode(key), value)
    }

    /**
     * Only a null from the store falls back to default.
     */
    private fun readBoolean(
        key: String,
        default: Boolean?
    ): Boolean? {
        return remoteStore.getBoolean(KeyEncoder.encode(key)) ?: default
    }

    /**
     * Any error triggers one retry over the built-in list. That covers unreachable host sources,
     * an empty host list, no host replying within 15 s, or a parse failure.
     */
    fun loadConfig(): Observable<Config> {
        return loadConfigFrom(loadHostList()).onErrorResumeNext { loadConfigFrom(defaultHostList) }
    }

    private fun loadConfigFrom(hosts: Observable<List<HostEntity>>): Observable<Config> {
        return hosts.mapHostsThen(ConfigFetchMapper, ConfigParser)
    }

    /**
     * Joins host and path with exactly one slash, so "host/" and "host" both become
     * "host/client/api/v1/config".
     */
    internal fun fetchConfigText(entity: HostEntity): Observable<String> {
        val suffix = if (entity.host.endsWith("/")) {
            "client/api/v1/config"
        } else {
            "/client/api/v1/config"
        }
        return "${entity.host}$suffix".fetchApiText()
    }

    /**
     * Each Config is written through saveConfig before it is passed on, so subscribers see the
     * store already updated.
     */
    internal fun parseConfigText(source: Observable<String>): Observable<Config> {
        return source.map { json -> json.jsonToConfig() }.map { config ->
            saveConfig(config)
            config
        }
    }

    /**
     * Same two-stage fallback as loadConfig, but it subscribes on a new thread and delivers on the
     * main thread.
     */
    fun loadVersion(): Observable<Version> {
        return loadVersionFrom(loadHostList()).onErrorResumeNext {
            loadVersionFrom(defaultHostList)
        }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
    }

    private fun loadVersionFrom(hosts: Observable<List<HostEntity>>): Observable<Version> {
        return hosts.mapHostsThen(VersionFetchMapper, VersionParser)
    }

    /**
     * Uses the same one-slash join as fetchConfigText, for the version path.
     */
    internal fun fetchVersionText(entity: HostEntity): Observable<String> {
        val suffix = if (entity.host.endsWith("/")) {
            "client/api/v1/version"
        } else {
            "/client/api/v1/version"
        }
        return "${entity.host}$suffix".fetchApiText()
    }

    /**
     * Each Version is stored in VersionStore before it is emitted.
     */
    internal fun parseVersionText(source: Observable<String>): Observable<Version> {
        return source.map { json -> json.jsonToVersion() }.map { version ->
            VersionStore.getInstance().setVersion(version)
            version
        }
    }

    /**
     * For each emitted host list, builds one request per host with urlMapper, races them, and
     * hands the single winning text to then. An empty host list races against the timer alone and
     * so fails after 15 s.
     */
    private fun <T> Observable<List<HostEntity>>.mapHostsThen(
        urlMapper: (HostEntity) -> Observable<String>,
        then: (Observable<String>) -> Observable<T>
    ): Observable<T> {
        return flatMap { hosts ->
            val requests = ArrayList<Observable<String>>(hosts.size)
            for (i in hosts.indices) {
                requests.add(urlMapper.invoke(hosts[i]))
            }
            then.invoke(requests.raceHostRequests())
        }
    }

    // A 15 s timer emitting "null" joins the race, so it fails if no host answers in time
    private fun MutableList<Observable<String>>.raceHostRequests(): Observable<String> {
        // Appends to the receiver; mapHostsThen passes a freshly built list on each call.
        add(Observable.timer(15000L, TimeUnit.MILLISECONDS).map { "null" })
        // mergeDelayError holds back errors from single requests, so a failing host does not end
        // the race. If every host errors quickly, the stream still waits for the timer and fails
        // at 15 s.
        return Observable.mergeDelayError(this)
            .takeFirst {
                // Empty replies are skipped; the first non-empty text or the timer marker ends the
                // race.
                if (TextUtils.isEmpty(it)) {
                    false
                } else if (it === "null") {
                    true
                } else {
                    true
                }
            }
            .flatMap {
                // The timer marker becomes an error, which loadConfig and loadVersion catch to
                // switch to the built-in list.
                if (it === "null") {
                    Observable.error(NullPointerException())
                } else {
                    Observable.just(it)
                }
            }
    }

    /**
     * Overwrites every stored setting. Each field the config lacks is passed on as null, and the
     * three flag fields store false unless their value is exactly 1.
     */
    private fun saveConfig(config: Config?) {
        saveHostNames(config?.hosts)
        ConnectConfig.setHostDomains(config?.hosts?.map { host ->
            var domain = host.replace("https://", "").replace("http://", "")
            if (domain.endsWith("/")) {
                domain = domain.substring(0, domain.length - 1)
            }
            "domain:$domain"
        }?.toTypedArray())
        ConnectConfig.setAclUrl(config?.aclUrl)
        saveHostSource(config?.hostSource)
        saveTarget(config?.target)
        saveEmail(config?.email)
        saveTg(config?.tg)
        saveCrispKey(config?.crisp)
        saveCodeRegister(config != null && config.codeRegister == 1)
        saveCodeLogin(config != null && config.codeLogin == 1)
        saveCaptchaRegister(config?.captchaRegister)
        saveCaptchaLogin(config?.captchaLogin)
        saveCaptchaCheckin(config?.captchaCheckin)
        saveNotice(config?.notice)
        saveCheckin(config?.checkin)
        saveLineLocRegex(config?.lineLocationRegex)
        saveLineExcludeLoc(config != null && config.lineExcludeLoc == 1)
        saveLoginless(config?.loginless)
        saveLoginlessLink(config?.loginlessLink)
        savePaymentConfig(config?.paymentConfig)
        saveMalioPlans(config?.malioPlans)
    }

    private fun String.jsonToConfig(): Config = JsonUtils.fromJson(this, Config::class.java)

    private fun String.jsonToVersion(): Version = JsonUtils.fromJson(this, Version::class.java)

    /**
     * Requests the seven sources strictly in order, moving on when one errors, and stops at the
     * first non-empty decoded text. take(1) unsubscribes there, so later sources are never
     * requested. If all fail, their held-back errors surface.
     */
    private fun loadHostList(): Observable<List<HostEntity>> {
        return Observable.concatDelayError(
            hostSourceOne.fetchHostText(),
            hostSourceTwo.fetchHostText(),
            hostSourceThree.fetchHostText(),
            hostSourceFour.fetchHostText(),
            hostSourceFive.fetchHostText(),
            hostSourceSix.fetchHostText(),
            hostSourceSeven.fetchHostText()
        )
            .filter {
                !it.isNullOrEmpty()
            }
            .take(1)
            .map {
                JsonUtils.fromJsonList(it, HostEntity::class.java)
            }
            .map {
                it.map { entity ->
                    entity.testHost =
                        entity.host + if (entity.host.endsWith("/")) "client/test" else "/client/test"
                    entity
                }
            }
            .flatMap {
                // An empty parsed list becomes an error so that the caller falls back to the
                // built-in list.
                if (!CheckUtils.isEmpty(it)) {
                    Observable.just(it)
                } else {
                    Observable.error(NullPointerException())
                }
            }
            .doOnNext {
                // Only a non-empty list reaches this point; it is stored as JSON before the flag
                // that isInitialized reads is set.
                saveString(
                    KEY_HOST_LIST,
                    JsonUtils.toJson(it)
                )
            }
            .doOnNext {
                saveBoolean(INITIALIZED_FLAG, true)
            }
    }

    /**
     * Each call builds its own OkHttpClient and enqueues an asynchronous GET. Only a 200 with a
     * non-empty body emits, after ContentDecoder.decode; any other status or an empty body ends in
     * NullPointerException.
     */
    private fun String.fetchHostText(): Observable<String> {
        return Observable.create<String> { sub ->
            OkHttpClient.Builder().build()
                .newCall(
                    Request.Builder().url(this).get().build()
                ).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        sub.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.code() == 200) {
                                val txt = response.body().string()
                                if (!txt.isNullOrEmpty()) {
                                    sub.onNext(ContentDecoder.decode(txt))
                                    sub.onCompleted()
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            // Exceptions from reading or decoding the body are passed on as the
                            // stream's error.
                            e.printStackTrace()
                            sub.onError(e)
                            return
                        }
                        // Reached only when no text was emitted; on the success path, string() has
                        // already consumed the body.
                        response.close()
                        sub.onError(NullPointerException())
                    }
                })
        }
    }

    /**
     * Same contract as fetchHostText, but the client comes from HttpClients with RemoteInterceptor
     * added, and the body is emitted without decoding.
     */
    private fun String.fetchApiText(): Observable<String> {
        return Observable.create<String> { sub ->
            HttpClients.newBuilder().addInterceptor(RemoteInterceptor.getInstance()).build()
                .newCall(
                    Request.Builder().url(this).get().build()
                ).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) {
                        sub.onError(e)
                    }

                    override fun onResponse(call: Call, response: Response) {
                        try {
                            if (response.code() == 200) {
                                val txt = response.body().string()
                                if (!txt.isNullOrEmpty()) {
                                    sub.onNext(txt)
                                    sub.onCompleted()
                                    return
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            sub.onError(e)
                            return
                        }
                        response.close()
                        sub.onError(NullPointerException())
                    }
                })
        }
    }

    /**
     * Reads the whole URL synchronously inside create, so it blocks whichever thread subscribes;
     * loadProxyList places it on io.
     */
    private fun String.fetchUrlText(): Observable<List<String>> {
        return Observable.create<List<String>> { sub ->
            try {
                // Splits the text into lines and keeps empty ones.
                sub.onNext(String(URL(this).readBytes(), Charsets.UTF_8).lines())
                sub.onCompleted()
            } catch (e: Exception) {
                sub.onError(e)
            }
        }
    }

    /**
     * Captures the leading run before the first '#', '|', '+' or whitespace character; inside the
     * brackets these are literal set members, so "HK#01" captures "HK".
     */
    private const val LINE_LOC_REGEX = "(^[^#|\\s+]*)[#|\\s+]"
    /**
     * Logical key names; the save and read helpers pass them through KeyEncoder before they touch
     * remoteStore.
     */
    private const val KEY_HOST = "_h"
    private const val KEY_HOST_LIST = "_rhl"
    private const val INITIALIZED_FLAG = "_in"
}
