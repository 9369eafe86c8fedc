/*
 * Models one GraphQL operation that sends a username and password and reads back a login object
 * whose createDeviceToken child holds a result code and an optional token. A caller builds the
 * query through the constructor or Builder, which wraps both strings in Variables.
 * composeRequestBody serializes the query together with those variables. parse hands the server's
 * reply to SimpleOperationResponseParser, which walks it through responseFieldMapper: DataMapper,
 * then LoginMapper, then CreateDeviceTokenMapper, yielding immutable Data, Login and
 * CreateDeviceToken values. Each model class pairs a FIELDS array with a marshaller and a mapper
 * that use the same indexes, caches its toString and hashCode lazily, and offers a copy-and-edit
 * builder.
 */
package unnamed;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A GraphQL query that creates a device token from a username and password. */
public final class CreateDeviceTokenQuery implements Query<CreateDeviceTokenQuery.Data, CreateDeviceTokenQuery.Data, CreateDeviceTokenQuery.Variables> {
  /**
   * Fixed identifier returned by operationId(); it is kept beside the query text and is not
   * derived from it at runtime.
   */
  public static final String OPERATION_ID = "f6233e1de83dfe1a8fa65418d93fa5ea15d1c5606950cb0e355be03a90307b54";

  /**
   * Minified once, when the class is initialized. Both variables are declared non-null, which the
   * constructor's null checks enforce on the client side. __typename is selected at each object
   * level because the mappers read it as the first field.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query CreateDeviceToken($username: String!, $password: String!) {\n"
        + "  login {\n"
        + "    __typename\n"
        + "    createDeviceToken(username: $username, password: $password) {\n"
        + "      __typename\n"
        + "      result\n"
        + "      token\n"
        + "    }\n"
        + "  }\n"
        + "}"
  );

  /**
   * Anonymous implementation that always reports the same operation name, shared by every instance
   * through name().
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CreateDeviceToken";
    }
  };

  private final CreateDeviceTokenQuery.Variables variables;

  /**
   * Nulls are rejected here because Variables performs no checks of its own; the instance holds
   * only this one immutable Variables object.
   */
  public CreateDeviceTokenQuery(@NotNull String username, @NotNull String password) {
    Utils.checkNotNull(username, "username == null");
    Utils.checkNotNull(password, "password == null");
    variables = new CreateDeviceTokenQuery.Variables(username, password);
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Identity conversion: the parsed type and the wrapped type are both Data, so wrapData can
   * simply delegate here.
   */
  public CreateDeviceTokenQuery.Data castData(CreateDeviceTokenQuery.Data data) {
    return data;
  }

  @Override
  public CreateDeviceTokenQuery.Variables variables() {
    return variables;
  }

  @Override
  public ResponseFieldMapper<CreateDeviceTokenQuery.Data> responseFieldMapper() {
    // A fresh mapper tree is built on each call. Each mapper creates its nested mapper once and
    // reuses it for every object it reads.
    return new CreateDeviceTokenQuery.Data.DataMapper();
  }

  public static Builder builder() {
    return new Builder();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * The other parse overloads all end up here: ByteString input is first copied into an okio
   * Buffer, and calls without adapters pass ScalarTypeAdapters.DEFAULT.
   */
  @Override
  @NotNull
  public Response<CreateDeviceTokenQuery.Data> parse(@NotNull BufferedSource source,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<CreateDeviceTokenQuery.Data> parse(@NotNull ByteString byteString,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // A Buffer is a BufferedSource, so writing the bytes into a new one lets the source-based
    // overload do the actual parsing.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<CreateDeviceTokenQuery.Data> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public Response<CreateDeviceTokenQuery.Data> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Going by the parameter names of the three-argument overload, false turns off auto-persist
    // and true keeps the query document in the body.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody() {
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(boolean autoPersist,
      boolean withQueryDocument, @NotNull ScalarTypeAdapters customScalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(
        this,
        autoPersist,
        withQueryDocument,
        customScalarTypeAdapters
    );
  }

  @Override
  public CreateDeviceTokenQuery.Data wrapData(CreateDeviceTokenQuery.Data data) {
    return castData(data);
  }

  /**
   * Both fields start as null despite their annotations; omitting a setter is caught only in
   * build(), not in the setters.
   */
  public static final class Builder {
    @NotNull
    private String username;

    @NotNull
    private String password;

    public Builder() {
    }

    public Builder setUsername(@NotNull String username) {
      this.username = username;
      return this;
    }

    public Builder setPassword(@NotNull String password) {
      this.password = password;
      return this;
    }

    public CreateDeviceTokenQuery build() {
      Utils.checkNotNull(username, "username == null");
      Utils.checkNotNull(password, "password == null");
      return new CreateDeviceTokenQuery(username, password);
    }
  }

  /**
   * Holds the two input values twice, as typed fields and as valueMap entries, and the two stay
   * consistent because neither copy can change after construction.
   */
  public static final class Variables extends Operation.Variables {
    @NotNull
    private final String username;

    @NotNull
    private final String password;

    /**
     * LinkedHashMap keeps insertion order, so valueMap() always lists username before password.
     * The map is transient and is rebuilt only by the constructor.
     */
    private final transient Map<String, Object> valueMap = new LinkedHashMap<>();

    public Variables(@NotNull String username, @NotNull String password) {
      this.username = username;
      this.password = password;
      this.valueMap.put("username", username);
      this.valueMap.put("password", password);
    }

    @NotNull
    public String getUsername() {
      return username;
    }

    @NotNull
    public String getPassword() {
      return password;
    }

    @Override
    public Map<String, Object> valueMap() {
      // Returns a read-only view over the live map rather than a copy, so callers can read the map
      // but cannot alter it through this reference.
      return Collections.unmodifiableMap(valueMap);
    }

    @Override
    public InputFieldMarshaller marshaller() {
      // Writes the values under the names $username and $password used in QUERY_DOCUMENT; these
      // names must stay in step with the query text.
      return new InputFieldMarshaller() {
        @Override
        public void marshal(InputFieldWriter writer) throws IOException {
          writer.writeString("username", username);
          writer.writeString("password", password);
        }
      };
    }
  }

  public static class Data implements Operation.Data {
    /**
     * Holds a single entry, login, marked non-optional by the false argument; index 0 is shared by
     * the marshaller and DataMapper.
     */
    public static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forObject("login", "login", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final Login login;

    /**
     * Lazy caches. They are safe to fill without locks because login is final, so racing threads
     * compute identical values and may at worst repeat the work.
     */
    private transient volatile String stringCache;

    private transient volatile int hashCodeValue;

    private transient volatile boolean hashCodeComputed;

    public Data(@NotNull Login login) {
      this.login = Utils.checkNotNull(login, "login == null");
    }

    @NotNull
    public Login getLogin() {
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
      if (stringCache == null) {
        stringCache = "Data{"
          + "login=" + login
          + "}";
      }
      return stringCache;
    }

    @Override
    public boolean equals(Object o) {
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
      // hashCodeValue is written before the volatile flag is set, so any thread that sees the flag
      // as true also sees the finished value.
      if (!hashCodeComputed) {
        // Multiply-then-XOR combining: with one field, h = 1000003 ^ login.hashCode(), so a login
        // hashing to 0 gives 1000003.
        int h = 1;
        h *= 1000003;
        h ^= this.login.hashCode();
        hashCodeValue = h;
        hashCodeComputed = true;
      }
      return hashCodeValue;
    }

    public DataBuilder toBuilder() {
      DataBuilder builder = new DataBuilder();
      builder.login = this.login;
      return builder;
    }

    public static DataBuilder builder() {
      return new DataBuilder();
    }

    /** Builder for {@link Data} */
    public static final class DataBuilder {
      @NotNull
      private Login login;

      public DataBuilder() {
      }

      public DataBuilder setLogin(@NotNull Login login) {
        this.login = login;
        return this;
      }

      /**
       * Edits the current login through its builder, or starts from an empty builder when none is
       * set yet. build() re-validates the result, so a mutator that leaves a required field null
       * fails at that point.
       */
      public DataBuilder updateLogin(@NotNull Mutator<Login.LoginBuilder> mutator) {
        Utils.checkNotNull(mutator, "mutator == null");
        Login.LoginBuilder builder = this.login != null ? this.login.toBuilder() : Login.builder();
        mutator.accept(builder);
        this.login = builder.build();
        return this;
      }

      public Data build() {
        Utils.checkNotNull(login, "login == null");
        return new Data(login);
      }
    }

    /** Data model mapper for {@link Data} */
    public static final class DataMapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per DataMapper and reused for every login object that this mapper reads.
       */
      public final Login.LoginMapper loginMapper = new Login.LoginMapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject positions the reader on the nested object and calls back; the anonymous
        // reader forwards to loginMapper for the inner fields.
        Login login = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<Login>() {
          @Override
          public Login read(ResponseReader reader) {
            return loginMapper.map(reader);
          }
        });
        return new Data(login);
      }
    }
  }

  public static class Login {
    /**
     * Order matters: index 0 is __typename and index 1 is createDeviceToken for both the
     * marshaller and LoginMapper. The argument map records that username and password are bound to
     * the operation variables of the same names, as in QUERY_DOCUMENT.
     */
    public static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("createDeviceToken", "createDeviceToken", new UnmodifiableMapBuilder<String, Object>(2)
        .put("username", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "username")
        .build())
        .put("password", new UnmodifiableMapBuilder<String, Object>(2)
          .put("kind", "Variable")
          .put("variableName", "password")
        .build())
      .build(), false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    @NotNull
    public final CreateDeviceToken createDeviceToken;

    /**
     * Same lazy caching scheme as in Data, applied to two final fields.
     */
    private transient volatile String stringCache;

    private transient volatile int hashCodeValue;

    private transient volatile boolean hashCodeComputed;

    public Login(@NotNull String typename, @NotNull CreateDeviceToken createDeviceToken) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.createDeviceToken = Utils.checkNotNull(createDeviceToken, "createDeviceToken == null");
    }

    @NotNull
    public String getTypename() {
      return this.typename;
    }

    @NotNull
    public CreateDeviceToken getCreateDeviceToken() {
      return this.createDeviceToken;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // Nested writing: the child's marshaller emits the createDeviceToken object under
          // FIELDS[1].
          writer.writeObject(FIELDS[1], createDeviceToken.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if (stringCache == null) {
        stringCache = "Login{"
          + "__typename=" + typename + ", "
          + "createDeviceToken=" + createDeviceToken
          + "}";
      }
      return stringCache;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Login) {
        Login that = (Login) o;
        return this.typename.equals(that.typename)
          && this.createDeviceToken.equals(that.createDeviceToken);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        // With two fields: h = ((1 * 1000003) ^ typename.hashCode()) * 1000003 ^
        // createDeviceToken.hashCode(). int overflow wraps silently, which is harmless for
        // hashing.
        int h = 1;
        h *= 1000003;
        h ^= this.typename.hashCode();
        h *= 1000003;
        h ^= this.createDeviceToken.hashCode();
        hashCodeValue = h;
        hashCodeComputed = true;
      }
      return hashCodeValue;
    }

    /**
     * The builder shares the existing immutable child object; nothing is deep-copied.
     */
    public LoginBuilder toBuilder() {
      LoginBuilder builder = new LoginBuilder();
      builder.typename = this.typename;
      builder.createDeviceToken = this.createDeviceToken;
      return builder;
    }

    public static LoginBuilder builder() {
      return new LoginBuilder();
    }

    /** Builder for {@link Login} */
    public static final class LoginBuilder {
      @NotNull
      private String typename;

      @NotNull
      private CreateDeviceToken createDeviceToken;

      public LoginBuilder() {
      }

      public LoginBuilder setTypename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      public LoginBuilder setCreateDeviceToken(@NotNull CreateDeviceToken createDeviceToken) {
        this.createDeviceToken = createDeviceToken;
        return this;
      }

      public LoginBuilder updateCreateDeviceToken(@NotNull Mutator<CreateDeviceToken.CreateDeviceTokenBuilder> mutator) {
        Utils.checkNotNull(mutator, "mutator == null");
        // Same pattern as Data.DataBuilder.updateLogin: edit the existing child or a blank one,
        // then rebuild and revalidate it.
        CreateDeviceToken.CreateDeviceTokenBuilder builder = this.createDeviceToken != null ? this.createDeviceToken.toBuilder() : CreateDeviceToken.builder();
        mutator.accept(builder);
        this.createDeviceToken = builder.build();
        return this;
      }

      public Login build() {
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(createDeviceToken, "createDeviceToken == null");
        return new Login(typename, createDeviceToken);
      }
    }

    /** Data model mapper for {@link Login} */
    public static final class LoginMapper implements ResponseFieldMapper<Login> {
      public final CreateDeviceToken.CreateDeviceTokenMapper createDeviceTokenMapper = new CreateDeviceToken.CreateDeviceTokenMapper();

      @Override
      public Login map(ResponseReader reader) {
        // Reads the fields in FIELDS order. A missing or null value reaches the Login constructor,
        // whose null checks reject it.
        String typename = reader.readString(FIELDS[0]);
        CreateDeviceToken createDeviceToken = reader.readObject(FIELDS[1], new ResponseReader.ObjectReader<CreateDeviceToken>() {
          @Override
          public CreateDeviceToken read(ResponseReader reader) {
            return createDeviceTokenMapper.map(reader);
          }
        });
        return new Login(typename, createDeviceToken);
      }
    }
  }

  public static class CreateDeviceToken {
    /**
     * result arrives as a plain string and is converted to ResultCode in the mapper. token is the
     * only optional field (true) and is read through the custom scalar adapter for its type.
     */
    public static final ResponseField[] FIELDS = new ResponseField[] {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("result", "result", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forCustomType("token", "token", null, true, CustomType.DEVICETOKEN, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    @NotNull
    public final ResultCode result;

    /**
     * The only nullable member; equals, hashCode and the builder each allow for null here.
     */
    @Nullable
    public final String token;

    private transient volatile String stringCache;

    private transient volatile int hashCodeValue;

    private transient volatile boolean hashCodeComputed;

    public CreateDeviceToken(@NotNull String typename, @NotNull ResultCode result,
        @Nullable String token) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.result = Utils.checkNotNull(result, "result == null");
      this.token = token;
    }

    @NotNull
    public String getTypename() {
      return this.typename;
    }

    @NotNull
    public ResultCode getResult() {
      return this.result;
    }

    @Nullable
    public String getToken() {
      return this.token;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // Written as rawValue(), the reverse of the string-to-ResultCode conversion done in
          // CreateDeviceTokenMapper.
          writer.writeString(FIELDS[1], result.rawValue());
          // The cast is needed because writeCustom takes a CustomTypeField, which is what
          // forCustomType created for this slot.
          writer.writeCustom((ResponseField.CustomTypeField) FIELDS[2], token);
        }
      };
    }

    @Override
    public String toString() {
      if (stringCache == null) {
        stringCache = "CreateDeviceToken{"
          + "__typename=" + typename + ", "
          + "result=" + result + ", "
          + "token=" + token
          + "}";
      }
      return stringCache;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof CreateDeviceToken) {
        CreateDeviceToken that = (CreateDeviceToken) o;
        // typename and result are non-null after construction, so only token needs the null-aware
        // comparison.
        return this.typename.equals(that.typename)
          && this.result.equals(that.result)
          && (this.token == null ? that.token == null : this.token.equals(that.token));
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeComputed) {
        int h = 1;
        h *= 1000003;
        h ^= this.typename.hashCode();
        h *= 1000003;
        h ^= this.result.hashCode();
        h *= 1000003;
        // A null token adds 0. For example, two instances that differ only in whether token is
        // null or a string hashing to 0 produce equal hashes but are still unequal under equals.
        h ^= (this.token == null) ? 0 : this.token.hashCode();
        hashCodeValue = h;
        hashCodeComputed = true;
      }
      return hashCodeValue;
    }

    public CreateDeviceTokenBuilder toBuilder() {
      CreateDeviceTokenBuilder builder = new CreateDeviceTokenBuilder();
      builder.typename = this.typename;
      builder.result = this.result;
      builder.token = this.token;
      return builder;
    }

    public static CreateDeviceTokenBuilder builder() {
      return new CreateDeviceTokenBuilder();
    }

    /** Builder for {@link CreateDeviceToken} */
    public static final class CreateDeviceTokenBuilder {
      @NotNull
      private String typename;

      @NotNull
      private ResultCode result;

      @Nullable
      private String token;

      public CreateDeviceTokenBuilder() {
      }

      public CreateDeviceTokenBuilder setTypename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      public CreateDeviceTokenBuilder setResult(@NotNull ResultCode result) {
        this.result = result;
        return this;
      }

      public CreateDeviceTokenBuilder setToken(@Nullable String token) {
        this.token = token;
        return this;
      }

      /**
       * token is deliberately left unchecked, so building without setToken gives an object whose
       * token is null.
       */
      public CreateDeviceToken build() {
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(result, "result == null");
        return new CreateDeviceToken(typename, result, token);
      }
    }

    /** Data model mapper for {@link CreateDeviceToken} */
    public static final class CreateDeviceTokenMapper implements ResponseFieldMapper<CreateDeviceToken> {
      @Override
      public CreateDeviceToken map(ResponseReader reader) {
        String typename = reader.readString(FIELDS[0]);
        ResultCode result;
        {
          String __string;
          __string = reader.readString(FIELDS[1]);
          // Conversion is attempted only for a non-null string. A null read leaves result null,
          // which the constructor's check then rejects instead of passing it to safeValueOf.
          result = __string != null ? ResultCode.safeValueOf(__string) : null;
        }
        // The adapter registered for this custom scalar type must yield a String; any other type
        // makes this cast throw ClassCastException.
        String token = (String) reader.readCustomType((ResponseField.CustomTypeField) FIELDS[2]);
        return new CreateDeviceToken(typename, result, token);
      }
    }
  }
}
