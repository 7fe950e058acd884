// Stand-in for the share SDK's result entity handed to the post listener (no member is read).
package com.umeng.socialize.bean;

public class ar {
}
