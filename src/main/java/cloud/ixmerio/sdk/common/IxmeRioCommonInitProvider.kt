package cloud.ixmerio.sdk.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import cloud.ixmerio.sdk.common.utils.IxmeRioPreferencesUtilImpl

/**
 * 앱 프로세스가 시작될 때 SDK 가 쓸 application context 와 저장된 식별값(guest uid, ceId)을
 * IxmeRioCommon 에 넣는다 (manifest 의 provider 로 등록). 데이터는 제공하지 않는다.
 */
class IxmeRioCommonInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context?.applicationContext ?: return true
        IxmeRioCommon.getAtomicContext().set(context)
        // 저장해 둔 guest uid 를 다시 쓰고, 기기 식별용 ceId 는 한 번 만들어 계속 쓴다
        val preferences = IxmeRioPreferencesUtilImpl(context)
        IxmeRioCommon.setGuestUid(preferences.getGuestUid())
        IxmeRioCommon.setCeId(preferences.getCeId() ?: IxmeRioCommon.makeIxmerioCeId())
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
