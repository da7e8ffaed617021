/*
 * Renames UserInfo fields without adding state: userid is id, account is mobile and fullname is
 * name. Either name reads and writes the same value.
 */
package com.melrario.amapp.entity;

public class LoginUserInfo extends UserInfo {

    public int getUserid() {
        return id;
    }

    public void setUserid(int userid) {
        this.id = userid;
    }

    public String getAccount() {
        return mobile;
    }

    public void setAccount(String account) {
        this.mobile = account;
    }
    
    public String getFullname() {
        return name;
    }
    
    public void setFullname(String fullname) {
        this.name = fullname;
    }

}
