/*
 * Fixed string keys held as public static constants; each value is simply the lower-case form of
 * its own name.
 */
package com.tellania.chat;

public class ChatKeys
{
    public static final String ITEM_NEW_FRIENDS = "item_new_friends";
    public static final String ITEM_GROUPS = "item_groups";
    public static final String IS_VOICE_CALL = "is_voice_call";
    public static final String IS_VIDEO_CALL = "is_video_call";
    public static final String ACCOUNT_REMOVED = "account_removed";
}
