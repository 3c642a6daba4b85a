package com.baidu.duer.botsdk.util;

/**
 * The reply of the user-age backend: status 0 and the user's age in data, or an error in msg.
 */
public class UserAgeResult {
    public int status;
    public String msg;
    public Data data;

    public static class Data {
        public int age;
    }

    @Override
    public String toString() {
        return "UserAgeResult{status=" + status + ", msg=" + msg + ", age=" + (data == null ? null : data.age) + "}";
    }
}
