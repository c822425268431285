// Stand-in for EaseMob chat SDK 2.x com.easemob.chat.EMGroup: the app uses groups only as a type; none exist here.
package com.easemob.chat;

public class EMGroup {
}
