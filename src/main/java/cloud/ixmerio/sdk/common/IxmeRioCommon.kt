/*
 * Keeps process-wide SDK state in a companion object: an auth record, the logged-in user, an ad
 * id, a Context reference, a typeface stream and customize data. The auth record is never edited
 * in place. Each setter reads it through currentAuth, copies it with one field changed and hands
 * the copy to updateAuth. updateAuth stores guestUid and ceId in preferences once a Context is in
 * atomicContext, then swaps the record in. Getters derive the token, login state and guest id from
 * that record, and the rest of the object sizes and clears cache folders and builds time-based
 * ids.
 */
package cloud.ixmerio.sdk.common

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.Keep
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cloud.ixmerio.sdk.common.extension.toRandomString
import cloud.ixmerio.sdk.common.utils.IxmeRioJWT
import cloud.ixmerio.sdk.common.utils.IxmeRioPreferencesUtilImpl
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.jvm.JvmStatic

@Keep
class IxmeRioCommon {
    companion object {
        /**
         * updateAuth reads this Context to reach preferences. While it holds null, guestUid and
         * ceId live only in memory. Callers fill it through the shared reference that
         * getAtomicContext returns.
         */
        private val atomicContextValue = AtomicReference<Context?>(null)
        @Volatile
        private var adId: String? = null
        private val privateTypefaceLiveData = MutableLiveData<Typeface>()

        /**
         * updateAuth replaces this whole. After setAuth(null) it stays null until the next
         * currentAuth call puts a default IxmeRioCommonAuth() in its place.
         */
        @Volatile
        private var authValue: IxmeRioCommonAuth? = null
        private var ixmeRioCommonUser: IxmeRioCommonUser? = null
        /**
         * Starts as a default IxmeRioCommonCustomizeData, so getCustomizeData never yields null
         * even before setCustomize is called.
         */
        private var customizeDataValue: IxmeRioCommonCustomizeData = IxmeRioCommonCustomizeData()

        /*
         * Callers also read these values in property form (IxmeRioCommon.accessKey,
         * IxmeRioCommon.auth = ...); the properties lead to the getX()/setX() functions.
         */
        var auth: IxmeRioCommonAuth?
            @JvmName("auth") get() = getAuth()
            @JvmName("auth") set(value) = setAuth(value)
        val accessKey: String? @JvmName("accessKey") get() = getAccessKey()
        val anonId: String? @JvmName("anonId") get() = getAnonId()
        val ceId: String? @JvmName("ceId") get() = getCeId()
        val adIdentifier: String? @JvmName("adIdentifier") get() = getAdIdentifier()
        val userId: String? @JvmName("userId") get() = getUserId()
        val user: IxmeRioCommonUser? @JvmName("user") get() = getUser()
        val utmSource: String? @JvmName("utmSource") get() = getUtmSource()
        val utmMedium: String? @JvmName("utmMedium") get() = getUtmMedium()
        val utmCampaign: String? @JvmName("utmCampaign") get() = getUtmCampaign()
        val utmContent: String? @JvmName("utmContent") get() = getUtmContent()
        val atomicContext: AtomicReference<Context?> @JvmName("atomicContext") get() = getAtomicContext()
        val typefaceLiveData: LiveData<Typeface> @JvmName("typefaceLiveData") get() = getTypefaceLiveData()
        internal val customizeData: IxmeRioCommonCustomizeData @JvmName("customizeData") get() = getCustomizeData()

        @JvmStatic
        fun getAuth(): IxmeRioCommonAuth? {
            return currentAuth()
        }

        /**
         * 앱 access key를 설정합니다.
         */
        @JvmStatic
        @Synchronized
        fun setAccessKey(accessKey: String?) {
            // currentAuth always returns a non-null record because it fills one in under the same
            // lock. The copy therefore always runs, and only accessKey changes.
            updateAuth(currentAuth()?.copy(accessKey = accessKey))
        }

        @JvmStatic
        fun getAccessKey(): String? {
            return currentAuth()?.accessKey
        }

        internal fun getAdId(): String? {
            return adId
        }

        internal fun setAdId(adId: String?) {
            this.adId = adId
        }

        @JvmStatic
        fun getAdIdentifier(): String? {
            return adId
        }

        /**
         * 비로그인 상태 고유값을 설정합니다.
         */
        @JvmStatic
        @Synchronized
        fun setAnonId(anonId: String?) {
            updateAuth(currentAuth()?.copy(anonId = anonId))
        }

        @JvmStatic
        fun getAnonId(): String? {
            return currentAuth()?.anonId
        }

        /**
         * Returns the one shared AtomicReference rather than its value, so a set() on the result
         * is what updateAuth later reads.
         */
        fun getAtomicContext(): AtomicReference<Context?> {
            return atomicContextValue
        }

        @JvmStatic
        fun setAuth(auth: IxmeRioCommonAuth?) {
            updateAuth(auth)
        }

        @Synchronized
        internal fun currentAuth(): IxmeRioCommonAuth? {
            // This lazy fill lets every setter copy from a real record, even before the first
            // setAuth or after setAuth(null).
            if (authValue == null) {
                authValue = IxmeRioCommonAuth()
            }
            return authValue
        }

        /**
         * 로그인한 유저 정보를 가져옵니다.
         *
         * [IxmeRioCommonUser] 참고
         *
         * @return login한 유저 정보 [IxmeRioCommonUser]
         */
        @JvmStatic
        fun getUser(): IxmeRioCommonUser? {
            return ixmeRioCommonUser
        }

        /**
         * 유저 로그인 정보를 설정합니다.
         *
         * [IxmeRioCommonUser], [IxmeRioCommonGender] 참고
         */
        @JvmStatic
        fun setUser(
            user: IxmeRioCommonUser?
        ) {
            // The current access key serves as the JWT secret. If no access key is set, setUser
            // records the user and userId but leaves generatedJWT null.
            setUser(getAccessKey(), user)
        }

        /**
         * 유저 로그인 정보를 설정합니다.
         *
         * [IxmeRioCommonUser], [IxmeRioCommonGender] 참고
         */
        @JvmStatic
        @Synchronized
        fun setUser(
            secretKey: String?,
            user: IxmeRioCommonUser?
        ) {
            // The user is stored before the auth record is updated. A failing IxmeRioJWT.make
            // therefore still leaves the new user in place.
            ixmeRioCommonUser = user
            if(user == null){
                // Logging out through a null user clears only the generated token and userId. A
                // userJWT set by setAuthToken survives this path, unlike clearAuth.
                updateAuth(currentAuth()?.copy(generatedJWT = null, userId = null))
                return
            }

            // Yields null when secretKey is null, so the record then gets userId but no
            // generatedJWT.
            val generatedJwt = user?.run {
                secretKey?.let {
                    IxmeRioJWT.make(
                        secretKey, this
                    )
                }
            }
            updateAuth(currentAuth()?.copy(generatedJWT = generatedJwt, userId = user?.userId ))
        }

        /**
         * jwt를 등록합니다.
         */
        @JvmStatic
        @Synchronized
        fun setAuthToken(userJWT: String?) {
            updateAuth(currentAuth()?.copy(userJWT = userJWT))
        }

        @JvmStatic
        fun getAuthToken(): String? {
            // userJWT takes precedence over generatedJWT. Elvis only skips null, so an empty
            // userJWT is kept, and takeIf then turns it into null without consulting generatedJWT.
            // For example, userJWT "" with generatedJWT "abc" gives null.
            return (currentAuth()?.userJWT ?: currentAuth()?.generatedJWT)?.takeIf { it.isNotEmpty() }
        }

        @JvmStatic
        fun isLoggedIn(): Boolean {
            // Login state depends only on having a non-empty token, not on whether setUser has
            // stored a user.
            return getAuthToken() != null
        }

        @JvmStatic
        @Synchronized
        internal fun setGuestUid(guestUid: String?) {
            updateAuth(currentAuth()?.copy(guestUid = guestUid))
        }

        @JvmStatic
        fun getGuestUid(): String? {
            // The guest uid is hidden only by a non-empty userJWT. A generatedJWT from setUser
            // does not hide it.
            return if(currentAuth()?.userJWT.isNullOrEmpty()){ currentAuth()?.guestUid }else{ null }
        }

        @JvmStatic
        @Synchronized
        internal fun setCeId(ceId: String?) {
            updateAuth(currentAuth()?.copy(ceId = ceId))
        }

        @JvmStatic
        fun getCeId(): String? {
            return currentAuth()?.ceId
        }

        @JvmStatic
        fun getUserId(): String? {
            return currentAuth()?.userId
        }

        @JvmStatic
        fun setCustomize(customize: IxmeRioCommonCustomizeData) {
            // Replaces the whole customize object rather than merging fields into the previous
            // one.
            IxmeRioCommon.setCustomizeData(customize)
        }

        internal fun setCustomizeData(customizeData: IxmeRioCommonCustomizeData) {
            this.customizeDataValue = customizeData
        }

        internal fun getCustomizeData(): IxmeRioCommonCustomizeData{
            return customizeDataValue
        }

        @JvmStatic
        fun dispose() {
            clearAuth()
        }

        /**
         * Adds up file lengths recursively through subfolders. A null file, a plain file or an
         * unreadable folder makes listFiles return null, which counts as 0.
         */
        private fun getCacheDirectoryBytes(file: File?): Long {
            var size = 0L
            file?.listFiles()?.let {
                for (i in it.indices) {
                    if (it[i] != null && it[i].isDirectory()) {
                        size += getCacheDirectoryBytes(it[i])
                    } else if (it[i] != null && it[i].isFile()) {
                        size += it[i].length()
                    }
                }
            }
            return size
        }

        /**
         *
         * 캐시 사용량을 리턴합니다.
         * */
        @JvmStatic
        fun getCacheDirectoryBytes(context: Context): Long {
            // Because getCacheDirectory creates the folder first, a fresh install reports 0 rather
            // than failing.
            return getCacheDirectoryBytes(getCacheDirectory(context))
        }

        /**
         *
         * 캐시 디렉토리를 얻습니다.
         * */
        @JvmStatic
        fun getCacheDirectory(context: Context): File {
            // mkdir creates just this one level under the app cache folder, and its result is
            // ignored. An existing folder is simply reused.
            return File(context.cacheDir, "ixmerio_cache").apply {
                mkdir()
            }
        }

        /**
         *
         * 파일 디렉토리를 얻습니다.
         * */
        @JvmStatic
        fun getFileDirectory(context: Context): File {
            // This folder also sits under cacheDir, not filesDir, so the platform may clear it
            // along with the cache.
            return File(context.cacheDir, "ixmerio_file").apply {
                mkdir()
            }
        }

        /**
         *
         * 캐시 디렉토리를 초기화 합니다.
         * */
        @JvmStatic
        fun deleteCacheFiles(fileDir: File): Boolean {
            // Removes the folder itself as well as its contents. It returns false if any entry
            // could not be deleted, and the next getCacheDirectory call recreates the folder.
            return fileDir.deleteRecursively()
        }

        /**
         * UTM값의 source를 정의합니다.
         */
        @JvmStatic
        @Synchronized
        fun setUtmSource(utm_source: String?) {
            updateAuth(currentAuth()?.copy(utmSource = utm_source))
        }

        /**
         * UTM값의 source를 가져옵니다.
         */
        @JvmStatic
        fun getUtmSource(): String? {
            return currentAuth()?.utmSource
        }

        /**
         * UTM값의 medium정의합니다.
         */
        @JvmStatic
        @Synchronized
        fun setUtmMedium(utm_medium: String?) {
            updateAuth(currentAuth()?.copy(utmMedium = utm_medium))
        }

        /**
         * UTM값의 medium를 가져옵니다.
         */
        @JvmStatic
        fun getUtmMedium(): String? {
            return currentAuth()?.utmMedium
        }

        /**
         * UTM값의 campaign정의합니다.
         */
        @JvmStatic
        @Synchronized
        fun setUtmCampaign(utm_campaign: String?) {
            updateAuth(currentAuth()?.copy(utmCampaign = utm_campaign))
        }

        /**
         * UTM값의 campaign를 가져옵니다.
         */
        @JvmStatic
        fun getUtmCampaign(): String? {
            return currentAuth()?.utmCampaign
        }

        /**
         * UTM값의 utmContent정의합니다.
         */
        @JvmStatic
        @Synchronized
        fun setUtmContent(utm_content: String?) {
            updateAuth(currentAuth()?.copy(utmContent = utm_content))
        }

        /**
         * UTM값의 utmContent를 가져옵니다.
         */
        @JvmStatic
        fun getUtmContent(): String? {
            return currentAuth()?.utmContent
        }

        @JvmStatic
        fun setTextTypeface(typeface: Typeface?){
            // MutableLiveData.value must be set on the main thread. Observers of
            // getTypefaceLiveData receive each new typeface.
            privateTypefaceLiveData.value = typeface
        }

        fun getTypefaceLiveData(): LiveData<Typeface>{
            return privateTypefaceLiveData
        }

        internal fun makeIxmerioCeId(): String {
            // Millis are written in base 36 to shorten them. For example, 1000 ms becomes "rs",
            // since 27×36+28 = 1000.
            val timestamp = System.currentTimeMillis().toString(36)
            val random = 16.toRandomString()

            return timestamp + random
        }
        /**
         * Unlike makeIxmerioCeId, this joins the base-36 time and the output of 8.toRandomString()
         * with a hyphen.
         */
        fun makeIxmerioSeesionId(): String {
            val timestamp = System.currentTimeMillis().toString(36)
            val random = 8.toRandomString()

            return "$timestamp-$random"
        }

        @Synchronized
        private fun updateAuth(newAuth: IxmeRioCommonAuth?) {
            // Persistence depends on a Context having been stored first. Without one, only the
            // in-memory record changes.
            atomicContext.get()?.let { context ->
                newAuth?.guestUid?.let {
                    // The first stored guestUid and ceId win. Later values replace them in memory
                    // but never overwrite the saved preference.
                    if(IxmeRioPreferencesUtilImpl(context).getGuestUid() == null){
                        IxmeRioPreferencesUtilImpl(context).setGuestUid(it)
                    }
                }
                newAuth?.ceId?.let {
                    if(IxmeRioPreferencesUtilImpl(context).getCeId() == null){
                        IxmeRioPreferencesUtilImpl(context).setCeId(it)
                    }
                }
            }

            // Assigned even when null, which is how setAuth(null) empties the record until
            // currentAuth refills it.
            authValue = newAuth
        }

        @JvmStatic
        @Synchronized
        fun clearAuth(){
            // Clears both tokens, the user and userId. accessKey, anonId, guestUid, ceId and the
            // UTM values stay as they were.
            ixmeRioCommonUser = null
            updateAuth(currentAuth()?.copy(userJWT = null, generatedJWT = null, userId = null))
        }
    }
}

