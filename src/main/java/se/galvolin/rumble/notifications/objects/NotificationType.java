/*
 * Notification kinds, each carrying a group number; the four game-related kinds share group 2.
 */
package se.galvolin.rumble.notifications.objects;

public enum NotificationType {
	CHAT_MESSAGE(1),
	PENDING_GAME(2),
	FINISHED_GAME(2),
	GAME_INVITE(2),
	GAME_INVITE_ACCEPTED(2),
	UPDATE_AVAILABLE(3),
	CUSTOM_MESSAGE(4);
	private int group;
	private NotificationType(int group) {
		this.group = group;
	}
	/**
	 * Group numbers repeat across constants, so a group doesn't identify one type.
	 */
	public int getGroup() {
		return group;
	}
}
