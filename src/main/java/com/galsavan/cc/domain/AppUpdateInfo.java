/*
 * Parsed by WelcomeActivity from the update endpoint; data.appinfo supplies the version compared
 * with the installed one, the download path and the forced-update flag.
 */
package com.galsavan.cc.domain;

public class AppUpdateInfo {
	public class AppInfo{
			public App appinfo;
	}
	public class App{
		 public int appinfoId;
	        public String name;
	        public String version;
	        public String address;
	        public boolean isForceUpdate;
	}
	public AppInfo data;
	public int status;
	public String msg;
}
