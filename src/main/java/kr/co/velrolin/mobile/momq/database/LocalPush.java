/*
 * Holds one location-based push record as read from or written to LocalPushDb. Instances are made
 * only through LocalPushBuilder. Its constructor takes the three values that cannot change later
 * (push id, latitude, longitude), and the chained setters fill the optional id and text fields.
 * build() then copies every builder field into a new LocalPush.
 */
package kr.co.velrolin.mobile.momq.database;

public class LocalPush {

    // attributes
    public long id;
    public final long pushId;
    public final double latitude;
    public final double longitude;
    public String directUrl;
    public String description;
    public String imageUrl;

    // constructor
    private LocalPush(LocalPushBuilder localPushBuilder) {
        this.id = localPushBuilder.id;
        this.pushId = localPushBuilder.pushId;
        this.latitude = localPushBuilder.latitude;
        this.longitude = localPushBuilder.longitude;
        this.directUrl = localPushBuilder.directUrl;
        this.description = localPushBuilder.description;
        this.imageUrl = localPushBuilder.imageUrl;
    }

    // methods
    public LocalPush self() {
        return this;
    }

    // inner class which acts as a builder
    public static class LocalPushBuilder {
        /**
         * Stays 0 unless id() is called. LocalPushDb.insert ignores it and lets SQLite assign the
         * key, while getByPushId sets it from the stored row.
         */
        private long id;
        private final long pushId;
        private final double latitude;
        private final double longitude;
        private String directUrl;
        private String description;
        private String imageUrl;

        public LocalPushBuilder(long pushId, double latitude, double longitude) {
            this.pushId = pushId;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public LocalPush build() {
            return new LocalPush(this);
        }

        public LocalPushBuilder description(String val) {
            description = val;
            return this;
        }

        public LocalPushBuilder directUrl(String val) {
            directUrl = val;
            return this;
        }

        public LocalPushBuilder id(long val) {
            id = val;
            return this;
        }

        public LocalPushBuilder imageUrl(String val) {
            imageUrl = val;
            return this;
        }
    }
}
