/*
 * Describes one GraphQL query that asks the server to refresh a session token, and converts the
 * query to and from its wire format using the Apollo runtime. A caller builds the query through
 * the builder or the constructor, with a required device input and an optional token.
 * RefreshSessionTokenVariables turns these into the value map and the JSON writer that
 * composeRequestBody uses alongside the minified document. On the way back, parse feeds the
 * response to DataMapper, which descends through Login to RefreshSessionMapper, where
 * refreshSession becomes a success, an error, or a fallback that carries only its type name. Each
 * response type is immutable, checks its fields for null when constructed, and caches its string
 * form and hash code lazily.
 */
package unnamed;

import com.apollographql.apollo.api.Input;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.InputFieldMarshaller;
import com.apollographql.apollo.api.internal.InputFieldWriter;
import com.apollographql.apollo.api.internal.Mutator;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.UnmodifiableMapBuilder;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefreshSessionTokenQuery implements Query<RefreshSessionTokenQuery.Data, RefreshSessionTokenQuery.Data, RefreshSessionTokenQuery.RefreshSessionTokenVariables> {
  /**
   * Fixed identifier that operationId() returns for every instance, whatever the variables.
   */
  public static final String OPERATION_ID = "3ede68a8b926b61e44c960f320de3242878c96563ee6a28b5442ce61954e47e0";

  /**
   * Minified once when the class loads, so each queryDocument() call returns the same compact
   * string. The variable names $sessionInfo and $token must match the keys written by
   * RefreshSessionTokenVariables and the variable references in Login.FIELDS, or the arguments no
   * longer refer to the values that are sent.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query RefreshSessionToken($sessionInfo: SessionInfo!, $token: SessionToken) {\n"
      + "  login {\n"
      + "    __typename\n"
      + "    refreshSession(sessionInfo: $sessionInfo, token: $token) {\n"
      + "      __typename\n"
      + "      ... on RefreshSessionSuccess {\n"
      + "        expiry\n"
      + "        token\n"
      + "      }\n"
      + "      ... on RefreshSessionError {\n"
      + "        errorMessage\n"
      + "      }\n"
      + "    }\n"
      + "  }\n"
      + "}"
  );

  /**
   * Anonymous implementation held as a shared constant; name() hands out this single instance.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "RefreshSessionToken";
    }
  };

  /**
   * Built once in the constructor and never replaced, so variables() returns the same object and
   * value map for the query's whole lifetime.
   */
  private final RefreshSessionTokenVariables sessionVariables;

  /**
   * Both arguments are checked for null, but token is only a wrapper. Pass Input.absent() to leave
   * the variable out of the request entirely, because a null Input is rejected with a
   * NullPointerException.
   */
  public RefreshSessionTokenQuery(@NotNull DeviceInput sessionInfo, @NotNull Input<String> token) {
    Utils.checkNotNull(sessionInfo, "sessionInfo == null");
    Utils.checkNotNull(token, "token == null");
    sessionVariables = new RefreshSessionTokenVariables(sessionInfo, token);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Data wrapData(Data data) {
    // Data serves as both the raw and the wrapped type, so no conversion is needed.
    return data;
  }

  @Override
  public RefreshSessionTokenVariables variables() {
    return sessionVariables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // Returns a fresh mapper on each call, and each mapper builds its own nested mapper tree from
    // Login down to the three RefreshSession variants.
    return new Data.DataMapper();
  }

  public static RefreshSessionTokenQueryBuilder newBuilder() {
    return new RefreshSessionTokenQueryBuilder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  @NotNull public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters)
      throws IOException {
    // The other three parse overloads all funnel into this one. SimpleOperationResponseParser
    // reads the JSON, hands the data object to responseFieldMapper(), and uses scalarTypeAdapters
    // to turn expiry and token into Java objects.
    return SimpleOperationResponseParser
        .parse(source, this, scalarTypeAdapters);
  }

  @NotNull @Override
  public Response<Data> parse(@NotNull final ByteString byteString, @NotNull final ScalarTypeAdapters scalarTypeAdapters)
      throws IOException {
    // Wrapping the bytes in an okio Buffer produces a BufferedSource, so the ByteString overload
    // reuses the source-based parser.
    final Buffer buffer = new Buffer().write(byteString);
    return parse(buffer, scalarTypeAdapters);
  }

  @NotNull @Override
  public Response<Data> parse(@NotNull BufferedSource source) throws IOException {
    // Uses the library's default adapters. The casts in AsRefreshSessionSuccessMapper need
    // adapters that yield LocalDateTime for UTCTIMESTAMP and String for SESSIONTOKEN, so callers
    // that need other adapters must use the two-argument overloads.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @NotNull @Override
  public Response<Data> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @NotNull @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // The flags are autoPersistQueries=false and withQueryDocument=true, so the body carries the
    // full query text together with the variables.
    return OperationRequestBodyComposer.compose(
        this,
        false,
        true,
        scalarTypeAdapters
    );
  }

  @NotNull @Override
  public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(
        this,
        false,
        true,
        ScalarTypeAdapters.DEFAULT
    );
  }

  /**
   * Only overload that lets the caller choose both flags; the two overloads above are fixed
   * shortcuts to this call with false and true.
   */
  @NotNull @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(
        this,
        autoPersistQueries,
        withQueryDocument,
        scalarTypeAdapters
    );
  }

  /**
   * Root of the response tree: a result holds exactly one non-null login object.
   */
  public static class Data implements Operation.Data {
    /**
     * Field descriptors shared by the mapper and the marshaller. Index 0 is login, so reading and
     * writing must use the same position.
     */
    public static final ResponseField[] FIELDS = {
        ResponseField.forObject("login", "login", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final Login login;

    /**
     * These three fields are lazily filled caches. Because the object is immutable, two threads
     * computing at the same time just store equal values.
     */
    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Data(@NotNull Login login) {
      this.login = Utils.checkNotNull(login, "login == null");
    }

    @NotNull
    public Login login() {
      return this.login;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject(FIELDS[0], login.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Data{"
          + "login=" + login
          + "}";
      }
      return $toString;
    }

    /**
     * Compares only login, which the constructor checked for null, so this call cannot fail on a
     * null field.
     */
    @Override public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Data) {
        Data that = (Data) o;
        return this.login.equals(that.login);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // The hash is stored before the flag, and both fields are volatile, so a thread that sees
      // the flag set also sees the finished hash. Example: if login.hashCode() is 5, the result is
      // 1 * 1000003 ^ 5 = 1000006.
      if (!$hashCodeMemoized) {
        int $hashCode = 1;
        $hashCode = $hashCode * 1000003 ^ login.hashCode();
        this.$hashCode = $hashCode;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public DataBuilder toBuilder() {
      // Copies the current login into a builder, so a changed Data can be built without touching
      // this one.
      DataBuilder builder = new DataBuilder();
      builder.login = login;
      return builder;
    }

    public static DataBuilder builder() {
      return new DataBuilder();
    }

    public static final class DataBuilder {
      @NotNull
      private Login login;

      DataBuilder() {
      }

      public DataBuilder setLogin(@NotNull Login login) {
        this.login = login;
        return this;
      }

      public DataBuilder updateLogin(@NotNull Mutator<Login.LoginBuilder> mutator) {
        // Starts from a builder of the existing login, or from an empty one when none is set yet,
        // lets the mutator change it, then rebuilds it. The inner build() throws if the mutator
        // leaves __typename or refreshSession unset.
        Utils.checkNotNull(mutator, "mutator == null");
        Login.LoginBuilder builder = this.login != null ? this.login.toBuilder() : Login.builder();
        mutator.accept(builder);
        this.login = builder.build();
        return this;
      }

      public Data build() {
        // The setters accept null despite the annotation; the null check happens only here, so a
        // missing login surfaces only when build() is called.
        Utils.checkNotNull(login, "login == null");
        return new Data(login);
      }
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      public final Login.LoginMapper loginMapper = new Login.LoginMapper();

      @Override public Data map(ResponseReader reader) {
        // readObject passes a reader scoped to the login object to the nested mapper. The field is
        // declared non-optional, and the Data constructor rejects null in any case.
        final Login login = reader.readObject(FIELDS[0],
            new ResponseReader.ObjectReader<Login>() {
              @Override
              public Login read(ResponseReader reader) {
                return loginMapper.map(reader);
              }
            }
        );
        return new Data(login);
      }
    }
  }

  /**
   * Wrapper around the refreshSession result; it also keeps its own __typename so the marshaller
   * can write it back out.
   */
  public static class Login {
    /**
     * The refreshSession descriptor stores its arguments as variable references rather than
     * literals. Each entry is marked kind Variable and names sessionInfo or token, so the values
     * are looked up by those names in the query's variables.
     */
    public static final ResponseField[] FIELDS = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forObject("refreshSession", "refreshSession", new UnmodifiableMapBuilder<String, Object>(2)
          .put("sessionInfo", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "sessionInfo")
            .build())
          .put("token", new UnmodifiableMapBuilder<String, Object>(2)
            .put("kind", "Variable")
            .put("variableName", "token")
            .build())
          .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    @NotNull
    public final RefreshSession refreshSession;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public Login(@NotNull String typename, @NotNull RefreshSession refreshSession) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.refreshSession = Utils.checkNotNull(refreshSession, "refreshSession == null");
    }

    @NotNull
    public String typename() {
      return this.typename;
    }

    @NotNull
    public RefreshSession refreshSession() {
      return this.refreshSession;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the fields with the same descriptors and in the same order that LoginMapper
          // reads them. refreshSession delegates to the marshaller of whichever variant it holds.
          writer.writeString(FIELDS[0], typename);
          writer.writeObject(FIELDS[1], refreshSession.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Login{"
          + "__typename=" + typename + ", "
          + "refreshSession=" + refreshSession
          + "}";
      }
      return $toString;
    }

    @Override public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Login) {
        Login that = (Login) o;
        // Both fields are non-null by construction, so equals needs no null guards.
        return this.typename.equals(that.typename)
         && this.refreshSession.equals(that.refreshSession);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        // Two-field hash: (1 * 1000003 ^ h1) * 1000003 ^ h2, where int overflow wraps silently.
        // Field order matters: swapping the two inputs generally gives a different value.
        int $hashCode = 1;
        $hashCode = $hashCode * 1000003 ^ typename.hashCode();
        $hashCode = $hashCode * 1000003 ^ refreshSession.hashCode();
        this.$hashCode = $hashCode;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public LoginBuilder toBuilder() {
      LoginBuilder builder = new LoginBuilder();
      builder.typename = typename;
      builder.refreshSession = refreshSession;
      return builder;
    }

    public static LoginBuilder builder() {
      return new LoginBuilder();
    }

    public static final class LoginBuilder {
      @NotNull
      private String typename;

      @NotNull
      private RefreshSession refreshSession;

      LoginBuilder() {
      }

      public LoginBuilder typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      public LoginBuilder refreshSession(@NotNull RefreshSession refreshSession) {
        this.refreshSession = refreshSession;
        return this;
      }

      public Login build() {
        // Same late validation as DataBuilder: both fields are checked only here.
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(refreshSession, "refreshSession == null");
        return new Login(typename, refreshSession);
      }
    }

    public static final class LoginMapper implements ResponseFieldMapper<Login> {
      public final RefreshSession.RefreshSessionMapper refreshSessionMapper = new RefreshSession.RefreshSessionMapper();

      @Override public Login map(ResponseReader reader) {
        // __typename is read first, then refreshSession through its polymorphic mapper, which
        // decides which RefreshSession variant comes back.
        final String typename = reader.readString(FIELDS[0]);
        final RefreshSession refreshSession = reader.readObject(FIELDS[1],
            new ResponseReader.ObjectReader<RefreshSession>() {
              @Override
              public RefreshSession read(ResponseReader reader) {
                return refreshSessionMapper.map(reader);
              }
            }
        );
        return new Login(typename, refreshSession);
      }
    }
  }

  /**
   * Common view of the three possible results; callers tell them apart with instanceof checks
   * against AsRefreshSessionSuccess, AsRefreshSessionError and AsRefreshSessionResponse.
   */
  public interface RefreshSession {
    @NotNull
    String typename();

    ResponseFieldMarshaller marshaller();

    final class RefreshSessionMapper implements ResponseFieldMapper<RefreshSession> {
      /**
       * Both entries share the response name __typename and differ only in their type condition.
       * readFragment yields a value only when the object's __typename equals the listed type, and
       * null otherwise, which map() relies on.
       */
      public static final ResponseField[] FIELDS = {
          ResponseField.forFragment("__typename", "__typename", Arrays.asList(
            ResponseField.Condition.typeCondition(new String[]{"RefreshSessionSuccess"})
          )),
          ResponseField.forFragment("__typename", "__typename", Arrays.asList(
            ResponseField.Condition.typeCondition(new String[]{"RefreshSessionError"})
          ))
      };

      public final AsRefreshSessionSuccess.AsRefreshSessionSuccessMapper successMapper = new AsRefreshSessionSuccess.AsRefreshSessionSuccessMapper();

      public final AsRefreshSessionError.AsRefreshSessionErrorMapper errorMapper = new AsRefreshSessionError.AsRefreshSessionErrorMapper();

      public final AsRefreshSessionResponse.AsRefreshSessionResponseMapper unknownMapper = new AsRefreshSessionResponse.AsRefreshSessionResponseMapper();

      /**
       * The order matters: success is tried first, then error, then the fallback. Example: for a
       * __typename of RefreshSessionError, the first fragment gives null and the second matches,
       * so an AsRefreshSessionError is returned. A type name that matches neither falls through to
       * unknownMapper, so the mapper still returns a value.
       */
      @Override
      public RefreshSession map(ResponseReader reader) {
        final AsRefreshSessionSuccess refreshSessionSuccess = reader.readFragment(FIELDS[0], new ResponseReader.ObjectReader<AsRefreshSessionSuccess>() {
          @Override
          public AsRefreshSessionSuccess read(ResponseReader reader) {
            return successMapper.map(reader);
          }
        });
        if (refreshSessionSuccess != null) {
          return refreshSessionSuccess;
        }
        final AsRefreshSessionError refreshSessionError = reader.readFragment(FIELDS[1], new ResponseReader.ObjectReader<AsRefreshSessionError>() {
          @Override
          public AsRefreshSessionError read(ResponseReader reader) {
            return errorMapper.map(reader);
          }
        });
        if (refreshSessionError != null) {
          return refreshSessionError;
        }
        // Neither fragment matched: read only the type name.
        return unknownMapper.map(reader);
      }
    }
  }

  /**
   * Holds the query's input values and exposes them in two ways: as a plain map and as a JSON
   * writer.
   */
  public static final class RefreshSessionTokenVariables extends Operation.Variables {
    @NotNull
    private final DeviceInput sessionInfo;

    private final Input<String> token;

    /**
     * The LinkedHashMap keeps insertion order, so sessionInfo always precedes token in valueMap().
     * transient keeps the map out of Java serialization.
     */
    private final transient Map<String, Object> variableValues = new LinkedHashMap<String, Object>();

    public RefreshSessionTokenVariables(@NotNull DeviceInput sessionInfo, Input<String> token) {
      this.sessionInfo = sessionInfo;
      this.token = token;
      this.variableValues.put("sessionInfo", sessionInfo);
      // An absent Input leaves the token key out of the map. A defined Input whose value is null
      // puts an explicit null under token.
      if (token.defined) {
        this.variableValues.put("token", token.value);
      }
    }

    @NotNull
    public DeviceInput sessionInfo() {
      return sessionInfo;
    }

    public Input<String> token() {
      return token;
    }

    @Override public Map<String, Object> valueMap() {
      // Returns a read-only view of the map, which is changed only inside the constructor.
      return Collections.unmodifiableMap(variableValues);
    }

    @Override public InputFieldMarshaller marshaller() {
      return new InputFieldMarshaller() {
        // Mirrors the map: sessionInfo is always written through its own marshaller, and token
        // only when defined. Token is written as the SESSIONTOKEN custom type, so the registered
        // adapter controls its encoding.
        @Override public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeObject("sessionInfo", sessionInfo.marshaller());
          if (token.defined) {
            writer.writeCustom("token", CustomType.SESSIONTOKEN, token.value != null ? token.value : null);
          }
        }
      };
    }
  }

  public static final class RefreshSessionTokenQueryBuilder {
    @NotNull
    private DeviceInput sessionInfo;

    /**
     * Defaults to absent, so a builder that never sets token produces a request with no token
     * variable.
     */
    private Input<String> token = Input.absent();

    RefreshSessionTokenQueryBuilder() {
    }

    public RefreshSessionTokenQueryBuilder sessionInfo(@NotNull DeviceInput sessionInfo) {
      this.sessionInfo = sessionInfo;
      return this;
    }

    public RefreshSessionTokenQueryBuilder tokenFromNullable(@Nullable String token) {
      // Input.fromNullable marks the token as defined even when it is null, so passing null here
      // sends an explicit null. Never calling a token setter leaves the token absent instead.
      this.token = Input.fromNullable(token);
      return this;
    }

    public RefreshSessionTokenQueryBuilder token(@NotNull Input<String> token) {
      this.token = Utils.checkNotNull(token, "token == null");
      return this;
    }

    public RefreshSessionTokenQuery build() {
      // token needs no check here: it starts as absent and token() rejects null, so it is always a
      // non-null wrapper.
      Utils.checkNotNull(sessionInfo, "sessionInfo == null");
      return new RefreshSessionTokenQuery(sessionInfo, token);
    }
  }

  /**
   * A successful refresh, which holds the new token and its expiry.
   */
  public static class AsRefreshSessionSuccess implements RefreshSession {
    /**
     * Indexes 1 and 2 are custom-type descriptors, which the mapper and the marshaller cast to
     * CustomTypeField. Reordering this array would make those casts fail.
     */
    public static final ResponseField[] FIELDS = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forCustomType("expiry", "expiry", null, false, CustomType.UTCTIMESTAMP, Collections.<ResponseField.Condition>emptyList()), ResponseField.forCustomType("token", "token", null, false, CustomType.SESSIONTOKEN, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    /**
     * Parsed from the UTCTIMESTAMP scalar by whatever adapter was passed to parse.
     */
    @NotNull
    public final LocalDateTime expiry;

    @NotNull
    public final String token;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public AsRefreshSessionSuccess(@NotNull String typename, @NotNull LocalDateTime expiry,
        @NotNull String token) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.expiry = Utils.checkNotNull(expiry, "expiry == null");
      this.token = Utils.checkNotNull(token, "token == null");
    }

    @Override
    @NotNull
    public String typename() {
      return this.typename;
    }

    @NotNull
    public LocalDateTime expiry() {
      return this.expiry;
    }

    @NotNull
    public String token() {
      return this.token;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // The casts hold because FIELDS[1] and FIELDS[2] were built with forCustomType. The
          // writer encodes each value through the adapter for its custom type.
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[1], expiry);
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[2], token);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AsRefreshSessionSuccess{"
          + "__typename=" + typename + ", "
          + "expiry=" + expiry + ", "
          + "token=" + token
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsRefreshSessionSuccess) {
        AsRefreshSessionSuccess that = (AsRefreshSessionSuccess) o;
        return this.typename.equals(that.typename)
         && this.expiry.equals(that.expiry)
         && this.token.equals(that.token);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int $hashCode = 1;
        // Three-field version of the same hash scheme; all three fields take part, matching the
        // fields compared in equals.
        $hashCode = $hashCode * 1000003 ^ typename.hashCode();
        $hashCode = $hashCode * 1000003 ^ expiry.hashCode();
        $hashCode = $hashCode * 1000003 ^ token.hashCode();
        this.$hashCode = $hashCode;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public AsRefreshSessionSuccessBuilder toBuilder() {
      AsRefreshSessionSuccessBuilder builder = new AsRefreshSessionSuccessBuilder();
      builder.typename = typename;
      builder.expiry = expiry;
      builder.token = token;
      return builder;
    }

    public static AsRefreshSessionSuccessBuilder builder() {
      return new AsRefreshSessionSuccessBuilder();
    }

    public static final class AsRefreshSessionSuccessBuilder {
      @NotNull
      private String typename;

      @NotNull
      private LocalDateTime expiry;

      @NotNull
      private String token;

      AsRefreshSessionSuccessBuilder() {
      }

      public AsRefreshSessionSuccessBuilder typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      public AsRefreshSessionSuccessBuilder expiry(@NotNull LocalDateTime expiry) {
        this.expiry = expiry;
        return this;
      }

      public AsRefreshSessionSuccessBuilder token(@NotNull String token) {
        this.token = token;
        return this;
      }

      public AsRefreshSessionSuccess build() {
        // All three fields are checked here, so a builder missing any of them throws instead of
        // producing a partial success.
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(expiry, "expiry == null");
        Utils.checkNotNull(token, "token == null");
        return new AsRefreshSessionSuccess(typename, expiry, token);
      }
    }

    public static final class AsRefreshSessionSuccessMapper implements ResponseFieldMapper<AsRefreshSessionSuccess> {

      public AsRefreshSessionSuccess map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        // readCustomType returns Object. The cast to LocalDateTime holds only if the UTCTIMESTAMP
        // adapter produces that type; otherwise parsing fails with a ClassCastException.
        final LocalDateTime expiry = (LocalDateTime) reader.readCustomType((ResponseField.CustomTypeField) FIELDS[1]);
        // Same rule for token: the SESSIONTOKEN adapter must yield a String, or the cast fails.
        final String token = (String) reader.readCustomType((ResponseField.CustomTypeField) FIELDS[2]);
        return new AsRefreshSessionSuccess(typename, expiry, token);
      }
    }
  }

  /**
   * A failed refresh, where the server reports a message instead of a token.
   */
  public static class AsRefreshSessionError implements RefreshSession {
    public static final ResponseField[] FIELDS = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()), ResponseField.forString("errorMessage", "errorMessage", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    @NotNull
    public final String errorMessage;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public AsRefreshSessionError(@NotNull String typename, @NotNull String errorMessage) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      // errorMessage is declared non-optional in FIELDS, and a null message here rejects the whole
      // result.
      this.errorMessage = Utils.checkNotNull(errorMessage, "errorMessage == null");
    }

    @Override
    @NotNull
    public String typename() {
      return this.typename;
    }

    @NotNull
    public String errorMessage() {
      return this.errorMessage;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        public void marshal(ResponseWriter writer) {
          // Written in the same order that AsRefreshSessionErrorMapper reads the fields.
          writer.writeString(FIELDS[0], typename);
          writer.writeString(FIELDS[1], errorMessage);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AsRefreshSessionError{"
          + "__typename=" + typename + ", "
          + "errorMessage=" + errorMessage
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsRefreshSessionError) {
        AsRefreshSessionError that = (AsRefreshSessionError) o;
        return this.typename.equals(that.typename)
         && this.errorMessage.equals(that.errorMessage);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int $hashCode = 1;
        $hashCode = $hashCode * 1000003 ^ typename.hashCode();
        $hashCode = $hashCode * 1000003 ^ errorMessage.hashCode();
        this.$hashCode = $hashCode;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public AsRefreshSessionErrorBuilder toBuilder() {
      AsRefreshSessionErrorBuilder builder = new AsRefreshSessionErrorBuilder();
      builder.typename = typename;
      builder.errorMessage = errorMessage;
      return builder;
    }

    public static AsRefreshSessionErrorBuilder builder() {
      return new AsRefreshSessionErrorBuilder();
    }

    public static final class AsRefreshSessionErrorBuilder {
      @NotNull
      private String typename;

      @NotNull
      private String errorMessage;

      AsRefreshSessionErrorBuilder() {
      }

      public AsRefreshSessionErrorBuilder typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      public AsRefreshSessionErrorBuilder errorMessage(@NotNull String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
      }

      public AsRefreshSessionError build() {
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(errorMessage, "errorMessage == null");
        return new AsRefreshSessionError(typename, errorMessage);
      }
    }

    public static final class AsRefreshSessionErrorMapper implements ResponseFieldMapper<AsRefreshSessionError> {

      public AsRefreshSessionError map(ResponseReader reader) {
        // Both fields are plain strings, so no custom-type adapters are involved.
        final String typename = reader.readString(FIELDS[0]);
        final String errorMessage = reader.readString(FIELDS[1]);
        return new AsRefreshSessionError(typename, errorMessage);
      }
    }
  }

  /**
   * Fallback for any refreshSession type other than the two listed fragments; it keeps only the
   * type name, so callers can still see which type came back.
   */
  public static class AsRefreshSessionResponse implements RefreshSession {
    public static final ResponseField[] FIELDS = {
        ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    private transient volatile String $toString;

    private transient volatile int $hashCode;

    private transient volatile boolean $hashCodeMemoized;

    public AsRefreshSessionResponse(@NotNull String typename) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
    }

    @Override
    @NotNull
    public String typename() {
      return this.typename;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "AsRefreshSessionResponse{"
          + "__typename=" + typename
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof AsRefreshSessionResponse) {
        AsRefreshSessionResponse that = (AsRefreshSessionResponse) o;
        return this.typename.equals(that.typename);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!$hashCodeMemoized) {
        int $hashCode = 1;
        // Single-field hash: 1 * 1000003 ^ typename.hashCode().
        $hashCode = $hashCode * 1000003 ^ typename.hashCode();
        this.$hashCode = $hashCode;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    public AsRefreshSessionResponseBuilder toBuilder() {
      AsRefreshSessionResponseBuilder builder = new AsRefreshSessionResponseBuilder();
      builder.typename = typename;
      return builder;
    }

    public static AsRefreshSessionResponseBuilder builder() {
      return new AsRefreshSessionResponseBuilder();
    }

    public static final class AsRefreshSessionResponseBuilder {
      @NotNull
      private String typename;

      AsRefreshSessionResponseBuilder() {
      }

      public AsRefreshSessionResponseBuilder typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      public AsRefreshSessionResponse build() {
        Utils.checkNotNull(typename, "__typename == null");
        return new AsRefreshSessionResponse(typename);
      }
    }

    public static final class AsRefreshSessionResponseMapper implements ResponseFieldMapper<AsRefreshSessionResponse> {

      public AsRefreshSessionResponse map(ResponseReader reader) {
        // For types outside the two fragments, the query requests only __typename, so that is the
        // only field to read.
        final String typename = reader.readString(FIELDS[0]);
        return new AsRefreshSessionResponse(typename);
      }
    }
  }
}
