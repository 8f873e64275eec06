/*
 * Chat row kinds; ChatAdapter uses the UI_LEFT and UI_RIGHT ordinals as view types.
 */
package cn.dalbevia.marsroom.features.chat;

/**
 * ChatUIType
 * 聊天界面类型
 *
 */
public enum ChatUIType {
    UI_INVALID,
    UI_HEADER,
    UI_LEFT,
    UI_RIGHT
}
