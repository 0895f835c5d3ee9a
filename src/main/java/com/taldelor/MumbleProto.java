/*
 * Builds the protocol's descriptor at class load by parsing SCHEMA. Each message class keeps one
 * array of field values, read and written by index through Fields, and its Bld builder copies that
 * array into an immutable Msg. Reflection ties the parts together: builder() finds a message's
 * nested builder, table() finds its accessor table by field name, and read() finds the message
 * class from the descriptor's name. write and read frame messages on Data streams, and a frame's
 * type index is the message's position among the top-level SCHEMA messages. Enum constants take
 * their wire numbers from the descriptor by declaration order.
 */
package com.taldelor;

import com.google.protobuf.ByteString;
import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.Internal;
import com.google.protobuf.Message;
import com.google.protobuf.ProtocolMessageEnum;
import com.google.protobuf.UnknownFieldSet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice channel protocol: Mumble's messages as the voice SDK extends them, in the form that
 * MumbleProtoDescriptorAssigner and the *TypeMap maps bind (protobuf-java 2.5.0 GeneratedMessage classes with
 * <Msg>Builder builders, static descriptors and accessor tables). Hand-written: the descriptor
 * is built from SCHEMA, which declares only the fields the client and the stand-in server use, as
 * the leading fields of each accessor table's name list (FieldAccessorTable binds descriptor
 * fields to those names by position and leaves the names past the last field unused); messages
 * nothing sends keep no fields. Values are kept by field index (Fields); the typed accessors the
 * tables look up are written for the declared fields.
 * <p>
 * On the wire each message is a frame: its index among this file's messages (2 bytes), the length
 * (4 bytes), then the message.
 */
public final class MumbleProto {

	/** "Message field:type…" or "enum Enum Value=number…"; a nested type is Parent.Type; "*": repeated. */
	private static final String[] SCHEMA = {
		"enum VersionType VERSION_UNKNOWN=0",
		"enum PingType PING_UNKNOWN=0",
		"VersionInfo",
		"TunnelPacket packet:bytes",
		"Authenticate username:string password:string",
		"PingStats",
		"UdpVoice", "UdpVoice.UserVoice",
		"Reject type:RejectType reason:string", "enum Reject.RejectType None=0 WrongUserPW=3 UsernameInUse=5",
		"ServerConfig",
		"ServerSync session:uint32",
		"ChannelRemove channel_id:uint32",
		"ChannelState channel_id:uint32 parent:uint32 name:string",
		"UserRemove session:uint32",
		"UserState session:uint32 actor:uint32 name:string user_id:uint32 channel_id:uint32 mute:bool deaf:bool"
				+ " suppress:bool self_mute:bool self_deaf:bool",
		"BanList", "BanList.BanEntry",
		"TextMessage actor:uint32 *session:uint32 *channel_id:uint32 *tree_id:uint32 message:string",
		"PermissionDenied", "enum PermissionDenied.PermissionDeniedType Permission=1",
		"ChannelAcl", "ChannelAcl.ChannelGroup", "ChannelAcl.ChannelAclEntry",
		"QueryUsers *ids:uint32 *names:string",
		"CryptSetup",
		"ContextActionMessage", "enum ContextActionMessage.ContextActionType Add=0",
		"UserContextAction",
		"UserList", "UserList.UserListEntry",
		"VoiceTargetMessage", "VoiceTargetMessage.VoiceTargetEntry",
		"PermissionQuery",
		"CodecVersion",
		"UserStats", "UserStats.UserStatsQuality",
		"AudioState",
		"CommentUpdate",
		"TalkState channelid:uint32 type:TalkStateType actor:uint32 session_id:uint32 member_type:uint32"
				+ " talk_mode:uint32",
		"enum TalkState.TalkStateType StartTalking=0 StopTalking=1 ChangeMemberType=2 ChangeTalkMode=3",
	};

	/**
	 * Set by the assigner passed to internalBuildGeneratedFileFrom, not by this class's own
	 * statements. getDescriptor, read and every ProtoEnum lookup start from it.
	 */
	static Descriptors.FileDescriptor fileDescriptor;
	/**
	 * One descriptor per message, named after the message in lower camel case; these fields are
	 * not final and get their values outside this class's own code.
	 */
	static Descriptors.Descriptor versionInfoDescriptor, tunnelPacketDescriptor, authenticateDescriptor,
			pingStatsDescriptor, udpVoiceDescriptor, userVoiceDescriptor, rejectDescriptor, serverConfigDescriptor,
			serverSyncDescriptor, channelRemoveDescriptor, channelStateDescriptor, userRemoveDescriptor,
			userStateDescriptor, banListDescriptor, banEntryDescriptor, textMessageDescriptor,
			permissionDeniedDescriptor, channelAclDescriptor, channelGroupDescriptor, channelAclEntryDescriptor,
			queryUsersDescriptor, cryptSetupDescriptor, contextActionMessageDescriptor, userContextActionDescriptor,
			userListDescriptor, userListEntryDescriptor, voiceTargetMessageDescriptor, voiceTargetEntryDescriptor,
			permissionQueryDescriptor, codecVersionDescriptor, userStatsDescriptor, userStatsQualityDescriptor,
			audioStateDescriptor, commentUpdateDescriptor, talkStateDescriptor;
	/**
	 * table() reads these by reflection, turning a class's simple name into the field name
	 * (UserState gives userStateFieldAccessorTable). Renaming a message class or one of these
	 * fields therefore fails at run time with IllegalStateException, not at compile time.
	 */
	static GeneratedMessage.FieldAccessorTable versionInfoFieldAccessorTable, tunnelPacketFieldAccessorTable,
			authenticateFieldAccessorTable, pingStatsFieldAccessorTable, udpVoiceFieldAccessorTable,
			userVoiceFieldAccessorTable, rejectFieldAccessorTable, serverConfigFieldAccessorTable,
			serverSyncFieldAccessorTable, channelRemoveFieldAccessorTable, channelStateFieldAccessorTable,
			userRemoveFieldAccessorTable, userStateFieldAccessorTable, banListFieldAccessorTable,
			banEntryFieldAccessorTable, textMessageFieldAccessorTable, permissionDeniedFieldAccessorTable,
			channelAclFieldAccessorTable, channelGroupFieldAccessorTable, channelAclEntryFieldAccessorTable,
			queryUsersFieldAccessorTable, cryptSetupFieldAccessorTable, contextActionMessageFieldAccessorTable,
			userContextActionFieldAccessorTable, userListFieldAccessorTable, userListEntryFieldAccessorTable,
			voiceTargetMessageFieldAccessorTable, voiceTargetEntryFieldAccessorTable,
			permissionQueryFieldAccessorTable, codecVersionFieldAccessorTable, userStatsFieldAccessorTable,
			userStatsQualityFieldAccessorTable, audioStateFieldAccessorTable, commentUpdateFieldAccessorTable,
			talkStateFieldAccessorTable;

	static {
		// The descriptor is assembled in code as a FileDescriptorProto, and the built
		// FileDescriptor reports this name and package.
		DescriptorProtos.FileDescriptorProto.Builder file = DescriptorProtos.FileDescriptorProto.newBuilder()
				.setName("Mumble.proto").setPackage("MumbleProto");
		// Holds message builders by dotted path and is filled as lines are read, so a nested
		// type's line must come after its parent's line; otherwise the lookup gives null and the
		// type lands at file level.
		Map<String, DescriptorProtos.DescriptorProto.Builder> messages = new HashMap<>();
		for (String line : SCHEMA) {
			// Words are split on single spaces. A doubled space yields an empty word, which has no
			// ":" or "=" part and throws below; in a static initializer that makes the class fail
			// to load.
			String[] words = line.split(" ");
			boolean isEnum = words[0].equals("enum");
			String path = words[isEnum ? 1 : 0];
			// Example: "Reject.RejectType" has dot 6, so the parent is the builder stored under
			// "Reject" and the simple name is "RejectType". A top-level "Reject" has dot -1, so
			// substring(dot + 1) keeps the whole name.
			int dot = path.lastIndexOf('.');
			DescriptorProtos.DescriptorProto.Builder parent = dot < 0 ? null : messages.get(path.substring(0, dot));
			if (isEnum) {
				DescriptorProtos.EnumDescriptorProto.Builder e = (parent == null ? file.addEnumTypeBuilder()
						: parent.addEnumTypeBuilder()).setName(path.substring(dot + 1));
				// Values keep their SCHEMA order, and ProtoEnum.getNumber relies on it. For
				// RejectType the values are None=0, WrongUserPW=3 and UsernameInUse=5, so ordinal
				// 1 maps to number 3.
				for (int i = 2; i < words.length; i++) {
					String[] value = words[i].split("=");
					e.addValueBuilder().setName(value[0]).setNumber(Integer.parseInt(value[1]));
				}
				continue;
			}
			DescriptorProtos.DescriptorProto.Builder m = (parent == null ? file.addMessageTypeBuilder()
					: parent.addNestedTypeBuilder()).setName(path.substring(dot + 1));
			// Stored before its fields are read, so that later lines such as "UdpVoice.UserVoice"
			// can find this builder as their parent.
			messages.put(path, m);
			// The field number is the word's position, so numbers start at 1 and a field's index
			// in the descriptor and in Fields.values is its number minus one. In UserState,
			// self_deaf is field 10 and index 9.
			for (int i = 1; i < words.length; i++) {
				// A leading * marks a repeated field and every other field is optional;
				// "*session:uint32" is a repeated uint32 field named session.
				boolean repeated = words[i].startsWith("*");
				String[] field = words[i].substring(repeated ? 1 : 0).split(":");
				DescriptorProtos.FieldDescriptorProto.Builder f = m.addFieldBuilder().setName(field[0]).setNumber(i)
						.setLabel(repeated ? DescriptorProtos.FieldDescriptorProto.Label.LABEL_REPEATED
								: DescriptorProtos.FieldDescriptorProto.Label.LABEL_OPTIONAL);
				// An upper-case type names an enum, given by name only and resolved in the
				// enclosing scope when the file is built, so type:RejectType in Reject finds
				// Reject.RejectType. A lower-case type names a scalar: "uint32" becomes
				// TYPE_UINT32, and an unknown word throws IllegalArgumentException during class
				// loading.
				if (Character.isUpperCase(field[1].charAt(0))) {
					f.setTypeName(field[1]);
				} else {
					f.setType(DescriptorProtos.FieldDescriptorProto.Type.valueOf("TYPE_" + field[1].toUpperCase()));
				}
			}
		}
		// The proto's bytes are passed as an ISO-8859-1 string, which maps each byte to one char
		// so the library gets back the same bytes. No dependency files are given, and the
		// MumbleProtoDescriptorAssigner instance receives the built FileDescriptor.
		Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(
				new String[] { new String(file.build().toByteArray(), StandardCharsets.ISO_8859_1) },
				new Descriptors.FileDescriptor[0], new MumbleProtoDescriptorAssigner());
	}

	private MumbleProto() {
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return fileDescriptor;
	}

	/** Sends m as one frame. */
	public static void write(DataOutputStream out, Message m) throws IOException {
		// Serializing happens outside the lock. The lock on out covers only the writes, so threads
		// sharing one stream never interleave one frame's header with another frame's bytes.
		byte[] bytes = m.toByteArray();
		synchronized (out) {
			// The header is the type index as a 2-byte big-endian short, then the body length as a
			// 4-byte int. PingStats has no fields, so its whole frame is the six bytes 00 03 00 00
			// 00 00: index 3, length 0.
			out.writeShort(m.getDescriptorForType().getIndex());
			out.writeInt(bytes.length);
			out.write(bytes);
			// Flushed after each frame, so a buffered stream passes each message on at once.
			out.flush();
		}
	}

	/** Reads one frame; throws EOFException at the end of the stream. */
	public static Msg read(DataInputStream in) throws IOException {
		// The index is read unsigned, from 0 to 65535, and looked up among top-level message types
		// only. There are 28 of them (0 to 27), so index 28 or above throws
		// IndexOutOfBoundsException.
		Descriptors.Descriptor type = getDescriptor().getMessageTypes().get(in.readUnsignedShort());
		// The 4-byte length sizes the body buffer. readFully blocks until the whole body has
		// arrived, or throws EOFException if the stream ends first.
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		try {
			// The class is found as a nested class of MumbleProto named after the descriptor;
			// index 11 gives UserState and MumbleProto$UserState. Its builder parses the bytes,
			// and build() returns an immutable Msg that the caller casts to the type it expects.
			return builder(Class.forName(MumbleProto.class.getName() + "$" + type.getName())).mergeFrom(bytes).build();
		} catch (ClassNotFoundException e) {
			// A descriptor with no matching class means SCHEMA and the classes below disagree;
			// this is reported as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Serves read() and newBuilderForType. It scans message.getClasses() and instantiates the
	 * first class that is a Bld. Each message class here nests exactly one builder, so nested
	 * messages and enums such as UserVoice or RejectType are passed over. A class with no builder
	 * throws IllegalArgumentException with its name.
	 */
	static Bld<?> builder(Class<?> message) {
		for (Class<?> c : message.getClasses()) {
			if (Bld.class.isAssignableFrom(c)) {
				return (Bld<?>) create(c);
			}
		}
		throw new IllegalArgumentException(message.getName());
	}

	/**
	 * Needs a no-argument constructor, and every message and builder class here has only the
	 * implicit one. Any reflection failure becomes IllegalStateException.
	 */
	static Object create(Class<?> c) {
		try {
			return c.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The accessor table MumbleProtoDescriptorAssigner stored for a message class, e.g. userStateFieldAccessorTable. */
	static GeneratedMessage.FieldAccessorTable table(Class<?> message) {
		// A nested message uses only its own simple name, so UdpVoice.UserVoice looks for
		// userVoiceFieldAccessorTable.
		String name = message.getSimpleName();
		try {
			return (GeneratedMessage.FieldAccessorTable) MumbleProto.class.getDeclaredField(
					Character.toLowerCase(name.charAt(0)) + name.substring(1) + "FieldAccessorTable").get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Searches by wire number, not by ordinal, and returns null when no constant has that number:
	 * RejectType.valueOf(4) is null, while valueOf(3) is WrongUserPW.
	 */
	static <E extends ProtoEnum> E number(E[] values, int number) {
		for (E e : values) {
			if (e.getNumber() == number) {
				return e;
			}
		}
		return null;
	}

	/** Field values of a message or a builder by the field's index in the descriptor; a List for a repeated field. */
	public interface Fields {
		/**
		 * One slot per descriptor field, in declaration order; null means unset.
		 */
		Object[] values();

		Descriptors.Descriptor getDescriptorForType();

		/**
		 * A field counts as set exactly when its slot is non-null, which is why the clear methods
		 * store null.
		 */
		default boolean has(int i) {
			return values()[i] != null;
		}

		/**
		 * An unset field falls back to the descriptor's default: 0 for uint32, false for bool, ""
		 * for string, an empty ByteString for bytes. For an enum field that default is an
		 * EnumValueDescriptor, not the Java enum, so the getType accessors of Reject and TalkState
		 * check has() first. A repeated field has no default here, so repeated accessors use list
		 * instead.
		 */
		default Object get(int i) {
			Object value = values()[i];
			return value != null ? value : getDescriptorForType().getFields().get(i).getDefaultValue();
		}

		@SuppressWarnings("unchecked")
		default <T> List<T> list(int i) {
			// The unchecked cast trusts the accessor to ask for the field's element type. An unset
			// repeated field reads as an immutable empty list.
			List<T> value = (List<T>) values()[i];
			return value != null ? value : Collections.<T>emptyList();
		}
	}

	/**
	 * An immutable message. Bld.buildPartial is the only code here that sets its values and
	 * unknownFields, and each method that needs a builder, a table or a default instance finds it
	 * by reflection from the concrete class.
	 */
	public abstract static class Msg extends GeneratedMessage implements Fields {
		/**
		 * Not shared with any builder: buildPartial gives each message its own copy of the array.
		 */
		private Object[] values;
		private UnknownFieldSet unknownFields;

		public Object[] values() {
			return values;
		}

		@Override
		public UnknownFieldSet getUnknownFields() {
			return unknownFields;
		}

		@Override
		protected FieldAccessorTable internalGetFieldAccessorTable() {
			// The table is looked up by reflection on every call; it is not cached.
			return table(getClass());
		}

		@Override
		public Bld<?> newBuilderForType() {
			// Returns a new builder of the message's own nested builder class, found by builder().
			// The BuilderParent overload below ignores the parent and returns the same kind of
			// builder.
			return builder(getClass());
		}

		@Override
		protected Message.Builder newBuilderForType(BuilderParent parent) {
			return newBuilderForType();
		}

		@Override
		public Message.Builder toBuilder() {
			// A fresh builder filled from this message by the library's generic field-by-field
			// merge.
			return newBuilderForType().mergeFrom(this);
		}

		@Override
		public Msg getDefaultInstanceForType() {
			// Builds a new empty message on each call, so two default instances have equal
			// contents but are different objects.
			return newBuilderForType().buildPartial();
		}
	}

	/**
	 * The mutable counterpart of Msg. Setters write into values by field index and return this
	 * typed as B, so calls chain on the concrete builder class.
	 */
	public abstract static class Bld<B extends Bld<B>> extends GeneratedMessage.Builder<B> implements Fields {
		private Object[] values;

		public Object[] values() {
			// Allocated on first use and sized from the descriptor: 10 slots for UserState, none
			// for a field-less message such as PingStats.
			if (values == null) {
				values = new Object[getDescriptorForType().getFields().size()];
			}
			return values;
		}

		@Override
		protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			// A builder is nested in its message class, so the enclosing class gives the table's
			// name.
			return table(getClass().getEnclosingClass());
		}

		@Override
		public Msg buildPartial() {
			// The message is instantiated reflectively. The builder can set the message's private
			// fields because both classes are nested in MumbleProto.
			Msg m = (Msg) create(getClass().getEnclosingClass());
			m.values = values().clone();
			// clone() is shallow: the boxed scalars are immutable, but lists would still be
			// shared. Each list is therefore copied into an unmodifiable list, so later add or set
			// calls on this builder leave the built message unchanged.
			for (int i = 0; i < m.values.length; i++) {
				if (m.values[i] instanceof List) {
					m.values[i] = Collections.unmodifiableList(new ArrayList<Object>((List<?>) m.values[i]));
				}
			}
			// The builder's unknown fields carry over to the message.
			m.unknownFields = getUnknownFields();
			return m;
		}

		/** Every field is optional, so any message is complete. */
		@Override
		public Msg build() {
			return buildPartial();
		}

		@Override
		public Msg getDefaultInstanceForType() {
			// The default comes from a fresh, empty builder of the enclosing message, as in Msg.
			return builder(getClass().getEnclosingClass()).buildPartial();
		}

		@SuppressWarnings("unchecked")
		B set(int i, Object value) {
			// Passing null clears the field. onChanged lets the library notify a parent builder,
			// if there is one.
			values()[i] = value;
			onChanged();
			return (B) this;
		}

		@SuppressWarnings("unchecked")
		B add(int i, Object value) {
			// The first add creates a mutable list, and storing it again through set gives the
			// same onChanged notice as any other change. For example, addSession(5) then
			// addSession(7) leaves [5, 7] in slot 1.
			if (values()[i] == null) {
				values[i] = new ArrayList<Object>();
			}
			((List<Object>) values[i]).add(value);
			return set(i, values[i]);
		}

		@SuppressWarnings("unchecked")
		B set(int i, int index, Object value) {
			((List<Object>) values()[i]).set(index, value);
			return set(i, values[i]);
		}
	}

	/** An enum of this file: its descriptor is found by name, its numbers are those of SCHEMA, in order. */
	public interface ProtoEnum extends ProtocolMessageEnum {
		/**
		 * The number is looked up by ordinal among the descriptor's values, so the Java constants
		 * must be declared in SCHEMA order: RejectType.UsernameInUse has ordinal 2 and gets number
		 * 5.
		 */
		default int getNumber() {
			return getDescriptorForType().getValues().get(((Enum<?>) this).ordinal()).getNumber();
		}

		default Descriptors.EnumValueDescriptor getValueDescriptor() {
			return getDescriptorForType().getValues().get(((Enum<?>) this).ordinal());
		}

		/**
		 * A top-level enum is found on the file. A nested enum is found on its enclosing message,
		 * and that message is looked up by simple name among top-level messages only; each nested
		 * enum here sits directly in a top-level message.
		 */
		default Descriptors.EnumDescriptor getDescriptorForType() {
			Class<?> owner = getClass().getEnclosingClass();
			String name = getClass().getSimpleName();
			return owner == MumbleProto.class ? getDescriptor().findEnumTypeByName(name)
					: getDescriptor().findMessageTypeByName(owner.getSimpleName()).findEnumTypeByName(name);
		}
	}

	public enum VersionType implements ProtoEnum {
		VERSION_UNKNOWN;

		private static final Internal.EnumLiteMap<VersionType> internalValueMap = new VersionTypeMap();

		/**
		 * Looks the constant up by wire number: 0 gives VERSION_UNKNOWN, and any other number
		 * gives null.
		 */
		public static VersionType valueOf(int value) { return number(values(), value); }
		public static VersionType valueOf(Descriptors.EnumValueDescriptor desc) {
			// Passes the descriptor's number to internalValueMap.
			return internalValueMap.findValueByNumber(desc.getNumber());
		}
	}

	public enum PingType implements ProtoEnum {
		PING_UNKNOWN;

		private static final Internal.EnumLiteMap<PingType> internalValueMap = new PingTypeMap();

		public static PingType valueOf(int value) { return number(values(), value); }
		public static PingType valueOf(Descriptors.EnumValueDescriptor desc) {
			return internalValueMap.findValueByNumber(desc.getNumber());
		}
	}

	/**
	 * Declares no fields, so it frames with an empty body. It has no static newBuilder; builder()
	 * or new VersionInfoBuilder() makes one.
	 */
	public static final class VersionInfo extends Msg {
		public static final class VersionInfoBuilder extends Bld<VersionInfoBuilder> {}
	}

	public interface TunnelPacketOrBuilder extends Fields {
		/**
		 * Index 0 is field 1, packet; when unset it reads as an empty ByteString.
		 */
		default ByteString getPacket() { return (ByteString) get(0); }
		default boolean hasPacket() { return has(0); }
	}

	public static final class TunnelPacket extends Msg implements TunnelPacketOrBuilder {
		public static TunnelPacketBuilder newBuilder() { return new TunnelPacketBuilder(); }

		public static final class TunnelPacketBuilder extends Bld<TunnelPacketBuilder>
				implements TunnelPacketOrBuilder {
			/**
			 * clearPacket stores null, so hasPacket becomes false.
			 */
			public TunnelPacketBuilder setPacket(ByteString value) { return set(0, value); }
			public TunnelPacketBuilder clearPacket() { return set(0, null); }
		}
	}

	public interface AuthenticateOrBuilder extends Fields {
		/**
		 * Indexes 0 and 1 hold username and password, fields 1 and 2. Unset ones read as empty
		 * strings, and has() tells an unset string from an empty one.
		 */
		default String getUsername() { return (String) get(0); }
		default boolean hasUsername() { return has(0); }
		default String getPassword() { return (String) get(1); }
		default boolean hasPassword() { return has(1); }
	}

	public static final class Authenticate extends Msg implements AuthenticateOrBuilder {
		public static AuthenticateBuilder newBuilder() { return new AuthenticateBuilder(); }

		public static final class AuthenticateBuilder extends Bld<AuthenticateBuilder>
				implements AuthenticateOrBuilder {
			public AuthenticateBuilder setUsername(String value) { return set(0, value); }
			public AuthenticateBuilder clearUsername() { return set(0, null); }
			public AuthenticateBuilder setPassword(String value) { return set(1, value); }
			public AuthenticateBuilder clearPassword() { return set(1, null); }
		}
	}

	public static final class PingStats extends Msg {
		public static final class PingStatsBuilder extends Bld<PingStatsBuilder> {}
	}

	public static final class UdpVoice extends Msg {
		public static final class UdpVoiceBuilder extends Bld<UdpVoiceBuilder> {}

		/**
		 * A nested message: its descriptor sits under UdpVoice, but its table is still found by
		 * the simple name UserVoice.
		 */
		public static final class UserVoice extends Msg {
			public static final class UserVoiceBuilder extends Bld<UserVoiceBuilder> {}
		}
	}

	public interface RejectOrBuilder extends Fields {
		/**
		 * An unset type reads as None, the value numbered 0.
		 */
		default Reject.RejectType getType() { return has(0) ? (Reject.RejectType) get(0) : Reject.RejectType.None; }
		default boolean hasType() { return has(0); }
		default String getReason() { return (String) get(1); }
		default boolean hasReason() { return has(1); }
	}

	public static final class Reject extends Msg implements RejectOrBuilder {
		public static RejectBuilder newBuilder() { return new RejectBuilder(); }

		public enum RejectType implements ProtoEnum {
			None, WrongUserPW, UsernameInUse;

			private static final Internal.EnumLiteMap<RejectType> internalValueMap = new RejectTypeMap();

			public static RejectType valueOf(int value) { return number(values(), value); }
			public static RejectType valueOf(Descriptors.EnumValueDescriptor desc) {
				return internalValueMap.findValueByNumber(desc.getNumber());
			}
		}

		public static final class RejectBuilder extends Bld<RejectBuilder> implements RejectOrBuilder {
			/**
			 * Stores the Java enum constant itself; passing null clears the field, as clearType
			 * does.
			 */
			public RejectBuilder setType(RejectType value) { return set(0, value); }
			public RejectBuilder clearType() { return set(0, null); }
			public RejectBuilder setReason(String value) { return set(1, value); }
			public RejectBuilder clearReason() { return set(1, null); }
		}
	}

	public static final class ServerConfig extends Msg {
		public static final class ServerConfigBuilder extends Bld<ServerConfigBuilder> {}
	}

	public interface ServerSyncOrBuilder extends Fields {
		/**
		 * Unboxes the stored Integer, or 0 when unset. The field is uint32 on the wire, so values
		 * above 2147483647 come back negative in Java.
		 */
		default int getSession() { return (Integer) get(0); }
		default boolean hasSession() { return has(0); }
	}

	public static final class ServerSync extends Msg implements ServerSyncOrBuilder {
		public static ServerSyncBuilder newBuilder() { return new ServerSyncBuilder(); }

		public static final class ServerSyncBuilder extends Bld<ServerSyncBuilder> implements ServerSyncOrBuilder {
			public ServerSyncBuilder setSession(int value) { return set(0, value); }
			public ServerSyncBuilder clearSession() { return set(0, null); }
		}
	}

	public interface ChannelRemoveOrBuilder extends Fields {
		default int getChannelId() { return (Integer) get(0); }
		default boolean hasChannelId() { return has(0); }
	}

	public static final class ChannelRemove extends Msg implements ChannelRemoveOrBuilder {
		public static final class ChannelRemoveBuilder extends Bld<ChannelRemoveBuilder>
				implements ChannelRemoveOrBuilder {
			public ChannelRemoveBuilder setChannelId(int value) { return set(0, value); }
			public ChannelRemoveBuilder clearChannelId() { return set(0, null); }
		}
	}

	/**
	 * channel_id, parent and name are fields 1 to 3, at indexes 0 to 2.
	 */
	public interface ChannelStateOrBuilder extends Fields {
		default int getChannelId() { return (Integer) get(0); }
		default boolean hasChannelId() { return has(0); }
		default int getParent() { return (Integer) get(1); }
		default boolean hasParent() { return has(1); }
		default String getName() { return (String) get(2); }
		default boolean hasName() { return has(2); }
	}

	public static final class ChannelState extends Msg implements ChannelStateOrBuilder {
		public static ChannelStateBuilder newBuilder() { return new ChannelStateBuilder(); }

		public static final class ChannelStateBuilder extends Bld<ChannelStateBuilder>
				implements ChannelStateOrBuilder {
			public ChannelStateBuilder setChannelId(int value) { return set(0, value); }
			public ChannelStateBuilder clearChannelId() { return set(0, null); }
			public ChannelStateBuilder setParent(int value) { return set(1, value); }
			public ChannelStateBuilder clearParent() { return set(1, null); }
			public ChannelStateBuilder setName(String value) { return set(2, value); }
			public ChannelStateBuilder clearName() { return set(2, null); }
		}
	}

	public interface UserRemoveOrBuilder extends Fields {
		default int getSession() { return (Integer) get(0); }
		default boolean hasSession() { return has(0); }
	}

	public static final class UserRemove extends Msg implements UserRemoveOrBuilder {
		public static UserRemoveBuilder newBuilder() { return new UserRemoveBuilder(); }

		public static final class UserRemoveBuilder extends Bld<UserRemoveBuilder> implements UserRemoveOrBuilder {
			public UserRemoveBuilder setSession(int value) { return set(0, value); }
			public UserRemoveBuilder clearSession() { return set(0, null); }
		}
	}

	/**
	 * The ten fields sit at indexes 0 to 9 in SCHEMA order, from session to self_deaf.
	 */
	public interface UserStateOrBuilder extends Fields {
		default int getSession() { return (Integer) get(0); }
		default boolean hasSession() { return has(0); }
		default int getActor() { return (Integer) get(1); }
		default boolean hasActor() { return has(1); }
		default String getName() { return (String) get(2); }
		default boolean hasName() { return has(2); }
		default int getUserId() { return (Integer) get(3); }
		default boolean hasUserId() { return has(3); }
		default int getChannelId() { return (Integer) get(4); }
		default boolean hasChannelId() { return has(4); }
		/**
		 * Bool fields unbox the stored Boolean, or false when unset; has() tells an explicit false
		 * from no value.
		 */
		default boolean getMute() { return (Boolean) get(5); }
		default boolean hasMute() { return has(5); }
		default boolean getDeaf() { return (Boolean) get(6); }
		default boolean hasDeaf() { return has(6); }
		default boolean getSuppress() { return (Boolean) get(7); }
		default boolean hasSuppress() { return has(7); }
		default boolean getSelfMute() { return (Boolean) get(8); }
		default boolean hasSelfMute() { return has(8); }
		default boolean getSelfDeaf() { return (Boolean) get(9); }
		default boolean hasSelfDeaf() { return has(9); }
	}

	public static final class UserState extends Msg implements UserStateOrBuilder {
		public static UserStateBuilder newBuilder() { return new UserStateBuilder(); }

		public static final class UserStateBuilder extends Bld<UserStateBuilder> implements UserStateOrBuilder {
			/**
			 * Each int is boxed into its slot, and get() casts it back to Integer, so a slot's
			 * stored type must match the field's Java type.
			 */
			public UserStateBuilder setSession(int value) { return set(0, value); }
			public UserStateBuilder clearSession() { return set(0, null); }
			public UserStateBuilder setActor(int value) { return set(1, value); }
			public UserStateBuilder clearActor() { return set(1, null); }
			public UserStateBuilder setName(String value) { return set(2, value); }
			public UserStateBuilder clearName() { return set(2, null); }
			public UserStateBuilder setUserId(int value) { return set(3, value); }
			public UserStateBuilder clearUserId() { return set(3, null); }
			public UserStateBuilder setChannelId(int value) { return set(4, value); }
			public UserStateBuilder clearChannelId() { return set(4, null); }
			public UserStateBuilder setMute(boolean value) { return set(5, value); }
			public UserStateBuilder clearMute() { return set(5, null); }
			public UserStateBuilder setDeaf(boolean value) { return set(6, value); }
			public UserStateBuilder clearDeaf() { return set(6, null); }
			public UserStateBuilder setSuppress(boolean value) { return set(7, value); }
			public UserStateBuilder clearSuppress() { return set(7, null); }
			public UserStateBuilder setSelfMute(boolean value) { return set(8, value); }
			public UserStateBuilder clearSelfMute() { return set(8, null); }
			public UserStateBuilder setSelfDeaf(boolean value) { return set(9, value); }
			public UserStateBuilder clearSelfDeaf() { return set(9, null); }
		}
	}

	public static final class BanList extends Msg {
		public static final class BanListBuilder extends Bld<BanListBuilder> {}

		public static final class BanEntry extends Msg {
			public static final class BanEntryBuilder extends Bld<BanEntryBuilder> {}
		}
	}

	/**
	 * actor is at index 0, the three repeated fields at indexes 1 to 3, and message at index 4.
	 */
	public interface TextMessageOrBuilder extends Fields {
		default int getActor() { return (Integer) get(0); }
		default boolean hasActor() { return has(0); }
		/**
		 * Returns the list itself: unmodifiable when read from a message, and the live list that
		 * add and set change when read from a builder.
		 */
		default List<Integer> getSessionList() { return list(1); }
		/**
		 * Unboxes one element; an out-of-range index throws IndexOutOfBoundsException, which
		 * includes any index on an unset list.
		 */
		default int getSession(int index) { return getSessionList().get(index); }
		default int getSessionCount() { return getSessionList().size(); }
		default List<Integer> getChannelIdList() { return list(2); }
		default int getChannelId(int index) { return getChannelIdList().get(index); }
		default int getChannelIdCount() { return getChannelIdList().size(); }
		default List<Integer> getTreeIdList() { return list(3); }
		default int getTreeId(int index) { return getTreeIdList().get(index); }
		default int getTreeIdCount() { return getTreeIdList().size(); }
		default String getMessage() { return (String) get(4); }
		default boolean hasMessage() { return has(4); }
	}

	public static final class TextMessage extends Msg implements TextMessageOrBuilder {
		public static TextMessageBuilder newBuilder() { return new TextMessageBuilder(); }

		public static final class TextMessageBuilder extends Bld<TextMessageBuilder> implements TextMessageOrBuilder {
			public TextMessageBuilder setActor(int value) { return set(0, value); }
			public TextMessageBuilder clearActor() { return set(0, null); }
			/**
			 * index must refer to an element already added with addSession.
			 */
			public TextMessageBuilder setSession(int index, int value) { return set(1, index, value); }
			public TextMessageBuilder addSession(int value) { return add(1, value); }
			public TextMessageBuilder clearSession() { return set(1, null); }
			public TextMessageBuilder setChannelId(int index, int value) { return set(2, index, value); }
			public TextMessageBuilder addChannelId(int value) { return add(2, value); }
			public TextMessageBuilder clearChannelId() { return set(2, null); }
			public TextMessageBuilder setTreeId(int index, int value) { return set(3, index, value); }
			public TextMessageBuilder addTreeId(int value) { return add(3, value); }
			public TextMessageBuilder clearTreeId() { return set(3, null); }
			public TextMessageBuilder setMessage(String value) { return set(4, value); }
			public TextMessageBuilder clearMessage() { return set(4, null); }
		}
	}

	public static final class PermissionDenied extends Msg {
		public enum PermissionDeniedType implements ProtoEnum {
			/**
			 * The only constant, numbered 1, so valueOf(0) gives null.
			 */
			Permission;

			private static final Internal.EnumLiteMap<PermissionDeniedType> internalValueMap =
					new PermissionDeniedTypeMap();

			public static PermissionDeniedType valueOf(int value) { return number(values(), value); }
			public static PermissionDeniedType valueOf(Descriptors.EnumValueDescriptor desc) {
				return internalValueMap.findValueByNumber(desc.getNumber());
			}
		}

		public static final class PermissionDeniedBuilder extends Bld<PermissionDeniedBuilder> {}
	}

	public static final class ChannelAcl extends Msg {
		public static final class ChannelAclBuilder extends Bld<ChannelAclBuilder> {}

		public static final class ChannelGroup extends Msg {
			public static final class ChannelGroupBuilder extends Bld<ChannelGroupBuilder> {}
		}

		public static final class ChannelAclEntry extends Msg {
			public static final class ChannelAclEntryBuilder extends Bld<ChannelAclEntryBuilder> {}
		}
	}

	public interface QueryUsersOrBuilder extends Fields {
		/**
		 * ids is field 1 and names is field 2; each reads as an empty list when unset.
		 */
		default List<Integer> getIdsList() { return list(0); }
		default int getIds(int index) { return getIdsList().get(index); }
		default int getIdsCount() { return getIdsList().size(); }
		default List<String> getNamesList() { return list(1); }
		default String getNames(int index) { return getNamesList().get(index); }
		default int getNamesCount() { return getNamesList().size(); }
	}

	public static final class QueryUsers extends Msg implements QueryUsersOrBuilder {
		public static QueryUsersBuilder newBuilder() { return new QueryUsersBuilder(); }

		public static final class QueryUsersBuilder extends Bld<QueryUsersBuilder> implements QueryUsersOrBuilder {
			public QueryUsersBuilder setIds(int index, int value) { return set(0, index, value); }
			public QueryUsersBuilder addIds(int value) { return add(0, value); }
			public QueryUsersBuilder clearIds() { return set(0, null); }
			public QueryUsersBuilder setNames(int index, String value) { return set(1, index, value); }
			public QueryUsersBuilder addNames(String value) { return add(1, value); }
			public QueryUsersBuilder clearNames() { return set(1, null); }
		}
	}

	public static final class CryptSetup extends Msg {
		public static final class CryptSetupBuilder extends Bld<CryptSetupBuilder> {}
	}

	public static final class ContextActionMessage extends Msg {
		public enum ContextActionType implements ProtoEnum {
			Add;

			/**
			 * ContextActionTypeMap calls valueOf(int), so a descriptor lookup ends in the same
			 * linear search by number.
			 */
			private static final Internal.EnumLiteMap<ContextActionType> internalValueMap = new ContextActionTypeMap();

			public static ContextActionType valueOf(int value) { return number(values(), value); }
			public static ContextActionType valueOf(Descriptors.EnumValueDescriptor desc) {
				return internalValueMap.findValueByNumber(desc.getNumber());
			}
		}

		public static final class ContextActionMessageBuilder extends Bld<ContextActionMessageBuilder> {}
	}

	public static final class UserContextAction extends Msg {
		public static final class UserContextActionBuilder extends Bld<UserContextActionBuilder> {}
	}

	public static final class UserList extends Msg {
		public static final class UserListBuilder extends Bld<UserListBuilder> {}

		public static final class UserListEntry extends Msg {
			public static final class UserListEntryBuilder extends Bld<UserListEntryBuilder> {}
		}
	}

	public static final class VoiceTargetMessage extends Msg {
		public static final class VoiceTargetMessageBuilder extends Bld<VoiceTargetMessageBuilder> {}

		public static final class VoiceTargetEntry extends Msg {
			public static final class VoiceTargetEntryBuilder extends Bld<VoiceTargetEntryBuilder> {}
		}
	}

	public static final class PermissionQuery extends Msg {
		public static final class PermissionQueryBuilder extends Bld<PermissionQueryBuilder> {}
	}

	public static final class CodecVersion extends Msg {
		public static final class CodecVersionBuilder extends Bld<CodecVersionBuilder> {}
	}

	public static final class UserStats extends Msg {
		public static final class UserStatsBuilder extends Bld<UserStatsBuilder> {}

		public static final class UserStatsQuality extends Msg {
			public static final class UserStatsQualityBuilder extends Bld<UserStatsQualityBuilder> {}
		}
	}

	public static final class AudioState extends Msg {
		public static final class AudioStateBuilder extends Bld<AudioStateBuilder> {}
	}

	public static final class CommentUpdate extends Msg {
		public static final class CommentUpdateBuilder extends Bld<CommentUpdateBuilder> {}
	}

	/**
	 * channelid is at index 0, type at 1, actor at 2, session_id at 3, member_type at 4 and
	 * talk_mode at 5.
	 */
	public interface TalkStateOrBuilder extends Fields {
		default int getChannelid() { return (Integer) get(0); }
		default boolean hasChannelid() { return has(0); }
		/**
		 * An unset type falls back to StartTalking, number 0, rather than the descriptor's
		 * EnumValueDescriptor default.
		 */
		default TalkState.TalkStateType getType() {
			return has(1) ? (TalkState.TalkStateType) get(1) : TalkState.TalkStateType.StartTalking;
		}
		default boolean hasType() { return has(1); }
		default int getActor() { return (Integer) get(2); }
		default boolean hasActor() { return has(2); }
		/**
		 * Field session_id is exposed under the accessor name SessionID.
		 */
		default int getSessionID() { return (Integer) get(3); }
		default boolean hasSessionID() { return has(3); }
		default int getMemberType() { return (Integer) get(4); }
		default boolean hasMemberType() { return has(4); }
		default int getTalkMode() { return (Integer) get(5); }
		default boolean hasTalkMode() { return has(5); }
	}

	public static final class TalkState extends Msg implements TalkStateOrBuilder {
		public static TalkStateBuilder newBuilder() { return new TalkStateBuilder(); }

		public enum TalkStateType implements ProtoEnum {
			/**
			 * Declared in SCHEMA order, so ordinals 0 to 3 map to numbers 0 to 3.
			 */
			StartTalking, StopTalking, ChangeMemberType, ChangeTalkMode;

			private static final Internal.EnumLiteMap<TalkStateType> internalValueMap = new TalkStateTypeMap();

			public static TalkStateType valueOf(int value) { return number(values(), value); }
			public static TalkStateType valueOf(Descriptors.EnumValueDescriptor desc) {
				return internalValueMap.findValueByNumber(desc.getNumber());
			}
		}

		public static final class TalkStateBuilder extends Bld<TalkStateBuilder> implements TalkStateOrBuilder {
			public TalkStateBuilder setChannelid(int value) { return set(0, value); }
			public TalkStateBuilder clearChannelid() { return set(0, null); }
			/**
			 * Stores the TalkStateType constant; a null argument clears the field, as clearType
			 * does.
			 */
			public TalkStateBuilder setType(TalkStateType value) { return set(1, value); }
			public TalkStateBuilder clearType() { return set(1, null); }
			public TalkStateBuilder setActor(int value) { return set(2, value); }
			public TalkStateBuilder clearActor() { return set(2, null); }
			public TalkStateBuilder setSessionID(int value) { return set(3, value); }
			public TalkStateBuilder clearSessionID() { return set(3, null); }
			public TalkStateBuilder setMemberType(int value) { return set(4, value); }
			public TalkStateBuilder clearMemberType() { return set(4, null); }
			public TalkStateBuilder setTalkMode(int value) { return set(5, value); }
			public TalkStateBuilder clearTalkMode() { return set(5, null); }
		}
	}
}
