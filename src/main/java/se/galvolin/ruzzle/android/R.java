package se.galvolin.ruzzle.android;

public final class R {
	private R() {
	}

	public static final class dimen {
		public static int activity_horizontal_margin = 2131165266;
		public static int activity_vertical_margin = 2131165267;

		private dimen() {
		}
	}

	public static final class drawable {
		public static int app_icon = 2131230818;
		public static int ic_stat_ic_notification = 2131231096;
		public static int notification_icon = 2131231317;

		private drawable() {
		}
	}

	public static final class raw {
		public static int notification = 2131820552;

		private raw() {
		}
	}

	public static final class string {
		public static int DAILY_REMINDER_END = 2131886081;
		public static int DAILY_REMINDER_GENERIC = 2131886082;
		public static int NOTIFICATION_AUTO_RESIGN_WARNING = 2131886088;
		public static int NOTIFICATION_EVENT_MULTIPLAYER_ENGINE_EVENT_ENDED = 2131886089;
		public static int NOTIFICATION_FINISHED_GAME_FORMAT = 2131886090;
		public static int NOTIFICATION_FINISHED_GAME_LOST_FORMAT = 2131886091;
		public static int NOTIFICATION_FINISHED_GAME_WON_FORMAT = 2131886092;
		public static int NOTIFICATION_GAME_INVITE_ACCEPTED_FORMAT = 2131886093;
		public static int NOTIFICATION_GAME_INVITE_FORMAT = 2131886094;
		public static int NOTIFICATION_PENDING_GAMES = 2131886095;
		public static int NOTIFICATION_TEAM_INVITE = 2131886096;
		public static int NOTIFICATION_TOURNAMENT_DAILY_LOST_TOP = 2131886097;
		public static int NOTIFICATION_TOURNAMENT_FINISHED = 2131886098;
		public static int NOTIFICATION_TOURNAMENT_POSITION_CHANGE = 2131886099;
		public static int NOTIFICATION_TOURNAMENT_WEEKLY_LOST_TOP = 2131886100;
		public static int NOTIFICATION_UPDATE_AVAILABLE = 2131886101;
		public static int TOURNAMENT_COME_BACK = 2131886102;
		public static int TOURNAMENT_PROMOTION = 2131886103;
		public static int TOURNAMENT_START_REMINDER = 2131886104;
		public static int action_settings = 2131886132;
		public static int app_name = 2131886134;
		public static int default_notification_channel_id = 2131886226;
		public static int notification_finished_game_format = 2131886491;
		public static int notification_game_invite_accepted_format = 2131886492;
		public static int notification_game_invite_format = 2131886493;
		public static int notification_pending_games = 2131886494;
		public static int notification_update_available = 2131886495;

		private string() {
		}
	}

	public static final class xml {
		public static int network_security_config = 2132082692;

		private xml() {
		}
	}
}
