/*
 * Provides a Gson type adapter that reads a JSON null string as "" but writes a Kotlin null back
 * out as JSON null, so a read followed by a write does not round-trip nulls.
 */
package cloud.ixmerio.sdk.network

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import java.io.IOException

internal class StringNullToEmptyAdapter : TypeAdapter<String?>() {

    @Throws(IOException::class)
    override fun read(reader: JsonReader): String {

        if (reader.peek() == JsonToken.NULL) {
            // The null token must be consumed, or the reader would stay positioned on it.
            reader.nextNull()
            return ""
        } else {
            // nextString also accepts numeric tokens and returns their text. Other token types
            // throw.
            return reader.nextString()
        }
    }

    @Throws(IOException::class)
    override fun write(writer: JsonWriter, value: String?) {
        if (value === null) {
            writer.nullValue()
        } else {
            writer.value(value)
        }
    }
}
