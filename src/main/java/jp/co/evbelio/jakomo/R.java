package jp.co.evbelio.jakomo;

/**
 * <B>Target platform:</B> Android<br>
 */

public final class R {
	/**
	 * <B>Target platform:</B> Android<br>
	 */

	public static final class drawable {
		public final static int transparent = 0x7f050136;
		public final static int logo = 0x7f05006f;
		public final static int notification = 0x7f050076;
		public final static int notification_orange = 0x7f05007f;
		
		private drawable() { };
	}
	
	/**
	 * <B>Target platform:</B> Android<br>
	 */

	public static final class layout {
		public final static int auth_browser = 0x7f080001;
		public final static int notification = 0x7f080020;

		private layout() { };
	}
	
	/**
	 * <B>Target platform:</B> Android<br>
	 */

	public static final class string {
		public final static int gp_auth_failed = 0x7f0a0078;
		public final static int gp_login_success = 0x7f0a0079;
		public final static int gp_logout_failed = 0x7f0a007a;
		public final static int gp_logout_success = 0x7f0a007b;
		public final static int gp_sdk_name = 0x7f0a007c;
		public  final static  int jk_entry_checking=0x7f0a0089;
		private string() {
		}
	}

	/**
	 * <B>Target platform:</B> Android<br>
	 */

	public static final class id {
		public final static int background = 0x7f060012;
		public final static int browser = 0x7f060016;
		public final static int linear = 0x7f06006d;
		public final static int toast_message = 0x7f0600ef;
		public final static int ProgressBar = 0x7f060000;
		public final static int ProgressBar2 = 0x7f060001;

		private id() {
		};
	}
	

	/**
	 * <B>Target platform:</B> Android<br>
	 */

	public static final class style {
		public final static int DialogNoTitle  = 0x7f0b0000;
		
		private style() { };
	}

	private R() { };

}
