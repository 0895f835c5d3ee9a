package com.taldelor.api.voichannel;

/**
 * A member's role in a channel; its ordinal travels on the wire. Administrators may talk in an
 * AdministratorOnly channel and manage members.
 */
public enum MemberType {
	Common, Administrator
}
