/*
 * Names the profile fields that ModifyInfoActivity edits; passed as an intent extra.
 */
package cn.dalbevia.marsroom.features.me.personinfo;

public enum ModifyType {
    NICK_NAME,
    GENDER,
    INTRODUCTION,
    TAG
}
