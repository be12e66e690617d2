package cloud.ixmerio.sdk.exoplayer

import android.content.Context
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import java.io.File

/**
 * 다시보기(VOD) 재생용: [upstream] 에서 받은 데이터를 디스크 캐시에 저장하고 다음 재생 때 캐시에서 읽습니다.
 * 캐시는 최대 [maxCacheSize] 바이트(오래 쓰지 않은 것부터 지움), 파일 하나는 [maxFileSize] 바이트 단위로 씁니다.
 */
internal class CacheDataSourceFactory(
    private val context: Context,
    private val upstream: DataSource.Factory,
    private val maxCacheSize: Long = 1024L * 1024 * 1024,
    private val maxFileSize: Long = 100L * 1024 * 1024,
) : DataSource.Factory {

    override fun createDataSource(): DataSource {
        val cache = cache(context, maxCacheSize)
        return CacheDataSource(
            cache,
            upstream.createDataSource(),
            FileDataSource(),
            CacheDataSink(cache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR,
            null
        )
    }

    companion object {
        // SimpleCache 는 폴더 하나에 인스턴스 하나만 허용됩니다.
        private var simpleCache: SimpleCache? = null

        @Synchronized
        private fun cache(context: Context, maxCacheSize: Long): SimpleCache {
            return simpleCache ?: SimpleCache(
                File(context.cacheDir, "ixmerio_media_cache"),
                LeastRecentlyUsedCacheEvictor(maxCacheSize),
                StandaloneDatabaseProvider(context.applicationContext)
            ).also { simpleCache = it }
        }
    }
}
