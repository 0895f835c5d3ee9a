/*
 * Fills MumbleProto's static descriptor and reflection fields once protobuf has built the file
 * descriptor, acting as the assigner callback the protobuf library invokes. The single method
 * stores the root, then fetches each top-level message type by its declared position and each
 * nested type by its position inside its parent. For every type it builds a
 * GeneratedMessage.FieldAccessorTable, which ties the descriptor's fields to the generated message
 * and builder classes. All results go into shared static fields on MumbleProto. Nested lookups
 * read parent fields that were set a few statements earlier, so the order of the assignments
 * matters.
 */
package com.taldelor;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage;

/**
 * Holds no state of its own; everything it computes is written into static fields of MumbleProto.
 */
class MumbleProtoDescriptorAssigner implements Descriptors.FileDescriptor.InternalDescriptorAssigner {

    @Override // com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner
    public ExtensionRegistry assignDescriptors(Descriptors.FileDescriptor root) {
        // Stored before any type lookup. Every later lookup goes through
        // MumbleProto.getDescriptor() rather than through the root parameter.
        MumbleProto.fileDescriptor = root;
        // getMessageTypes() lists only top-level messages, in the order they are declared in the
        // .proto file, so index 0 is the first declared message. Inserting a message earlier in
        // the schema shifts every later index, so these numbers must track the schema order.
        MumbleProto.versionInfoDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(0);
        // The name array is positional: entry i names field i of the descriptor, and protobuf
        // derives accessor method names from it by reflection. For example, "Version" at index 0
        // is resolved as getVersion and hasVersion on VersionInfo, and as setVersion and
        // clearVersion on VersionInfoBuilder. A missing, misordered or misspelled name binds the
        // wrong method or fails when the accessors are resolved.
        MumbleProto.versionInfoFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.versionInfoDescriptor, new String[]{"Version", "Release", "Os", "OsVersion"}, MumbleProto.VersionInfo.class, MumbleProto.VersionInfo.VersionInfoBuilder.class);
        // Each pair of statements from here on repeats the same pattern: look up the descriptor by
        // index, then build its accessor table with the matching message and builder classes.
        MumbleProto.tunnelPacketDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(1);
        MumbleProto.tunnelPacketFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.tunnelPacketDescriptor, new String[]{"Packet"}, MumbleProto.TunnelPacket.class, MumbleProto.TunnelPacket.TunnelPacketBuilder.class);
        MumbleProto.authenticateDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(2);
        MumbleProto.authenticateFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.authenticateDescriptor, new String[]{"Username", "Password", "Tokens", "CeltVersions", "Opus", "ChannelId", "ChannelToken"}, MumbleProto.Authenticate.class, MumbleProto.Authenticate.AuthenticateBuilder.class);
        MumbleProto.pingStatsDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(3);
        // Eleven names, one for each PingStats field in declared order.
        MumbleProto.pingStatsFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.pingStatsDescriptor, new String[]{"Timestamp", "Good", "Late", "Lost", "Resync", "UdpPackets", "TcpPackets", "UdpPingAvg", "UdpPingVar", "TcpPingAvg", "TcpPingVar"}, MumbleProto.PingStats.class, MumbleProto.PingStats.PingStatsBuilder.class);
        MumbleProto.udpVoiceDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(4);
        // Capitalization follows each field's camel-case form, so "Serverid" resolves to
        // getServerid, not getServerId. Changing the case here breaks the reflective method lookup
        // even though the field itself is unchanged.
        MumbleProto.udpVoiceFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.udpVoiceDescriptor, new String[]{"Serverid", "Channelid", "Sequenceid", "Uservoicedata"}, MumbleProto.UdpVoice.class, MumbleProto.UdpVoice.UdpVoiceBuilder.class);
        // Reads udpVoiceDescriptor, which was assigned two statements earlier. Moving a nested
        // lookup above its parent's assignment would read that field before it is set. Index 0 is
        // the first message declared inside UdpVoice.
        MumbleProto.userVoiceDescriptor = (Descriptors.Descriptor) MumbleProto.udpVoiceDescriptor.getNestedTypes().get(0);
        // Nested descriptors pair with the nested Java classes, here UdpVoice.UserVoice and its
        // builder.
        MumbleProto.userVoiceFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userVoiceDescriptor, new String[]{"Userid", "VoiceData"}, MumbleProto.UdpVoice.UserVoice.class, MumbleProto.UdpVoice.UserVoice.UserVoiceBuilder.class);
        // Top-level numbering resumes at 5 after the nested entry, because nested types never take
        // a slot in the file's top-level list.
        MumbleProto.rejectDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(5);
        MumbleProto.rejectFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.rejectDescriptor, new String[]{"Type", "Reason"}, MumbleProto.Reject.class, MumbleProto.Reject.RejectBuilder.class);
        MumbleProto.serverConfigDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(6);
        MumbleProto.serverConfigFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.serverConfigDescriptor, new String[]{"MaxBandwidth", "WelcomeText", "AllowHtml", "MessageLength", "ImageMessageLength"}, MumbleProto.ServerConfig.class, MumbleProto.ServerConfig.ServerConfigBuilder.class);
        MumbleProto.serverSyncDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(7);
        MumbleProto.serverSyncFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.serverSyncDescriptor, new String[]{"Session", "MaxBandwidth", "WelcomeText", "Permissions"}, MumbleProto.ServerSync.class, MumbleProto.ServerSync.ServerSyncBuilder.class);
        MumbleProto.channelRemoveDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(8);
        MumbleProto.channelRemoveFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.channelRemoveDescriptor, new String[]{"ChannelId"}, MumbleProto.ChannelRemove.class, MumbleProto.ChannelRemove.ChannelRemoveBuilder.class);
        MumbleProto.channelStateDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(9);
        // Ten names. DescriptionHash, the tenth, binds to the tenth field of ChannelState.
        MumbleProto.channelStateFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.channelStateDescriptor, new String[]{"ChannelId", "Parent", "Name", "Links", "Description", "LinksAdd", "LinksRemove", "Temporary", "Position", "DescriptionHash"}, MumbleProto.ChannelState.class, MumbleProto.ChannelState.ChannelStateBuilder.class);
        MumbleProto.userRemoveDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(10);
        MumbleProto.userRemoveFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userRemoveDescriptor, new String[]{"Session", "Actor", "Reason", "Ban"}, MumbleProto.UserRemove.class, MumbleProto.UserRemove.UserRemoveBuilder.class);
        MumbleProto.userStateDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(11);
        // Twenty-two names. A field added in the middle of the UserState schema needs its name
        // inserted at the same position, not appended, or every later name shifts onto the wrong
        // field.
        MumbleProto.userStateFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userStateDescriptor, new String[]{"Session", "Actor", "Name", "UserId", "ChannelId", "Mute", "Deaf", "Suppress", "SelfMute", "SelfDeaf", "Texture", "PluginContext", "PluginIdentity", "Comment", "Hash", "CommentHash", "TextureHash", "PrioritySpeaker", "Recording", "ChannelToken", "Isspeaking", "MemberType"}, MumbleProto.UserState.class, MumbleProto.UserState.UserStateBuilder.class);
        MumbleProto.banListDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(12);
        MumbleProto.banListFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.banListDescriptor, new String[]{"Bans", "Query"}, MumbleProto.BanList.class, MumbleProto.BanList.BanListBuilder.class);
        // BanEntry is nested in BanList, so it is read from banListDescriptor, assigned just
        // above, rather than from the file's top-level list.
        MumbleProto.banEntryDescriptor = (Descriptors.Descriptor) MumbleProto.banListDescriptor.getNestedTypes().get(0);
        MumbleProto.banEntryFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.banEntryDescriptor, new String[]{"Address", "Mask", "Name", "Hash", "Reason", "Start", "Duration"}, MumbleProto.BanList.BanEntry.class, MumbleProto.BanList.BanEntry.BanEntryBuilder.class);
        MumbleProto.textMessageDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(13);
        MumbleProto.textMessageFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.textMessageDescriptor, new String[]{"Actor", "Session", "ChannelId", "TreeId", "Message"}, MumbleProto.TextMessage.class, MumbleProto.TextMessage.TextMessageBuilder.class);
        MumbleProto.permissionDeniedDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(14);
        MumbleProto.permissionDeniedFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.permissionDeniedDescriptor, new String[]{"Permission", "ChannelId", "Session", "Reason", "Type", "Name"}, MumbleProto.PermissionDenied.class, MumbleProto.PermissionDenied.PermissionDeniedBuilder.class);
        MumbleProto.channelAclDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(15);
        MumbleProto.channelAclFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.channelAclDescriptor, new String[]{"ChannelId", "InheritAcls", "Groups", "Acls", "Query"}, MumbleProto.ChannelAcl.class, MumbleProto.ChannelAcl.ChannelAclBuilder.class);
        // ChannelAcl has two nested types read here: index 0 is ChannelGroup and index 1 is
        // ChannelAclEntry, matching their declaration order inside ChannelAcl. Both read
        // channelAclDescriptor, so both must stay after its assignment.
        MumbleProto.channelGroupDescriptor = (Descriptors.Descriptor) MumbleProto.channelAclDescriptor.getNestedTypes().get(0);
        MumbleProto.channelGroupFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.channelGroupDescriptor, new String[]{"Name", "Inherited", "Inherit", "Inheritable", "Add", "Remove", "InheritedMembers"}, MumbleProto.ChannelAcl.ChannelGroup.class, MumbleProto.ChannelAcl.ChannelGroup.ChannelGroupBuilder.class);
        // Index 1 is the second message declared inside ChannelAcl, and its table binds
        // ChannelAcl.ChannelAclEntry.
        MumbleProto.channelAclEntryDescriptor = (Descriptors.Descriptor) MumbleProto.channelAclDescriptor.getNestedTypes().get(1);
        MumbleProto.channelAclEntryFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.channelAclEntryDescriptor, new String[]{"ApplyHere", "ApplySubs", "Inherited", "UserId", "Group", "Grant", "Deny"}, MumbleProto.ChannelAcl.ChannelAclEntry.class, MumbleProto.ChannelAcl.ChannelAclEntry.ChannelAclEntryBuilder.class);
        MumbleProto.queryUsersDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(16);
        MumbleProto.queryUsersFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.queryUsersDescriptor, new String[]{"Ids", "Names"}, MumbleProto.QueryUsers.class, MumbleProto.QueryUsers.QueryUsersBuilder.class);
        MumbleProto.cryptSetupDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(17);
        MumbleProto.cryptSetupFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.cryptSetupDescriptor, new String[]{"Key", "ClientNonce", "ServerNonce"}, MumbleProto.CryptSetup.class, MumbleProto.CryptSetup.CryptSetupBuilder.class);
        // Index 18 continues the top-level count unaffected by the two nested ChannelAcl entries
        // above.
        MumbleProto.contextActionMessageDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(18);
        MumbleProto.contextActionMessageFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.contextActionMessageDescriptor, new String[]{"Action", "Text", "Context", "Operation"}, MumbleProto.ContextActionMessage.class, MumbleProto.ContextActionMessage.ContextActionMessageBuilder.class);
        MumbleProto.userContextActionDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(19);
        MumbleProto.userContextActionFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userContextActionDescriptor, new String[]{"Session", "ChannelId", "Action"}, MumbleProto.UserContextAction.class, MumbleProto.UserContextAction.UserContextActionBuilder.class);
        MumbleProto.userListDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(20);
        MumbleProto.userListFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userListDescriptor, new String[]{"Users"}, MumbleProto.UserList.class, MumbleProto.UserList.UserListBuilder.class);
        // UserListEntry comes from userListDescriptor's nested list, so it must stay after the
        // index-20 assignment.
        MumbleProto.userListEntryDescriptor = (Descriptors.Descriptor) MumbleProto.userListDescriptor.getNestedTypes().get(0);
        MumbleProto.userListEntryFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userListEntryDescriptor, new String[]{"UserId", "Name"}, MumbleProto.UserList.UserListEntry.class, MumbleProto.UserList.UserListEntry.UserListEntryBuilder.class);
        MumbleProto.voiceTargetMessageDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(21);
        MumbleProto.voiceTargetMessageFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.voiceTargetMessageDescriptor, new String[]{"Id", "Targets"}, MumbleProto.VoiceTargetMessage.class, MumbleProto.VoiceTargetMessage.VoiceTargetMessageBuilder.class);
        // VoiceTargetEntry is nested in VoiceTargetMessage and depends on the descriptor assigned
        // just before it.
        MumbleProto.voiceTargetEntryDescriptor = (Descriptors.Descriptor) MumbleProto.voiceTargetMessageDescriptor.getNestedTypes().get(0);
        MumbleProto.voiceTargetEntryFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.voiceTargetEntryDescriptor, new String[]{"Session", "ChannelId", "Group", "Links", "Children"}, MumbleProto.VoiceTargetMessage.VoiceTargetEntry.class, MumbleProto.VoiceTargetMessage.VoiceTargetEntry.VoiceTargetEntryBuilder.class);
        MumbleProto.permissionQueryDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(22);
        MumbleProto.permissionQueryFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.permissionQueryDescriptor, new String[]{"ChannelId", "Permissions", "Flush"}, MumbleProto.PermissionQuery.class, MumbleProto.PermissionQuery.PermissionQueryBuilder.class);
        MumbleProto.codecVersionDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(23);
        MumbleProto.codecVersionFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.codecVersionDescriptor, new String[]{"Alpha", "Beta", "PreferAlpha", "Opus"}, MumbleProto.CodecVersion.class, MumbleProto.CodecVersion.CodecVersionBuilder.class);
        MumbleProto.userStatsDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(24);
        // Nineteen names, from Session through Opus, in UserStats field order. Changing the order
        // of fields in the schema requires changing this array the same way.
        MumbleProto.userStatsFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userStatsDescriptor, new String[]{"Session", "StatsOnly", "Certificates", "FromClient", "FromServer", "UdpPackets", "TcpPackets", "UdpPingAvg", "UdpPingVar", "TcpPingAvg", "TcpPingVar", "Version", "CeltVersions", "Address", "Bandwidth", "Onlinesecs", "Idlesecs", "StrongCertificate", "Opus"}, MumbleProto.UserStats.class, MumbleProto.UserStats.UserStatsBuilder.class);
        // UserStatsQuality is the first type nested in UserStats and reuses the same four names as
        // the PingStats quality counters.
        MumbleProto.userStatsQualityDescriptor = (Descriptors.Descriptor) MumbleProto.userStatsDescriptor.getNestedTypes().get(0);
        MumbleProto.userStatsQualityFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.userStatsQualityDescriptor, new String[]{"Good", "Late", "Lost", "Resync"}, MumbleProto.UserStats.UserStatsQuality.class, MumbleProto.UserStats.UserStatsQuality.UserStatsQualityBuilder.class);
        MumbleProto.audioStateDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(25);
        MumbleProto.audioStateFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.audioStateDescriptor, new String[]{"Version", "Positional", "PushToTalk"}, MumbleProto.AudioState.class, MumbleProto.AudioState.AudioStateBuilder.class);
        MumbleProto.commentUpdateDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(26);
        MumbleProto.commentUpdateFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.commentUpdateDescriptor, new String[]{"SessionTexture", "SessionComment", "ChannelDescription"}, MumbleProto.CommentUpdate.class, MumbleProto.CommentUpdate.CommentUpdateBuilder.class);
        // Index 27 is the last top-level message handled here. A further top-level message in the
        // schema gets no descriptor or table unless another pair is added.
        MumbleProto.talkStateDescriptor = (Descriptors.Descriptor) MumbleProto.getDescriptor().getMessageTypes().get(27);
        // "SessionID" keeps its upper-case suffix, so the accessor is looked up as getSessionID,
        // while "Channelid" resolves to getChannelid.
        MumbleProto.talkStateFieldAccessorTable = new GeneratedMessage.FieldAccessorTable(MumbleProto.talkStateDescriptor, new String[]{"Channelid", "Type", "Actor", "SessionID", "MemberType", "TalkMode"}, MumbleProto.TalkState.class, MumbleProto.TalkState.TalkStateBuilder.class);
        // Returning null tells protobuf that no ExtensionRegistry is needed, so the file
        // descriptor is not re-parsed to resolve extensions.
        return null;
    }
}
