package imagecache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

/**
 * 디스크 캐시 파일 이름: 이미지 URL 의 hashCode (UIL 의 HashCodeFileNameGenerator 와 같은 규칙).
 */
public class CacheFileNameGenerator implements FileNameGenerator {

    @Override
    public String generate(String imageUri) {
        return String.valueOf(imageUri.hashCode());
    }
}
