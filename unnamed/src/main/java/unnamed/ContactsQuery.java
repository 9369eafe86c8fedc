/*
 * Defines one fixed GraphQL read for the current user's contact list. For each contact it carries
 * the nick, online flag and profile picture, and it turns the JSON reply into a tree of value
 * objects whose fields are final. The query class supplies the minified document, a fixed id and
 * name, empty variables, and the Data.DataMapper that the Apollo parser drives. Each mapper reads
 * its level through its own FIELDS table and hands nested objects to the mapper below: Data, then
 * User, ContactList, Contact and ProfilePicture. Marshallers walk the same tree in the same field
 * order to write it back. Builders with edit methods rebuild one nested level at a time through
 * Mutator callbacks.
 */
package unnamed;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.Mutator;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Basic GraphQL query written in Java. It provides static methods and inner classes
 * used to write a query, parse it's response and create a query instance.
 */
public final class ContactsQuery implements Query<ContactsQuery.Data, ContactsQuery.Data, Operation.Variables> {
  /**
   * The GraphQL query, represented as a String.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
      "query Contacts {\n"
      + "  user {\n"
      + "    __typename\n"
      + "    contactList {\n"
      + "      __typename\n"
      + "      contacts {\n"
      + "        __typename\n"
      + "        nick\n"
      + "        isOnline\n"
      + "        profilePicture {\n"
      + "          __typename\n"
      + "          exists\n"
      + "          urlLargeSquare\n"
      + "        }\n"
      + "      }\n"
      + "    }\n"
      + "  }\n"
      + "}"
  );

  /**
   * The operation id of the query.
   */
  public static final String OPERATION_ID = "b1de42edbf7d559ceaa6ce5517916563a1030ec4c747b12d3226b1cfbedcd8fc";

  /**
   * The name of the GraphQL query.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      // The name is fixed at "Contacts", matching the operation name written in QUERY_DOCUMENT.
      return "Contacts";
    }
  };

  /**
   * The query declares no arguments, so every instance shares the library's empty variables object
   * instead of building its own.
   */
  private final Operation.Variables emptyVariables = Operation.EMPTY_VARIABLES;

  @Override
  public String operationId() {
    // Returns the fixed id string unchanged; it does not depend on the instance or on any
    // variables.
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Data serves as both the raw and the wrapped data type of this Query, so casting is the
   * identity and wrapData relies on it.
   */
  public Data castData(Data data) {
    return data;
  }

  @Override
  @NotNull
  public Operation.Variables variables() {
    return emptyVariables;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // A fresh mapper is built on each call. It creates the User, ContactList, Contact and
    // ProfilePicture mappers it nests as its own fields.
    return new Data.DataMapper();
  }

  @NotNull
  public static ContactsQueryBuilder builder() {
    return new ContactsQueryBuilder();
  }

  @Override
  @NotNull
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  @NotNull
  public Response<Data> parse(@NotNull BufferedSource source,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // The library parser reads the JSON from the source and maps its data object through
    // responseFieldMapper(), so the reply becomes a Data tree wrapped in a Response.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<Data> parse(@NotNull ByteString byteString,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // The bytes are copied into an okio Buffer so that byte input takes the same BufferedSource
    // parsing path as stream input.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  @NotNull
  public Response<Data> parse(@NotNull BufferedSource source) throws IOException {
    // The query uses only built-in scalar types (String and Boolean), so the default adapters are
    // enough for parsing.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public Response<Data> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // The flags are fixed here: autoPersistQueries is false and withQueryDocument is true, so the
    // body carries the full minified document.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody() {
    // Same fixed flags as the overload above, with the default scalar adapters passed in.
    return OperationRequestBodyComposer.compose(this, false, true, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  @NotNull
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument,
      @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Passes the caller's choice of both flags straight to the composer, for callers that need a
    // body other than the default full-document one.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  /**
   * Returns the given data unchanged.
   * @param data the data instance to wrap.
   * @return the same data instance.
   */
  @Override
  public Data wrapData(Data data) {
    // Delegates to castData, so the Response holds the exact Data instance the mapper produced.
    return castData(data);
  }

  public static class Data implements Operation.Data {
    /**
     * The only root field is the required object "user". FIELDS[0] is used by both the marshaller
     * and the mapper, so the array order must stay in step with them.
     */
    public static final ResponseField[] FIELDS = {
      ResponseField.forObject("user", "user", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final User user;

    /**
     * Caches the built string after the first toString call. Transient keeps it out of Java
     * serialization, and volatile makes a written value visible to other threads.
     */
    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    /**
     * A separate flag is needed because zero is a valid computed hash and could not mark "not yet
     * computed".
     */
    private transient volatile boolean hashCodeCalculated;

    public Data(@NotNull User user) {
      // Utils.checkNotNull throws with the given message when user is null, so a Data can never
      // hold a null user.
      this.user = Utils.checkNotNull(user, "user == null");
    }

    @NotNull
    public User getUser() {
      return this.user;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Writes the user as a nested object under FIELDS[0] by delegating to User's marshaller,
          // which writes its own fields in turn.
          writer.writeObject(FIELDS[0], user.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      // The string is built only once, on the first call; later calls return the cached text.
      if (cachedToString == null) {
        StringBuilder builder = new StringBuilder();
						 builder = builder.append("Data{");
						 builder = builder.append("user=");
						 builder = builder.append(this.user);
						 
        cachedToString = builder.append("}").toString();
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof Data) {
        Data that = (Data) obj;
        // Equality reduces to the user trees, which compare field by field down through every
        // nested level.
        return this.user.equals(that.user);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Computed once and then cached. With one field the result is (1 * 1000003) ^
      // user.hashCode(), i.e. 1000003 XOR the user's hash.
      if (!hashCodeCalculated) {
        int h = 1;
                 h *= 1000003;
                 h ^= user.hashCode();
              	
        cachedHashCode = h;
        hashCodeCalculated = true;
      }
      return cachedHashCode;
    }

    public DataBuilder toBuilder() {
      // Copies the current user into a new builder, so edits made on the builder never touch this
      // instance.
      return new DataBuilder().user(this.user);
    }

    public static DataBuilder builder() {
      return new DataBuilder();
    }

    public static final class DataBuilder {
      @NotNull
      private User user;

      @NotNull
      public DataBuilder user(@NotNull User user) {
        this.user = user;
        return this;
      }

      @NotNull
      public DataBuilder editUser(@NotNull Mutator<User.Builder> mutator) {
        Utils.checkNotNull(mutator, "mutator == null");
        // When no user is set yet, the mutator starts from an empty User.Builder; its build() then
        // requires that both typename and contactList were set inside the mutator.
        User.Builder builder = this.user != null ? this.user.toBuilder() : User.builder();
        mutator.accept(builder);
        // The rebuilt User replaces the old reference, so the edit takes effect only through this
        // builder.
        this.user = builder.build();
        return this;
      }

      @NotNull
      public Data build() {
        // Build fails fast with "user == null" when neither user() nor editUser() was called.
        Utils.checkNotNull(user, "user == null");
        return new Data(user);
      }
    }

    public static final class DataMapper implements ResponseFieldMapper<Data> {
      /**
       * The child mapper is made once per DataMapper and reused for every map call.
       */
      public final User.UserMapper userFieldMapper = new User.UserMapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject opens the nested "user" JSON object and hands the callback a reader scoped to
        // it, so UserMapper sees only the user's own fields.
        final User user = reader.readObject(FIELDS[0], new ResponseReader.ObjectReader<User>() {
          @Override
          public User read(ResponseReader reader) {
            return userFieldMapper.map(reader);
          }
        });
        // The constructor's null check applies to the mapped user as well.
        return new Data(user);
      }
    }
  }

  public static class User {
    /**
     * Field order is __typename then contactList. Both are marked required, and both the
     * marshaller and the mapper index this array by position.
     */
    public static final ResponseField[] FIELDS = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("contactList", "contactList", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    @NotNull
    public final ContactList contactList;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeCalculated;

    public User(@NotNull String typename, @NotNull ContactList contactList) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      // Both fields are checked, so a User is never built with a missing typename or contact list.
      this.contactList = Utils.checkNotNull(contactList, "contactList == null");
    }

    @NotNull
    public String get__typename() {
      return this.typename;
    }

    @NotNull
    public ContactList getContactList() {
      return this.contactList;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(final ResponseWriter writer) {
          // The typename is written first, then the nested list object, matching FIELDS order.
          writer.writeString(FIELDS[0], typename);
          writer.writeObject(FIELDS[1], contactList.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        StringBuilder builder = new StringBuilder();
						 builder = builder.append("User{");
						 builder = builder.append("__typename=");
						 builder = builder.append(this.typename);
						builder = builder.append(", ");
						 builder = builder.append("contactList=");
						 builder = builder.append(this.contactList);
						 
        cachedToString = builder.append("}").toString();
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof User) {
        User that = (User) obj;
        // Two users are equal only when both the typename and the whole contact list tree match.
        return this.typename.equals(that.typename)
         && this.contactList.equals(that.contactList);
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field folds in as h = (h * 1000003) ^ fieldHash, with int overflow wrapping silently.
      // Here that gives ((1000003 ^ typename.hashCode()) * 1000003) ^ contactList.hashCode().
      if (!hashCodeCalculated) {
        int h = 1;
                 h *= 1000003;
                 h ^= typename.hashCode();
              	                 h *= 1000003;
                 h ^= contactList.hashCode();
              	
        cachedHashCode = h;
        hashCodeCalculated = true;
      }
      return cachedHashCode;
    }

    public Builder toBuilder() {
      // The copy holds the same typename and ContactList references; the nested objects themselves
      // are not rebuilt.
      return new Builder().__typename(this.typename).contactList(this.contactList);
    }

    public static Builder builder() {
      return new Builder();
    }

    public static final class Builder {
      @NotNull
      private String typename;

      @NotNull
      private ContactList contactList;

      @NotNull
      public Builder __typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      @NotNull
      public Builder contactList(@NotNull ContactList contactList) {
        this.contactList = contactList;
        return this;
      }

      @NotNull
      public Builder editContactList(@NotNull Mutator<ContactList.Builder> mutator) {
        Utils.checkNotNull(mutator, "mutator == null");
        // Starts from a copy of the current list when one is set, otherwise from an empty
        // ContactList.Builder that the mutator must fill.
        ContactList.Builder builder = this.contactList != null ? this.contactList.toBuilder() : ContactList.builder();
        mutator.accept(builder);
        this.contactList = builder.build();
        return this;
      }

      @NotNull
      public User build() {
        // Build throws when either field is still unset.
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(contactList, "contactList == null");
        return new User(typename, contactList);
      }
    }

    /**
     * This mapper is called by DataMapper with a reader scoped to the "user" object.
     */
    public static final class UserMapper implements ResponseFieldMapper<User> {
      public final ContactList.ContactListMapper contactListFieldMapper = new ContactList.ContactListMapper();

      @Override
      public User map(ResponseReader reader) {
        // The typename is read first, then the nested contactList object through its own mapper.
        final String typename = reader.readString(FIELDS[0]);
        final ContactList contactList = reader.readObject(FIELDS[1], new ResponseReader.ObjectReader<ContactList>() {
          @Override
          public ContactList read(ResponseReader reader) {
            return contactListFieldMapper.map(reader);
          }
        });
        return new User(typename, contactList);
      }
    }
  }

  public static class ContactList {
    /**
     * contacts is declared as a required list field, while its element objects are read by
     * ContactMapper.
     */
    public static final ResponseField[] FIELDS = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("contacts", "contacts", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    @NotNull
    public final List<Contact> contacts;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeCalculated;

    public ContactList(@NotNull String typename, @NotNull List<Contact> contacts) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      // The list reference is stored as given, without a copy, and only the list itself is
      // null-checked.
      this.contacts = Utils.checkNotNull(contacts, "contacts == null");
    }

    @NotNull
    public String get__typename() {
      return this.typename;
    }

    @NotNull
    public List<Contact> getContacts() {
      return this.contacts;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(final ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // The list is written element by element, and each Contact is emitted as a nested object
          // through its own marshaller.
          writer.writeList(FIELDS[1], contacts, new ResponseWriter.ListWriter() {
            @Override
            public void write(List items, ResponseWriter.ListItemWriter listItemWriter) {
              // The loop walks the contacts field, which is the same list passed in as the second
              // argument to writeList.
              for (Contact item : contacts) {
                listItemWriter.writeObject(item.marshaller());
              }
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        StringBuilder builder = new StringBuilder();
						 builder = builder.append("ContactList{");
						 builder = builder.append("__typename=");
						 builder = builder.append(this.typename);
						builder = builder.append(", ");
						 builder = builder.append("contacts=");
						 builder = builder.append(this.contacts);
						 
        cachedToString = builder.append("}").toString();
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof ContactList) {
        ContactList that = (ContactList) obj;
        // List.equals compares element by element in order, so the same contacts in a different
        // order are not equal.
        return this.typename.equals(that.typename)
         && this.contacts.equals(that.contacts);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeCalculated) {
        int h = 1;
                 h *= 1000003;
                 h ^= typename.hashCode();
              	                 h *= 1000003;
                 // List.hashCode is order-sensitive too, which keeps this consistent with equals.
                 h ^= contacts.hashCode();
              	
        cachedHashCode = h;
        hashCodeCalculated = true;
      }
      return cachedHashCode;
    }

    public Builder toBuilder() {
      // The new builder shares this instance's list reference, not a copy of it.
      return new Builder().__typename(this.typename).contacts(this.contacts);
    }

    public static Builder builder() {
      return new Builder();
    }

    public static final class Builder {
      @NotNull
      private String typename;

      @NotNull
      private List<Contact> contacts;

      @NotNull
      public Builder __typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      @NotNull
      public Builder contacts(@NotNull List<Contact> contacts) {
        this.contacts = contacts;
        return this;
      }

      /**
       * Gives the mutator a mutable list of builders, one per current contact, which it may edit,
       * add to, remove from or reorder; each entry is then rebuilt into a Contact.
       */
      @NotNull
      public Builder editContacts(@NotNull Mutator<List<Contact.ContactBuilder>> mutator) {
        Utils.checkNotNull(mutator, "mutator == null");
        List<Contact.ContactBuilder> builderList = new ArrayList<Contact.ContactBuilder>();
        // When no list is set yet, the mutator receives an empty list. For example, adding two
        // builders in it yields a list of two contacts.
        if (this.contacts != null) {
          for (Contact item : this.contacts) {
            // A null element stays null as a null builder, so list positions are preserved through
            // the edit.
            builderList.add(item != null ? item.toBuilder() : null);
          }
        }
        mutator.accept(builderList);
        List<Contact> mutatedList = new ArrayList<Contact>();
        for (Contact.ContactBuilder builder : builderList) {
          // Each builder is rebuilt here, so a builder left without typename, nick or
          // profilePicture throws at this point.
          mutatedList.add(builder != null ? builder.build() : null);
        }
        // The result is a new ArrayList, so the list held before the edit is left unchanged.
        this.contacts = mutatedList;
        return this;
      }

      @NotNull
      public ContactList build() {
        Utils.checkNotNull(typename, "__typename == null");
        // Build throws when either field is still unset; an empty list is accepted.
        Utils.checkNotNull(contacts, "contacts == null");
        return new ContactList(typename, contacts);
      }
    }

    public static final class ContactListMapper implements ResponseFieldMapper<ContactList> {
      public final Contact.ContactMapper contactFieldMapper = new Contact.ContactMapper();

      @Override
      public ContactList map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        // readList invokes this callback once per JSON array element and collects the results in
        // array order.
        final List<Contact> contacts = reader.readList(FIELDS[1], new ResponseReader.ListReader<Contact>() {
          @Override
          public Contact read(ResponseReader.ListItemReader listItemReader) {
            // Each element is opened as a nested object so that ContactMapper reads fields
            // relative to that single contact.
            return listItemReader.readObject(new ResponseReader.ObjectReader<Contact>() {
              @Override
              public Contact read(ResponseReader reader) {
                return contactFieldMapper.map(reader);
              }
            });
          }
        });
        return new ContactList(typename, contacts);
      }
    }
  }

  public static class Contact {
    /**
     * isOnline is the only field here marked optional (the true flag), and that matches its
     * nullable Boolean type. The other three are required.
     */
    public static final ResponseField[] FIELDS = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("nick", "nick", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("isOnline", "isOnline", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("profilePicture", "profilePicture", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    /**
     * Nickname of the user
     */
    @NotNull
    public final String nick;

    /**
     * Whether the user is online
     */
    @Nullable
    public final Boolean isOnline;

    /**
     * Profile picture
     */
    @NotNull
    public final ProfilePicture profilePicture;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeCalculated;

    public Contact(@NotNull String typename, @NotNull String nick, @Nullable Boolean isOnline,
        @NotNull ProfilePicture profilePicture) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      this.nick = Utils.checkNotNull(nick, "nick == null");
      // isOnline is not checked, because null is a legal value for an optional field.
      this.isOnline = isOnline;
      this.profilePicture = Utils.checkNotNull(profilePicture, "profilePicture == null");
    }

    @NotNull
    public String get__typename() {
      return this.typename;
    }

    /**
     * Nickname of the user
     */
    @NotNull
    public String getNick() {
      return this.nick;
    }

    @Nullable
    public Boolean getIsOnline() {
      return this.isOnline;
    }

    /**
     * Profile picture
     */
    @NotNull
    public ProfilePicture getProfilePicture() {
      return this.profilePicture;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(final ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          writer.writeString(FIELDS[1], nick);
          // A null isOnline is passed on to the writer as is.
          writer.writeBoolean(FIELDS[2], isOnline);
          writer.writeObject(FIELDS[3], profilePicture.marshaller());
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        StringBuilder builder = new StringBuilder();
						 builder = builder.append("Contact{");
						 builder = builder.append("__typename=");
						 builder = builder.append(this.typename);
						builder = builder.append(", ");
						 builder = builder.append("nick=");
						 builder = builder.append(this.nick);
						builder = builder.append(", ");
						 builder = builder.append("isOnline=");
						 builder = builder.append(this.isOnline);
						builder = builder.append(", ");
						 builder = builder.append("profilePicture=");
						 builder = builder.append(this.profilePicture);
						 
        cachedToString = builder.append("}").toString();
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof Contact) {
        Contact that = (Contact) obj;
        return this.typename.equals(that.typename)
         && this.nick.equals(that.nick)
         && (this.isOnline == null ? that.isOnline == null : this.isOnline.equals(that.isOnline))
         && this.profilePicture.equals(that.profilePicture);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeCalculated) {
        int h = 1;
                 h *= 1000003;
                 h ^= typename.hashCode();
              	                 h *= 1000003;
                 h ^= nick.hashCode();
              	                 h *= 1000003;
                 // A null isOnline contributes 0 to the hash, which matches the null handling in
                 // equals.
                 h ^= (isOnline == null) ? 0 : isOnline.hashCode();
              	                 h *= 1000003;
                 h ^= profilePicture.hashCode();
              	
        cachedHashCode = h;
        hashCodeCalculated = true;
      }
      return cachedHashCode;
    }

    public ContactBuilder toBuilder() {
      // Copies all four fields, including a possibly null isOnline, into a fresh builder.
      return new ContactBuilder().__typename(this.typename).nick(this.nick).isOnline(this.isOnline).profilePicture(this.profilePicture);
    }

    public static ContactBuilder builder() {
      return new ContactBuilder();
    }

    public static final class ContactBuilder {
      @NotNull
      private String typename;

      @NotNull
      private String nick;

      @Nullable
      private Boolean isOnline;

      @NotNull
      private ProfilePicture profilePicture;

      @NotNull
      public ContactBuilder __typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      /**
       * Nickname of the user
       */
      @NotNull
      public ContactBuilder nick(@NotNull String nick) {
        this.nick = nick;
        return this;
      }

      /**
       * Whether the user is online
       */
      @NotNull
      public ContactBuilder isOnline(@Nullable Boolean isOnline) {
        this.isOnline = isOnline;
        return this;
      }

      /**
       * Profile picture
       */
      @NotNull
      public ContactBuilder profilePicture(@NotNull ProfilePicture profilePicture) {
        this.profilePicture = profilePicture;
        return this;
      }

      /**
       * Profile picture
       */
      @NotNull
      public ContactBuilder editProfilePicture(@NotNull Mutator<ProfilePicture.ProfilePictureBuilder> mutator) {
        Utils.checkNotNull(mutator, "mutator == null");
        // Starts from the current picture when one is set, otherwise from an empty builder that
        // the mutator must fill with typename and urlLargeSquare.
        ProfilePicture.ProfilePictureBuilder builder = this.profilePicture != null ? this.profilePicture.toBuilder() : ProfilePicture.builder();
        mutator.accept(builder);
        this.profilePicture = builder.build();
        return this;
      }

      @NotNull
      public Contact build() {
        // isOnline is not checked; the three required fields must be set or build throws.
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(nick, "nick == null");
        Utils.checkNotNull(profilePicture, "profilePicture == null");
        return new Contact(typename, nick, isOnline, profilePicture);
      }
    }

    public static final class ContactMapper implements ResponseFieldMapper<Contact> {
      /**
       * The profile picture mapper is created once and reused for every contact this mapper reads.
       */
      public final ProfilePicture.ProfilePictureMapper profilePictureFieldMapper = new ProfilePicture.ProfilePictureMapper();

      @Override
      public Contact map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        final String nick = reader.readString(FIELDS[1]);
        // readBoolean returns a boxed Boolean, which lets the optional field stay null when the
        // reply leaves it empty.
        final Boolean isOnline = reader.readBoolean(FIELDS[2]);
        // The nested picture object is read through its own mapper with a scoped reader, like the
        // other object fields.
        final ProfilePicture profilePicture = reader.readObject(FIELDS[3], new ResponseReader.ObjectReader<ProfilePicture>() {
          @Override
          public ProfilePicture read(ResponseReader reader) {
            return profilePictureFieldMapper.map(reader);
          }
        });
        return new Contact(typename, nick, isOnline, profilePicture);
      }
    }
  }

  public static class ProfilePicture {
    /**
     * All three picture fields are marked required; exists is read as a Boolean and unboxed into a
     * primitive.
     */
    public static final ResponseField[] FIELDS = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("exists", "exists", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("urlLargeSquare", "urlLargeSquare", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    public final String typename;

    /**
     * Whether it exists
     */
    public final boolean exists;

    /**
     * Url to a square large profile photo
     */
    @NotNull
    public final String urlLargeSquare;

    private transient volatile String cachedToString;

    private transient volatile int cachedHashCode;

    private transient volatile boolean hashCodeCalculated;

    public ProfilePicture(@NotNull String typename, boolean exists, @NotNull String urlLargeSquare) {
      this.typename = Utils.checkNotNull(typename, "__typename == null");
      // exists is a primitive, so it needs no null check.
      this.exists = exists;
      this.urlLargeSquare = Utils.checkNotNull(urlLargeSquare, "urlLargeSquare == null");
    }

    @NotNull
    public String get__typename() {
      return this.typename;
    }

    /**
     * Whether it exists
     */
    public boolean getExists() {
      return this.exists;
    }

    /**
     * Url to a square large profile photo
     */
    @NotNull
    public String getUrlLargeSquare() {
      return this.urlLargeSquare;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(final ResponseWriter writer) {
          writer.writeString(FIELDS[0], typename);
          // The primitive exists is boxed as it is written, in FIELDS order after the typename.
          writer.writeBoolean(FIELDS[1], exists);
          writer.writeString(FIELDS[2], urlLargeSquare);
        }
      };
    }

    @Override
    public String toString() {
      if (cachedToString == null) {
        StringBuilder builder = new StringBuilder();
						 builder = builder.append("ProfilePicture{");
						 builder = builder.append("__typename=");
						 builder = builder.append(this.typename);
						builder = builder.append(", ");
						 builder = builder.append("exists=");
						 builder = builder.append(this.exists);
						builder = builder.append(", ");
						 builder = builder.append("urlLargeSquare=");
						 builder = builder.append(this.urlLargeSquare);
						 
        cachedToString = builder.append("}").toString();
      }
      return cachedToString;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == this) {
        return true;
      }
      if (obj instanceof ProfilePicture) {
        ProfilePicture that = (ProfilePicture) obj;
        // exists is compared with == because it is a primitive boolean.
        return this.typename.equals(that.typename)
         && this.exists == that.exists
         && this.urlLargeSquare.equals(that.urlLargeSquare);
      }
      return false;
    }

    @Override
    public int hashCode() {
      if (!hashCodeCalculated) {
        int h = 1;
                 h *= 1000003;
                 h ^= typename.hashCode();
              	                 h *= 1000003;
                 // Boolean.hashCode gives 1231 for true and 1237 for false, so the flag changes
                 // the hash.
                 h ^= Boolean.valueOf(exists).hashCode();
              	                 h *= 1000003;
                 h ^= urlLargeSquare.hashCode();
              	
        cachedHashCode = h;
        hashCodeCalculated = true;
      }
      return cachedHashCode;
    }

    public ProfilePictureBuilder toBuilder() {
      // Copies all three fields, so an unchanged builder rebuilds an equal ProfilePicture.
      return new ProfilePictureBuilder().__typename(this.typename).exists(this.exists).urlLargeSquare(this.urlLargeSquare);
    }

    public static ProfilePictureBuilder builder() {
      return new ProfilePictureBuilder();
    }

    public static final class ProfilePictureBuilder {
      @NotNull
      private String typename;

      /**
       * Left unset, this defaults to false, and build() does not check it.
       */
      private boolean exists;

      @NotNull
      private String urlLargeSquare;

      @NotNull
      public ProfilePictureBuilder __typename(@NotNull String typename) {
        this.typename = typename;
        return this;
      }

      /**
       * Whether it exists
       */
      @NotNull
      public ProfilePictureBuilder exists(boolean exists) {
        this.exists = exists;
        return this;
      }

      /**
       * Url to a square large profile photo
       */
      @NotNull
      public ProfilePictureBuilder urlLargeSquare(@NotNull String urlLargeSquare) {
        this.urlLargeSquare = urlLargeSquare;
        return this;
      }

      @NotNull
      public ProfilePicture build() {
        // Only the two reference fields are checked; exists always has a value.
        Utils.checkNotNull(typename, "__typename == null");
        Utils.checkNotNull(urlLargeSquare, "urlLargeSquare == null");
        return new ProfilePicture(typename, exists, urlLargeSquare);
      }
    }

    public static final class ProfilePictureMapper implements ResponseFieldMapper<ProfilePicture> {
      @Override
      public ProfilePicture map(ResponseReader reader) {
        final String typename = reader.readString(FIELDS[0]);
        // The boxed Boolean from the reader is unboxed here into the primitive field.
        final boolean exists = reader.readBoolean(FIELDS[1]).booleanValue();
        final String urlLargeSquare = reader.readString(FIELDS[2]);
        // The constructor null-checks typename and urlLargeSquare as read from the reply.
        return new ProfilePicture(typename, exists, urlLargeSquare);
      }
    }
  }

  public static final class ContactsQueryBuilder {
    /**
     * The builder holds no state, so each build() returns a new query equal in behaviour to any
     * other.
     */
    public ContactsQuery build() {
      return new ContactsQuery();
    }
  }
}
