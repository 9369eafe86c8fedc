/*
 * Describes a GraphQL query that takes no variables and asks for one non-optional field,
 * currentTime, decoded into a LocalDateTime. Outgoing requests go through
 * OperationRequestBodyComposer, which reads queryText, operationHash and the empty variables from
 * this object. Each parse overload ends in SimpleOperationResponseParser, which gets a DataMapper
 * from responseFieldMapper, reads FIELDS[0] and builds an immutable Data. wrapData then returns
 * that Data unchanged. Data can be written back out through its marshaller using the same field
 * descriptor, and it lazily caches its toString and hashCode results.
 */
package unnamed;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Collections;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

public final class CurrentTimeQuery implements Query<CurrentTimeQuery.Data, CurrentTimeQuery.Data, Operation.Variables> {
    /**
     * operationId returns this value, and composeRequestBody sends it when persisted queries are
     * enabled.
     */
    @NotNull
    public static final String operationHash = "a403165f9515762e3badd040ffbc752684dd54980ff4a124039c0935dbfadec2";

    /**
     * Minified once, when the class loads; this is the document text sent when withQueryDocument
     * is true.
     */
    @NotNull
    public static final String queryText = QueryDocumentMinifier.minify(
            "query CurrentTime {\n"
                    + "  currentTime\n"
                    + "}"
    );

    @NotNull
    public static final OperationName operationName = new OperationName() {
        @NotNull
        @Override
        public String name() {
            return "CurrentTime";
        }
    };

    /**
     * The query has no variables, so every instance returns the library's shared empty variables
     * object.
     */
    private final Operation.Variables variables = Operation.EMPTY_VARIABLES;

    public CurrentTimeQuery() {
    }

    @NotNull
    @Override
    public String operationId() {
        return operationHash;
    }

    @NotNull
    @Override
    public String queryDocument() {
        return queryText;
    }

    /**
     * Identity pass-through: the query's raw data type and wrapped data type are both Data, so
     * wrapData has nothing to convert.
     */
    @NotNull
    public Data checkData(Data data) {
        return data;
    }

    @NotNull
    @Override
    public Operation.Variables variables() {
        return variables;
    }

    @NotNull
    @Override
    public ResponseFieldMapper<Data> responseFieldMapper() {
        // A new mapper is built on each call; it holds no state, so instances are interchangeable.
        return new Data.DataMapper();
    }

    @NotNull
    public static QueryBuilder queryBuilder() {
        return new QueryBuilder();
    }

    @Override
    public Data wrapData(Data data) {
        return checkData(data);
    }

    @NotNull
    @Override
    public OperationName name() {
        return operationName;
    }

    @NotNull
    @Override
    public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters adapters) throws IOException {
        return SimpleOperationResponseParser.parse(source, this, adapters);
    }

    @NotNull
    @Override
    public Response<Data> parse(@NotNull ByteString byteString, @NotNull ScalarTypeAdapters adapters) throws IOException {
        return parse(new Buffer().write(byteString), adapters);
    }

    @NotNull
    @Override
    public Response<Data> parse(@NotNull BufferedSource source) throws IOException {
        return parse(source, ScalarTypeAdapters.DEFAULT);
    }

    @NotNull
    @Override
    public Response<Data> parse(@NotNull ByteString byteString) throws IOException {
        return parse(byteString, ScalarTypeAdapters.DEFAULT);
    }

    @NotNull
    @Override
    public ByteString composeRequestBody(@NotNull ScalarTypeAdapters adapters) {
        // Uses the default body shape: no automatic persisted query flag, and the full query
        // document included.
        return OperationRequestBodyComposer.compose(this, false, true, adapters);
    }

    @NotNull
    @Override
    public ByteString composeRequestBody() {
        return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
    }

    @NotNull
    @Override
    public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters adapters) {
        return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, adapters);
    }

    public static final class QueryBuilder {
        @NotNull
        public CurrentTimeQuery build() {
            return new CurrentTimeQuery();
        }

    }

    public static class Data implements Operation.Data {
        @NotNull
        public static final com.apollographql.apollo.api.ResponseField[] FIELDS = {
                com.apollographql.apollo.api.ResponseField.forCustomType("currentTime", "currentTime", null, false, CustomType.UTCTIMESTAMP, Collections.emptyList())
        };

        @NotNull
        public final LocalDateTime currentTime;

        /**
         * These three caches are transient, so serialization skips them, and volatile, so other
         * threads see the writes; two threads may both compute a value, but both get equal
         * results.
         */
        private transient volatile String cachedString;

        private transient volatile int cachedHash;

        private transient volatile boolean hashComputed;

        public Data(@NotNull LocalDateTime currentTime) {
            // A null time is rejected here, so a response where DataMapper reads null for
            // currentTime also fails at this point.
            this.currentTime = Utils.checkNotNull(currentTime, "currentTime == null");
        }

        @NotNull
        public LocalDateTime getCurrentTime() {
            return currentTime;
        }

        @NotNull
        public ResponseFieldMarshaller marshaller() {
            return new ResponseFieldMarshaller() {
                @Override
                public void marshal(@NotNull ResponseWriter writer) {
                    // FIELDS is typed as ResponseField[], so the entry must be cast back to the
                    // CustomTypeField that forCustomType created.
                    writer.writeCustom((com.apollographql.apollo.api.ResponseField.CustomTypeField) FIELDS[0], currentTime);
                }
            };
        }

        @Override
        public String toString() {
            if (cachedString == null) {
                cachedString = "Data{"
                        + "currentTime=" + currentTime
                        + "}";
            }
            return cachedString;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (o instanceof Data) {
                Data that = (Data) o;
                return this.currentTime.equals(that.currentTime);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // A separate flag is needed because 0 is a valid hash and cannot mark the value as not
            // yet computed. Example: h starts at 1, becomes 1000003 after the multiply, then is
            // XORed with currentTime's hash.
            if (!hashComputed) {
                int h = 1;
                h *= 1000003;
                h ^= currentTime.hashCode();
                cachedHash = h;
                hashComputed = true;
            }
            return cachedHash;
        }

        /**
         * Seeds the builder with this instance's time, so a caller can change only what it needs
         * and build a new Data.
         */
        public DataBuilder toBuilder() {
            DataBuilder builder = new DataBuilder();
            builder.currentTime = this.currentTime;
            return builder;
        }

        public static DataBuilder builder() {
            return new DataBuilder();
        }

        public static final class DataBuilder {
            @NotNull
            private LocalDateTime currentTime;

            @NotNull
            public DataBuilder setCurrentTime(@NotNull LocalDateTime currentTime) {
                this.currentTime = currentTime;
                return this;
            }

            @NotNull
            public Data build() {
                // A builder from builder() on which setCurrentTime was never called fails here,
                // before the constructor's own check runs.
                Utils.checkNotNull(currentTime, "currentTime == null");
                return new Data(currentTime);
            }
        }

        public static final class DataMapper implements ResponseFieldMapper<Data> {
            @Override
            public Data map(ResponseReader responseReader) {
                // The value comes from whatever adapter is registered for the custom type; if that
                // adapter returns something other than a LocalDateTime, this cast throws
                // ClassCastException.
                LocalDateTime currentTime = (LocalDateTime) responseReader.readCustomType((ResponseField.CustomTypeField) FIELDS[0]);
                return new Data(currentTime);
            }
        }
    }
}
