package cn.dalbevia.marsroom.tools.glide.config;

/**
 * Mars的Glide应用模块
 */
public final class MarsAppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
