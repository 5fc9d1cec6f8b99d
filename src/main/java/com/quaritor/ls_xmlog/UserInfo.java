package com.quaritor.ls_xmlog;

/**
 * The signed-in user, as the Dart side hands it over with setUserInfo.
 */
public class UserInfo {
    public String token;
    public String accid;
    public String muid;
    public boolean visitor;
    public String mobile;
    public String sex;
    public String birthday;
    public String registerTime;
    public String userType;
}
